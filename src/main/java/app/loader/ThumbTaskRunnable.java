/*
 * Runnable that redraws the current tab on the activity of a list-loading task, which it gets
 * through the task's static accessor.
 */
package app.loader;

import com.l9i.wpdl.ThumbActivity;

public final class ThumbTaskRunnable implements Runnable
{
    private ThumbActivity.ListLoadTask task;

    public ThumbTaskRunnable(ThumbActivity.ListLoadTask task) { this.task = task; }

    @Override
    public final void run() { ThumbActivity.ListLoadTask.getActivity(task).loadCurrentTab();	}
}
