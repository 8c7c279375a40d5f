package app.loader;

import com.l9i.wpdl.crop.CropActivity;

/**
 * Runs on the UI thread once the crop has been copied out of the source bitmap: the highlight and
 * the source bitmap are no longer needed, so their memory is released while the copy is saved.
 */
public final class CropCleanupRunnable implements Runnable
{
    private CropActivity activity;

    public CropCleanupRunnable(CropActivity activity) { this.activity = activity; }

    @Override
    public final void run()
    {
        activity.clearImage();
    }
}
