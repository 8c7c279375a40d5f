/*
 * Runs the wallpaper screens end to end under Robolectric, with every page and image served by
 * StandInServer and a custom WallpaperManager shadow that records the bitmap set. Images load on
 * background tasks, so waitFor keeps idling the main looper and polling a condition for up to 30
 * s. started() waits the same way for the next activity intent. thumbs(), viewer() and crop()
 * build each screen from that intent and wait until its image or crop highlight is ready. Some
 * tests also stub ContentResolver cursors for contacts and a picked image, send the app's HTTP
 * client through a server that drops the connection, or call CropHelper and the sources directly.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.l9i.App;
import com.l9i.MainActivity;
import com.l9i.R;
import com.l9i.wpdl.Tabs;
import com.l9i.wpdl.ThumbActivity;
import com.l9i.wpdl.crop.CropActivity;
import com.l9i.wpdl.crop.SetMode;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The wallpaper viewer and crop screen, reached as a user reaches them: main screen, Wallpaper,
 * a thumbnail; every page and image comes from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperViewerTest.Wallpapers.class)
public class WallpaperViewerTest {
	/**
	 * The system wallpaper. Robolectric 4.18.1's own WallpaperManager shadow names a class that
	 * SDK 35 lacks, so it cannot load; this one keeps what the app sets.
	 */
	@Implements(WallpaperManager.class)
	public static class Wallpapers {
		/**
		 * Static so tests can read it as Wallpapers.bitmap. It holds the last bitmap given to
		 * setBitmap and is not reset between tests.
		 */
		static Bitmap bitmap;

		@Implementation
		protected void setBitmap(Bitmap set) {
			bitmap = set;
		}

		/**
		 * Does nothing, so the app's call succeeds.
		 */
		@Implementation
		protected void suggestDesiredDimensions(int width, int height) {
		}
	}

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@Before
	public void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The arguments are the block count, free blocks and available blocks, so free-space
		// checks on external storage find room to save.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	/** Runs the main looper until the condition holds, while background tasks finish. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Compares against wall-clock time. Each pass runs posted main-thread work and then checks
		// the condition, and the 10 ms sleep lets background threads progress between passes.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	static Intent started(Activity from) throws InterruptedException {
		// The one-element array lets the lambda keep the intent it found; getNextStartedActivity
		// consumes it, so it could not be asked for again.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Main screen, Wallpaper button: the thumbnail screen with its first page shown. */
	static ThumbActivity thumbs() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_wallpaper).performClick();
		ThumbActivity thumbs = Robolectric.buildActivity(ThumbActivity.class, started(main)).setup().get();
		// A bitmap in slot iv5, the sixth thumbnail, is taken to mean the whole first page has
		// been shown.
		waitFor(() -> ((WallpaperImageView) thumbs.findViewById(R.id.iv5)).getDrawable() instanceof BitmapDrawable);
		return thumbs;
	}

	/** Taps thumbnail slot n and waits for the viewer's image. */
	static WallpaperActivity viewer(ThumbActivity thumbs, int slot) throws InterruptedException {
		int[] ids = { R.id.iv0, R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5 };
		thumbs.findViewById(ids[slot]).performClick();
		WallpaperActivity viewer = Robolectric.buildActivity(WallpaperActivity.class, started(thumbs)).setup().get();
		// The viewer clears loadBitmapTaskRef once its image task is done.
		waitFor(() -> viewer.loadBitmapTaskRef == null);
		return viewer;
	}

	static CropActivity crop(Intent intent) throws InterruptedException {
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
		// highlightView stays null until the crop screen has its image and crop rectangle.
		waitFor(() -> crop.highlightView != null);
		return crop;
	}

	/** A horizontal swipe on the viewer's screen. */
	static void fling(Activity viewer, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Down at fromX, a move at the midpoint and up at toX, within 40 ms at y 300. fromX
		// greater than toX is a leftward swipe to the next wallpaper, and the reverse goes to the
		// previous one.
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void viewerShowsTheWallpaperAndSwipesThroughTheList() throws Exception {
		App.cacheManager = new WallpaperLoader(RuntimeEnvironment.getApplication());
		ThumbActivity thumbs = thumbs();
		// The count before the viewer opens; opening it shows exactly one toast.
		int toasts = ShadowToast.shownToastCount();
		WallpaperActivity viewer = viewer(thumbs, 5);
		assertEquals(viewer.bitmap, ((BitmapDrawable) ((WallpaperImageView) viewer.findViewById(R.id.iv_wallpaper)).getDrawable()).getBitmap());
		assertEquals(480, viewer.bitmap.getWidth());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		// Index 6 of the first 12: the next page is fetched before the end.
		int loaded = App.cacheManager.latestTab.items.size();
		fling(viewer, 400, 100);
		// A swipe finishes this viewer and starts a new one for the neighbouring item.
		assertTrue(viewer.isFinishing());
		WallpaperActivity next = Robolectric.buildActivity(WallpaperActivity.class, started(viewer)).setup().get();
		waitFor(() -> next.loadBitmapTaskRef == null && App.cacheManager.latestTab.items.size() > loaded);
		assertEquals(App.cacheManager.latestTab.items.get(6), next.wallpaper);
		// Neither the swipe nor the page load added a toast.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		fling(next, 100, 400);
		// Swiping back from index 6 sets the index to 5 and starts yet another viewer.
		assertEquals(5, App.cacheManager.currentIndex);
		assertNotNull(started(next));

		// A list of one: the first and last toasts.
		next.findViewById(R.id.btn_favorite).performClick();
		thumbs.findViewById(R.id.btn_favorite).performClick();
		waitFor(() -> App.cacheManager.favoriteTab.items.size() == 1);
		WallpaperActivity only = viewer(thumbs, 0);
		fling(only, 400, 100);
		assertEquals(text(R.string.toast_last_wallpaper), ShadowToast.getTextOfLatestToast());
		fling(only, 100, 400);
		assertEquals(text(R.string.toast_first_wallpaper), ShadowToast.getTextOfLatestToast());
		assertEquals(0, App.cacheManager.currentIndex);
		assertNull(shadowOf(only).getNextStartedActivity());
	}

	@Test
	public void setAsWallpaperDownloadsOnceCropsInEachModeAndSetsIt() throws Exception {
		WallpaperActivity viewer = viewer(thumbs(), 1);
		viewer.findViewById(R.id.btn_set_as_wallpaper).performClick();
		Intent intent = started(viewer);
		// The download goes to the item's id plus ".jpg" in backgroundsDirectory, and the crop
		// intent carries that path.
		File file = new File(App.backgroundsDirectory, viewer.wallpaper.getId() + ".jpg");
		assertEquals(file.getAbsolutePath(), intent.getStringExtra("bundle_file_path"));
		assertFalse(intent.getBooleanExtra("BUNDLE_IS_SET_AS_CONTACT", true));
		// The history entry keeps the full image's address.
		assertEquals("sa#&#" + viewer.wallpaper.thumbUrl + "#&#" + App.cacheManager.resolveUrl(viewer.wallpaper.getPageUrl()),
				viewer.getSharedPreferences("histories_list", 0).getString(viewer.wallpaper.getId(), null));
		// An unchanged modification time after the second click shows that the existing file was
		// reused rather than downloaded again, while a crop screen still starts.
		long modified = file.lastModified();
		viewer.findViewById(R.id.btn_set_as_wallpaper).performClick();
		assertNotNull(shadowOf(viewer).getNextStartedActivity());
		assertEquals(modified, file.lastModified());

		CropActivity crop = crop(intent);
		int[] modes = { R.id.btn_crop_nonscroll, R.id.btn_noncrop_scroll, R.id.btn_noncrop_nonscroll, R.id.btn_crop_scroll };
		SetMode[] expected = { SetMode.CROP_NONSCROLL, SetMode.NONCROP_SCROLL, SetMode.NONCROP_NONSCROLL, SetMode.CROP_SCROLL };
		int[] selected = { R.drawable.crop_nonscroll_1, R.drawable.noncrop_scroll_1, R.drawable.noncrop_nonscroll_1, R.drawable.crop_scroll_1 };
		// Each mode click replaces highlightView, so the wait is for a new object rather than just
		// a non-null one; the selected button's background becomes its "_1" drawable.
		for (int i = 0; i < modes.length; i++) {
			Object before = crop.highlightView;
			crop.findViewById(modes[i]).performClick();
			waitFor(() -> crop.highlightView != before);
			assertEquals(expected[i], crop.setMode);
			assertEquals(selected[i], shadowOf(crop.findViewById(modes[i]).getBackground()).getCreatedFromResId());
		}
		crop.findViewById(R.id.save).performClick();
		waitFor(crop::isFinishing);
		assertEquals("New wallpaper has been set!", ShadowToast.getTextOfLatestToast());
		// The last mode chosen was CROP_SCROLL, and the wallpaper set is twice the screen's width
		// by the screen's height.
		DisplayMetrics screen = crop.getResources().getDisplayMetrics();
		Bitmap wallpaper = Wallpapers.bitmap;
		assertEquals(2 * screen.widthPixels, wallpaper.getWidth());
		assertEquals(screen.heightPixels, wallpaper.getHeight());

		// A second crop screen from the same intent: Discard finishes it without saving.
		CropActivity discarded = crop(intent);
		discarded.findViewById(R.id.discard).performClick();
		assertTrue(discarded.isFinishing());
	}

	@Test
	public void setAsContactPhotoWritesTheCropToThePickedContact() throws Exception {
		WallpaperActivity viewer = viewer(thumbs(), 2);
		viewer.findViewById(R.id.btn_set_as_contact).performClick();
		Intent intent = started(viewer);
		assertTrue(intent.getBooleanExtra("BUNDLE_IS_SET_AS_CONTACT", false));
		CropActivity crop = crop(intent);
		// In contact mode the scroll button is hidden and the crop rectangle is square to within 1
		// pixel.
		assertEquals(View.INVISIBLE, crop.findViewById(R.id.btn_crop_scroll).getVisibility());
		RectF square = crop.highlightView.cropRect;
		assertEquals(square.width(), square.height(), 1);

		crop.findViewById(R.id.save).performClick();
		Intent pick = started(crop);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ShadowContentResolver contacts = shadowOf(crop.getContentResolver());
		// The picked contact is id 7. The raw-contact query answers 42 for it, and the data query
		// finds no rows, so the photo is written as a new insert.
		contacts.setCursor(ContactsContract.RawContacts.CONTENT_URI, rows(42));
		contacts.setCursor(ContactsContract.Data.CONTENT_URI, rows());
		shadowOf(crop).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
		ContentValues photo = contacts.getInsertStatements().get(0).getContentValues();
		assertEquals(42L, (long) photo.getAsLong(Photo.RAW_CONTACT_ID));
		byte[] jpeg = photo.getAsByteArray(Photo.PHOTO);
		// The photo stored on the contact is a JPEG 300 pixels wide.
		assertEquals(300, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		assertEquals("The picture has been assigned to the contact!", ShadowToast.getTextOfLatestToast());
		assertTrue(crop.isFinishing());
	}

	@Test
	public void cropOfAPickedImageLeavesNoClosedCursorToRequery() throws Exception {
		WallpaperActivity viewer = viewer(thumbs(), 4);
		viewer.findViewById(R.id.btn_set_as_wallpaper).performClick();
		String path = started(viewer).getStringExtra("bundle_file_path");
		Uri picked = Uri.parse("content://gallery.example/images/5");
		// The resolver answers the picked content URI with a cursor holding the downloaded file's
		// path, so the crop screen reads the image from that path.
		shadowOf(viewer.getContentResolver()).setCursor(picked, image(path));
		CropActivity crop = crop(new Intent().setData(picked).putExtra("BUNDLE_IS_SET_AS_CONTACT", false));
		// the platform requeries an activity's managed cursors when it restarts, as after the contact picker
		for (Cursor managed : shadowOf(crop).getManagedCursors()) {
			assertFalse(managed.isClosed());
		}
		assertFalse(crop.isFinishing());
	}

	/** A provider's row holding an image file's path. */
	static BaseCursor image(String path) {
		// Answers column 0 for every name and returns the path for any column; it tracks close()
		// so the test above can check isClosed.
		return new BaseCursor() {
			boolean closed;

			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return path;
			}

			@Override
			public void close() {
				closed = true;
			}

			@Override
			public boolean isClosed() {
				return closed;
			}
		};
	}

	/** A provider's answer: one row per id (id in column 0), or none if asked about another contact. */
	static BaseCursor rows(long... ids) {
		return new BaseCursor() {
			long[] found = ids;
			// Starts at -1 so that only a moveToFirst call selects row 0.
			int row = -1;

			@Override
			public void setQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
				// Robolectric passes each query's arguments here. Any selectionArgs whose first
				// value is not "7" empties the answer, while a query with no arguments keeps the
				// rows; for example, rows(42) asked with {"7"} answers 42.
				if (selectionArgs != null && !selectionArgs[0].equals("7")) {
					found = new long[0];
				}
			}

			@Override
			public boolean moveToFirst() {
				row = 0;
				return found.length > 0;
			}

			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public long getLong(int column) {
				// Returns the current row's id whatever column is asked for.
				return found[row];
			}

			@Override
			public int getInt(int column) {
				return (int) found[row];
			}

			@Override
			public void close() {
			}
		};
	}

	@Test
	public void saveKeepsTheImageOnTheCardOnce() throws Exception {
		WallpaperActivity viewer = viewer(thumbs(), 3);
		viewer.findViewById(R.id.btn_save).performClick();
		// The viewer clears downloadTaskRef when the save ends, and the toast names the directory.
		waitFor(() -> viewer.downloadTaskRef == null);
		assertEquals("Successfully saved the wallpaper on your SD card:" + App.backgroundsDirectory, ShadowToast.getTextOfLatestToast());
		File file = new File(App.backgroundsDirectory, viewer.wallpaper.getId() + ".jpg");
		assertNotNull(BitmapFactory.decodeFile(file.getPath()));
		viewer.findViewById(R.id.btn_save).performClick();
		// The file already exists, so a second Save starts no download and only shows the
		// already-saved toast.
		assertNull(viewer.downloadTaskRef);
		assertEquals(text(R.string.toast_wallpaper_already_saved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOffersTheImageFile() throws Exception {
		WallpaperActivity viewer = viewer(thumbs(), 4);
		viewer.findViewById(R.id.btn_share).performClick();
		Intent chooser = started(viewer);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND intent whose stream is the downloaded file.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		File file = new File(App.backgroundsDirectory, viewer.wallpaper.getId() + ".jpg");
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertNotNull(BitmapFactory.decodeFile(file.getPath()));
	}

	@Test
	public void favoriteAddsTheWallpaperOnceAndTheFavoritesTabShowsIt() throws Exception {
		ThumbActivity thumbs = thumbs();
		WallpaperActivity viewer = viewer(thumbs, 1);
		viewer.findViewById(R.id.btn_favorite).performClick();
		assertEquals(text(R.string.toast_wallpaper_favorite_success), ShadowToast.getTextOfLatestToast());
		// Unlike the history value, the favourite holds only "sa" and the thumbnail address.
		assertEquals("sa#&#" + viewer.wallpaper.thumbUrl, viewer.getSharedPreferences("favorites_list", 0).getString(viewer.wallpaper.getId(), null));
		viewer.findViewById(R.id.btn_favorite).performClick();
		assertEquals(text(R.string.toast_wallpaper_already_favorite), ShadowToast.getTextOfLatestToast());

		// The thumbnail screen's favourite button switches to the favourites tab, which then loads
		// the one stored entry.
		thumbs.findViewById(R.id.btn_favorite).performClick();
		waitFor(() -> App.cacheManager.favoriteTab.items.size() == 1);
		assertEquals(viewer.wallpaper.getId(), App.cacheManager.favoriteTab.items.get(0).getId());
	}

	@Test
	public void cropRectangleFollowsTheModeAndTheFace() {
		// The crop modes: the largest rectangle of the target's shape, in the middle.
		assertEquals(new RectF(20, 0, 980, 800), CropHelper.cropRectangle(SetMode.CROP_SCROLL, 1000, 800, 960, 800, null));
		assertEquals(new RectF(0, 100, 480, 900), CropHelper.cropRectangle(SetMode.CROP_NONSCROLL, 480, 1000, 480, 800, null));
		assertEquals(new RectF(50, 0, 450, 400), CropHelper.cropRectangle(SetMode.CONTACT_ICON, 500, 400, 300, 300, null));
		// The non-crop modes keep the whole picture.
		assertEquals(new RectF(0, 0, 480, 300), CropHelper.cropRectangle(SetMode.NONCROP_NONSCROLL, 480, 300, 480, 800, null));
		assertEquals(new RectF(0, 0, 900, 600), CropHelper.cropRectangle(SetMode.NONCROP_SCROLL, 900, 600, 900, 600, null));
		// A face draws the rectangle towards it, but never out of the picture.
		assertEquals(new RectF(450, 0, 750, 300), CropHelper.cropRectangle(SetMode.CONTACT_ICON, 900, 300, 300, 300, new PointF(600, 150)));
		assertEquals(new RectF(600, 0, 900, 300), CropHelper.cropRectangle(SetMode.CONTACT_ICON, 900, 300, 300, 300, new PointF(880, 10)));
	}

	@Test
	public void aFailedDownloadShowsTheMessageAndLeavesNoFile() throws Exception {
		App.cacheManager = new WallpaperLoader(RuntimeEnvironment.getApplication());
		WallpaperActivity viewer = viewer(thumbs(), 0);
		// The connection drops after the first bytes of the image.
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 50000);
			exchange.getResponseBody().write(new byte[1000]);
			exchange.getResponseBody().flush();
			exchange.getHttpContext().getServer().stop(0);
		});
		cut.start();
		// Sends App.networkClient's requests through this server as a proxy, so the image request
		// reaches it.
		App.networkClient.getHostConfiguration().setProxy("127.0.0.1", cut.getAddress().getPort());
		try {
			viewer.findViewById(R.id.btn_save).performClick();
			waitFor(() -> viewer.downloadTaskRef == null);
		} finally {
			// Points the proxy back at StandInServer, using the port that start() returns, so
			// later tests download normally.
			App.networkClient.getHostConfiguration().setProxy("127.0.0.1", StandInServer.start());
			cut.stop(0);
		}
		assertEquals("Failed to download the wallpaper, try it again later!", ShadowToast.getTextOfLatestToast());
		// A failed download leaves neither a partial file nor a history entry.
		assertFalse(new File(App.backgroundsDirectory, viewer.wallpaper.getId() + ".jpg").exists());
		assertFalse(viewer.getSharedPreferences("histories_list", 0).contains(viewer.wallpaper.getId()));
	}

	@Test
	public void eachSourceResolvesItsPagesToTheFullImage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		for (WallpaperSource source : new WallpaperSource[] { new WallpaperFetcher(context), new SiteWallpaperLoader(context),
				new AlternateWallpaperLoader(context), new WallpaperLoader(context) }) {
			App.cacheManager = source;
			source.latestTab.page = 1;
			assertTrue(source.loadThumbnails());
			ListItem item = source.latestTab.items.get(0);
			File file = new File(context.getCacheDir(), item.getId());
			// Downloads the first item's full image from its resolved page address, and the
			// thumbnail next to it, so the two widths can be compared.
			assertTrue(source.downloadTo(source.resolveUrl(item.getPageUrl()), file.getPath()));
			Bitmap thumb = ThumbActivity.ImageLoader.downloadBitmap(item.thumbUrl, file.getPath() + "-thumb");
			assertTrue(BitmapFactory.decodeFile(file.getPath()).getWidth() > thumb.getWidth());
		}
		// A page that is not a detail page gives no address.
		for (WallpaperSource source : new WallpaperSource[] { new WallpaperFetcher(context), new SiteWallpaperLoader(context) }) {
			App.cacheManager = source;
			// Resolving the list page's own address gives null for these two sources.
			assertNull(source.resolveUrl(source.buildUrl()));
		}
	}
}
