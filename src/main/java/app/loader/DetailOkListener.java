/*
 * Dialog button handler whose only action is dismissing the dialog it belongs to.
 */
package app.loader;

import android.content.DialogInterface;

final class DetailOkListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    DetailOkListener(SongListActivity activity) {
        this.activity = activity;
    }

    private SongListActivity activity;
}
