package app.loader;

import android.content.Context;
import android.view.View;
import android.widget.VideoView;

import com.mobclix.android.sdk.MobclixAdView;

/**
 * Stand-in for the ad SDK's ad web view controller (an ad service, not rebuilt) that the app's
 * ad listeners serve: only the members they use. The app never creates one.
 */
class AdController {
	boolean active, clicked;
	MobclixAdView parent;
	VideoView videoView;
	Object customViewCallback;
	View customView;
	private Context activityContext;

	Context getActivityContext() { return activityContext; }

	/** Counts the ad as clicked. */
	void onClick(AdController controller) { controller.clicked = true; }
}
