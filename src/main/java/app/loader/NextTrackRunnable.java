package app.loader;

import com.l9i.App;

/**
 * Next track: plays the queue's row after the current one; at the last row nothing changes.
 */
final class NextTrackRunnable implements Runnable {
	private final NextClickListener listener;

	NextTrackRunnable(NextClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		if (App.playbackService == null) {
			return;
		}
		// Past the last row playAt returns false without touching currentIndex, so the song keeps
		// playing.
		App.playbackService.playAt(App.playbackService.currentIndex + 1);
		listener.activity.refresh();
	}
}
