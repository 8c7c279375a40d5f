package app.loader;

import android.view.View;

import com.l9i.wpdl.ThumbActivity;

import java.lang.ref.WeakReference;

/**
 * Click handler that starts a ClearCacheTask, held only through a weak reference.
 */
public final class TaskStartListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public TaskStartListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        activity.clearTask = new WeakReference<>(activity.new ClearCacheTask());
        // The task is run through get() directly after it is created, while the strong reference
        // is still in use.
        activity.clearTask.get().execute(new Void[0]);
    }
}
