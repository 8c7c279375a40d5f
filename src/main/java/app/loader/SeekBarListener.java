/*
 * Seeks playback when the user drags the seek bar and, on a successful seek, updates the bar and
 * the elapsed-time label.
 */
package app.loader;

import android.widget.SeekBar;

import com.l9i.App;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private PlayerActivity activity;

	SeekBarListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (!fromUser) {
			return;
		}
		if (App.playbackService == null) {
			return;
		}
		if (PlaybackService.seekTo(progress)) {
			activity.seekBar.setProgress(progress);
			// Progress is divided by 1000 before formatting, so 65000 is passed as 65.
			activity.timeText.setText(AppUtils.formatDuration(progress / 1000));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
