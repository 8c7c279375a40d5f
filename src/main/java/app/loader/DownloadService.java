/*
 * Runs song downloads in the background, keeps their state in the downloads table and requeries
 * the shared App.pendingCursor after each change. onStart and startDownload either start a
 * DownloadTask or, when maxActiveDownloads tasks are already in activeDownloads, queue the row id
 * in pendingDownloads with status 24. A task enters activeDownloads in onPreExecute and tries its
 * links in the background. If it is not cancelled, onPostExecute sets status 22 or 23, removes the
 * task and calls startNextQueued, so the oldest queued id takes the freed slot.
 */
package app.loader;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.l9i.App;
import com.l9i.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.LogFactory;

public class DownloadService extends Service {

    // maximum number of active downloads
    private int maxActiveDownloads = 3;
    // active downloads hashmap
    final HashMap < Integer, DownloadTask > activeDownloads = new HashMap < Integer, DownloadTask > ();
    // pending downloads arraylist
    final ArrayList < Integer > pendingDownloads = new ArrayList < Integer > ();
    /**
     * A Service is created on the main thread, so background tasks post link and size updates
     * through this handler to run their database and cursor calls there.
     */
    final Handler handler = new Handler();
    AppUtils helper;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        helper = new AppUtils(this);
        File dir = new File(App.downloadLocation);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The cursor is shared with other screens and closed in onDestroy, so it is reopened here
        // whenever it is missing or closed.
        if (App.pendingCursor == null || App.pendingCursor.isClosed()) {
            App.pendingCursor = App.database.dao.db.rawQuery(
            "SELECT * FROM downloads ORDER BY status, _id", null);
        }
        // remove finished downloads from the list
        App.database.dao.db.delete("downloads", "status = ? ",
        new String[] {
            "22"
        });
        // reset downloads that were running or waiting when the service stopped
        DownloadDao dao = App.database.dao;
        final ContentValues newValues = new ContentValues();
        newValues.put("status", 21);
        // activeDownloads and pendingDownloads start empty in a new instance, so rows still at
        // status 20 or 24 have no task or queue entry behind them; both are set to 21.
        dao.db.update("downloads", newValues, "status = ? ",
        new String[] {
            "20"
        });
        dao.db.update("downloads", newValues, "status = ? ",
        new String[] {
            "24"
        });
        // Requeried after the delete and both updates so the list shows all three changes.
        App.pendingCursor.requery();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks are only flagged; each stops at its next cancelled check, and its onPostExecute
        // then skips all updates.
        for (DownloadTask task: activeDownloads.values()) {
            task.cancelled = true;
        }
        if (App.pendingCursor != null) {
            App.pendingCursor.close();
        }
    }
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Keeps the live instance as the global reference for other screens.
        if (App.downloadService != this) {
            App.downloadService = this;
        }
        // Only an intent with extras starts a download and opens the list; otherwise the call only
        // records this instance in App.downloadService.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String mSongName = extras.getString("bundle_song_name");
                String mArtistName = extras.getString("bundle_artist_name");
                String mAlbumName = extras.getString("bundle_album_name");
                String mFilePath = extras.getString("bundle_file_path");
                String mDownloadLink = extras.getString("bundle_download_link");
                // At the limit the row is inserted now so its id can be queued; otherwise the task
                // gets id -1 and inserts the row itself in onPreExecute.
                if (activeDownloads.size() >= maxActiveDownloads) {
                    queueDownload(App.database.dao.insertDownload(mSongName, mArtistName,
                    mAlbumName, mFilePath, mDownloadLink));
                } else {
                    new DownloadTask(-1, mSongName, mArtistName, mAlbumName, mFilePath, mDownloadLink, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                // A service has no activity task of its own, so the list screen is started with
                // FLAG_ACTIVITY_NEW_TASK.
                startActivity(new Intent(this,
                DownloadListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    public final void startDownload(int id, String songName, String artistName,
    String albumName, String fileName, String link) {
        // Restarts an existing row: progress goes back to 0 and the task is built with zero
        // downloaded bytes, so the file is fetched from its start.
        App.database.dao.updateProgress(id, 0);
        if (activeDownloads.size() >= maxActiveDownloads) {
            queueDownload(id);
        } else {
            // Requeries before the task's own onPreExecute; on the other branch queueDownload
            // requeries by itself.
            App.pendingCursor.requery();
            new DownloadTask(id, songName, artistName, albumName, fileName, link, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Works for an active id, a queued id or neither, and deletes the row in every case. An active
     * task is flagged and taken out of the map here, so its onPostExecute does nothing, and its
     * slot goes at once to the next queued id.
     */
    public final void cancelDownload(int id) {
        DownloadTask task = activeDownloads.get(id);
        if (task != null) {
            task.cancelled = true;
            activeDownloads.remove(id);
            startNextQueued();
        }
        if (pendingDownloads.contains(id)) {
            // The Integer cast selects remove(Object), which removes the value; remove(int) would
            // treat id as a list index.
            pendingDownloads.remove((Integer) id);
        }
        App.database.dao.db.delete("downloads", "_id = ? ", new String[] {
            String.valueOf(id)
        });
        App.pendingCursor.requery();
    }

    /**
     * Static, so it works without a service instance, but App.pendingCursor must already be open.
     */
    public static void clearFinished() {
        App.database.dao.db.delete("downloads", "status = ? ", new String[] { "22" });
        App.pendingCursor.requery();
    }

    final void queueDownload(int id) {
        pendingDownloads.add(id);
        Toast.makeText(this, R.string.toast_download_limit, Toast.LENGTH_LONG).show();
        // Status 24 marks a queued row; the limit toast shows each time an id is queued.
        App.database.dao.updateStatus(id, 24);
        App.pendingCursor.requery();
    }

    final void startNextQueued() {
        // Starts at most one queued id per call, always the oldest at index 0. data holds song,
        // artist, album, file path, links and downloaded bytes in the constructor's order.
        if ((activeDownloads.size() < maxActiveDownloads && pendingDownloads.size() > 0)) {
            int id = pendingDownloads.get(0);
            String[] data = App.database.dao.queryDownload(id);
            new DownloadService.DownloadTask(id, data[0], data[1], data[2], data[3], data[4],
            Integer.valueOf(data[5])).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The id leaves the queue only after its task has been submitted.
            pendingDownloads.remove(0);
        }
    }
    /**
     * One download. id -1 means no row exists yet. cancelled is volatile because the main thread
     * sets it while the background loop reads it.
     */
    final class DownloadTask extends AsyncTask {

        String songName, artistName, albumName, filePath, downloadLinks;
        int downloadedBytes, id;
        volatile boolean cancelled = false;
        final DownloadService service = DownloadService.this;

        @Override
        protected final void onPreExecute() {
            // insert new record
            if (id == -1) {
                // The new row id replaces -1 before the task enters activeDownloads, so the map
                // key matches the row.
                id = App.database.dao.insertDownload(songName, artistName, albumName, filePath, downloadLinks);
            } else { // update status
                App.database.dao.updateStatus(id, 20);
            }
            App.pendingCursor.requery();
            // onPreExecute runs at once on the calling thread, so the next size check already
            // counts this task.
            activeDownloads.put(id, this);
        }

        @Override
        protected final Object doInBackground(Object... parms) {
            return downloadFromMirrors();
        }

        @Override
        protected final void onProgressUpdate(Object... parms) {
            // publishProgress gets a single Integer[] as its varargs array, so t[0] is the byte
            // count.
            Integer[] t = (Integer[]) parms;
            if (!this.cancelled) {
                // Progress that arrives after cancellation is dropped.
                App.database.dao.updateProgress(id, t[0]);
                App.pendingCursor.requery();
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            boolean noError = (Boolean) result;
            try {
                // A task cancelled in cancelDownload or by the list's Stop action has already left
                // the map; onDestroy only flags its tasks. Either way nothing is updated here.
                if (!cancelled) {
                    if (noError) {
                        // On success the media store update runs on its own thread and the row
                        // gets status 22; on failure the row gets 23 and any partial file is
                        // deleted.
                        new MediaStoreUpdateThread(this).start();
                        App.database.dao.updateStatus(id, 22);
                    } else {
                        App.database.dao.updateStatus(id, 23);
                        final File dl = new File(filePath);
                        if (dl.exists()) {
                            dl.delete();
                        }
                    }
                    App.pendingCursor.requery();
                    // The task leaves the map before startNextQueued so its slot counts as free.
                    activeDownloads.remove(id);
                    startNextQueued();
                }
            } catch (Exception e) {
                // ignore
            }
        }

        public DownloadTask(int id, String songName, String artistName, String albumName,
        String filePath, String downloadLinks, int downloadedBytes) {
            this.id = id;
            this.songName = songName;
            this.artistName = artistName;
            this.albumName = albumName;
            this.filePath = filePath;
            this.downloadLinks = downloadLinks;
            this.downloadedBytes = downloadedBytes;
        }

        private Boolean downloadFromMirrors() {
            // Entries are separated by ";;". Every entry but the last is passed to downloadFrom in
            // turn; the last is never tried and stays last when the string is rebuilt. Before try
            // i > 0, entry i is swapped into position 0 and the new string is saved, e.g.
            // "a;;b;;c;;x" tries a, then saves "b;;a;;c;;x" and tries b. A string with one entry
            // returns false without any request.
            String[] splitLinks = this.downloadLinks.split(";;");
            String lastMirrorLink = splitLinks[splitLinks.length - 1];
            for (int i = 0; i < splitLinks.length - 1 && !this.cancelled; i++) {
                try {
                    if (!this.cancelled) {
                        if (i > 0) {
                            // reposition the failed link
                            String temp = splitLinks[0];
                            splitLinks[0] = splitLinks[i];
                            splitLinks[i] = temp;
                            // build the string again
                            StringBuilder sb = new StringBuilder();
                            for (int j = 0; j < splitLinks.length - 1; j++) {
                                sb.append(splitLinks[j]).append(";;");
                            }
                            sb.append(lastMirrorLink);
                            this.downloadLinks = sb.toString();
                            // update mirror link entry
                            handler.post(new DownloadLinkUpdater(this));
                        }
                        if (downloadFrom(splitLinks[0])) {
                            return true;
                        }
                        // downloadedBytes feeds the Range header, so the next link is asked for
                        // the whole file.
                        this.downloadedBytes = 0;
                    }
                } catch (OutOfMemoryError e) {
                    // An OutOfMemoryError ends all attempts instead of moving to the next link.
                    return false;
                }
            }
            return false;
        }
        /**
         * Returns true when the body was written in full, or when the task was cancelled during
         * the transfer. A rejected Content-Type, a length mismatch or any exception returns false.
         * The body is written into filePath in place, starting at downloadedBytes.
         */
        private boolean downloadFrom(String link) {
            GetMethod get = null;
            BufferedInputStream bis = null;
            RandomAccessFile fos = null;
            try {
                get = new GetMethod(link);
                get.setFollowRedirects(true);
                // The header value is a decoded prefix, then downloadedBytes and a trailing dash,
                // asking for everything from that offset on.
                get.setRequestHeader("Range", decodeString(19, 91, -56) + downloadedBytes + "-");
                // Links that contain a decoded substring after position 0 also get a Cookie and a
                // Referer header built by decodeString.
                if (link.indexOf(decodeString(-33, 76, -46)) > 0) {
                    get.setRequestHeader("Cookie", decodeString(34, 15, 0));
                    get.addRequestHeader(new Header("Referer", decodeString(25, 0, -46)));
                }
                LogFactory.getLog(HttpClient.class).trace("enter HttpClient.executeMethod(HttpMethod)");
                App.networkClient.executeMethod(get);
                // A missing Content-Type is accepted; only a present type other than the two
                // listed rejects the link.
                NameValuePair type = get.getResponseHeader("Content-Type");
                if (type != null) {
                    String mime = type.getValue().trim();
                    // not audio file - try another mirror
                    if (!mime.equals("application/octet-stream")
                        && !mime.equals("audio/mpeg")) {
                        return false;
                    }
                }
                // This length covers this response only, so on a partial response it counts the
                // bytes after downloadedBytes; it is compared with totalRead below.
                int fileSize = (int) get.getResponseContentLength();
                // report the size of the file being downloaded
                handler.post(new DownloadSizeUpdater(this, fileSize));
                InputStream is = get.getResponseBodyAsStream();
                bis = new BufferedInputStream(is, 1024);
                fos = new RandomAccessFile(filePath, "rw");
                // A server that ignores the Range request sends the whole file, which is then
                // written from byte 0.
                if (get.getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
                    downloadedBytes = 0;
                }
                // With no resume offset, writing begins at byte 0 of any existing file.
                if (downloadedBytes > 0) {
                    fos.seek(downloadedBytes);
                }
                byte data[] = new byte[1024];
                int count, readCount = 0;
                int totalRead = 0;
                // A read returning 0 also ends the loop, and so does a cancel between reads.
                while ((count = bis.read(data)) > 0 && !this.cancelled) {
                    fos.write(data, 0, count);
                    totalRead += count;
                    // Progress goes out every 100 reads, at most 100 KB with this buffer, as the
                    // total in the file, e.g. 500000 + 102400 when resuming at 500000.
                    if (++readCount == 100) {
                        publishProgress(new Integer[] {this.downloadedBytes + totalRead});
                        readCount = 0;
                    }
                }
                if (!this.cancelled) {
                    // A cancelled task skips this check and falls through to return true.
                    if (totalRead != fileSize) {
                        return false;
                    } else {
                        publishProgress(new Integer[] {this.downloadedBytes + totalRead});
                    }
                }
            } catch (Exception e) {
                return false;
            } finally {
                // Each close has its own try, so a failure closing the stream still closes the
                // file and releases the connection.
                try {
                    if (bis != null) {
                        bis.close();
                    }
                } catch (IOException e) {
                    // ignore
                }
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    // ignore
                }
                if (get != null) {
                    get.releaseConnection();
                }
            }
            return true;
        }

        /**
         * Read only by decodeString, which builds the header strings from runs of it.
         */
        private static final byte[] ENCODED_DATA = {
         9, -3, -7, -57, -14, -3, 71, -78, 64, -3, -70, 50, 9, -5, -65, -3, -7, 5, -5,
         -13, -9, -7, 19, -15, 2, -52, -15, -2, -2, -2, -2, -2, -2, -2, 0, -30, 78, -3,
         -7, 5, -5, -13, -9, -7, 9, -9, 17, -63, -15, -2, -2, -2, -2, -2, -2, -2, 0, -30,
         78, -3, -7, 5, -5, -13, -9, -7, 4, 9, -6, -5, 4, -22, 3, -45, -13, -6, 64, -3,
         -7, 5, -5, -13, -9, -56, 64, -3, -70, 50, 9, -5, -65, 20, -8, -18, 11, -57
        };

        // builds a string from a run of the encoded byte table
        private static String decodeString(int b1, int b2, int s) {
            // Produces s + 62 bytes. The first is b1 + 79, and each next one adds data[b2] + 3 to
            // the previous value, with b2 moving one step per byte.
            int index = 0;
            final byte[] data = ENCODED_DATA;
            int value = b1 + 79;
            if (data == null) {
                value = s + 62 + b2++ + 3;
            }
            final byte[] buffer = new byte[s + 62];
            while (true) {
                buffer[index] = (byte) value;
                if (++index >= buffer.length) break;
                // b2++ * 0 adds nothing; it only advances b2.
                value += data[b2] + (b2++ * 0);
                value += 3;
            }
            // String(byte[], int) uses the int as every char's high byte, so with 0 each byte
            // becomes one char from 0 to 255.
            return new String(buffer, 0);
        }
    }
}
