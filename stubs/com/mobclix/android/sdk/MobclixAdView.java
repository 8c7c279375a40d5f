package com.mobclix.android.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Mobclix ad SDK's ad view (an ad service, not rebuilt): only the members that
 * the app's ad code reads and writes.
 */
public class MobclixAdView {
	/** Time of the last counted click, per ad key. */
	public static final Map<String, Long> lastClickTimes = new HashMap<String, Long>();

	/** The ad shown: whether it may be clicked, and its key. */
	public static class Ad {
		public boolean clickable;
		public String key;
	}

	public Ad ad;
	public boolean clicked;
}
