package app.loader;

import android.view.View;
import android.webkit.WebView;

import com.l9i.R;

final class BackClickListener implements View.OnClickListener {
	private BrowserActivity activity;
	BackClickListener(BrowserActivity activity) {
		this.activity = activity;
	}

	/**
	 * Despite the name this moves forward, and does nothing when there is no forward history.
	 */
	@Override public final void onClick(View v) {
		WebView wb = (WebView)activity.findViewById(R.id.webView);
		if(wb.canGoForward()) wb.goForward();
	}
}
