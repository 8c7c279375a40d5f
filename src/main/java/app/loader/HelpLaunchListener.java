/*
 * Click handler that opens HelpActivity. It builds an explicit intent from the stored context and
 * starts it through the stored MainActivity.
 */
package app.loader;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.l9i.MainActivity;

public final class HelpLaunchListener implements View.OnClickListener {
	private MainActivity activity;
	private final Context context;
	
	public HelpLaunchListener(MainActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}
	
	@Override
	public final void onClick(View arg0) {
		Intent intent = new Intent();
		intent.setClass(context, HelpActivity.class);
		activity.startActivity(intent);
	}
}
