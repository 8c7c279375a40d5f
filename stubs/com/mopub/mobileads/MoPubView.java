package com.mopub.mobileads;

/**
 * Stand-in for the MoPub ad SDK's banner view (an ad service, not rebuilt): only the members that
 * the app's ad code calls, under the SDK's own names.
 */
public class MoPubView {
	/** The loaded ad and its auto refresh setting. */
	public static class AdView {
		public boolean ą;

		public void setAutorefreshEnabled(boolean enabled) { ą = enabled; }
	}

	public AdView 鷭;
	private boolean attached = true;
	private boolean savedAutorefresh;

	/** Whether the view still shows an ad. */
	public static boolean 鷭(MoPubView view) { return view.attached; }

	/** Keeps the auto refresh setting while the screen is off. */
	public static void 鷭(MoPubView view, boolean autorefresh) { view.savedAutorefresh = autorefresh; }

	public static boolean 櫯(MoPubView view) { return view.savedAutorefresh; }
}
