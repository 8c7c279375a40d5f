package app.loader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;

import com.l9i.App;
import com.l9i.R;

/**
 * Plays the queue App.playQueue (the song list that Play was chosen from) from the chosen
 * row, shows notification 60 while a song plays, and at the end of a song replays it (ONE), moves
 * to the next (wrapping with ALL) or stops after the last (OFF).
 */
public class PlaybackService extends Service implements MediaPlayer.OnCompletionListener {
	/**
	 * Static so the player screen and seekTo reach it without binding; null before onCreate and
	 * after onDestroy.
	 */
	static MediaPlayer player;
	NotificationManager notificationManager;
	/** Row of the queue being played; the row count once the queue has run out. */
	int currentIndex;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, never bound: commands arrive as onStart extras.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Published globally here and cleared in onDestroy; the track runnables check it for null
		// first.
		App.playbackService = this;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(new NotificationChannel("playback",
				getString(R.string.player_title), NotificationManager.IMPORTANCE_LOW));
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		notificationManager.cancel(60);
		player.release();
		player = null;
		App.playbackService = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras != null && extras.getBoolean("bundle_need_play")) {
			// The path is played as given; the position only records which queue row it is.
			play(extras.getInt("bundle_play_position"), extras.getString("bundle_play_path"));
			startActivity(new Intent(this, PlayerActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/** Plays row index of the queue; false when it lies outside the queue or can't be played. */
	boolean playAt(int index) {
		Cursor queue = App.playQueue;
		if (queue == null || index < 0 || !queue.moveToPosition(index)) {
			return false;
		}
		return play(index, queue.getString(queue.getColumnIndexOrThrow("filepath")));
	}

	private boolean play(int index, String path) {
		// Set before the attempt, so a file that fails still moves the queue position.
		currentIndex = index;
		try {
			player.reset();
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			notificationManager.cancel(60);
			return false;
		}
		continuePlay();
		return true;
	}

	/** Shows the notification of the song that plays; PlayPauseClickListener calls it on resume. */
	void continuePlay() {
		// Android 12 and later require a mutability flag on every PendingIntent.
		PendingIntent open = PendingIntent.getActivity(this, 0,
				new Intent(this, PlayerActivity.class), PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this, "playback")
				.setSmallIcon(R.drawable.play).setContentTitle(currentSong())
				.setContentIntent(open).setOngoing(true).build();
		notificationManager.notify(60, notification);
	}

	/** "song - artist" of the current row, or null when the queue has none. */
	String currentSong() {
		Cursor queue = App.playQueue;
		if (queue == null || !queue.moveToPosition(currentIndex)) {
			return null;
		}
		return queue.getString(queue.getColumnIndexOrThrow("songname")) + " - "
				+ queue.getString(queue.getColumnIndexOrThrow("artistname"));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Example with 5 rows and currentIndex 4: OFF gives 5 and stops, ALL gives 0, ONE gives 4.
		int next = currentIndex + 1;
		if (App.repeatMode == App.RepeatMode.ONE) {
			next = currentIndex;
		} else if (App.repeatMode == App.RepeatMode.ALL && next >= App.playQueue.getCount()) {
			next = 0;
		}
		if (!playAt(next)) {
			// The queue has run out: Play then shows toast_empty_playlist.
			currentIndex = App.playQueue.getCount();
			notificationManager.cancel(60);
		}
	}

	static boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	static App.RepeatMode repeatMode() {
		return App.repeatMode;
	}

	static void setRepeatMode(App.RepeatMode mode) {
		App.repeatMode = mode;
	}

	/** Seeks the current song; false when there is none. */
	static boolean seekTo(int ms) {
		// The queue row is checked too: once the queue runs out the player remains but has no
		// song.
		if (player == null || App.playbackService == null || App.playbackService.currentSong() == null) {
			return false;
		}
		player.seekTo(ms);
		return true;
	}
}
