package app.loader;

/**
 * Stand-in for the ad SDK's click tracker (an ad service, not rebuilt): the address to ping and
 * the User-Agent to send, as ClickUrlPinger reads them.
 */
class ClickTracker {
	String url;
	String userAgent;
}
