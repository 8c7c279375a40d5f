package app.loader;

import android.view.View;

import com.l9i.wpdl.crop.CropActivity;
import com.l9i.wpdl.crop.SetMode;

/**
 * Chooses the NONCROP_NONSCROLL mode; updateButtons marks the button and reloads the image for it.
 */
public final class NoncropNonscrollListener implements View.OnClickListener
{
    private CropActivity activity;

    public NoncropNonscrollListener(CropActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        // The mode is set before updateButtons, which marks the button and reloads the image for
        // it.
        activity.setMode = SetMode.NONCROP_NONSCROLL;
        activity.updateButtons();
    }
}
