package app.loader;

import android.content.DialogInterface;

import com.l9i.MainActivity;

/**
 * "Exit" on the exit dialog: ends the app the way ExitDialogListener does.
 */
public final class ExitButtonListener implements DialogInterface.OnClickListener {
	private MainActivity activity;

	public ExitButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new ExitDialogListener(this.activity).onClick(dialog, which);
	}

}
