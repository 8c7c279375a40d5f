/*
 * Exercises the music library end to end under Robolectric, starting from the main screen's
 * Library button. Every test works on the same folder that setUp rebuilds on emulated external
 * storage, and most first import it into App.database with SongImportTask. The tests then reach
 * screens through next(), which follows the intent the previous screen started. They drive lists,
 * dialogs and the looper by hand, and check what the adapters' cursors hold, the files on disk and
 * the toasts shown. SongListActivity cursors hold the path in column 1, the title in column 2 and
 * the length in column 6. CategoryActivity cursors hold the group name in column 1 and its song
 * count in column 2.
 */
package app.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.l9i.App;
import com.l9i.MainActivity;
import com.l9i.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The library's features, from the main screen's Library button, on a folder "Music" of made-up
 * MP3 files: Alpha (Cara, Second, Rock), Bravo (Amy, Zed, Rock), an untagged one, one too small
 * to import, a text file and a subfolder.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * The Music folder under external storage, rebuilt before each test.
	 */
	private File music;

	@Before
	public void setUp() throws Exception {
		// The storage must read as mounted, or the app's SD card check toasts and stops the
		// action; one test unmounts it on purpose.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Runs AsyncTask work at once on the calling thread, so one looper idle after execute()
		// delivers the task's results.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		music = new File(Environment.getExternalStorageDirectory(), "Music");
		new File(music, "Sub").mkdirs();
		// The last argument of song() sets an age step that spaces the files' modify times
		// 1,000,000 ms apart: Alpha 1, untagged 2, bravo 3, tiny 4.
		song("Alpha.mp3", 300, 1, "Alpha", "Cara", "Second", "Rock");
		song("bravo.mp3", 400, 3, "Bravo", "Amy", "Zed", "Rock");
		// With no tags given, no tag is written, so the title must come from the file name.
		song("untagged.mp3", 300, 2);
		// Only 100 frames, against 300 or 400 for the others: the file still passes the name
		// filter, but it never reaches the database.
		song("tiny.mp3", 100, 4, "Tiny", "Amy", "Zed", "Rock");
		new FileOutputStream(new File(music, "cover.txt")).close();
	}

	/** MPEG frames of 417 bytes (128 kbps, 44.1 kHz), the tags written with jaudiotagger. */
	private void song(String name, int frames, int age, String... tags) throws Exception {
		// The tests expect 300 frames to read as 0:08 and 400 frames as 0:10.
		File file = new File(music, name);
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		try (FileOutputStream out = new FileOutputStream(file)) {
			for (int i = 0; i < frames; i++)
				out.write(frame);
		}
		// jaudiotagger can only read the file once the frames are on disk, so the tags are written
		// after the stream is closed.
		if (tags.length > 0) {
			AudioFile audio = AudioFileIO.read(file);
			Tag tag = audio.getTagOrCreateAndSetDefault();
			FieldKey[] keys = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.GENRE};
			for (int i = 0; i < 4; i++)
				tag.setField(keys[i], tags[i]);
			audio.commit();
		}
		// The modify time is set last, because audio.commit() rewrites the file and would change
		// it.
		file.setLastModified(1_600_000_000_000L + age * 1000_000L);
	}

	/**
	 * Fails unless the last started activity is of the given type, then builds that activity from
	 * the same intent so its extras arrive.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Opens the library screen the way a user does, through the main screen's button.
	 */
	private static HelpActivity library() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_library).performClick();
		return next(main, HelpActivity.class);
	}

	/**
	 * Clicks with a null view, which is enough for onItemClick handlers that use only the position
	 * or id; the idle runs anything the handler posts.
	 */
	private static void click(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	/** Row 0 of the menu gives All Songs, rows 1..5 the five groupings. */
	private static <T extends Activity> T menu(int row, Class<T> type) {
		HelpActivity help = library();
		click(help, R.id.lv_library, row);
		return next(help, type);
	}

	private void importMusic() {
		// Imports straight into the database without going through the file browser.
		new SongImportTask(library(), music.getPath(), false).execute();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Walks the whole cursor from the first row and leaves it after the last, so callers need not
	 * reposition it; an empty cursor gives an empty list.
	 */
	private static List<String> column(Cursor cursor, int index) {
		List<String> values = new ArrayList<>();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			values.add(cursor.getString(index));
		return values;
	}

	private static List<String> titles(SongListActivity list) {
		// Column 2 of a song cursor holds the title.
		return column(list.adapter.getCursor(), 2);
	}

	/**
	 * Turns each group into "name:count", for example "Rock:2"; a group of untagged songs has an
	 * empty name and shows as ":1".
	 */
	private static List<String> groups(CategoryActivity category) {
		List<String> names = column(category.adapter.getCursor(), 1);
		List<String> counts = column(category.adapter.getCursor(), 2);
		for (int i = 0; i < names.size(); i++)
			names.set(i, names.get(i) + ":" + counts.get(i));
		return names;
	}

	/** Taps the song and returns the options dialog it opens. */
	private static AlertDialog tap(SongListActivity list, String title) {
		click(list, R.id.lv_song, titles(list).indexOf(title));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Returns the latest dialog after the click, which is a new one only if the chosen item opened
	 * one.
	 */
	private static AlertDialog choose(AlertDialog dialog, int item) {
		shadowOf(dialog).clickOnItem(item);
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Builds "name/iconId" strings from the browser's row maps, so one assertion checks both the
	 * order and the icon of each row.
	 */
	private static List<String> fileNames(BrowseActivity browser) {
		List<String> names = new ArrayList<>();
		for (Object row : browser.fileItems)
			names.add(((HashMap) row).get("key_file_name") + "/" + ((HashMap) row).get("key_file_icon"));
		return names;
	}

	@Test
	public void importBrowsesFoldersAndAddsTheFolderSongsOnce() {
		HelpActivity help = library();
		// Six menu rows: All Songs and the five groupings.
		assertEquals(6, help.menuItems.size());
		help.findViewById(R.id.btn_library_import).performClick();
		BrowseActivity browser = next(help, BrowseActivity.class);
		ShadowLooper.idleMainLooper();
		// The browser opens on the parent of Music; the folder is found by name and icon, not by a
		// fixed row.
		int row = fileNames(browser).indexOf("Music/" + R.drawable.file_folder);
		click(browser, R.id.lv_file, row);
		// Folders come first, then files in name order without regard to case ("Alpha" before
		// "bravo"); the text file is listed with a text icon.
		assertEquals(Arrays.asList("Sub/" + R.drawable.file_folder, "Alpha.mp3/" + R.drawable.file_audio,
				"bravo.mp3/" + R.drawable.file_audio, "cover.txt/" + R.drawable.file_text,
				"tiny.mp3/" + R.drawable.file_audio, "untagged.mp3/" + R.drawable.file_audio), fileNames(browser));
		browser.findViewById(R.id.btn_back).performClick();
		ShadowLooper.idleMainLooper();
		// Back goes up to the folder that holds Music, and clicking Music again opens it once
		// more, so the folder import starts from Music.
		assertEquals(music.getParentFile(), browser.currentDirectory);
		click(browser, R.id.lv_file, fileNames(browser).indexOf("Music/" + R.drawable.file_folder));

		browser.findViewById(R.id.btn_import).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Import complete!", ShadowToast.getTextOfLatestToast());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress reaches 4, the number of .mp3 files in Music, yet only three songs are
		// stored, because tiny.mp3 is left out.
		assertEquals(4, progress.getProgress());
		assertFalse(progress.isShowing());
		next(browser, PlayerActivity.class);
		Cursor songs = App.database.songs.querySongs(0);
		// querySongs(0) lists titles in name order here; untagged.mp3 is stored under its file
		// name without the extension.
		assertEquals(Arrays.asList("Alpha", "Bravo", "untagged"), column(songs, 2));
		assertEquals(new File(music, "Alpha.mp3").getPath(), column(songs, 1).get(0));
		assertEquals("0:08", column(songs, 6).get(0));
		// A second import of the same folder must not add a second copy of any song.
		browser.findViewById(R.id.btn_import).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, App.database.songs.querySongs(0).getCount());
	}

	@Test
	public void allSongsAndEachGroupListTheirSongs() {
		importMusic();
		SongListActivity all = menu(0, SongListActivity.class);
		assertEquals("Music - Library: All Songs", all.getTitle().toString());
		// Asks the adapter for row 0's view directly, without laying out the ListView.
		View row = all.adapter.getView(0, null, all.findViewById(R.id.lv_song));
		String[] shown = new String[4];
		int[] ids = {R.id.tv_song_name, R.id.tv_artist_name, R.id.tv_album_name, R.id.tv_length};
		for (int i = 0; i < 4; i++)
			shown[i] = ((TextView) row.findViewById(ids[i])).getText().toString();
		assertArrayEquals(new String[] {"Alpha", "Cara", "Second", "0:08"}, shown);

		// The groups expected for codes 41 to 44, by artist, album, genre and folder; the folder
		// group is the path plus "/", and the untagged song makes each of the first two groups an
		// empty-named row.
		String[][] expected = {{":1", "Amy:1", "Cara:1"}, {":1", "Second:1", "Zed:1"}, {":1", "Rock:2"},
				{music.getPath() + "/:3"}};
		// Menu row n opens category code 40 + n, so codes 41 to 44 are rows 1 to 4.
		for (int code = 41; code <= 44; code++) {
			CategoryActivity category = menu(code - 40, CategoryActivity.class);
			List<String> groups = groups(category);
			assertEquals(Arrays.asList(expected[code - 41]), groups);
			for (int i = 0; i < groups.size(); i++) {
				click(category, R.id.lv_category, i);
				SongListActivity list = next(category, SongListActivity.class);
				// Splits at the last colon, so a group name that holds a colon still keeps its
				// count apart.
				String group = groups.get(i).substring(0, groups.get(i).lastIndexOf(':'));
				assertTrue(list.getTitle().toString().endsWith(" -> " + group));
				// Each group's list must hold as many songs as the group's count.
				assertEquals(groups.get(i).substring(group.length() + 1), "" + titles(list).size());
			}
		}
		// Row 5 lists playlists, and none exist yet.
		assertEquals(0, menu(5, CategoryActivity.class).adapter.getCount());
	}

	@Test
	public void sortOrdersTheListShownAndIsKept() {
		importMusic();
		CategoryActivity genres = menu(3, CategoryActivity.class);
		click(genres, R.id.lv_category, 1);
		SongListActivity rock = next(genres, SongListActivity.class);
		rock.findViewById(R.id.btn_sort).performClick();
		// Sort item 1 orders the two Rock songs as Bravo, Alpha.
		choose(ShadowAlertDialog.getLatestAlertDialog(), 1);
		assertEquals(Arrays.asList("Bravo", "Alpha"), titles(rock));
		assertEquals("Music - Library: Genres -> Rock", rock.getTitle().toString());

		SongListActivity all = menu(0, SongListActivity.class);
		// A new All Songs list opens with the same sort item 1, and the sort dialog marks it as
		// checked, so the choice outlives the list it was made on.
		assertEquals(Arrays.asList("untagged", "Bravo", "Alpha"), titles(all));
		all.findViewById(R.id.btn_sort).performClick();
		AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, sort.getListView().getCheckedItemPosition());
	}

	@Test
	public void songOptionsAddToPlaylistsAndRemoveFromOne() {
		importMusic();
		SongListActivity all = menu(0, SongListActivity.class);
		AlertDialog options = tap(all, "Alpha");
		// A song tapped from All Songs offers seven options; item 1 adds it to a playlist.
		assertEquals(7, shadowOf(options).getItems().length);
		AlertDialog playlists = choose(options, 1);
		// The negative button of the playlist picker opens the dialog that creates a playlist.
		playlists.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog newPlaylist = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) newPlaylist.findViewById(R.id.et_playlist_name)).setText("Mix");
		newPlaylist.findViewById(R.id.btn_new_playlist_save).performClick();
		// Bravo goes into the playlist now listed first in the picker, the new Mix.
		choose(choose(tap(all, "Bravo"), 1), 0);

		CategoryActivity category = menu(5, CategoryActivity.class);
		assertEquals(Arrays.asList("Mix:2"), groups(category));
		click(category, R.id.lv_category, 0);
		SongListActivity mix = next(category, SongListActivity.class);
		assertEquals(Arrays.asList("Alpha", "Bravo"), titles(mix));
		options = tap(mix, "Alpha");
		// In a playlist the song has an eighth option, and item 2 there removes it from the
		// playlist only; the library keeps all three songs.
		assertEquals(8, shadowOf(options).getItems().length);
		choose(options, 2);
		assertEquals(Arrays.asList("Bravo"), titles(mix));
		assertEquals(3, App.database.songs.querySongs(0).getCount());
	}

	@Test
	public void editTagWritesFileAndLibraryRenamesFileAndKeepsItsPlaylists() throws Exception {
		importMusic();
		// Puts Alpha into a playlist by its path, so the test can check that the rename carries
		// the membership over.
		App.database.playlists.add(new File(music, "Alpha.mp3").getPath(), "Mix");
		SongListActivity all = menu(0, SongListActivity.class);
		// Option 2 opens the tag editor.
		AlertDialog edit = choose(tap(all, "Alpha"), 2);
		((EditText) edit.findViewById(R.id.et_song_name)).setText("New Song ");
		((EditText) edit.findViewById(R.id.et_artist_name)).setText("New Artist");
		((EditText) edit.findViewById(R.id.et_album_name)).setText("");
		List<String> genres = Arrays.asList(all.getResources().getStringArray(R.array.genres_array));
		((Spinner) edit.findViewById(R.id.sp_genre)).setSelection(genres.indexOf("Jazz"));
		// Lets the spinner's selection reach its listener before the save.
		ShadowLooper.idleMainLooper();
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// The new file name is built from the lowercase title, artist and album, each ending in
		// '#', with spaces as '_': "New Song ", "New Artist" and "" give
		// new_song#new_artist##.mp3.
		File renamed = new File(music, "new_song#new_artist##.mp3");
		assertFalse(new File(music, "Alpha.mp3").exists());
		// The title is stored lowercase with the trailing space gone, and the emptied album reads
		// back empty.
		assertArrayEquals(new String[] {"new song", "new artist", "", music.getPath() + "/", "Jazz", "0:08"},
				new AppUtils(all).readMetadata(renamed));
		// The list reloads and now sorts the renamed song by its new title.
		assertEquals(Arrays.asList("Bravo", "new song", "untagged"), titles(all));
		assertEquals(renamed.getPath(), column(all.adapter.getCursor(), 1).get(1));
		CategoryActivity playlists = menu(5, CategoryActivity.class);
		click(playlists, R.id.lv_category, 0);
		// The playlist now holds the song under its new path and title.
		assertEquals(Arrays.asList("new song"), titles(next(playlists, SongListActivity.class)));
	}

	/** A new name that can't be taken (a folder that isn't there, another file's name) changes nothing. */
	@Test
	public void editTagThatCannotRenameTheFileKeepsTheSongAsItWas() throws Exception {
		importMusic();
		File alpha = new File(music, "Alpha.mp3");
		// Takes the exact name that the second edit would produce.
		File taken = new File(music, "bravo#amy#zed#.mp3");
		new FileOutputStream(taken).close();
		SongListActivity all = menu(0, SongListActivity.class);
		// The first edit's slash makes the new name point into a folder that isn't there; the
		// second's name is already taken.
		for (String[] tags : new String[][] {{"Alpha", "AC/DC", "Second"}, {"Bravo", "Amy", "Zed"}}) {
			AlertDialog edit = choose(tap(all, "Alpha"), 2);
			((EditText) edit.findViewById(R.id.et_song_name)).setText(tags[0]);
			((EditText) edit.findViewById(R.id.et_artist_name)).setText(tags[1]);
			((EditText) edit.findViewById(R.id.et_album_name)).setText(tags[2]);
			edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(alpha.exists());
			// The taken file stays empty, so it was not overwritten.
			assertEquals(0, taken.length());
			assertEquals(Arrays.asList("Alpha", "Bravo", "untagged"), titles(all));
			assertEquals(alpha.getPath(), column(all.adapter.getCursor(), 1).get(0));
		}
	}

	@Test
	public void aResumedGroupListClosesTheCursorItShowedBefore() {
		importMusic();
		// Builds the album list (code 42) straight from an intent, skipping the menu.
		ActivityController<CategoryActivity> albums =
				Robolectric.buildActivity(CategoryActivity.class, new Intent().putExtra("bundle_category_code", 42)).setup();
		Cursor shown = albums.get().adapter.getCursor();
		// A full stop and restart runs onResume a second time, which must close the first cursor
		// and load a new one.
		albums.pause().stop().restart().start().resume();
		assertTrue(shown.isClosed());
		assertEquals(Arrays.asList(":1", "Second:1", "Zed:1"), groups(albums.get()));
	}

	@Test
	public void shareDetailsRemoveAndDeleteASong() {
		importMusic();
		File alpha = new File(music, "Alpha.mp3");
		File bravo = new File(music, "bravo.mp3");
		App.database.playlists.add(bravo.getPath(), "Mix");
		SongListActivity all = menu(0, SongListActivity.class);
		// Option 3 shares the song: a chooser wraps an ACTION_SEND intent whose stream is the song
		// file.
		choose(tap(all, "Alpha"), 3);
		Intent chooser = shadowOf(all).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(alpha), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Option 6 shows a details message holding the title, the length and the path.
		String details = shadowOf(choose(tap(all, "Alpha"), 6)).getMessage().toString();
		assertTrue(details, details.contains("Alpha") && details.contains("0:08") && details.contains(alpha.getPath()));

		// Option 4 drops the song from the library and its playlists but leaves the file on disk.
		choose(tap(all, "Bravo"), 4);
		assertEquals(Arrays.asList("Alpha", "untagged"), titles(all));
		assertTrue(bravo.exists());
		assertEquals(0, menu(5, CategoryActivity.class).adapter.getCount());

		// Option 5 asks first; the negative button keeps the file, and the positive one deletes it
		// and its row.
		AlertDialog confirm = choose(tap(all, "Alpha"), 5);
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(alpha.exists());
		confirm = choose(tap(all, "Alpha"), 5);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(alpha.exists());
		assertEquals(Arrays.asList("untagged"), titles(all));
	}

	@Test
	public void longPressOnAPlaylistRenamesOrDeletesIt() {
		importMusic();
		App.database.playlists.add(new File(music, "Alpha.mp3").getPath(), "Mix");
		App.database.playlists.add(new File(music, "bravo.mp3").getPath(), "Mix");
		App.database.playlists.add(new File(music, "bravo.mp3").getPath(), "Other");
		CategoryActivity category = menu(5, CategoryActivity.class);
		// Context item 0 renames the playlist; its name field starts filled with the current name.
		AlertDialog rename = longPress(category, 0, 0);
		EditText name = rename.findViewById(R.id.et_playlist_name);
		assertEquals("Mix", name.getText().toString());
		name.setText("Party");
		rename.findViewById(R.id.btn_new_playlist_save).performClick();
		// Groups are listed by name, so after the rename Other comes before Party.
		assertEquals(Arrays.asList("Other:1", "Party:2"), groups(category));
		// onto a playlist that already holds its song: the song stays in it once
		rename = longPress(category, 0, 0);
		((EditText) rename.findViewById(R.id.et_playlist_name)).setText("Party");
		rename.findViewById(R.id.btn_new_playlist_save).performClick();
		assertEquals(Arrays.asList("Party:2"), groups(category));
		// Context item 1 deletes the playlist outright, with no second dialog.
		longPress(category, 0, 1);
		assertEquals(Arrays.asList(), groups(category));
	}

	/** Long-presses the row and picks the item of the context menu that opens. */
	private static AlertDialog longPress(CategoryActivity category, int row, int item) {
		// The list must be laid out before getChildAt can return the row.
		ShadowLooper.idleMainLooper();
		((ListView) category.findViewById(R.id.lv_category)).getChildAt(row).performLongClick();
		ShadowLooper.idleMainLooper();
		return choose(ShadowAlertDialog.getLatestAlertDialog(), item);
	}

	@Test
	public void aSongWhoseFileIsGoneIsDroppedAndUnmountedStorageOnlyToasts() {
		importMusic();
		SongListActivity all = menu(0, SongListActivity.class);
		// With storage removed, tapping a song opens no dialog: the latest dialog stays the same
		// object.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(before == tap(all, "Alpha"));
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast stays the same after calling the SD card check directly, so the tap showed
		// that check's toast.
		AppUtils.isSdCardReady(all);
		assertEquals(ShadowToast.getTextOfLatestToast(), toast);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The storage is mounted again, but the file is gone, so the tap toasts and drops the song
		// from the list.
		new File(music, "Alpha.mp3").delete();
		assertTrue(before == tap(all, "Alpha"));
		assertEquals(all.getString(R.string.toast_file_does_not_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Bravo", "untagged"), titles(all));
	}

	/** Every category and sort order: the songs of that group only, in that order (modify time newest first, oldest first in a playlist). */
	@Test
	public void eachCategoryAndSortOrderListsItsGroupInOrder() {
		importMusic();
		// All three songs go into Mix in the order Alpha, bravo, untagged.
		for (String path : new String[] {"Alpha.mp3", "bravo.mp3", "untagged.mp3"})
			App.database.playlists.add(new File(music, path).getPath(), "Mix");
		// The full order each sort item gives over all three songs; each case keeps only its
		// group's members, in that order.
		String[][] orders = {{"Alpha", "Bravo", "untagged"}, {"untagged", "Bravo", "Alpha"},
				{"untagged", "Alpha", "Bravo"}, {"Bravo", "untagged", "Alpha"}};
		// The row title chosen for each code, 40 to 45; code 41's empty title picks the artist
		// group of the untagged song.
		String[] groups = {"", "", "Second", "Rock", music.getPath() + "/", "Mix"};
		List<List<String>> members = Arrays.asList(Arrays.asList("Alpha", "Bravo", "untagged"), Arrays.asList("untagged"),
				Arrays.asList("Alpha"), Arrays.asList("Alpha", "Bravo"), Arrays.asList("Alpha", "Bravo", "untagged"),
				Arrays.asList("Alpha", "Bravo", "untagged"));
		for (int code = 40; code <= 45; code++) {
			Intent intent = new Intent().putExtra("bundle_category_code", code).putExtra("bundle_row_title", groups[code - 40]);
			SongListActivity list = Robolectric.buildActivity(SongListActivity.class, intent).setup().get();
			for (int sort = 0; sort < 4; sort++) {
				list.findViewById(R.id.btn_sort).performClick();
				choose(ShadowAlertDialog.getLatestAlertDialog(), sort);
				List<String> expected = new ArrayList<>(Arrays.asList(orders[sort]));
				expected.retainAll(members.get(code - 40));
				// In a playlist, sort item 3 gives the reverse of its order for all songs.
				if (code == 45 && sort == 3)
					Collections.reverse(expected);
				assertEquals("code " + code + " sort " + sort, expected, titles(list));
			}
		}
	}

	@Test
	public void tagsAreReadWithDefaultsAndWrittenBack() throws Exception {
		AppUtils utils = new AppUtils(library());
		// readMetadata gives title, artist, album, folder with "/", genre and length.
		assertArrayEquals(new String[] {"Bravo", "Amy", "Zed", music.getPath() + "/", "Rock", "0:10"},
				utils.readMetadata(new File(music, "bravo.mp3")));
		// With no tag, the title falls back to the file name without its extension, and the other
		// tag fields are empty strings.
		assertArrayEquals(new String[] {"untagged", "", "", music.getPath() + "/", "", "0:08"},
				utils.readMetadata(new File(music, "untagged.mp3")));
		// A file that isn't audio gives null, not an array.
		assertNull(utils.readMetadata(new File(music, "cover.txt")));

		String path = new File(music, "untagged.mp3").getPath();
		AppUtils.writeTags(path, "Title", "Artist", "Album", "Pop");
		assertArrayEquals(new String[] {"Title", "Artist", "Album", music.getPath() + "/", "Pop", "0:08"},
				utils.readMetadata(new File(path)));
		AppUtils.writeTags(path, "Title", "", "Album", "Pop");
		// Writing an empty artist reads back as empty.
		assertEquals("", utils.readMetadata(new File(path))[1]);
		// 128,000 bytes in 8 seconds: 128 kbps
		assertEquals(128, BitrateUtils.calculateBitrate(128000, 8000));
	}

	@Test
	public void importTakesOnlyAudioFilesOfTheFolder() throws Exception {
		// The filter is built with null and is still used.
		NameFilter filter = new NameFilter(null);
		// A folder named like an audio file.
		new File(music, "Sub.mp3").mkdirs();
		new FileOutputStream(new File(music, "Voice.M4A")).close();
		// Names are accepted by their audio extension in any case, but only for files that exist:
		// Sub.mp3 is a folder and missing.m4a is not on disk.
		assertTrue(filter.accept(music, "Alpha.mp3"));
		assertTrue(filter.accept(music, "Voice.M4A"));
		assertFalse(filter.accept(music, "cover.txt"));
		assertFalse(filter.accept(music, "Sub.mp3"));
		assertFalse(filter.accept(music, "missing.m4a"));
	}
}
