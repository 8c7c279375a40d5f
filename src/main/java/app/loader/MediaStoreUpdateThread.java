package app.loader;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.l9i.App;

import java.io.File;

/**
 * Runs after a download finishes. It adds the song to the library, rewrites its tags, then updates
 * the MediaStore row.
 */
final class MediaStoreUpdateThread extends Thread {
	private DownloadService.DownloadTask task;

	MediaStoreUpdateThread(DownloadService.DownloadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		super.run();
		/* Read the downloaded song's tags */
		DownloadService.DownloadTask task = this.task;
		File downloadedSongPath = new File(task.filePath);
		String[] metadata = task.service.helper.readMetadata(downloadedSongPath);
		/* Then add the song to the library if it isn't there yet */
		if (metadata != null) {
			if (!App.database.songs.contains(task.filePath)) {
				// The fourth column is App.downloadLocation instead of metadata[3].
				App.database.songs.addSong(
					task.filePath, metadata[0], metadata[1], metadata[2], 
					App.downloadLocation, metadata[4], metadata[5], downloadedSongPath.lastModified()
				);
			}
			/* Finally, write the tags to the downloaded file */
			AppUtils.writeTags(
				task.filePath, metadata[0], metadata[1],  
				metadata[2], metadata[4]
			);
		}
		/* Update the file's entry in the Android MediaStore */
		File downloadedFile = new File(task.filePath);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, task.filePath);
		values.put(MediaStore.Audio.Media.TITLE, task.songName);
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, task.songName);
		values.put(MediaStore.Audio.Media.SIZE, downloadedFile.length());
		// Anything not ending in .mp3 is labeled audio/mp4a-latm.
		values.put(MediaStore.Audio.Media.MIME_TYPE, (task.filePath.toLowerCase().endsWith(".mp3") ? "audio/mp3" : "audio/mp4a-latm"));
		values.put(MediaStore.Audio.Media.ARTIST, task.artistName);
		values.put(MediaStore.Audio.Media.ALBUM, task.albumName);
		values.put(MediaStore.Audio.Media.IS_MUSIC, true);
		Context context = task.service.getApplicationContext();
		Uri baseUri = MediaStore.Audio.Media.getContentUriForPath(task.filePath);
		// The update and the scan run only when MediaStore returns a content URI for the path.
		if (baseUri != null) {
			try {
				// Matches the row by file path. Errors are ignored so that the scan below still
				// runs.
				context.getContentResolver().update(baseUri, values, "_data=? ", new String[] { task.filePath });
			} catch (Exception err) {
			} finally {
				/* Ask the media scanner to scan the downloaded file */
				MediaScannerConnection.scanFile(context, new String[] { task.filePath }, null, null);
			}
		}
	}
}
