/*
 * Click handler that dismisses dialog 81 and leaves the search state alone. SearchConfirmListener
 * dismisses the same dialog after storing the query.
 */
package app.loader;

import android.view.View;

import com.l9i.wpdl.ThumbActivity;

/**
 * Closes the search dialog (81).
 */
public final class SearchCancelListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public SearchCancelListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        activity.dismissDialog(81);
    }
}
