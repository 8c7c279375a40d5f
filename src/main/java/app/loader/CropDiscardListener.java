/*
 * Click handler that clears the crop activity's image and then finishes the activity.
 */
package app.loader;

import android.view.View;

import com.l9i.wpdl.crop.CropActivity;

public final class CropDiscardListener implements View.OnClickListener
{
    private CropActivity activity;

    public CropDiscardListener(CropActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        activity.clearImage();
        activity.finish();
    }
}
