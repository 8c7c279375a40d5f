package com.mobclix.android.sdk;

import android.location.Location;

/**
 * Stand-in for the Mobclix ad SDK's location helper (an ad service, not rebuilt): only the
 * callback type that the app's ad code extends.
 */
public class MobclixLocation {
	public static abstract class LocationResult {
		public abstract void onLocation(Location location);
	}
}
