/*
 * Click handler for the keywords field: in color mode it opens a color picker starting at white,
 * otherwise it resets the field to white and empty.
 */
package app.loader;

import android.graphics.Color;
import android.view.View;

import com.l9i.App;
import com.l9i.wpdl.ThumbActivity;

public final class ColorPickListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public ColorPickListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        // Set by ColorModeListener and cleared by KeywordModeListener and SearchDialogListener.
        if (App.cacheManager.searchTab.colorMode)
        {
            ColorPickerDialog dialog = new ColorPickerDialog(activity, Color.WHITE);
            // The activity receives the chosen color.
            dialog.listener = activity;
            dialog.picker.setAlphaSliderVisible(false);
            dialog.show();
        }
        else
        {
            activity.keywordsInput.setBackgroundColor(Color.WHITE);
            activity.keywordsInput.setText("");
        }
    }
}
