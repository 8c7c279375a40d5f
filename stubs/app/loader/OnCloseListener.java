package app.loader;

/**
 * Stand-in for the ad SDK's close listener of MraidInterstitialActivity (an ad service, not
 * rebuilt); the MraidView stand-in only keeps it.
 */
final class OnCloseListener {
	private MraidInterstitialActivity activity;

	OnCloseListener(MraidInterstitialActivity activity) { this.activity = activity; }
}
