package app.loader;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's in-app browser activity (an ad service, not rebuilt), whose WebView
 * (R.id.webView) ForwardClickListener and BrowserReloadClickListener drive. The app never starts
 * it.
 */
public class BrowserActivity extends Activity {
}
