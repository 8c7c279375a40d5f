package app.loader;

import android.view.View;

import com.l9i.wpdl.crop.CropActivity;

import java.lang.ref.WeakReference;

/**
 * Starts a SaveCropTask held through a weak reference and runs it at once.
 */
public final class CropTaskListener implements View.OnClickListener
{
    private CropActivity activity;

    public CropTaskListener(CropActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        CropActivity.SaveCropTask task = activity.new SaveCropTask();
        activity.taskRef = new WeakReference<>(task);
        task.execute(new Void[0]);
    }
}
