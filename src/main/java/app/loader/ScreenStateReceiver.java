/*
 * Broadcast receiver that pauses a MoPubView's ad autorefresh when the screen turns off and
 * restores the saved setting once the user unlocks. The screen-off branch has to run first,
 * because the unlock branch reads the value it saved.
 */
package app.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mopub.mobileads.MoPubView;

public final class ScreenStateReceiver extends BroadcastReceiver {
	private MoPubView view;
	public ScreenStateReceiver(MoPubView moPubView) { this.view = moPubView; }
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			// Broadcasts are ignored while the view is not attached.
			if (!MoPubView.isAttached(view)) { return; }
			if(view.adView != null){
				MoPubView.setSavedAutorefresh(view, view.adView.autorefreshEnabled);
				view.adView.setAutorefreshEnabled(false);
			}
		} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			if (!MoPubView.isAttached(view)) { return; }
			if(view.adView != null){
				view.adView.setAutorefreshEnabled(MoPubView.getSavedAutorefresh(view));
			}
		}
	}
}
