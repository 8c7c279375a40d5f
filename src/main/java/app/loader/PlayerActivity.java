/*
 * Builds the player screen from R.layout.player and hands this activity to the seek bar,
 * play/pause, repeat, previous and next listeners. refresh() redraws everything. onResume starts
 * it and PlayerUpdateRunnable runs it again through handler. It posts itself again only while
 * PlaybackService.isPlaying(). onPause removes the pending tick, so no refresh runs while the
 * screen is away.
 */
package app.loader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.l9i.App;
import com.l9i.R;

/**
 * The player screen: the song that PlaybackService plays, a seek bar and time refreshed every
 * second while it plays, play/pause, repeat, previous and next. With no service it stays idle.
 */
public class PlayerActivity extends Activity {
	View playButton;
	View repeatButton;
	SeekBar seekBar;
	TextView timeText;
	TextView songText;
	/**
	 * Created with the activity, so it posts to the main thread that builds it, where views may be
	 * touched.
	 */
	final Handler handler = new Handler();
	final Runnable updateRunnable = new PlayerUpdateRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		setTitle(R.string.player_title);
		songText = (TextView) findViewById(R.id.tv_player_song);
		timeText = (TextView) findViewById(R.id.tv_player_time);
		seekBar = (SeekBar) findViewById(R.id.sb_player);
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
		playButton = findViewById(R.id.btn_play_pause);
		playButton.setOnClickListener(new PlayPauseClickListener(this));
		repeatButton = findViewById(R.id.btn_repeat);
		repeatButton.setOnClickListener(new RepeatClickListener(this));
		findViewById(R.id.btn_previous).setOnClickListener(new PreviousClickListener(this));
		findViewById(R.id.btn_next).setOnClickListener(new NextClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(updateRunnable);
	}

	/**
	 * Shows the current song, its position and the button states, and comes back in a second
	 * while the song plays.
	 */
	void refresh() {
		String song = App.playbackService == null ? null : App.playbackService.currentSong();
		int position = 0;
		if (song == null) {
			songText.setText(R.string.player_no_song);
			// With a max of 0 and a progress of 0, the bar stays empty when the service is gone or
			// the queue has no current row.
			seekBar.setMax(0);
		} else {
			songText.setText(song);
			seekBar.setMax(PlaybackService.player.getDuration());
			position = PlaybackService.player.getCurrentPosition();
		}
		seekBar.setProgress(position);
		// Player times are in milliseconds, and integer division gives whole seconds: for example,
		// 75500 ms becomes 75.
		timeText.setText(AppUtils.formatDuration(position / 1000));
		playButton.setBackgroundDrawable(getResources().getDrawable(
				PlaybackService.isPlaying() ? R.drawable.pause : R.drawable.play));
		// repeat_off covers every mode other than ONE and ALL.
		int repeat = R.drawable.repeat_off;
		if (PlaybackService.repeatMode() == App.RepeatMode.ONE) {
			repeat = R.drawable.repeat_one;
		} else if (PlaybackService.repeatMode() == App.RepeatMode.ALL) {
			repeat = R.drawable.repeat_all;
		}
		repeatButton.setBackgroundDrawable(getResources().getDrawable(repeat));
		// Removing first keeps at most one tick queued, even when onResume and a pending tick both
		// call refresh.
		handler.removeCallbacks(updateRunnable);
		if (PlaybackService.isPlaying()) {
			handler.postDelayed(updateRunnable, 1000);
		}
	}
}
