/*
 * Click handler that asks the main activity to open its rating page.
 */
package app.loader;

import android.view.View;

import com.l9i.MainActivity;

public final class RateClickListener implements View.OnClickListener
{
    private MainActivity activity;

    public RateClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view) { activity.openRatePage(); }
}
