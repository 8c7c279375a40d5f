/*
 * Home screen: onCreate wires each button and header view to a listener, and every onResume bumps
 * a stored counter that decides when to show rating, recommendation and sharing dialogs. Back is
 * intercepted to show an exit dialog with Exit, Hide and Cancel. Dialogs come from onCreateDialog
 * through Activity's managed-dialog mechanism, keyed by int id, and listeners receive this
 * activity, so the public methods here are open to them. Those methods open the store page, the
 * share chooser or the web page and record flags in the same preferences file as the counter.
 */
package com.l9i;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import app.loader.RingtoneLaunchListener;
import app.loader.RateNowListener;
import app.loader.ShareLaterListener;
import app.loader.RateLaterListener;
import app.loader.RecommendedAppLaterListener;
import app.loader.ExitCancelListener;
import app.loader.DownloadLaunchListener;
import app.loader.ExitDialogListener;
import app.loader.ExitButtonListener;
import app.loader.SearchLaunchListener;
import app.loader.HeaderClickListener;
import app.loader.HelpLaunchListener;
import app.loader.HideDialogListener;
import app.loader.RateClickListener;
import app.loader.PlayerLaunchListener;
import app.loader.RecommendedAppListener;
import app.loader.ChartLaunchListener;
import app.loader.ShareDialogListener;
import app.loader.ThumbnailLaunchListener;
import app.loader.UrlOpenClickListener;

