package app.loader;

import com.l9i.App;

/**
 * Previous track: plays the queue's row before the current one; at the first row nothing changes.
 */
final class PreviousTrackRunnable implements Runnable {
	private final PreviousClickListener listener;

	PreviousTrackRunnable(PreviousClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		if (App.playbackService == null) {
			return;
		}
		// At row 0 this asks for -1, which playAt refuses, so the current song keeps playing.
		App.playbackService.playAt(App.playbackService.currentIndex - 1);
		listener.activity.refresh();
	}
}
