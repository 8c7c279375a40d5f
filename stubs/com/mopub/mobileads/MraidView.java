package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for the MoPub ad SDK's MRAID view (an ad service, not rebuilt): a plain WebView with
 * only the members that the app's ad code calls.
 */
public class MraidView extends WebView {
	public enum ExpansionStyle { DISABLED }
	public enum NativeCloseButtonStyle { AD_CONTROLLED }
	public enum PlacementType { INTERSTITIAL }

	/** Close button state listener of the activity that shows the view. */
	public static class OnCloseButtonStateChangeListener {
		public OnCloseButtonStateChangeListener(Activity activity) {}
	}

	public MraidView(Context context, ExpansionStyle expansionStyle,
			NativeCloseButtonStyle closeButtonStyle, PlacementType placementType) {
		super(context);
	}

	/**
	 * The listener is dropped and never called, unlike MoPub's view.
	 */
	public void setOnReadyListener(Object listener) {}

	public void setOnCloseButtonStateChange(OnCloseButtonStateChangeListener listener) {}

	public void setOnCloseListener(Object listener) {}

	/** Shows the creative's HTML. */
	public void loadHtmlData(String source) {
		loadDataWithBaseURL(null, source, "text/html", "UTF-8", null);
	}
}
