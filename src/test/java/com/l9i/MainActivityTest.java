/*
 * Drives MainActivity under Robolectric the way a user would. It checks the application-wide state
 * App sets up, the main screen's buttons and header, the intent each button starts, the rate,
 * recommend and share prompts that appear on later launches, and the three choices of the back-key
 * exit dialog. Each test gets a fresh activity from launch(), and a launch counter lets nextPrompt
 * re-enter the screen through pause/resume and report at which launch a dialog appeared. The
 * helpers idle the main looper after each action so that posted work and dialogs have settled
 * before anything is asserted. App's static fields outlive each test, so the exit test restores
 * the shared connection manager in a finally block.
 */
package com.l9i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.Button;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import app.loader.WallpaperFetcher;

/** What a user does on the main screen, through App and MainActivity as the manifest joins them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The order matters: eachButtonOpensItsScreen pairs the first seven ids with its screens array
	 * by index, and the rate button is last because it is checked on its own.
	 */
	private static final int[] BUTTONS = { R.id.btn_search, R.id.btn_chart, R.id.btn_download, R.id.btn_library,
			R.id.btn_player, R.id.btn_ringtone, R.id.btn_wallpaper, R.id.btn_rate };

	/**
	 * The controller is kept so nextPrompt can pause and resume the same activity instance rather
	 * than build a new one.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * Counts entries into the screen. It is 1 after setup, and each pause/resume in nextPrompt
	 * adds one; the prompt test asserts the exact count at which each dialog shows.
	 */
	private int launches;

	@Before
	public void launch() {
		// setup() runs create, start and resume, so the screen is visible and this counts as the
		// first launch.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		launches = 1;
	}

	@Test
	public void startShowsEightButtonsAndTheHeader() {
		// App's static fields are filled when the application is created, which happens before the
		// first activity, so they can be read here.
		assertTrue(App.downloadLocation.endsWith("/media/music/"));
		assertNotNull(App.thumbsDirectory);
		assertNotNull(App.database);
		assertTrue(App.cacheManager instanceof WallpaperFetcher);
		assertEquals(40, App.connectionManager.getParams().getMaxTotalConnections());
		Rect onScreen = new Rect();
		for (int id : BUTTONS) {
			Button button = activity.findViewById(id);
			assertTrue(button.isShown());
			assertFalse(button.getText().toString().isEmpty());
			// scrolled to, as a user would, the whole button is on the screen
			button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
			// Lets the posted scroll request run before the button's position on screen is
			// measured.
			ShadowLooper.idleMainLooper();
			assertTrue(button.getGlobalVisibleRect(onScreen));
			// getGlobalVisibleRect returns false if no part is visible; a visible height equal to
			// the full height means the button is not clipped.
			assertEquals(button.getHeight(), onScreen.height());
		}
		assertTrue(activity.findViewById(R.id.iv_icon).isShown());
		assertTrue(activity.findViewById(R.id.tv_url).isShown());
		assertTrue(activity.findViewById(R.id.iv_fb).isShown());
	}

	@Test
	public void eachButtonOpensItsScreen() {
		String[] screens = { "com.l9i.msdl.search.SearchActivity", "app.loader.ChartActivity",
				"app.loader.DownloadListActivity", "app.loader.HelpActivity", "app.loader.PlayerActivity",
				"com.l9i.rtdl.SearchRtActivity", "com.l9i.wpdl.ThumbActivity" };
		for (int i = 0; i < screens.length; i++) {
			// getNextStartedActivity removes the recorded intent, so each iteration sees only the
			// intent started by its own click.
			activity.findViewById(BUTTONS[i]).performClick();
			assertEquals(screens[i], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		// Rate starts a view intent with a data URI instead of a named screen, so only the action
		// and the presence of data are checked.
		activity.findViewById(R.id.btn_rate).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertNotNull(store.getData());
	}

	@Test
	public void launchPromptsRateRecommendAndShare() {
		// Keeps relaunching until a dialog shows. The sequence traced below is: rate at 7
		// (declined), recommend at 13 (accepted), rate again at 14 (accepted), then share at 29.
		AlertDialog rate = nextPrompt(100);
		assertEquals(7, launches);
		assertTitle(R.string.dialog_rate_title, rate);
		click(rate, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(rate.isShowing());
		// Declining starts nothing, so no intent is recorded.
		assertNull(shadowOf(activity).getNextStartedActivity());

		AlertDialog recommend = nextPrompt(100);
		assertEquals(13, launches);
		assertTitle(R.string.dialog_mg_title, recommend);
		click(recommend, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

		rate = nextPrompt(100);
		assertEquals(14, launches);
		click(rate, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

		// 21 and 28 (rated) and 26 (recommended app opened) stay quiet
		AlertDialog share = nextPrompt(100);
		assertEquals(29, launches);
		assertTitle(R.string.dialog_share_title, share);
		click(share, DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction());
		// Unlike the exit dialog, accepting share neither finishes the activity nor kills the
		// process.
		assertFalse(activity.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// nextPrompt(58) relaunches from 30 up to and including 58, and returns null because no
		// dialog shows in that range.
		assertNull(nextPrompt(58)); // shared: no share prompt at 58
	}

	@Test
	public void backExitShutsDownTheConnectionsAndKillsTheProcess() throws Exception {
		AlertDialog exit = back();
		try {
			// The positive button is exit: the activity finishes at once, and the process kill
			// follows after a delay.
			click(exit, DialogInterface.BUTTON_POSITIVE);
			assertTrue(activity.isFinishing());
			// Advances the looper clock by one second so the delayed kill runs; ShadowProcess
			// records the kill instead of ending the JVM.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
			try {
				HostConfiguration host = new HostConfiguration();
				host.setHost("localhost", 80);
				// After shutdown, asking for a connection throws IllegalStateException; reaching
				// the next line means the manager still hands out connections.
				App.connectionManager.getConnectionWithTimeout(host, 1);
				throw new AssertionError("connection manager still open");
			} catch (IllegalStateException expected) {
			}
		} finally {
			// the JVM lives on after the recorded kill: reopen the shared manager for the next tests
			Field shutdown = MultiThreadedHttpConnectionManager.class.getDeclaredField("shutdown");
			// getDeclaredField with setAccessible lets the write pass Java access checks on the
			// field.
			shutdown.setAccessible(true);
			shutdown.setBoolean(App.connectionManager, false);
		}
	}

	@Test
	public void backHideMovesTheAppToTheBack() {
		// The neutral button is hide.
		click(back(), DialogInterface.BUTTON_NEUTRAL);
		// The move to the back is delayed, so the clock is advanced before it is checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backCancelClosesTheDialog() {
		AlertDialog exit = back();
		// The negative button only closes the dialog: nothing is finished and the task is not
		// moved to the back.
		click(exit, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(exit.isShowing());
		assertFalse(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void facebookIconAndHeaderOpenTheWebPage() {
		// The share text from the chooser supplies the expected page URL, since its last part
		// follows a blank line.
		activity.shareApp();
		String shared = shadowOf(activity).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
		for (int id : new int[] { R.id.iv_fb, R.id.iv_icon, R.id.tv_url }) {
			activity.findViewById(id).performClick();
			Intent page = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			// Each of the three views must open the same page that ends the share text.
			assertTrue(shared.endsWith("\n\n" + page.getDataString()));
		}
	}

	/** Leaves and re-enters the screen until a prompt shows (returned) or the launch limit is passed (null). */
	private AlertDialog nextPrompt(int limit) {
		// The limit is checked before each relaunch, so launches never goes past it.
		while (launches < limit) {
			// Pausing and resuming mimics leaving the screen and coming back; each cycle counts as
			// one launch.
			controller.pause().resume();
			launches++;
			ShadowLooper.idleMainLooper();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The latest dialog may be one that was already dismissed, so it only counts if it is
			// showing.
			if (dialog != null && dialog.isShowing())
				return dialog;
		}
		return null;
	}

	/**
	 * Sends a single BACK key-down and returns the exit dialog, failing if it is not showing or
	 * has the wrong title.
	 */
	private AlertDialog back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertTitle(R.string.dialog_confirm_exit_title, exit);
		return exit;
	}

	private void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling after the click runs whatever the button's handler posted before the caller
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	private void assertTitle(int title, AlertDialog dialog) {
		// The title is compared with the resource string as the activity resolves it.
		assertEquals(activity.getString(title), shadowOf(dialog).getTitle().toString());
	}
}
