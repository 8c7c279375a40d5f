package com.mobclix.android.sdk;

import android.content.DialogInterface;

/**
 * Stand-in for the Mobclix ad SDK's Mobclix class (an ad service, not rebuilt): only the members
 * that the app's ad code calls, under the SDK's own names. It serves no ads and reports nothing.
 */
public class Mobclix {
	private String latitude, longitude;

	/** Dialog button listener that keeps one value for its subclasses. */
	public static class iF implements DialogInterface.OnClickListener {
		protected Object 鷭;

		public iF(Object value) { 鷭 = value; }

		@Override
		public void onClick(DialogInterface dialog, int which) {}
	}

	public static void ą() {}

	/** Whether a click on the ad with this key may be counted; the stand-in counts none. */
	public static boolean Ą(String key) { return false; }

	public static void 鷭(Mobclix mobclix, String latitude) { mobclix.latitude = latitude; }

	public static void 櫯(Mobclix mobclix, String longitude) { mobclix.longitude = longitude; }
}
