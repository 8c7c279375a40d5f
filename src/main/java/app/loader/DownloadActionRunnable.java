/*
 * Carries out the start/stop action (0) or the cancel action (1) for one download row, reading the
 * row's fields from owner.item and acting through the shared App.downloadService. For start/stop,
 * the row's status picks the branch. Status 21 resumes the download, 22 cancels it, and 23 retries
 * it through PreviewActivity or restarts it. Status 20 or 24 stops a running or queued task. The
 * stop path writes status 21 to the database and requeries App.pendingCursor so the list shows the
 * change.
 */
package app.loader;

import android.content.Intent;

import com.l9i.App;
import com.l9i.msdl.search.PreviewActivity;

import java.io.File;

final class DownloadActionRunnable implements Runnable {
	// 0 = Start/Stop, 1 = Cancel
	private final int action;
	private DownloadActionListener owner;

	DownloadActionRunnable(DownloadActionListener owner, int action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public final void run() {
		/* Start/stop download */
		if (action == 0) {
			// Statuses 20 and 24 go to the stop branch at the end. Every other status is checked
			// against 21, 22 and 23, and any status other than these does nothing.
			if (owner.item.status != 20 && owner.item.status != 24) {
				if (owner.item.status == 21) {
					DownloadService service = App.downloadService;
					int id = owner.item.id;
					String songName = owner.item.songName;
					String artistName = owner.item.artistName;
					String albumName = owner.item.albumName;
					String filePath = owner.item.filePath;
					String link = owner.item.link;
					int progress = owner.item.progress;
					/* Queue the download when three are already running */
					if (service.activeDownloads.size() >= 3) {
						// When three or more tasks are already active, only the id is handed to
						// the service's queue, and no task is created here.
						service.queueDownload(id);
					} else {
						// The task resumes from the stored progress. THREAD_POOL_EXECUTOR lets it
						// run in parallel with other tasks instead of waiting on AsyncTask's
						// default serial executor.
						service.new DownloadTask(id, songName, artistName, albumName, filePath, link, progress).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} else
				if (owner.item.status == 22) {
					App.downloadService.cancelDownload(owner.item.id);
				} else
				/* Redownload through the search engine and link stored after ";;" */
				if (owner.item.status == 23) {
					// This takes the text after the last ";;". If the link has no ";;",
					// lastIndexOf gives -1 and the whole link is used. For example, "x;;2::abc"
					// gives "2::abc", which is longer than five characters and splits into engine
					// "2" and link "abc".
					String encodedArgs = owner.item.link.substring(owner.item.link.lastIndexOf(";;") + 2);
					if (encodedArgs.length() > 5) {
						String[] decodedArgs = encodedArgs.split("::");
						if (decodedArgs.length > 1) {
							Intent retryIntent = new Intent();
							retryIntent.setClass(owner.item.getApplicationContext(), PreviewActivity.class);
							retryIntent.putExtra("bundle_song_name", owner.item.songName);
							retryIntent.putExtra("bundle_artist_name", owner.item.artistName);
							retryIntent.putExtra("bundle_album_name", owner.item.albumName);
							retryIntent.putExtra("bundle_link_loaded", false);
							retryIntent.putExtra("bundle_download_link", decodedArgs[1]);
							// The part before "::" must be a number, because Integer.valueOf
							// throws NumberFormatException otherwise.
							retryIntent.putExtra("bundle_search_engine", Integer.valueOf(decodedArgs[0]));
							retryIntent.putExtra("bundle_is_redownload", true);
							// Request code 10 identifies this retry when the result comes back.
							// The return skips the plain restart below.
							owner.item.startActivityForResult(retryIntent, 10);
							return;
						}
					}
					// This is reached when the text after ";;" has five characters or fewer, or
					// when it contains no "::".
					App.downloadService.startDownload(
						owner.item.id, owner.item.songName, owner.item.artistName, 
						owner.item.albumName, owner.item.filePath, owner.item.link
					);
				}
			} else {
				/* Stop download */
				DownloadService service = App.downloadService;
				int id = owner.item.id;
				DownloadService.DownloadTask task = service.activeDownloads.get(id);
				if (task != null) {
					// A running task is flagged cancelled and its row is set to 21, so a later tap
					// takes the resume branch. Its slot is then freed and the next queued download
					// is started.
					task.cancelled = true;
					App.database.dao.updateStatus(id, 21);
					App.pendingCursor.requery();
					service.activeDownloads.remove(Integer.valueOf(id));
					service.startNextQueued();
				} else if (service.pendingDownloads.contains(id)) {
					service.pendingDownloads.remove(Integer.valueOf(id));
					App.database.dao.updateStatus(id, 21);
					App.pendingCursor.requery();
				}
			}
		}

		// This check is separate from the start/stop block. The service cancels the download
		// first, and only then is the file at filePath deleted if it exists.
		if (action == 1) {
			/* Cancel download and delete file */
			App.downloadService.cancelDownload(owner.item.id);
			File file = new File(owner.item.filePath);
			if (file.exists())
				file.delete();
		}
	}
}
