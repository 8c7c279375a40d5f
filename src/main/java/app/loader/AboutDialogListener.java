/*
 * Click handler that discards and re-shows dialog 86 of the thumbnail activity.
 */
package app.loader;

import android.view.View;

import com.l9i.wpdl.ThumbActivity;

public final class AboutDialogListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public AboutDialogListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        // Removing first drops the cached dialog, so showDialog builds it anew instead of reusing
        // the old instance.
        activity.removeDialog(86);
        activity.showDialog(86);
    }
}
