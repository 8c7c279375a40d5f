/*
 * Click handler that calls MainActivity.openWebPage, which decides which page opens. The clicked
 * view itself is ignored.
 */
package app.loader;

import android.view.View;

import com.l9i.MainActivity;

/**
 * Click on iv_fb: opens the web page.
 */
public final class UrlOpenClickListener implements View.OnClickListener {
	private MainActivity activity;

	public UrlOpenClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.openWebPage();
	}
}
