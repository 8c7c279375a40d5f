package com.mobclix.android.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Mobclix ad SDK's ad view (an ad service, not rebuilt): only the members that
 * the app's ad code reads and writes, under the SDK's own names.
 */
public class MobclixAdView {
	/** Time of the last counted click, per ad key. */
	public static final Map<String, Long> 㥳 = new HashMap<String, Long>();

	/** The ad shown: whether it may be clicked, and its key. */
	public static class Ad {
		public boolean ˮ͍;
		public String ˮ͈;
	}

	public Ad 鷭;
	public boolean Ć;
}
