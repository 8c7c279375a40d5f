/*
 * Runs on the main thread through the service's handler, saving a task's reordered link string and
 * refreshing the shared downloads cursor.
 */
package app.loader;

import com.l9i.App;

final class DownloadLinkUpdater implements Runnable {
    private DownloadService.DownloadTask task;
    DownloadLinkUpdater(DownloadService.DownloadTask task) {
        this.task = task;
    }
    @Override
    public final void run() {
        App.database.dao.updateLink(task.id, task.downloadLinks);
        App.pendingCursor.requery();
    }
}
