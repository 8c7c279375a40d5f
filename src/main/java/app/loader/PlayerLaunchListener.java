package app.loader;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.l9i.MainActivity;

/**
 * Opens PlayerActivity when the view is clicked; the screen shows what the service plays, if
 * anything.
 */
public final class PlayerLaunchListener implements View.OnClickListener {
	private MainActivity activity;
	private final Context context;
	
	public PlayerLaunchListener(MainActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}
	
	@Override
	public final void onClick(View arg0) {
		Intent intent = new Intent();
		intent.setClass(context, PlayerActivity.class);
		// The intent carries no extras, so opening the screen never starts playback on its own.
		activity.startActivity(intent);
	}
}
