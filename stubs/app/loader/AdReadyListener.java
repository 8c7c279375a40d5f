package app.loader;

/**
 * Stand-in for the ad SDK's "ad ready" listener of MraidInterstitialActivity (an ad service, not
 * rebuilt); the MraidView stand-in only keeps it.
 */
final class Builder {
	private MraidInterstitialActivity activity;

	Builder(MraidInterstitialActivity activity) { this.activity = activity; }
}
