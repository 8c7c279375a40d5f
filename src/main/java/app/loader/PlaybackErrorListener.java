/*
 * Media error handler that tears down a controller's full-screen video. It stops playback, tells
 * the stored custom-view callback the view is hidden, and removes the custom view from the window.
 * Each step has its own try, so one failure doesn't skip the rest.
 */
package app.loader;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.WindowManager;

final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
	private AdController controller;
	PlaybackErrorListener(AdController controller) { super(); this.controller = controller; }
	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		try{controller.videoView.stopPlayback();} catch (Exception e) {}
		// The callback is invoked by reflection through onCustomViewHidden and cleared only if
		// that call succeeds.
		try{controller.customViewCallback.getClass().getMethod("onCustomViewHidden").invoke(controller.customViewCallback); controller.customViewCallback = null;} catch (Exception e) {}
		try{
			WindowManager wm = (WindowManager)controller.getActivityContext().getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(controller.customView);
			controller.videoView = null; controller.customView = null;
		}catch (Exception e) {}
		// Returning true marks the error as handled, so the MediaPlayer does not go on to call its
		// completion listener.
		return true;
	}
}
