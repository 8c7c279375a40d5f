/*
 * Click handler that reloads the web view in the given browser activity's layout.
 */
package app.loader;

import android.view.View;
import android.webkit.WebView;

import com.l9i.R;

final class BrowserReloadClickListener implements View.OnClickListener {
	private BrowserActivity activity;
	BrowserReloadClickListener(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The view is looked up on every click, so the activity's layout must contain R.id.webView
		// by the time a click arrives.
		WebView wb = (WebView)activity.findViewById(R.id.webView);
		wb.reload();
	}
}
