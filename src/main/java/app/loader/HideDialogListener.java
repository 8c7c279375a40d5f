package app.loader;

import android.content.DialogInterface;

import com.l9i.MainActivity;

/**
 * "Hide" on the exit dialog: moves the app to the back and leaves it running.
 */
public final class HideDialogListener implements DialogInterface.OnClickListener {
	private MainActivity activity;

	public HideDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.moveTaskToBack(true);
	}

}
