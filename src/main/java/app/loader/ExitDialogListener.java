package app.loader;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.l9i.MainActivity;

/**
 * Ends the app: calls confirmExit, then DelayedKillTask ends the process half a second later.
 */
public final class ExitDialogListener implements DialogInterface.OnClickListener {
	private MainActivity activity;
	
	public ExitDialogListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		this.activity.confirmExit();
		new Handler(Looper.getMainLooper()).postDelayed(new DelayedKillTask(this), 500);
	}

}
