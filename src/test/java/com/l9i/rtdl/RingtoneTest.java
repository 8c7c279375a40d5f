/*
 * Runs the ringtone flow from the main screen: search for "soft", open the first result's preview
 * and queue its download. DownloadService then runs the download to completion against the
 * StandInServer, and the test checks the downloads table and the file on disk. The helpers reuse
 * MusicSearchTest's static waitFor, tap, assertRow and roomOnCard, and search() builds a new main
 * screen each time, so every test starts fresh. The last test breaks the proxy to check a failed
 * search's toast and restores it in finally.
 */
package com.l9i.rtdl;

import static com.l9i.msdl.search.MusicSearchTest.assertRow;
import static com.l9i.msdl.search.MusicSearchTest.roomOnCard;
import static com.l9i.msdl.search.MusicSearchTest.tap;
import static com.l9i.msdl.search.MusicSearchTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.loader.DownloadListActivity;
import app.loader.DownloadService;

import com.l9i.App;
import com.l9i.MainActivity;
import com.l9i.R;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Ringtones: search, preview, download. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
	@BeforeClass
	public static void startStandIn() throws Exception {
		StandInServer.start();
	}

	/** Main screen → Ringtone, then "soft" searched. */
	static SearchRtActivity search() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_ringtone).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchRtActivity.class.getName(), started.getComponent().getClassName());
		SearchRtActivity search = Robolectric.buildActivity(SearchRtActivity.class, started).setup().get();
		((EditText) search.findViewById(R.id.et_rt_keyword)).setText("soft");
		search.findViewById(R.id.btn_rt_search).performClick();
		waitFor(() -> search.results.size() > 0);
		return search;
	}

	static PreviewRtActivity preview() throws Exception {
		// Taps the first result, then waits for the download button to be enabled, which means the
		// link has loaded.
		PreviewRtActivity preview = tap(search(), R.id.lv_rt_results, 0, PreviewRtActivity.class);
		waitFor(preview.findViewById(R.id.btn_preview_download)::isEnabled);
		return preview;
	}

	@Test
	public void searchListsTitleCategoryAndTags() throws Exception {
		ListView list = (ListView) search().findViewById(R.id.lv_rt_results);
		assertEquals(3, list.getAdapter().getCount());
		// For ringtones the third column holds the tags instead of an album.
		assertRow(list, 0, "Soft Chime", "Notification", "chime, soft");
		assertRow(list, 2, "Piano Intro", "Music", "piano, soft");
	}

	@Test
	public void previewShowsLengthAndDownloadLink() throws Exception {
		PreviewRtActivity preview = preview();
		// The length is formatted through the ringtone_length string with "0:03", so the test does
		// not depend on the string's wording.
		assertEquals(preview.getString(R.string.ringtone_length, "0:03"), ((TextView) preview.findViewById(R.id.tv_preview_info)).getText().toString());
		assertEquals("http://ringtones.example/files/1.mp3", ((TextView) preview.findViewById(R.id.tv_preview_links)).getText().toString());
	}

	@Test
	public void downloadGoesThroughTheDownloadService() throws Exception {
		PreviewRtActivity preview = preview();
		roomOnCard(10000);
		preview.findViewById(R.id.btn_preview_download).performClick();
		Intent queued = shadowOf(preview).getNextStartedService();
		// The file name is category, then " - ", then title, all lower-cased.
		String path = new File(App.downloadLocation, "notification - soft chime.mp3").getPath();
		assertEquals(path, queued.getStringExtra("bundle_file_path"));
		// A single file link, then ";;", engine number 3, "::" and the ringtone's page URL, in the
		// same layout as music downloads.
		assertEquals("http://ringtones.example/files/1.mp3;;3::http://ringtones.example/ringtone/1/", queued.getStringExtra("bundle_download_link"));
		// create() and startCommand(0, 1) run onStartCommand with the queued intent, just as a
		// started service would receive it.
		DownloadService service = Robolectric.buildService(DownloadService.class, queued).create().startCommand(0, 1).get();
		// Starting a download also opens the download list.
		assertEquals(DownloadListActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> {
			// Polls the downloads table for the row with this file path until its status column
			// equals 22; try-with-resources closes each cursor between polls.
			try (Cursor row = App.database.dao.db.rawQuery("SELECT status FROM downloads WHERE filepath = ?", new String[] { path })) {
				return row.moveToFirst() && row.getInt(0) == 22;
			}
		});
		// The downloaded file must exist and contain data.
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void failedSearchTellsTheUser() throws Exception {
		// Built directly rather than from the main screen, and set up before the proxy is changed,
		// so only the search itself hits the bad proxy.
		SearchRtActivity search = Robolectric.buildActivity(SearchRtActivity.class).setup().get();
		App.networkClient.getHostConfiguration().setProxy("127.0.0.1", 1);
		try {
			((EditText) search.findViewById(R.id.et_rt_keyword)).setText("soft");
			search.findViewById(R.id.btn_rt_search).performClick();
			String failed = search.getString(R.string.search_failed);
			waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			App.networkClient.getHostConfiguration().setProxy("127.0.0.1", StandInServer.start());
		}
	}
}
