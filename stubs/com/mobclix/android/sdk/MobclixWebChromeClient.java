package com.mobclix.android.sdk;

/**
 * Stand-in for the Mobclix ad SDK's WebChromeClient (an ad service, not rebuilt); the app's ad
 * code uses it as a type only.
 */
public class MobclixWebChromeClient {
}
