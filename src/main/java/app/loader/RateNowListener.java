package app.loader;

import android.content.DialogInterface;

import com.l9i.MainActivity;

/**
 * "Rate it now" on the rate prompt: opens the rate page.
 */
public final class RateNowListener implements DialogInterface.OnClickListener {
	private MainActivity activity;
	
	public RateNowListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		// Same action as RateClickListener, so both paths open one rate page.
		this.activity.openRatePage();
	}

}
