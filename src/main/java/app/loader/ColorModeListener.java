/*
 * Click handler that puts the search into color mode and changes the input hint to ask for a
 * color.
 */
package app.loader;

import android.view.View;

import com.l9i.App;
import com.l9i.wpdl.ThumbActivity;

public final class ColorModeListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public ColorModeListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        // ColorPickListener reads this flag to decide whether a click opens the picker.
        App.cacheManager.searchTab.colorMode = true;
        activity.keywordsInput.setHint("Click here to pick a color");
    }
}
