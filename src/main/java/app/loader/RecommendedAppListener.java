/*
 * Dialog button handler that reads an app id from private shared preferences, opens a view intent
 * for a URI built from that id, and then sets a boolean flag in the same preferences. The
 * preference file name, the keys and the URI prefix are rebuilt at run time by decodeText from the
 * byte table. Any exception, such as no activity being able to handle the intent, is swallowed,
 * and in that case the flag is not set.
 */
package app.loader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.l9i.MainActivity;

public final class RecommendedAppListener implements DialogInterface.OnClickListener {
	private MainActivity activity;
	private static final byte[] encodedText = {5,(byte)-10,4,(byte)-4,22,(byte)-10,1,15,1,(byte)-11,20,(byte)-12,5,11,5,(byte)-10,4,(byte)-4,22,(byte)-10,1,15,1,(byte)-11,7,8,0,1,11,(byte)-3,2,5,(byte)-10,4,16,(byte)-17,11,9,2,15,3,(byte)-1,(byte)-51,(byte)-8,3,68,(byte)-1,(byte)-8,27,(byte)-72,60,11,3,(byte)-5,8,(byte)-4,(byte)-52,56,15,1,(byte)-59,71,4,(byte)-2,6,(byte)-10,(byte)-51,53,18,3,6,(byte)-65,56,4,18,(byte)-16,11,6,10,(byte)-49,45,(byte)-2,(byte)-36};

	public RecommendedAppListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			// The preferences file is private. The app id falls back to "com.example.game"
			// when no id is stored.
			SharedPreferences sp = this.activity.getSharedPreferences(decodeText(4, (byte)-36, 31), Context.MODE_PRIVATE);
			String appId = sp.getString(decodeText(4, (byte)-30, 0), "com.example.game");
			Uri uri = Uri.parse(decodeText(-4, 0, 39) + appId);  
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			this.activity.startActivity(intent);
			/* Set a flag once the link has been opened */ 
			SharedPreferences.Editor editor = sp.edit();
			// commit writes the change synchronously on the calling thread.
			editor.putBoolean(decodeText(4, (byte)-27, 14), true);
			editor.commit();
		} catch (Exception err) { }
	}

	/**
	 * Builds a string of cip + 45 bytes. The first byte is initval + 108, and each following byte
	 * is the previous one plus enc[seed] - 3, with seed advancing one table index per byte. With a
	 * high byte of 0, the String constructor turns each byte into the char with the same low eight
	 * bits.
	 */
	private final static String decodeText(int initval, int cip, int seed)
	{
		byte[] enc = encodedText; int ic = 0;
		int c = initval + 108;
		int length = cip + 45; // Length of the decoded text
		byte text[] = new byte[length];
		if (enc == null)
			c = length + seed++ - 3;
		while (true)
		{
			text[ic] = (byte)c;
			// The loop reads length - 1 table entries starting at seed, so seed + length - 2 must
			// stay within the table.
			if (++ic >= length)
				return new String(text,0);
			c = c + enc[seed] - 3; seed++;
		}
	}
}
