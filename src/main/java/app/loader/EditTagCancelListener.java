package app.loader;

import android.content.DialogInterface;

/**
 * Cancel button of the edit-tag dialog; it only closes it.
 */
final class EditTagCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    EditTagCancelListener(SongListActivity activity) {
        this.activity = activity;
    }

    private SongListActivity activity;
}
