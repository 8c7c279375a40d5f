/*
 * Click handler that returns the search to keyword mode and restores the keyword prompt in the
 * input field.
 */
package app.loader;

import android.view.View;

import com.l9i.App;
import com.l9i.wpdl.ThumbActivity;

public final class KeywordModeListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public KeywordModeListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        // With colorMode false, ColorPickListener resets the field instead of opening the picker.
        App.cacheManager.searchTab.colorMode = false;
        activity.keywordsInput.setHint("Click here to input keywords");
    }
}
