package app.loader;

import android.content.DialogInterface;

import com.l9i.MainActivity;

/**
 * "Later" on the share prompt: closes the dialog and nothing more.
 */
public final class ShareLaterListener implements DialogInterface.OnClickListener {
	private MainActivity activity;

	public ShareLaterListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The button index is ignored, so any button given this listener only closes the dialog.
		dialog.dismiss();
	}

}
