package app.loader;

import android.view.View;

import com.l9i.wpdl.ThumbActivity;

/**
 * Click handler that reloads the thumbnail list starting from page 0.
 */
public final class ThumbRefreshListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public ThumbRefreshListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view) { activity.loadPage(0); }
}
