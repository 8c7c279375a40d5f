/*
 * Dialog button handler that opens the URL it was built with in whatever app handles viewing it.
 */
package app.loader;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mobclix.android.sdk.Mobclix;

final class AdLinkClickListener extends Mobclix.DialogClickListener
{
    private AdDialogHost owner;

    AdLinkClickListener(AdDialogHost host, String url) { super(url); owner = host; }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    { 
        // value, inherited from the superclass, is cast to a String and parsed as a URI, then
        // ACTION_VIEW lets the system choose the app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) value));
        owner.activity.context.startActivity(intent);
    }
}
