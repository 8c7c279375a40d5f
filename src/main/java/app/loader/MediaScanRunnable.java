package app.loader;

import android.media.MediaScannerConnection;

/**
 * Posted after a successful download: asks the media scanner to index the downloaded file, so
 * that it shows up in the gallery.
 */
final class MediaScanRunnable implements Runnable
{
    private WallpaperActivity.DownloadWallpaperTask task;

    MediaScanRunnable(final WallpaperActivity.DownloadWallpaperTask task)
    {
        this.task = task;
    }

    @Override
    public final void run()
    {
        // The file is offered to the scanner as image/jpeg; null means no callback comes back when
        // the scan ends.
        MediaScannerConnection.scanFile(task.activity, new String[] { task.downloadedFile.getAbsolutePath() }, new String[] { "image/jpeg" }, null);
    }
}
