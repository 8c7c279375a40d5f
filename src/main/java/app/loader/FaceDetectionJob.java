package app.loader;

import com.l9i.wpdl.crop.CropActivity;

import java.util.concurrent.CountDownLatch;

/**
 * Background job of the crop screen: puts the source bitmap on the image view on the UI thread,
 * waits for that, then runs the face detection that places the crop rectangle.
 */
public final class FaceDetectionJob implements Runnable
{
    public final CropActivity activity;

    public FaceDetectionJob(CropActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        CountDownLatch latch = new CountDownLatch(1);
        activity.uiHandler.post(new BitmapUpdateRunnable(this, activity.sourceBitmap, latch));
        try
        {
            latch.await();
        }
        catch (InterruptedException ex)
        {
            throw new RuntimeException(ex);
        }
        activity.helper.run();
    }
}