public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

		// Most listeners get both the activity and the application context; the rate and header
		// listeners get only the activity.
		final Context context = this.getApplicationContext();
		final MainActivity activity = this;

		//
		//	buttons
		//

		((Button) findViewById(R.id.btn_search)).setOnClickListener(new SearchLaunchListener(activity, context));
		((Button) findViewById(R.id.btn_chart)).setOnClickListener(new ChartLaunchListener(activity, context));
		((Button) findViewById(R.id.btn_download)).setOnClickListener(new DownloadLaunchListener(activity, context));
		((Button) findViewById(R.id.btn_library)).setOnClickListener(new HelpLaunchListener(activity, context));
		((Button) findViewById(R.id.btn_player)).setOnClickListener(new PlayerLaunchListener(activity, context));
		((Button) findViewById(R.id.btn_ringtone)).setOnClickListener(new RingtoneLaunchListener(activity, context));
		((Button) findViewById(R.id.btn_rate)).setOnClickListener(new RateClickListener(activity));
		((Button) findViewById(R.id.btn_wallpaper)).setOnClickListener(new ThumbnailLaunchListener(activity, context));

		findViewById(R.id.iv_fb).setOnClickListener(new UrlOpenClickListener(activity));
		// One listener instance is shared by the icon and the URL text, so both react the same
		// way.
		HeaderClickListener hcl = new HeaderClickListener(activity);
		findViewById(R.id.iv_icon).setOnClickListener(hcl);
		findViewById(R.id.tv_url).setOnClickListener(hcl);
	}

    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every resume, not only on first launch, so returning from another screen also
    	// advances the counter.
    	checkPrompts();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only Back is consumed; every other key returns false without reaching super.onKeyDown.
    	switch(keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		showDialog(DIALOG_EXIT);
    		return true;
    	}
    	return false;
    }
    
	/**
	 * Ids 72, 73 and 74 in onCreateDialog are written as literals; 14 is the only named one.
	 */
	private static final int	DIALOG_EXIT = 14;
	
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Activity calls this once per id and keeps the dialog, so later showDialog calls with the
    	// same id reuse it.
    	switch(id) {
    	// Rate prompt, shown by checkPrompts on every seventh count.
    	case 74:
    		return new AlertDialog.Builder(this)
    			.setIcon(android.R.drawable.ic_dialog_info)
            	.setTitle(R.string.dialog_rate_title)
            	.setMessage(R.string.dialog_rate_msg)
            	.setPositiveButton(R.string.dialog_rate_btn_rate, new RateNowListener(this))
            	.setNegativeButton(R.string.dialog_rate_btn_later, new RateLaterListener(this))
            	.create();

    	// Recommendation prompt, shown on every thirteenth count.
    	case 72:
    		return new AlertDialog.Builder(this)
            	.setTitle(R.string.dialog_mg_title)
            	.setMessage(R.string.dialog_mg_msg)
            	.setPositiveButton(R.string.dialog_btn_ok, new RecommendedAppListener(this))
            	.setNegativeButton("Later", new RecommendedAppLaterListener(this))
            	.create();
    	
    	// Share prompt, shown on every twenty-ninth count.
    	case 73:
    		return new AlertDialog.Builder(this)
    			.setIcon(android.R.drawable.ic_dialog_info)
            	.setTitle(R.string.dialog_share_title)
            	.setMessage(R.string.dialog_share_msg)
            	.setPositiveButton(R.string.dialog_share_title, new ShareDialogListener(this))
            	.setNegativeButton(R.string.dialog_rate_btn_later, new ShareLaterListener(this))
            	.create();

    	// Three buttons: Exit as positive, Hide as neutral and Cancel as negative.
    	case DIALOG_EXIT:
            return new AlertDialog.Builder(this)
        		.setTitle(R.string.dialog_confirm_exit_title)
        		.setIcon(android.R.drawable.ic_dialog_info)
        		.setMessage(R.string.dialog_confirm_exit_msg)
        		.setPositiveButton("Exit", new ExitButtonListener(this))
        		.setNeutralButton("Hide", new HideDialogListener(this))
        		.setNegativeButton(R.string.dialog_btn_cancel, new ExitCancelListener(this))
            	.create();

    	}
    	// Unknown ids fall through to Activity's default.
    	return super.onCreateDialog(id);
    }

    void checkPrompts() {
    	// The file name and keys are rebuilt on each call; identical arguments give identical
    	// strings, so openRatePage and shareApp write to this same file and flags.
    	SharedPreferences sp = getSharedPreferences(decodeString(-43,126,4), MODE_PRIVATE);
    	int launches = sp.getInt(decodeString(-31,106,4), 0);
    	boolean isRated = sp.getBoolean(decodeString(-38,134,4), false);
    	boolean isRecommendedAppOpened = sp.getBoolean(decodeString(-34,0,4), false);
    	boolean isShared = sp.getBoolean(decodeString(-37,147,4), false);
    	// The count is raised before the checks, so the first resume tests 1; at 91, a multiple of
    	// both 7 and 13, the rate and recommendation dialogs both show if neither flag is set.
    	launches ++;
    	if ((launches % 7 == 0) && !isRated) {
    		showDialog(74);
    	}
    	if ((launches % 13 == 0) && !isRecommendedAppOpened) {
    		showDialog(72);
    	}
    	if ((launches % 29 == 0) && !isShared) {
    		showDialog(73);
    	}
    	// The new count is saved whether or not a dialog showed; commit writes synchronously.
    	SharedPreferences.Editor e = sp.edit();
    	e.putInt(decodeString(-31,106,4), launches);
    	e.commit();
    }

    public void openRatePage() {
    	try {
    		Uri marketUri = Uri.parse(decodeString(0,17,-4));
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            startActivity(launchIntent);
    		// The rated flag is written only after startActivity returns, so if no app can handle
    		// the address the exception skips this and the prompt keeps coming back every seventh
    		// count.
    		SharedPreferences sp = getSharedPreferences(decodeString(-43,126,4), MODE_PRIVATE);
    		SharedPreferences.Editor e = sp.edit();
    		e.putBoolean(decodeString(-38,134,4), true);
    		e.commit();
    	} catch(Exception ex) {

    	}
    }

    public void shareApp() {
    	try {
    		// The shared flag is set once the chooser starts, whether or not the user finishes a
    		// share.
    		Intent share = new Intent(Intent.ACTION_SEND);
    		share.setType("text/plain");
    		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
    		// The body, a blank line, then the same address openWebPage opens.
    		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body)+"\n\n"+decodeString(-13,68,-4));
    		startActivity(Intent.createChooser(share, "Share via"));
    		SharedPreferences.Editor e = getSharedPreferences(decodeString(-43,126,4), MODE_PRIVATE).edit();
    		e.putBoolean(decodeString(-37,147,4), true);
    		e.commit();
    	} catch(Exception ex) {

    	}
    }

    // The app's web page: the address that shareApp() sends.
    public void openWebPage() {
    	try {
    		// Any failure here, such as no app to view the address, is dropped silently.
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(decodeString(-13,68,-4))));
    	} catch(Exception ex) {

    	}
    }

    // Exit: ExitDialogListener then ends the process through DelayedKillTask.
    public void confirmExit() {
    	// finish() ends only this activity.
    	finish();
    }

    /**
     * Table for this class's decodeString: each entry, less one, is the step to the next character
     * code.
     */
    private static final byte[] encodedTable = { 0x03, -0x0c, 0x02, -0x06,
            0x14, -0x0c, -0x01, 0x0d, -0x01, -0x0d, 0x05, 0x06, -0x02, -0x01,
            0x09, -0x05, 0x00, 0x0d, 0x01, -0x03, -0x35, -0x0a, 0x01, 0x42,
            -0x03, -0x0a, 0x19, -0x4a, 0x3a, 0x09, 0x01, -0x07, 0x06, -0x06,
            -0x36, 0x36, 0x0d, -0x01, -0x3d, 0x45, 0x02, -0x04, 0x04, -0x0c,
            -0x35, 0x33, 0x10, 0x01, 0x04, -0x43, 0x36, 0x02, 0x10, -0x12,
            0x09, 0x04, 0x08, -0x33, 0x2b, -0x04, -0x26, 0x27, 0x0d, -0x01,
            -0x3e, 0x3f, -0x32, 0x31, 0x0d, 0x01, -0x03, -0x35, -0x0a, 0x01,
            0x49, 0x01, 0x01, -0x48, 0x39, -0x04, 0x03, 0x03, -0x02, 0x0e,
            0x01, -0x03, -0x3c, 0x36, 0x0d, -0x01, -0x3d, 0x39, 0x0e, 0x02,
            -0x06, -0x08, 0x0f, -0x05, 0x09, -0x01, -0x09, -0x05, 0x04, 0x0d,
            -0x0c, 0x01, 0x03, -0x0c, 0x02, -0x06, 0x03, 0x10, 0x01, -0x10,
            0x0e, -0x0a, 0x15, -0x06, -0x0a, 0x06, -0x08, 0x16, -0x0a, 0x05,
            -0x07, 0x0f, 0x03, -0x0c, 0x02, 0x0e, -0x13, 0x09, 0x07, 0x00,
            0x03, -0x0c, 0x02, -0x06, 0x03, 0x10, 0x01, -0x10, 0x14, -0x10,
            0x14, -0x0e, 0x00, 0x03, -0x0c, 0x02, -0x06, 0x03, 0x10, 0x01,
            -0x10, 0x15, -0x0a, -0x06, 0x12, -0x0c, 0x00 };

    // Rebuilds a string from a start value and the running byte deltas in the table.
    private static String decodeString(int len, int off, int seed) {
		byte[] salt = encodedTable;
	    // Unlike App's version, length comes first and offset second, with 52 added to the length
	    // and 1 taken from each step; checkPrompts' call with -43, 126, 4 thus yields 9 characters
	    // read from index 126 on.
	    int i = off, j = seed + 108;
	    int p = len + 52;
	    byte[] x = new byte[p];
		if (salt==null)
		    j = p + i++ - 1;
	    // Reads len + 51 table entries starting at off; the cast wraps the running sum to eight
	    // bits, and new String(x, 0) turns each byte into one char.
	    for (int c = 0; ; j += salt[i++] - 1) {
	    	x[c] = (byte) j;
	    	if (++c >= p)
	    		return new String(x, 0);
	    }
	}


}
