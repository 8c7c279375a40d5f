package app.loader;

import android.content.DialogInterface;

import com.l9i.MainActivity;

/**
 * "Share" on the share prompt: sends the share intent.
 */
public final class ShareDialogListener implements DialogInterface.OnClickListener {
	private MainActivity activity;

	public ShareDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The button index is ignored, so any button given this listener shares.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.shareApp();
	}

}
