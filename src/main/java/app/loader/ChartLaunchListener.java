/*
 * Click handler that opens ChartActivity. It builds an explicit intent from the stored context and
 * starts it through the stored MainActivity, so the new screen is launched from that activity.
 */
package app.loader;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.l9i.MainActivity;

public final class ChartLaunchListener implements View.OnClickListener {
	private final Context context;
	private MainActivity activity;
	
	public ChartLaunchListener(MainActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}
	
	@Override
	public final void onClick(View arg0) {
		Intent intent = new Intent();
		intent.setClass(context, ChartActivity.class);
		activity.startActivity(intent);
	}
}
