package app.loader;

import android.view.View;

/**
 * Posts the next-track work to the player's handler instead of running it inside the click.
 */
final class NextClickListener implements View.OnClickListener {
	/**
	 * Package-visible so NextTrackRunnable can reach the activity and refresh it.
	 */
	PlayerActivity activity;

	NextClickListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.handler.post(new NextTrackRunnable(this));
	}
}
