/*
 * Runnable that shows a new bitmap in the activity's image view, recycles the bitmap it replaces,
 * re-centers an unzoomed view and then releases the latch a waiting thread holds.
 */
package app.loader;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.concurrent.CountDownLatch;

final class BitmapUpdateRunnable implements Runnable
{
    private FaceDetectionJob target;
    private final Bitmap bitmap;
    private final CountDownLatch latch;

    BitmapUpdateRunnable(FaceDetectionJob target, Bitmap bitmap, CountDownLatch latch)
    {
        this.target = target;
        this.bitmap = bitmap;
        this.latch = latch;
    }

    @Override
    public final void run()
    {
        // Skipped when bitmap is null or already shown, so the displayed bitmap is never recycled.
        if ((bitmap != target.activity.sourceBitmap) && (bitmap != null))
        {
            target.activity.imageView.setImageBitmapResetBase(bitmap, true);

            if (target.activity.sourceBitmap != null)
            {
                // The old bitmap is recycled only after the view already holds the new one.
                target.activity.sourceBitmap.recycle();
                target.activity.sourceBitmap = null;
            }

            target.activity.sourceBitmap = bitmap;
        }

        // Re-center only while the image is not zoomed
        MatrixImageView view = target.activity.imageView;
        view.userMatrix.getValues(view.values);

        if (view.values[Matrix.MSCALE_X] == 1.0F) 
            target.activity.imageView.center();

        // Reached on every path, so a thread waiting on the latch is never left blocked.
        latch.countDown();
    }
}
