/*
 * Runnable that stores the task's downloadedBytes plus delta as the size column of the task's
 * "downloads" row. It then requeries App.pendingCursor. For example, 1000 downloaded bytes and a
 * delta of 500 store a size of 1500.
 */
package app.loader;

import android.content.ContentValues;

import com.l9i.App;

final class DownloadSizeUpdater implements Runnable {
	private final int delta;
	private DownloadService.DownloadTask task;
	
	DownloadSizeUpdater(DownloadService.DownloadTask task, int delta) {
		this.task = task;
		this.delta = delta;
	}
	
	@Override
	public final void run() {
		DownloadDao dao = App.database.dao;
		int id = this.task.id;
		int size = this.task.downloadedBytes + this.delta;
		ContentValues values = new ContentValues();
		values.put("size", Integer.valueOf(size));
		dao.db.update("downloads", values, "_id = ? ", new String[]{ String.valueOf(id) });
		/* Then refresh the cursor so it reads the new size */
		App.pendingCursor.requery();
	}
}
