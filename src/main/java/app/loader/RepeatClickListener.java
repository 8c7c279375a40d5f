/*
 * On each tap, cycles the playback service's repeat mode from OFF to ONE to ALL and back to OFF,
 * updating the button image and showing a toast for the new mode.
 */
package app.loader;

import android.view.View;
import android.widget.Toast;

import com.l9i.App;
import com.l9i.R;

final class RepeatClickListener implements View.OnClickListener {
	private PlayerActivity activity;

	RepeatClickListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (App.playbackService == null) {
			return;
		}
		// The mode is read once into a local, so only one of the three separate ifs below matches:
		// starting from OFF, the first sets ONE, and the second still compares the old OFF value
		// and is skipped.
		App.RepeatMode repeatMode = PlaybackService.repeatMode();

		String hint = "";
		if (repeatMode == App.RepeatMode.OFF) {
			PlaybackService.setRepeatMode(App.RepeatMode.ONE);
			activity.repeatButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.repeat_one));
			hint = activity.getString(R.string.toast_repeat_current);
		}
		if (repeatMode == App.RepeatMode.ONE) {
			PlaybackService.setRepeatMode(App.RepeatMode.ALL);
			activity.repeatButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.repeat_all));
			hint = activity.getString(R.string.toast_repeat_all);
		}
		if (repeatMode == App.RepeatMode.ALL) {
			PlaybackService.setRepeatMode(App.RepeatMode.OFF);
			activity.repeatButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.repeat_off));
			hint = activity.getString(R.string.toast_repeat_off);
		}
		Toast.makeText(activity, hint, Toast.LENGTH_SHORT).show();
	}
}
