package app.loader;

import android.view.View;

import com.l9i.App;
import com.l9i.wpdl.ThumbActivity;

/**
 * Dialog 81 is removed first so that showDialog builds it again instead of reusing the old one.
 */
public final class SearchDialogListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public SearchDialogListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        // The new dialog starts in keyword mode, so the search mode starts there too.
        App.cacheManager.searchTab.colorMode = false;
        activity.removeDialog(81);
        // showDialog then calls onCreateDialog again, so the dialog's fields start fresh.
        activity.showDialog(81);
    }
}
