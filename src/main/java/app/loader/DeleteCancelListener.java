/*
 * Dialog button handler that only dismisses the dialog, changing no song rows, playlists or files.
 */
package app.loader;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    DeleteCancelListener(SongListActivity activity) {
        this.activity = activity;
    }

    private SongListActivity activity;
}
