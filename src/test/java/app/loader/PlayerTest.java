/*
 * Drives the music player through Robolectric the way a user would. setUp clears the static
 * playback state that tests share. It writes three empty song files, registers their durations
 * with ShadowMediaPlayer and adds each one to App.database. The helpers move from screen to screen
 * by taking the intent the current screen last started and building the activity it names, so
 * every tap that opens a screen must be followed by a matching next() call, in order. play(...)
 * walks from the main screen through the library lists to Play and then runs the PlaybackService
 * that Play starts. The tests then press buttons, drag the seek bar and advance the main looper's
 * clock, and check the static player, the queue, the screen and the notification.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.l9i.App;
import com.l9i.MainActivity;
import com.l9i.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** What a user does with the player, on a library of three songs of 8, 5 and 3 seconds. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Song lengths in seconds, by song index. setUp registers each one times 1000 as the media
	 * duration, so song 1 lasts 5000 ms, which is the seek bar maximum one test expects.
	 */
	private static final int[] SECONDS = {8, 5, 3};
	/**
	 * Absolute paths of song0.mp3 to song2.mp3, filled by setUp with the same index as SECONDS;
	 * tests compare them with the player's data source.
	 */
	private final String[] paths = new String[3];

	@Before
	public void setUp() throws Exception {
		// These statics outlive a test. Clearing the service, the player and the repeat mode keeps
		// one test's playback from carrying into the next.
		App.playbackService = null;
		PlaybackService.player = null;
		App.repeatMode = App.RepeatMode.OFF;
		// Marks external storage as mounted so the music directory under it can be created and
		// written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "music");
		dir.mkdirs();
		for (int i = 0; i < 3; i++) {
			paths[i] = new File(dir, "song" + i + ".mp3").getAbsolutePath();
			// The file only has to exist and stays empty; the player learns the duration from the
			// MediaInfo registered for this path just below.
			new FileOutputStream(paths[i]).close();
			// MediaInfo takes the duration in ms and a preparation delay of 0, so the media is
			// prepared without simulated waiting.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(paths[i]),
					new ShadowMediaPlayer.MediaInfo(SECONDS[i] * 1000, 0));
			// The fourth value is "First" for song 0 and "Second" for songs 1 and 2. Grouping by
			// it therefore gives a "Second" row holding two songs, which the first test relies on.
			App.database.songs.addSong(paths[i], "Song " + i, "Artist", i == 0 ? "First" : "Second", dir.getPath(), "Pop",
					AppUtils.formatDuration(SECONDS[i]), i);
		}
	}

	/**
	 * Takes and consumes the intent that `from` started most recently. It asserts that the intent
	 * targets `type`, then builds that activity through its full setup lifecycle with the intent,
	 * so the new screen sees the extras it was sent.
	 */
	private static <T extends Activity> T next(ContextWrapper from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Clicks the row with a null view and the row's own id, then idles the main looper so that
	 * work posted by the click, such as starting a screen or showing a dialog, has run before the
	 * caller looks.
	 */
	private static void tap(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Main screen, Library, the menu row (and the group row, if any), the song, its Play option:
	 * runs the service that Play starts.
	 */
	private static PlaybackService play(int menuRow, int groupRow, int songRow) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_library).performClick();
		// The Library button opens HelpActivity, which holds the lv_library menu list.
		Activity list = next(main, HelpActivity.class);
		tap(list, R.id.lv_library, menuRow);
		// A negative groupRow skips the category screen, because a menu row such as All Songs
		// opens the song list directly.
		if (groupRow >= 0) {
			list = next(list, CategoryActivity.class);
			tap(list, R.id.lv_category, groupRow);
		}
		SongListActivity songs = next(list, SongListActivity.class);
		tap(songs, R.id.lv_song, songRow);
		// getLatestAlertDialog returns the dialog shown most recently, so this needs the song tap
		// above to have opened it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent start = shadowOf(songs).getNextStartedService();
		// Robolectric does not run a started service by itself. Building it from the captured
		// intent and calling create and then startCommand (flags 0, start id 1) runs its start-up
		// code, which begins playback.
		return Robolectric.buildService(PlaybackService.class, start).create().startCommand(0, 1).get();
	}

	/** All Songs, song index, Play: the player screen that the service opens. */
	private static PlayerActivity play(int index) {
		return next(play(0, -1, index), PlayerActivity.class);
	}

	/** The main screen's Player button, then the screen it opens. */
	private static PlayerActivity openPlayer() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_player).performClick();
		return next(main, PlayerActivity.class);
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * Checks which drawable resource the view's background was inflated from, which is how the
	 * play, pause and repeat images are told apart.
	 */
	private static void assertImage(int drawable, View view) {
		assertEquals(drawable, shadowOf(view.getBackground()).getCreatedFromResId());
	}

	/**
	 * Returns the notification posted with id 60, or null when there is none; the tests read null
	 * as meaning the notification was removed.
	 */
	private static Object notification() {
		Context app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(60);
	}

	@Test
	public void playFromALibraryListPlaysThatSongOfThatListAndShowsIt() {
		PlaybackService service = play(2, 1, 0); // Albums, "Second", Song 1
		assertEquals(DataSource.toDataSource(paths[1]), shadowOf(PlaybackService.player).getDataSource());
		assertTrue(PlaybackService.isPlaying());
		// Songs 1 and 2 share "Second", so the queue holds 2 and Song 1 sits at index 0.
		assertEquals(2, App.playQueue.getCount());
		assertEquals(0, service.currentIndex);
		PlayerActivity player = next(service, PlayerActivity.class);
		assertEquals("Song 1 - Artist", player.songText.getText().toString());
		// 5000 ms is song 1's length of 5 s.
		assertEquals(5000, player.seekBar.getMax());
		assertNotNull(notification());
	}

	@Test
	public void playerButtonOpensAnIdlePlayerOrWhatPlaysUpdatedEverySecond() {
		PlayerActivity idle = openPlayer();
		assertEquals(idle.getString(R.string.player_no_song), idle.songText.getText().toString());
		assertImage(R.drawable.play, idle.playButton);

		play(1);
		PlayerActivity player = openPlayer();
		assertEquals("Song 1 - Artist", player.songText.getText().toString());
		assertImage(R.drawable.pause, player.playButton);
		// After 2000 ms of looper time the screen's periodic update has moved the bar to at least
		// 2000, and the time shows as "0:02".
		idle(2000);
		assertTrue(player.seekBar.getProgress() >= 2000);
		assertEquals("0:02", player.timeText.getText().toString());
	}

	@Test
	public void playPauseTogglesPlaybackAndButtonAndToastsOnAnEmptyQueue() {
		PlayerActivity player = play(1);
		player.playButton.performClick();
		assertFalse(PlaybackService.isPlaying());
		assertImage(R.drawable.play, player.playButton);
		// Pausing removes the notification, and resuming posts it again.
		assertNull(notification());
		player.playButton.performClick();
		assertTrue(PlaybackService.isPlaying());
		assertImage(R.drawable.pause, player.playButton);
		assertNotNull(notification());

		idle(9000); // song 1 (5 s) ends, song 2 (3 s) plays out: the queue has run out
		assertFalse(PlaybackService.isPlaying());
		// Once the queue is used up, Play only shows the empty-playlist toast and playback stays
		// stopped.
		player.playButton.performClick();
		assertEquals(player.getString(R.string.toast_empty_playlist), ShadowToast.getTextOfLatestToast());
		assertFalse(PlaybackService.isPlaying());
	}

	@Test
	public void repeatCyclesOffOneAllWithButtonAndToasts() {
		PlayerActivity player = play(0);
		assertImage(R.drawable.repeat_off, player.repeatButton);
		// The expected state after each successive click, starting from OFF: ONE, then ALL, then
		// back to OFF, each with its own image and toast.
		App.RepeatMode[] modes = {App.RepeatMode.ONE, App.RepeatMode.ALL, App.RepeatMode.OFF};
		int[] images = {R.drawable.repeat_one, R.drawable.repeat_all, R.drawable.repeat_off};
		int[] toasts = {R.string.toast_repeat_current, R.string.toast_repeat_all, R.string.toast_repeat_off};
		for (int i = 0; i < 3; i++) {
			player.repeatButton.performClick();
			assertEquals(modes[i], App.repeatMode);
			assertImage(images[i], player.repeatButton);
			assertEquals(player.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void draggingTheSeekBarSeeksAndShowsTheTime() {
		PlayerActivity player = play(0);
		// Calls the listener directly with fromUser true, as a drag would. 6500 ms is shown as
		// "0:06" because whole seconds are shown.
		shadowOf(player.seekBar).getOnSeekBarChangeListener().onProgressChanged(player.seekBar, 6500, true);
		idle(0);
		assertEquals(6500, PlaybackService.player.getCurrentPosition());
		assertEquals(6500, player.seekBar.getProgress());
		assertEquals("0:06", player.timeText.getText().toString());
	}

	@Test
	public void previousAndNextMoveThroughTheQueue() {
		PlayerActivity player = play(0);
		player.findViewById(R.id.btn_next).performClick();
		idle(0);
		assertEquals(1, App.playbackService.currentIndex);
		assertEquals("Song 1 - Artist", player.songText.getText().toString());
		assertEquals(DataSource.toDataSource(paths[1]), shadowOf(PlaybackService.player).getDataSource());
		player.findViewById(R.id.btn_previous).performClick();
		idle(0);
		assertEquals(0, App.playbackService.currentIndex);
		assertEquals(DataSource.toDataSource(paths[0]), shadowOf(PlaybackService.player).getDataSource());
		assertTrue(PlaybackService.isPlaying());
	}

	@Test
	public void previousAndNextStayInsideTheQueue() {
		PlayerActivity player = play(0);
		// Previous at index 0 stays at 0, and Next at the last index, 2, stays at 2; playback
		// keeps going in both cases.
		player.findViewById(R.id.btn_previous).performClick();
		idle(0);
		assertEquals(0, App.playbackService.currentIndex);
		App.playbackService.playAt(2);
		player.findViewById(R.id.btn_next).performClick();
		idle(0);
		assertEquals(2, App.playbackService.currentIndex);
		assertTrue(PlaybackService.isPlaying());
	}

	@Test
	public void endOfSongReplaysMovesOnWrapsOrStopsByRepeatMode() {
		play(0);
		PlaybackService service = App.playbackService;
		idle(8000); // OFF: on to the next
		assertEquals(1, service.currentIndex);
		App.repeatMode = App.RepeatMode.ONE;
		// With ONE set, song 1's 5 s end replays it: the index stays 1 and playback continues.
		idle(5000);
		assertEquals(1, service.currentIndex);
		assertTrue(PlaybackService.isPlaying());
		App.repeatMode = App.RepeatMode.ALL;
		// With ALL set, the end of the last song (3 s) wraps the index to 0.
		service.playAt(2);
		idle(3000);
		assertEquals(0, service.currentIndex);
		App.repeatMode = App.RepeatMode.OFF;
		service.playAt(2);
		idle(3000);
		// With OFF set, the end of the last song moves the index past the queue to 3, stops
		// playback and removes the notification.
		assertEquals(3, service.currentIndex);
		assertFalse(PlaybackService.isPlaying());
		assertNull(notification());
	}
}
