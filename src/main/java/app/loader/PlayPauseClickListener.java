/*
 * Toggles playback from the player screen. Pausing stops the player, cancels notification 60 and
 * halts the periodic updateRunnable; resuming restarts the player and schedules updates again, and
 * the button image follows.
 */
package app.loader;

import android.view.View;
import android.widget.Toast;

import com.l9i.App;
import com.l9i.R;

final class PlayPauseClickListener implements View.OnClickListener {
	private PlayerActivity activity;

	PlayPauseClickListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Without a playback service neither branch can act, so the tap does nothing.
		if (App.playbackService == null) {
			return;
		}
		if (PlaybackService.isPlaying()) {
			try {
				PlaybackService.player.pause();
				App.playbackService.notificationManager.cancel(60);
			} catch (Exception e) {
			}
			activity.playButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.play));
			activity.handler.removeCallbacks(activity.updateRunnable);
		} else {
			// Resuming needs a current index inside the queue; an index equal to getCount, as with
			// an empty queue at index 0, shows the empty-playlist toast instead.
			if (App.playbackService.currentIndex < App.playQueue.getCount()) {
				// A player that cannot start keeps the play state.
				try {
					PlaybackService.player.start();
					App.playbackService.continuePlay();
				} catch (Exception e) {
					return;
				}
				activity.playButton.setBackgroundDrawable(activity
						.getResources().getDrawable(R.drawable.pause));
				activity.handler.postDelayed(activity.updateRunnable, 1000);
			} else {
				Toast.makeText(activity, R.string.toast_empty_playlist,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}
}
