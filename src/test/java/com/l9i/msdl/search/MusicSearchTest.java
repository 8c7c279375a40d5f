/*
 * Runs the music search, preview, retry and chart flows under Robolectric against the local HTTP
 * server that StandInServer starts, reached through App's network client proxy setting. The static
 * helpers here are also imported by other test classes. search and tap open each screen from the
 * intent the previous screen recorded, so extras carry over as they would on a device. waitFor
 * pumps the main looper while background fetches finish, and roomOnCard sets the external storage
 * space before a download is attempted. The tests check the rows each engine lists, the service
 * intent a preview queues, the no-link retry, a failed fetch, the storage check and file-name
 * cleaning.
 */
package com.l9i.msdl.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.loader.AppUtils;
import app.loader.ChartActivity;
import app.loader.ChartActivity2;
import app.loader.DownloadService;

import com.l9i.App;
import com.l9i.MainActivity;
import com.l9i.R;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Music search on both engines, preview, a retry that finds no link, charts. */
@RunWith(RobolectricTestRunner.class)
public class MusicSearchTest {
	@BeforeClass
	public static void startStandIn() throws Exception {
		// StandInServer.start() is also called in failedFetchTellsTheUser, and its return value is
		// used there as the proxy port.
		StandInServer.start();
	}

	/** Idles the main looper until the background work has shown its result. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 30 seconds. Sleeping 20 ms gives the background threads time to work,
		// and idling the looper delivers their posted UI updates.
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Checks the condition once more after the loop, so a timeout fails with a plain assertion
		// error.
		assertTrue(done.getAsBoolean());
	}

	public static String[] row(ListView list, int position) {
		// A new row view is built with a null convertView, so it reads the adapter's data for that
		// position rather than what is on screen.
		View row = list.getAdapter().getView(position, null, list);
		// Returns three columns: song, artist and info. The info column holds the album in search
		// results and a date in chart rows.
		return new String[] { ((TextView) row.findViewById(R.id.row_song)).getText().toString(),
				((TextView) row.findViewById(R.id.row_artist)).getText().toString(),
				((TextView) row.findViewById(R.id.row_info)).getText().toString() };
	}

	public static void assertRow(ListView list, int position, String... expected) {
		String[] actual = row(list, position);
		// Only as many columns as given are compared, so a caller may check just the leading ones.
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], actual[i]);
		}
	}

	/** Main screen → Search, then a keyword searched on the engine (1 or 2). */
	static SearchActivity search(int engine, String keyword) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_search).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		// The intent is checked before the screen is built from it, so a wrong target fails here
		// rather than as a cast or lookup error.
		assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
		((EditText) search.findViewById(R.id.et_keyword)).setText(keyword);
		// Engine 1 selects the first button; any other value selects the second.
		search.findViewById(engine == 1 ? R.id.btn_engine1 : R.id.btn_engine2).performClick();
		return search;
	}

	public static <T extends Activity> T tap(Activity activity, int listId, int position, Class<T> expected) {
		ListView list = (ListView) activity.findViewById(listId);
		// The position is passed as both the position and the row id, with a freshly built row
		// view.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		// Builds the expected screen from the recorded intent, so it receives exactly the extras
		// the tapping screen put in.
		return Robolectric.buildActivity(expected, started).setup().get();
	}

	public static void roomOnCard(int availableBlocks) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the card with 100000 total blocks and the given number free and available.
		// 10000 lets the download start, while 100 makes the preview refuse it.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, availableBlocks, availableBlocks);
	}

	@Test
	public void searchListsEachEnginesResults() throws Exception {
		// Both engines are expected to return the same nine rows from the server for this keyword.
		for (int engine = 1; engine <= 2; engine++) {
			ListView list = (ListView) search(engine, "harbor").findViewById(R.id.lv_results);
			waitFor(() -> list.getAdapter().getCount() > 0);
			assertEquals(9, list.getAdapter().getCount());
			assertRow(list, 0, "Paper Lanterns", "Mira Solano", "Harbor Lights");
			assertRow(list, 8, "Echo Valley", "Quiet Harbor", "Country Roads");
		}
	}

	@Test
	public void previewQueuesTheDownload() throws Exception {
		SearchActivity search = search(2, "lantern");
		// "lantern" gives two results, so the test waits for exactly two before tapping the second
		// row.
		waitFor(() -> search.results.size() == 2);
		PreviewActivity preview = tap(search, R.id.lv_results, 1, PreviewActivity.class);
		assertEquals("Lantern Dance", ((TextView) preview.findViewById(R.id.tv_preview_title)).getText().toString());
		View download = preview.findViewById(R.id.btn_preview_download);
		// The download button is enabled only after the mp3 links have loaded, so the test waits
		// on it.
		waitFor(download::isEnabled);
		assertEquals("http://music-files-1.example/mp3/16.mp3\nhttp://music-files-2.example/mp3/16.mp3",
				((TextView) preview.findViewById(R.id.tv_preview_links)).getText().toString());
		// Storage is set just before the click because the space check happens when download is
		// pressed.
		roomOnCard(10000);
		download.performClick();
		Intent queued = shadowOf(preview).getNextStartedService();
		assertEquals(DownloadService.class.getName(), queued.getComponent().getClassName());
		assertEquals("Lantern Dance", queued.getStringExtra("bundle_song_name"));
		assertEquals("Mira Solano", queued.getStringExtra("bundle_artist_name"));
		assertEquals("City Nights", queued.getStringExtra("bundle_album_name"));
		assertEquals(new File(App.downloadLocation, "mira solano - lantern dance.mp3").getPath(), queued.getStringExtra("bundle_file_path"));
		// The link extra joins the mp3 links with ";;", then adds the engine number and "::"
		// before the page URL. Here that is two links, engine 2, then the track page.
		assertEquals("http://music-files-1.example/mp3/16.mp3;;http://music-files-2.example/mp3/16.mp3;;2::http://music-search-2.example/track?id=16",
				queued.getStringExtra("bundle_download_link"));
	}

	/** The preview as the download list starts it for a retry (DownloadActionRunnable's extras). */
	static PreviewActivity retry(String page) throws Exception {
		// Mirrors a retry from the download list: bundle_link_loaded is false, so the preview must
		// fetch the page itself, and bundle_is_redownload is true.
		Intent retry = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
		retry.putExtra("bundle_song_name", "Slow Orbit").putExtra("bundle_artist_name", "Static Orchard")
				.putExtra("bundle_album_name", "Satellites").putExtra("bundle_link_loaded", false)
				.putExtra("bundle_download_link", page).putExtra("bundle_search_engine", 1).putExtra("bundle_is_redownload", true);
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, retry).setup().get();
		// With no usable links, the preview finishes on its own, so the test waits for that.
		waitFor(preview::isFinishing);
		return preview;
	}

	@Test
	public void retryOfAPageWithoutMp3LinksIsCancelled() throws Exception {
		// A search-results URL has no mp3 links, so the retry ends with RESULT_CANCELED and the
		// no-links toast.
		PreviewActivity preview = retry("http://music-search-1.example/search?key=orbit");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
		assertEquals(preview.getString(R.string.preview_no_links), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chartListsItsSongsWhichLeadToTheirPreview() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_chart).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ChartActivity.class.getName(), started.getComponent().getClassName());
		ChartActivity charts = Robolectric.buildActivity(ChartActivity.class, started).setup().get();
		ChartActivity2 chart = tap(charts, R.id.lv_chart, 2, ChartActivity2.class);
		assertEquals("USA Billboard Chart", chart.getTitle().toString());
		ListView list = (ListView) chart.findViewById(R.id.lv_results);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(10, list.getAdapter().getCount());
		assertRow(list, 0, "Neon Harbor", "Mira Solano", "2012-06-03");
		PreviewActivity preview = tap(chart, R.id.lv_results, 0, PreviewActivity.class);
		// The chart row passes its song page and engine 1 to the preview, which then loads two
		// links from it.
		assertEquals("http://music-search-1.example/song?id=10", preview.pageUrl);
		assertEquals(1, preview.searchEngine);
		waitFor(() -> preview.mp3Links.size() == 2);
	}

	@Test
	public void failedFetchTellsTheUser() throws Exception {
		// Points the shared client's proxy at local port 1 so the search's fetch fails.
		App.networkClient.getHostConfiguration().setProxy("127.0.0.1", 1);
		try {
			SearchActivity search = search(1, "harbor");
			String failed = search.getString(R.string.search_failed);
			waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
			// A failed fetch leaves the result list empty.
			assertEquals(0, search.results.size());
		} finally {
			// Restored in finally so later tests in the same JVM reach the server even if an
			// assertion above failed.
			App.networkClient.getHostConfiguration().setProxy("127.0.0.1", StandInServer.start());
		}
	}

	@Test
	public void downloadNeedsRoomOnTheCard() throws Exception {
		SearchActivity search = search(1, "orbit");
		waitFor(() -> search.results.size() == 1);
		PreviewActivity preview = tap(search, R.id.lv_results, 0, PreviewActivity.class);
		View download = preview.findViewById(R.id.btn_preview_download);
		waitFor(download::isEnabled);
		// 100 available blocks is too little space, so no download service is started.
		roomOnCard(100);
		download.performClick();
		assertNull(shadowOf(preview).getNextStartedService());
	}

	@Test
	public void fileNamesLoseTheCharactersAFileSystemRefuses() {
		// Slashes, colons, asterisks, angle brackets, question marks, quotes and pipes are removed
		// or turned into spaces. Runs of spaces collapse, the ends are trimmed and the text is
		// lower-cased, while the hyphen in "B-Side" survives.
		assertEquals("ac dc live at the o2 b-side", AppUtils.sanitizeFileName(" AC/DC: Live at *the*  O2 <B-Side>?\"| "));
	}
}
