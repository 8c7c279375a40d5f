package com.mopub.mobileads;

/**
 * Stand-in for the MoPub ad SDK's banner view (an ad service, not rebuilt): only the members that
 * the app's ad code calls.
 */
public class MoPubView {
	/** The loaded ad and its auto refresh setting. */
	public static class AdView {
		public boolean autorefreshEnabled;

		public void setAutorefreshEnabled(boolean enabled) { autorefreshEnabled = enabled; }
	}

	public AdView adView;
	private boolean attached = true;
	private boolean savedAutorefresh;

	/** Whether the view still shows an ad. */
	public static boolean isAttached(MoPubView view) { return view.attached; }

	/** Keeps the auto refresh setting while the screen is off. */
	public static void setSavedAutorefresh(MoPubView view, boolean autorefresh) { view.savedAutorefresh = autorefresh; }

	public static boolean getSavedAutorefresh(MoPubView view) { return view.savedAutorefresh; }
}
