package app.loader;

/**
 * Stand-in for the ad SDK's "ad ready" listener of MraidInterstitialActivity (an ad service, not
 * rebuilt); the MraidView stand-in only keeps it.
 */
final class AdReadyListener {
	private MraidInterstitialActivity activity;

	AdReadyListener(MraidInterstitialActivity activity) { this.activity = activity; }
}
