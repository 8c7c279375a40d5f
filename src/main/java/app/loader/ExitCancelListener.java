package app.loader;

import android.content.DialogInterface;

import com.l9i.MainActivity;

/**
 * Cancel on the exit dialog: closes the dialog and nothing more.
 */
public final class ExitCancelListener implements DialogInterface.OnClickListener {
	private MainActivity activity;

	public ExitCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
