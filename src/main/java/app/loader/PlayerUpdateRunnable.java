package app.loader;

/**
 * The player screen's update tick: refresh() shows the position and posts this again a second
 * later while the song plays.
 */
final class PlayerUpdateRunnable implements Runnable {
	/**
	 * onPause removes pending ticks, so none runs while the screen is hidden.
	 */
	private final PlayerActivity activity;

	PlayerUpdateRunnable(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.refresh();
	}
}
