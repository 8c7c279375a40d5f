/*
 * Drives the download list, DownloadService and the song preview under Robolectric, checking the
 * statuses stored in the downloads table, the rows the list shows and the bytes written to disk.
 * Each test opens the screens it needs, calls services() to hand queued startService intents to a
 * single DownloadService, and calls finishAll() to let the background downloads end one
 * main-thread message at a time. Before each test, deviceState resets statics, mounts a card with
 * free space and connects Wi-Fi. Statuses are compared as numbers: 20 after Start, 21 stopped, 22
 * finished, 23 failed and 24 waiting at the limit, as the assertions pair them with the list's
 * labels and actions.
 */
package app.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.l9i.App;
import com.l9i.MainActivity;
import com.l9i.R;
import com.l9i.msdl.search.PreviewActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The download manager and the download service, against the stand-in's mp3 files. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * Title, artist and album of songs 0 to 3; a song's index is also the id in its page address
	 * and the number of its mp3 file.
	 */
	private static final String[][] SONGS = { { "Paper Lanterns", "Mira Solano", "Harbor Lights" },
			{ "Northern Rain", "Quiet Harbor", "Grey Coast" }, { "Glass Garden", "Juno Vale", "Greenhouse" },
			{ "Slow Orbit", "Static Orchard", "Satellites" } };
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The single DownloadService that services() creates; each test instance starts with it null,
	 * and the recreation test nulls it to build a fresh one.
	 */
	private ServiceController<DownloadService> service;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Runs once per class; the finally blocks below set App.networkClient's proxy back to the
		// port that StandInServer.start() returns after they swap in their own server.
		StandInServer.start();
	}

	@Before
	public void deviceState() {
		// statics that an earlier test's app left behind
		App.pendingCursor = null;
		App.downloadService = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers total, free and available block counts for the card, so a free-space check
		// made before queuing sees room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10000, 10000);
		// Wi-Fi is the default; tapsOnWifiStopStartRemoveAndCancel switches to mobile to show that
		// a tap then opens no dialog.
		network(ConnectivityManager.TYPE_WIFI);
	}

	private void network(int type) {
		// Sets a connected active network of the given type, which the code under test reads
		// through ConnectivityManager.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the startService calls made so far on the one service, as the system does. */
	private DownloadService services() {
		Intent intent;
		// getNextStartedService pops the intents in the order startService was called, so every
		// queued download reaches onStartCommand in that order.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				// The first intent also creates the service, as the system would before delivering
				// it; later intents reuse the same instance.
				service = Robolectric.buildService(DownloadService.class, intent).create();
			}
			// startId is fixed at 1 and flags at 0, a plain start.
			service.get().onStartCommand(intent, 0, 1);
		}
		// Throws if no start was ever delivered, since service then stays null.
		return service.get();
	}

	/** Song N's preview, opened as a search result opens it; its Download button queues the song. */
	private void previewDownload(int song) throws Exception {
		// The same extras ResultClickListener passes, with engine 1 and a page id equal to the
		// song's index.
		Intent result = new Intent(app, PreviewActivity.class).putExtra("bundle_song_name", SONGS[song][0])
				.putExtra("bundle_artist_name", SONGS[song][1]).putExtra("bundle_album_name", SONGS[song][2])
				.putExtra("bundle_download_link", "http://music-search-1.example/song?id=" + song)
				.putExtra("bundle_link_loaded", false).putExtra("bundle_search_engine", 1);
		// setup runs onCreate, which starts ParseTask; the button stays disabled until showLinks
		// has received the page's mp3 links.
		View download = Robolectric.buildActivity(PreviewActivity.class, result).setup().get()
				.findViewById(R.id.btn_preview_download);
		// Polls while idling the main looper, so ParseTask's onPostExecute can run and enable the
		// button.
		waitFor(download::isEnabled);
		// startDownload only sends an intent; services() delivers it later.
		download.performClick();
	}

	/** A download queued with DownloadService's five extras (the preview's are tried above). */
	private void queue(String path, String link) {
		// The link is passed as given, normally in the 'mirror;;...;;engine::page' form that
		// PreviewActivity.buildDownloadLink builds.
		app.startService(new Intent(app, DownloadService.class).putExtra("bundle_song_name", "Song")
				.putExtra("bundle_artist_name", "Artist").putExtra("bundle_album_name", "Album")
				.putExtra("bundle_file_path", path).putExtra("bundle_download_link", link));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms, about ten seconds, each letting posted main-thread messages
		// run before the condition is checked again.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Fails the test if the condition never became true within that time.
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Lets every running download end, one main-thread message at a time, so that each one that
	 * succeeds is seen to have left the mirror's whole file before its onPostExecute starts
	 * MediaStoreUpdateThread (which rewrites the tags).
	 */
	private void finishAll() throws Exception {
		// Tasks already awaited and compared, so a task that stays in the map across several
		// looper messages is checked only once.
		Set<Object> checked = new HashSet<>();
		// Repeats until no download is running; a pending download that starts while messages run
		// joins the map and is handled in a later round.
		while (!service.get().activeDownloads.isEmpty()) {
			for (DownloadService.DownloadTask task : new ArrayList<>(service.get().activeDownloads.values())) {
				// get blocks up to 20 s for the background result; only a true result is compared
				// byte for byte with the first entry of the task's link list at that moment.
				if (checked.add(task) && (Boolean) task.get(20, TimeUnit.SECONDS)) {
					assertArrayEquals(fetch(task.downloadLinks.split(";;")[0]), Files.readAllBytes(new File(task.filePath).toPath()));
				}
			}
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Drains whatever was posted after the last task left the map.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Reads a file straight from a server through App.networkClient, so it goes through the same
	 * proxy as the downloads.
	 */
	private static byte[] fetch(String url) throws Exception {
		GetMethod get = new GetMethod(url);
		try {
			App.networkClient.executeMethod(get);
			return get.getResponseBody();
		} finally {
			// Releases the connection even when reading throws, so the client can use it again.
			get.releaseConnection();
		}
	}

	/** MediaStoreUpdateThread's last step, the media scanner asked to scan each finished download. */
	private void awaitMediaStore(int finished) throws InterruptedException {
		// The count must equal the number of finished downloads exactly, not merely reach it.
		waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().size() == finished);
	}

	private static int status(int id) {
		// Reads the status column directly rather than through the list's cursor; longForQuery
		// throws if no row has that id.
		return (int) DatabaseUtils.longForQuery(App.database.dao.db, "SELECT status FROM downloads WHERE _id = ?",
				new String[] { String.valueOf(id) });
	}

	private static String path(int song) {
		// Example: song 3 gives '<downloadLocation>/static orchard - slow orbit.mp3', the
		// lowercased 'artist - song' name the downloads are expected to be written under.
		return new File(App.downloadLocation, (SONGS[song][1] + " - " + SONGS[song][0]).toLowerCase() + ".mp3").getPath();
	}

	/**
	 * The list, opened before the downloads start: opening a screen idles the main looper, which
	 * would let downloads that are done in the background end at once.
	 */
	private static DownloadListActivity list() {
		return Robolectric.buildActivity(DownloadListActivity.class).setup().get();
	}

	/**
	 * Clicks row id in the list and returns dialog 30. The list hands over the row's position as a
	 * key press on the selected row does, with the shared cursor left on the last row read.
	 */
	private static AlertDialog tap(DownloadListActivity list, int id) {
		ListView view = (ListView) list.findViewById(R.id.lv_downloads);
		int row = -1;
		// Finds the position whose row id equals id; if none matches, nothing is clicked and the
		// latest dialog from before is returned, which is null if no dialog was shown yet.
		for (int position = 0; position < list.adapter.getCount(); position++) {
			if (list.adapter.getItemId(position) == id) {
				row = position;
			}
		}
		if (row >= 0) {
			// The row's view is passed as null, so only the position and id reach the list's
			// listener.
			view.performItemClick(null, row, id);
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void act(DownloadListActivity list, int id, String label, int action) {
		AlertDialog actions = tap(list, id);
		// The first item names the action the row's state offers (Stop, Start, Retry or Remove
		// from list); action is the index of the item that is clicked.
		assertEquals(label, shadowOf(actions).getItems()[0].toString());
		shadowOf(actions).clickOnItem(action);
	}

	/**
	 * The list as the screen shows it after its next layout pass, run here without the other
	 * main-thread work that idling would let the downloads do.
	 */
	private static ListView laidOut(DownloadListActivity list) {
		View root = list.getWindow().getDecorView();
		// Measures with the window's current size as EXACTLY specs, so the pass keeps the screen's
		// dimensions.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		return (ListView) list.findViewById(R.id.lv_downloads);
	}

	private static int shown(DownloadListActivity list) {
		// The number of row views the ListView holds after layout.
		return laidOut(list).getChildCount();
	}

	/** Row N, scrolled to as a user would. */
	private static String[] row(DownloadListActivity list, int position) {
		// setSelection takes effect only on the next layout, so the list is laid out again before
		// the row's view is looked up.
		laidOut(list).setSelection(position);
		ListView view = laidOut(list);
		// Child views exist only for visible rows, so the child index is the position minus the
		// first visible position.
		View row = view.getChildAt(position - view.getFirstVisiblePosition());
		return new String[] { ((TextView) row.findViewById(R.id.tv_download_song)).getText().toString(),
				((TextView) row.findViewById(R.id.tv_download_artist)).getText().toString(),
				((TextView) row.findViewById(R.id.tv_download_status)).getText().toString() };
	}

	@Test
	public void downloadButtonListsDownloadsWithStatusAndProgressAndClearsFinished() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen's download button must open the download list.
		main.findViewById(R.id.btn_download).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(DownloadListActivity.class.getName(), opened.getComponent().getClassName());
		DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class, opened).setup().get();
		// Delivers any service start the screens made, so the service exists before rows are
		// added.
		services();
		DownloadDao dao = App.database.dao;
		// Rows are inserted straight through the DAO with a status and a byte count, with no
		// download running.
		int finished = dao.insertDownload("Slow Orbit", "Static Orchard", "Satellites", path(3), "l");
		dao.updateStatus(finished, 22);
		dao.updateProgress(finished, 5242880);
		int stopped = dao.insertDownload("Glass Garden", "Juno Vale", "Greenhouse", path(2), "l");
		dao.updateStatus(stopped, 21);
		dao.updateProgress(stopped, 1310720);
		// requery makes the shared cursor read the two new rows before the list is laid out.
		App.pendingCursor.requery();
		assertArrayEquals(new String[] { "Glass Garden", "Juno Vale - Greenhouse", "Stopped 25%" }, row(list, 0));
		assertArrayEquals(new String[] { "Slow Orbit", "Static Orchard - Satellites", "Finished 100%" }, row(list, 1));
		// Clearing finished drops the status-22 row and keeps the stopped one.
		assertTrue(shadowOf(list).clickMenuItem(R.id.menu_clear_finished));
		assertEquals(1, shown(list));
		assertEquals("Glass Garden", row(list, 0)[0]);
	}

	@Test
	public void previewDownloadsRunThreeAtOnceQueueTheRestAndFinish() throws Exception {
		DownloadListActivity list = list();
		for (int song = 0; song < 4; song++) {
			previewDownload(song);
		}
		// Of four queued songs the first three run, while the fourth waits in pendingDownloads
		// with status 24 and a toast tells the user about the limit.
		DownloadService downloads = services();
		assertEquals(3, downloads.activeDownloads.size());
		assertEquals(1, downloads.pendingDownloads.size());
		assertEquals(24, status(4));
		assertEquals(app.getString(R.string.toast_download_limit), ShadowToast.getTextOfLatestToast());
		assertEquals(DownloadListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Downloading 0%", row(list, 0)[2]);
		// As a running download ends, the pending one starts and is awaited in a later round.
		finishAll();
		for (int id = 1; id <= 4; id++) {
			assertEquals(22, status(id));
			assertEquals("Finished 100%", row(list, id - 1)[2]);
		}
		// Each of the four finished files is handed to the media scanner.
		awaitMediaStore(4);
	}

	@Test
	public void finishedDownloadJoinsTheLibraryWithItsTagsAndTellsTheMediaStore() throws Exception {
		previewDownload(3);
		services();
		finishAll();
		awaitMediaStore(1);
		// The song list is opened with the extras the test names All Songs; its first row must
		// carry the tags the download wrote.
		Intent all = new Intent().putExtra("bundle_category_code", 40).putExtra("bundle_row_title", "All Songs");
		SongListActivity songs = Robolectric.buildActivity(SongListActivity.class, all).setup().get();
		View row = songs.adapter.getView(0, null, null);
		assertEquals("Slow Orbit", ((TextView) row.findViewById(R.id.tv_song_name)).getText().toString());
		assertEquals("Static Orchard", ((TextView) row.findViewById(R.id.tv_artist_name)).getText().toString());
		assertEquals("Satellites", ((TextView) row.findViewById(R.id.tv_album_name)).getText().toString());
		assertTrue(App.database.songs.contains(path(3)));
		// The first update sent to the content resolver carries the file's path and its title.
		ShadowContentResolver.UpdateStatement told = shadowOf(app.getContentResolver()).getUpdateStatements().get(0);
		assertEquals(path(3), told.getContentValues().getAsString(MediaStore.Audio.Media.DATA));
		assertEquals("Slow Orbit", told.getContentValues().getAsString(MediaStore.Audio.Media.TITLE));
	}

	@Test
	public void tapsOnWifiStopStartRemoveAndCancel() throws Exception {
		DownloadListActivity list = list();
		for (int song = 0; song < 4; song++) {
			previewDownload(song);
		}
		DownloadService downloads = services();
		network(ConnectivityManager.TYPE_MOBILE);
		// On a mobile network a tap opens no dialog.
		assertNull(tap(list, 4));
		network(ConnectivityManager.TYPE_WIFI);
		// Stopping the waiting fourth download marks it 21 at 0% and takes it out of the pending
		// queue.
		act(list, 4, "Stop", 0);
		assertEquals(21, status(4));
		assertEquals("Stopped 0%", row(list, 3)[2]);
		assertTrue(downloads.pendingDownloads.isEmpty());
		// Kept to check its cancelled flag and to await its end after it has left the map.
		DownloadService.DownloadTask running = downloads.activeDownloads.get(1);
		act(list, 1, "Stop", 0);
		assertTrue(running.cancelled);
		assertEquals(21, status(1));
		assertFalse(downloads.activeDownloads.containsKey(1));
		// finishAll sees only tasks still in activeDownloads, so the cancelled one is awaited
		// here.
		running.get(20, TimeUnit.SECONDS);
		finishAll();
		// Start on the stopped row sets status 20 and runs the download again.
		act(list, 1, "Start", 0);
		assertEquals(20, status(1));
		finishAll();
		assertEquals(22, status(1));
		// Ids 1, 2 and 3 have finished; id 4 stays stopped.
		awaitMediaStore(3);
		// Item 0 removes the row and keeps song 0's file; item 1 below also deletes song 1's file.
		act(list, 1, "Remove from list", 0);
		assertEquals(3, shown(list));
		assertTrue(new File(path(0)).exists());
		act(list, 2, "Remove from list", 1);
		assertFalse(new File(path(1)).exists());
		assertEquals(2, shown(list));
	}

	/** Dialog 30's Retry opens the preview for request 10; the preview's answer goes back to the list. */
	private void retry(DownloadListActivity list, int id) throws Exception {
		act(list, id, "Retry", 0);
		ShadowActivity.IntentForResult retry = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(10, retry.requestCode);
		// Built from the list's own intent; in retry mode showLinks ends the preview with a result
		// instead of enabling Download.
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, retry.intent).setup().get();
		// The preview finishes in showLinks, with RESULT_OK and the fresh link, or RESULT_CANCELED
		// when the page gave no links.
		waitFor(preview::isFinishing);
		// Hands the preview's result code and intent to the list, as the system does when the
		// preview closes.
		shadowOf(list).receiveResult(retry.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
	}

	@Test
	public void failedDownloadIsRetriedThroughItsPreview() throws Exception {
		DownloadListActivity list = list();
		// Both queued mirrors fail to give a finished download, so both rows end failed (23); they
		// differ in their page part.
		queue(path(3), "http://music-files-1.example/mp3/99.mp3;;1::http://music-search-1.example/song?id=3");
		// The page part here is a search address, and retrying this row ends in the no-link
		// dialog.
		queue(path(2), "http://music-files-1.example/mp3/98.mp3;;1::http://music-search-1.example/search?key=orbit");
		services();
		finishAll();
		assertEquals(23, status(1));
		assertFalse(new File(path(3)).exists());
		retry(list, 2);
		// A canceled retry leaves a message dialog on the list, closed with its OK button; the row
		// stays failed.
		AlertDialog noLink = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(noLink.isShowing());
		noLink.findViewById(R.id.btn_download_message_ok).performClick();
		assertFalse(noLink.isShowing());
		assertEquals(23, status(2));
		// Song 3's page gives a working mirror, so the row restarts (20), finishes and stores a
		// link that begins with 3.mp3.
		retry(list, 1);
		assertEquals(20, status(1));
		finishAll();
		assertEquals(22, status(1));
		assertTrue(App.database.dao.queryDownload(1)[4].startsWith("http://music-files-1.example/mp3/3.mp3;;"));
		awaitMediaStore(1);
	}

	@Test
	public void startAfterTheServiceIsRecreatedResumesFromTheStopOffsetOnTheLiveService() throws Exception {
		ActivityController<DownloadListActivity> list = Robolectric.buildActivity(DownloadListActivity.class).setup();
		previewDownload(2);
		services();
		DownloadService.DownloadTask running = service.get().activeDownloads.get(1);
		// Destroying the service stops its running download, and the row becomes stopped (21).
		service.destroy();
		service = null;
		// Waits for the old task to return before any new service exists.
		running.get(20, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
		// Pausing and resuming the list starts the service again; services() then builds a new
		// instance from that intent.
		list.pause().resume();
		DownloadService live = services();
		assertEquals(21, status(1));
		// stopped after 100 KB
		App.database.dao.updateProgress(1, 102400);
		App.pendingCursor.requery();
		// A partial file of exactly the first 102400 bytes matches the stored progress, so a
		// resume can append the rest.
		Files.write(new File(path(2)).toPath(), Arrays.copyOf(fetch("http://music-files-1.example/mp3/2.mp3"), 102400));
		act(list.get(), 1, "Start", 0);
		// The new service's task counts from the stored offset, not from zero.
		assertEquals(102400, live.activeDownloads.get(1).downloadedBytes);
		finishAll();
		assertEquals(22, status(1));
		awaitMediaStore(1);
	}

	@Test
	public void retryAtTheLimitQueuesFromByteZeroNotTheFailedOffset() throws Exception {
		DownloadListActivity list = list();
		DownloadDao dao = App.database.dao;
		int failed = dao.insertDownload("Song", "Artist", "Album", path(0), "http://music-files-1.example/mp3/0.mp3;;none");
		dao.updateStatus(failed, 23);
		// failed after 100 KB; the partial file is gone
		dao.updateProgress(failed, 102400);
		// Three downloads from the second file host fill the running slots.
		for (int song = 1; song < 4; song++) {
			queue(path(song), "http://music-files-2.example/mp3/" + song + ".mp3;;none");
		}
		DownloadService downloads = services();
		// Retry at the limit queues the row (24) as the first pending entry.
		act(list, failed, "Retry", 0);
		assertEquals(24, status(failed));
		assertEquals(downloads.pendingDownloads.get(0).intValue(), failed);
		// The file is compared whole with the mirror, which passes only if the download began at
		// byte zero.
		finishAll();
		assertEquals(22, status(failed));
		awaitMediaStore(4);
	}

	@Test
	public void resumeFromAServerThatIgnoresTheRangeWritesTheWholeFileOnce() throws Exception {
		DownloadListActivity list = list();
		services();
		byte[] song = fetch("http://music-files-1.example/mp3/2.mp3");
		DownloadDao dao = App.database.dao;
		int stopped = dao.insertDownload("Glass Garden", "Juno Vale", "Greenhouse", path(2), "http://music-files-1.example/mp3/2.mp3;;none");
		dao.updateStatus(stopped, 21);
		dao.updateProgress(stopped, 102400);
		App.pendingCursor.requery();
		Files.write(new File(path(2)).toPath(), Arrays.copyOf(song, 102400));
		// Port 0 lets the system pick a free port; every request, ranged or not, gets status 200
		// and the whole song.
		HttpServer whole = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		whole.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, song.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(song);
			}
		});
		whole.start();
		// From here every request of App.networkClient goes to this server as its proxy.
		App.networkClient.getHostConfiguration().setProxy("127.0.0.1", whole.getAddress().getPort());
		try {
			act(list, stopped, "Start", 0);
			// the file is checked against the whole song before the tags are written
			finishAll();
		} finally {
			// Restores the proxy even when the test fails, so later tests reach StandInServer's
			// port again.
			App.networkClient.getHostConfiguration().setProxy("127.0.0.1", StandInServer.start());
			whole.stop(0);
		}
		assertEquals(22, status(stopped));
		awaitMediaStore(1);
	}

	@Test
	public void responseMustBeAudioOfItsStatedLength() throws Exception {
		// The first entry is a song page rather than an audio file; the download still finishes
		// from the second mirror, which is then stored first.
		queue(path(2), "http://music-search-1.example/song?id=2;;http://music-files-2.example/mp3/2.mp3;;1::page");
		services();
		finishAll();
		assertEquals(22, status(1));
		assertTrue(App.database.dao.queryDownload(1)[4].startsWith("http://music-files-2.example/mp3/2.mp3;;"));
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			// A length of 0 in sendResponseHeaders sends the body chunked, so the response states
			// no length.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[4096]);
			}
		});
		chunked.start();
		App.networkClient.getHostConfiguration().setProxy("127.0.0.1", chunked.getAddress().getPort());
		try {
			// This download goes through the chunked server; the row ends failed (23) and no file
			// is left.
			queue(path(1), "http://music-files-1.example/mp3/1.mp3;;1::page");
			services();
			finishAll();
		} finally {
			App.networkClient.getHostConfiguration().setProxy("127.0.0.1", StandInServer.start());
			chunked.stop(0);
		}
		assertEquals(23, status(2));
		assertFalse(new File(path(1)).exists());
		// Only the first download reached the media scanner.
		awaitMediaStore(1);
	}
}
