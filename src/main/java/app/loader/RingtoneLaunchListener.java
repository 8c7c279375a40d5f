/*
 * Click handler that opens the ringtone search screen, SearchRtActivity. It builds an explicit
 * intent from the stored context and starts it through the stored MainActivity.
 */
package app.loader;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.l9i.MainActivity;
import com.l9i.rtdl.SearchRtActivity;

/**
 * Opens the ringtone search screen (SearchRtActivity) when the view is clicked.
 */
public final class RingtoneLaunchListener implements View.OnClickListener {
	private final Context context;
	private MainActivity activity;

	public RingtoneLaunchListener(MainActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}
	
	@Override
	public final void onClick(View arg0) {
		Intent intent = new Intent(context, SearchRtActivity.class);
		activity.startActivity(intent);
	}

}
