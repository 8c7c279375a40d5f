package app.loader;

import android.view.View;

import com.l9i.MainActivity;

/**
 * Click on the header (iv_icon, tv_url): opens the web page.
 */
public final class HeaderClickListener implements View.OnClickListener {
	private MainActivity activity;

	public HeaderClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.openWebPage();
	}
}
