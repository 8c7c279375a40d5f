package app.loader;

import android.view.View;

/**
 * Posts the previous-track work to the player's handler so it runs on that handler's thread.
 */
final class PreviousClickListener implements View.OnClickListener {
	/**
	 * Package-visible so PreviousTrackRunnable can reach the activity and refresh it.
	 */
	PlayerActivity activity;

	PreviousClickListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.handler.post(new PreviousTrackRunnable(this));
	}
}
