package app.loader;

import android.view.View;

import com.l9i.wpdl.ThumbActivity;

/**
 * Dialog 81 is removed first so that showDialog builds it again instead of reusing the old one.
 */
public final class ShowDialogListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public ShowDialogListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        activity.removeDialog(81);
        activity.showDialog(81);
    }
}
