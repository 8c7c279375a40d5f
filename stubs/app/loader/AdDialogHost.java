package app.loader;

/**
 * Stand-in for the ad SDK's dialog host (an ad service, not rebuilt): the ad activity whose
 * context AdLinkClickListener starts its link with.
 */
class AdDialogHost {
	AdActivity activity;
}
