/*
 * Drives the wallpaper thumbnail screen, ThumbActivity, through its tabs, category and search
 * dialogs, swipes, slot taps, favourites and history, the about dialog and the fallback between
 * wallpaper sources. Its fetches go through App.networkClient's proxy to the StandInServer.
 * App.cacheManager holds the current source and, per tab, the fetched items, paging offset and
 * loading flag, and the tests read it directly to see what the screen shows. Most steps are an
 * action on the main thread followed by waitForGrid, which idles the looper until the six image
 * slots hold the expected number of bitmaps and the static progress dialog is gone. Tests that
 * break the network restore the proxy to the port in the standin.port system property.
 */
package com.l9i.wpdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.l9i.App;
import com.l9i.MainActivity;
import com.l9i.R;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.loader.AlternateWallpaperLoader;
import app.loader.ColorPickerDialog;
import app.loader.ListItem;
import app.loader.SiteWallpaperLoader;
import app.loader.WallpaperActivity;
import app.loader.WallpaperFetcher;
import app.loader.WallpaperImageView;
import app.loader.WallpaperItem;
import app.loader.WallpaperLoader;
import standin.StandInServer;

/**
 * The wallpaper thumbnail screen as a user reaches it (main screen, Wallpaper), against the
 * stand-in server: one test per feature, then the rules the features rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperBrowseTest {
	/**
	 * Slots in grid order. On the first page a slot's index equals the wallpaper index that
	 * tapping it selects.
	 */
	private static final int[] SLOTS = { R.id.iv0, R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5 };
	/**
	 * Set by open(), which every test calls before touching the screen.
	 */
	private ThumbActivity thumbs;

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@Before
	public void device() {
		// Each test starts with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Unlike MusicSearchTest.waitFor, this idles before each check, polls every 10 ms and
		// throws "timed out" after 30 seconds.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	/** Main screen, Wallpaper button, the started screen; waits for its first thumbnails. */
	private void open() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_wallpaper).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The Wallpaper button must target ThumbActivity; the screen is then built from that same
		// intent.
		assertEquals(ThumbActivity.class.getName(), intent.getComponent().getClassName());
		thumbs = Robolectric.buildActivity(ThumbActivity.class, intent).setup().get();
		// The first page of Latest fills all six slots.
		waitForGrid(6);
	}

	/** Waits until the first n slots show bitmaps and the others are empty. */
	private void waitForGrid(int n) throws InterruptedException {
		waitFor(() -> {
			for (int i = 0; i < 6; i++) {
				Object drawable = ((WallpaperImageView) thumbs.findViewById(SLOTS[i])).getDrawable();
				// Slots before n must hold a BitmapDrawable, and slots from n on must be empty.
				// For example, n = 3 matches a last page with 75 items at offset 72.
				if (i < n ? !(drawable instanceof BitmapDrawable) : drawable != null) {
					return false;
				}
			}
			// The static progress dialog must also be closed, so a grid left over from before a
			// reload does not count as done.
			return !ThumbActivity.progressDialog.isShowing();
		});
	}

	private void click(int id) {
		thumbs.findViewById(id).performClick();
		// Idling after the click lets the handler's posted work start before the caller waits or
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static int highlight(View button) {
		// Returns the resource the background was created from; btn_bg_pressed marks the selected
		// tab and btn_bg_normal the others.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	/**
	 * Dispatches down at (300,300) on slot 2, a move halfway at +20 ms and up at +40 ms. A
	 * negative dx swipes left to the next page, and a positive dx swipes right to the previous
	 * one.
	 */
	private void swipe(float dx, float dy) {
		View view = thumbs.findViewById(R.id.iv2);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A local port that nothing listens on: the network is down. */
	private static int closedPort() throws Exception {
		// Binds port 0 to get a free port, then closes the socket on return so nothing listens
		// there.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Compares tabs by item id, so the check does not rest on how ListItem defines equality.
	 */
	private static List<String> ids(List<ListItem> items) {
		List<String> ids = new ArrayList<String>();
		for (ListItem item : items) {
			ids.add(item.getId());
		}
		return ids;
	}

	@Test
	public void browseOpensOnLatestAndSwitchesTabs() throws Exception {
		open();
		assertEquals("Latest Wallpapers", thumbs.getTitle());
		assertTrue(App.cacheManager instanceof WallpaperFetcher);
		// The first Latest page from the server holds 32 items.
		assertEquals(32, App.cacheManager.latestTab.items.size());
		assertEquals(R.drawable.btn_bg_pressed, highlight(thumbs.findViewById(R.id.btn_latest)));

		click(R.id.btn_popular);
		waitForGrid(6);
		assertEquals("Popular Wallpapers", thumbs.getTitle());
		assertEquals(R.drawable.btn_bg_pressed, highlight(thumbs.findViewById(R.id.btn_popular)));
		assertEquals(R.drawable.btn_bg_normal, highlight(thumbs.findViewById(R.id.btn_latest)));
		// Popular must list different items from Latest, not a copy of them.
		assertNotEquals(ids(App.cacheManager.latestTab.items), ids(App.cacheManager.popularTab.items));

		click(R.id.btn_random);
		waitForGrid(6);
		assertEquals("Random Wallpapers", thumbs.getTitle());

		// The list is copied before switching back; Latest must then show the same items in the
		// same order as before.
		List<ListItem> latest = new ArrayList<ListItem>(App.cacheManager.latestTab.items);
		click(R.id.btn_latest);
		waitForGrid(6);
		assertEquals(latest, App.cacheManager.latestTab.items);
	}

	@Test
	public void categoryListsTheSourcesCategoriesAndShowsThePickedOne() throws Exception {
		open();
		click(R.id.btn_category);
		ListView list = (ListView) dialog().findViewById(R.id.lv_category);
		// One row per category of the current source; row 16 is "Flower".
		assertEquals(App.cacheManager.categories.length, list.getAdapter().getCount());
		assertEquals("Flower", list.getAdapter().getItem(16));
		// Passes a null view with position and id 16, which is enough to pick the category.
		list.performItemClick(null, 16, 16);
		// That category has five wallpapers, so five slots fill and the sixth stays empty.
		waitForGrid(5);
		assertEquals("Wallpaper - Category: Flower", thumbs.getTitle());
		assertEquals(5, App.cacheManager.categoryTab.items.size());
		assertEquals(R.drawable.btn_bg_pressed, highlight(thumbs.findViewById(R.id.btn_category)));
	}

	@Test
	public void searchByKeywordsByColourAndCancel() throws Exception {
		open();
		click(R.id.btn_search);
		Dialog search = dialog();
		// Cancel closes the dialog without starting a search.
		search.findViewById(R.id.btn_cancel).performClick();
		assertFalse(search.isShowing());

		click(R.id.btn_search);
		search = dialog();
		((EditText) search.findViewById(R.id.et_keywords)).setText("sunset");
		search.findViewById(R.id.btn_search).performClick();
		waitForGrid(5);
		assertFalse(search.isShowing());
		assertEquals("Wallpaper - Search: sunset", thumbs.getTitle());
		assertEquals(5, App.cacheManager.searchTab.items.size());

		click(R.id.btn_search);
		search = dialog();
		// Once colour mode is chosen, tapping the keyword field opens a ColorPickerDialog instead
		// of accepting typed text.
		search.findViewById(R.id.rb_color).performClick();
		search.findViewById(R.id.et_keywords).performClick();
		ColorPickerDialog picker = (ColorPickerDialog) dialog();
		picker.picker.green.setProgress(0);
		picker.picker.blue.setProgress(0);
		// With green and blue at 0, clicking the picker's last child writes the colour into the
		// keyword field; the asserted #FFFF0000 shows that alpha and red stayed at full.
		picker.picker.getChildAt(picker.picker.getChildCount() - 1).performClick();
		assertEquals("#FFFF0000", ((TextView) search.findViewById(R.id.et_keywords)).getText().toString());
		search.findViewById(R.id.btn_search).performClick();
		// The number of colour matches is not fixed, so the test waits for any results and only
		// checks that they are fewer than a full page of 32.
		waitFor(() -> !ThumbActivity.progressDialog.isShowing() && App.cacheManager.searchTab.items.size() > 0);
		assertEquals("Wallpaper - Search: #FFFF0000", thumbs.getTitle());
		assertTrue(App.cacheManager.searchTab.items.size() < 32);
	}

	@Test
	public void swipesPageBySixAndFetchTheNextPageEarly() throws Exception {
		open();
		swipe(200, 0);
		// Swiping right on the first page does not move; it only shows this toast.
		assertEquals("This is the first page!", ShadowToast.getTextOfLatestToast());
		swipe(-200, 0);
		// Each left swipe advances the offset by six, the number of slots.
		assertEquals(6, App.cacheManager.latestTab.offset);
		swipe(-200, 0);
		swipe(-200, 0);
		assertEquals(18, App.cacheManager.latestTab.offset);
		// At offset 18 the next page is fetched before the user reaches the end of the first 32
		// items, bringing the total to 64.
		waitFor(() -> App.cacheManager.latestTab.items.size() == 64);
		swipe(200, 0);
		assertEquals(12, App.cacheManager.latestTab.offset);

		int toasts = ShadowToast.shownToastCount();
		// A vertical swipe does not page: the offset stays at 12, but exactly one toast other than
		// the first-page message appears.
		swipe(0, 400);
		assertEquals(12, App.cacheManager.latestTab.offset);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertNotEquals("This is the first page!", ShadowToast.getTextOfLatestToast());

		while (!"This is the last page!".equals(ShadowToast.getTextOfLatestToast())) {
			swipe(-200, 0);
			// Each page turn may start a fetch, so the test waits for loading to clear before
			// swiping again.
			waitFor(() -> !App.cacheManager.latestTab.loading);
		}
		// The source ends at 75 items. The last offset is 72, which shows items 72 to 74, so three
		// slots fill.
		assertEquals(75, App.cacheManager.latestTab.items.size());
		assertEquals(72, App.cacheManager.latestTab.offset);
		waitForGrid(3);
	}

	@Test
	public void tappingAnySlotOpensItsWallpaper() throws Exception {
		open();
		for (int slot : new int[] { 0, 3, 5 }) {
			// With offset 0, tapping slot i opens WallpaperActivity with currentIndex i.
			click(SLOTS[slot]);
			Intent viewer = shadowOf(thumbs).getNextStartedActivity();
			assertEquals(WallpaperActivity.class.getName(), viewer.getComponent().getClassName());
			assertEquals(slot, App.cacheManager.currentIndex);
		}
	}

	@Test
	public void favouritesAndHistoryShowTheSourcesEntriesAndCanBeRemoved() throws Exception {
		SharedPreferences favorites = RuntimeEnvironment.getApplication().getSharedPreferences("favorites_list", Context.MODE_PRIVATE);
		SharedPreferences histories = RuntimeEnvironment.getApplication().getSharedPreferences("histories_list", Context.MODE_PRIVATE);
		String host = "http://wallpapers-a.example";
		ListItem[] stored = { new WallpaperItem(host + "/thumbs/thumb-40001.jpg"), new WallpaperItem(host + "/thumbs/thumb-40002.jpg"),
				new WallpaperItem(host + "/thumbs/thumb-40004.jpg") };
		for (ListItem item : stored) {
			// Favourites are stored under each item's id with its serialized form as the value.
			favorites.edit().putString(item.getId(), item.serialize()).commit();
		}
		// An entry under the key "other" that the tab does not list: the tab shows 3 of the 4
		// stored entries.
		favorites.edit().putString("other", "sb#&#http://wallpapers-b.example/wallpapers/thumbs/golden_abstract_40001-thumb.jpg").commit();
		histories.edit().putString(stored[0].getId(), stored[0].serialize()).commit();
		open();

		click(R.id.btn_favorite);
		waitForGrid(3);
		assertEquals("Wallpaper - My Favorite", thumbs.getTitle());
		assertEquals(3, App.cacheManager.favoriteTab.items.size());

		String removed = App.cacheManager.favoriteTab.items.get(1).getId();
		// Long-pressing slot 1 opens a menu; item 0 removes just that wallpaper from both the tab
		// and the preferences, leaving 3 entries.
		assertTrue(thumbs.findViewById(R.id.iv1).performLongClick());
		shadowOf((AlertDialog) dialog()).clickOnItem(0);
		waitForGrid(2);
		assertFalse(favorites.contains(removed));
		assertEquals(3, favorites.getAll().size());

		assertTrue(thumbs.findViewById(R.id.iv0).performLongClick());
		// Item 1 empties the tab. It removes the two remaining listed favourites but keeps the
		// "other" entry, so 1 stays stored.
		shadowOf((AlertDialog) dialog()).clickOnItem(1);
		waitForGrid(0);
		assertEquals(0, App.cacheManager.favoriteTab.items.size());
		assertEquals(1, favorites.getAll().size());

		click(R.id.btn_history);
		waitForGrid(1);
		assertEquals("Wallpaper - History", thumbs.getTitle());
		// History lists the one entry written before the screen opened.
		assertEquals(stored[0].getId(), App.cacheManager.historyTab.items.get(0).getId());
	}

	@Test
	public void aboutDialogTogglesServersStatisticsAndCache() throws Exception {
		open();
		// thumb-40071 is absent until the anime toggle adds it to Latest.
		assertFalse(ids(App.cacheManager.latestTab.items).contains("thumb-40071"));
		String before = App.cacheManager.buildUrl();
		click(R.id.btn_about);
		Dialog about = dialog();
		about.findViewById(R.id.tb_show_anime).performClick();
		waitForGrid(6);
		assertTrue(ids(App.cacheManager.latestTab.items).contains("thumb-40071"));
		// The toggle changes the request URL's "/23/" path segment to "/213/".
		assertEquals(before.replace("/23/", "/213/"), App.cacheManager.buildUrl());
		about.findViewById(R.id.tb_show_sexy_girls).performClick();
		waitForGrid(6);
		assertTrue(ids(App.cacheManager.latestTab.items).contains("thumb-40080"));

		about.findViewById(R.id.btn_show_stat).performClick();
		// The activity shows statistics as the dialog it keeps under id 84. The message is five
		// lines and includes the wallpaper count 85.
		waitFor(() -> shadowOf(thumbs).getDialogById(84) != null && shadowOf(thumbs).getDialogById(84).isShowing());
		String stats = shadowOf((AlertDialog) shadowOf(thumbs).getDialogById(84)).getMessage().toString();
		assertTrue(stats.contains("<b>Wallpapers:</b> 85"));
		assertEquals(5, stats.trim().split("\n").length);
		shadowOf(thumbs).getDialogById(84).dismiss();
		about.findViewById(R.id.btn_show_stat).performClick();
		waitFor(() -> shadowOf(thumbs).getDialogById(84).isShowing());
		// A second request gives a different message, so statistics are fetched again rather than
		// reused.
		assertNotEquals(stats, shadowOf((AlertDialog) shadowOf(thumbs).getDialogById(84)).getMessage().toString());
		shadowOf(thumbs).getDialogById(84).dismiss();
		App.networkClient.getHostConfiguration().setProxy("127.0.0.1", closedPort());
		about.findViewById(R.id.btn_show_stat).performClick();
		waitFor(() -> "Get statistics failed, please try it again later!".equals(ShadowToast.getTextOfLatestToast()));
		// When the fetch fails, the user gets a toast and the statistics dialog stays hidden.
		assertFalse(shadowOf(thumbs).getDialogById(84).isShowing());
		App.networkClient.getHostConfiguration().setProxy("127.0.0.1", Integer.getInteger("standin.port"));

		// Browsing has cached thumbnails, and clear cache deletes every file in that directory.
		assertTrue(new File(App.thumbsDirectory).list().length > 0);
		about.findViewById(R.id.btn_clear_cache).performClick();
		waitFor(() -> new File(App.thumbsDirectory).list().length == 0);

		about.findViewById(R.id.btn_change_server).performClick();
		// Choosing change server closes the about dialog and opens a single-choice list with the
		// current server checked.
		assertFalse(about.isShowing());
		AlertDialog servers = (AlertDialog) dialog();
		assertEquals(0, servers.getListView().getCheckedItemPosition());
		shadowOf(servers).clickOnItem(2);
		// Picking item 2 switches the source to AlternateWallpaperLoader, whose thumbnails come
		// from server_c. Reopening the list then shows item 2 checked.
		assertTrue(App.cacheManager instanceof AlternateWallpaperLoader);
		waitForGrid(6);
		assertTrue(App.cacheManager.latestTab.items.get(0).thumbUrl.startsWith(thumbs.getString(R.string.server_c)));
		click(R.id.btn_about);
		dialog().findViewById(R.id.btn_change_server).performClick();
		assertEquals(2, ((AlertDialog) dialog()).getListView().getCheckedItemPosition());
	}

	@Test
	public void aFailingSourceGivesWayToTheNextInTheCycle() throws Exception {
		open();
		// Saved so the proxy can be restored after the sources have failed.
		int port = Integer.getInteger("standin.port");
		App.networkClient.getHostConfiguration().setProxy("127.0.0.1", closedPort());
		String[] toasts = { thumbs.getString(R.string.toast_server_error_a), thumbs.getString(R.string.toast_server_error_b),
				thumbs.getString(R.string.toast_server_error_c), thumbs.getString(R.string.toast_server_error_d) };
		// The order in which failing sources give way. Starting from WallpaperFetcher, each
		// failure moves to the next class and shows toasts[i]; after four failures it is back at
		// WallpaperFetcher.
		Class<?>[] cycle = { SiteWallpaperLoader.class, AlternateWallpaperLoader.class, WallpaperLoader.class, WallpaperFetcher.class };
		click(R.id.btn_popular);
		for (int i = 0; i < 4; i++) {
			Class<?> next = cycle[i];
			waitFor(() -> next.isInstance(App.cacheManager));
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			if (i < 3) {
				// Advances the clock three seconds so the delayed attempt on the next source runs;
				// this is skipped after the last step so the cycle stops there.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			}
		}
		App.networkClient.getHostConfiguration().setProxy("127.0.0.1", port);
		// Once the network works again, the three-second delay lets WallpaperFetcher reload, and
		// the screen ends on Latest with 32 items.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitForGrid(6);
		assertEquals("Latest Wallpapers", thumbs.getTitle());
		assertEquals(32, App.cacheManager.latestTab.items.size());
	}
}
