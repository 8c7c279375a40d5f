/*
 * Click handler that moves the browser activity's web view forward one page in its history.
 */
package app.loader;

import android.view.View;
import android.webkit.WebView;

import com.l9i.R;

final class ForwardClickListener implements View.OnClickListener {
	private BrowserActivity activity;
	ForwardClickListener(BrowserActivity activity) {
		this.activity = activity;
	}

	/**
	 * Does nothing when there is no forward history.
	 */
	@Override public final void onClick(View v) {
		// The view is looked up on each click rather than cached.
		WebView wb = (WebView)activity.findViewById(R.id.webView);
		if(wb.canGoForward()) wb.goForward();
	}
}
