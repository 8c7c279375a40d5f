/*
 * Runnable that unregisters a progress task from its crop activity's listeners and closes the
 * task's progress dialog.
 */
package app.loader;

import com.l9i.wpdl.crop.CropActivity;

public final class DialogDismissRunnable implements Runnable
{
    private CropActivity.ProgressTask task;

    public DialogDismissRunnable(CropActivity.ProgressTask task) { this.task = task; }

    @Override
    public final void run()
    {
        task.activity.listeners.remove(task);
        // Dismisses only while the dialog still has a window.
        if (task.progressDialog.getWindow() != null) task.progressDialog.dismiss();
    }
}
