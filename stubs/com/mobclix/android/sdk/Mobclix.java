package com.mobclix.android.sdk;

import android.content.DialogInterface;

/**
 * Stand-in for the Mobclix ad SDK's Mobclix class (an ad service, not rebuilt): only the members
 * that the app's ad code calls. It serves no ads and reports nothing.
 */
public class Mobclix {
	private String latitude, longitude;

	/** Dialog button listener that keeps one value for its subclasses. */
	public static class DialogClickListener implements DialogInterface.OnClickListener {
		protected Object value;

		public DialogClickListener(Object value) { this.value = value; }

		@Override
		public void onClick(DialogInterface dialog, int which) {}
	}

	public static void prepareClickCheck() {}

	/** Whether a click on the ad with this key may be counted; the stand-in counts none. */
	public static boolean isClickCountable(String key) { return false; }

	public static void setLatitude(Mobclix mobclix, String latitude) { mobclix.latitude = latitude; }

	public static void setLongitude(Mobclix mobclix, String longitude) { mobclix.longitude = longitude; }
}
