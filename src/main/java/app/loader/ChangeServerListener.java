package app.loader;

import android.view.View;

import com.l9i.wpdl.ThumbActivity;

/**
 * Closes the about dialog and opens the server list (dialog 83), built again so the current server is checked.
 */
public final class ChangeServerListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public ChangeServerListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        // dismissDialog keeps dialog 86 cached, unlike removeDialog; 83 is removed so it is built
        // again.
        activity.dismissDialog(86);
        activity.removeDialog(83);
        activity.showDialog(83);
    }
}
