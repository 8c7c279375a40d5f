/*
 * Click handler that starts the thumbnail activity's cache-clearing task and gives the activity
 * only a weak reference to it.
 */
package app.loader;

import android.view.View;

import com.l9i.wpdl.ThumbActivity;

import java.lang.ref.WeakReference;

public final class TaskStartListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public TaskStartListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        ThumbActivity.ClearCacheTask task = activity.new ClearCacheTask();
        // The weak reference lets the activity reach the task without keeping it from being
        // collected.
        activity.clearTask = new WeakReference<>(task);
        // The local variable holds the task until it has started.
        task.execute(new Void[0]);
    }
}
