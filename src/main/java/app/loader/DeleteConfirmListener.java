/*
 * Removes the song at SongListActivity.filePath everywhere: its library row, its rows in every
 * playlist, and the file on disk, then refreshes the song list.
 */
package app.loader;

import android.content.DialogInterface;

import com.l9i.App;

import java.io.File;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MusicLibrary library = App.database.songs;
        
        String path = activity.filePath;
        
        library.db.delete("songs", "filepath = ? ", new String[] {path});
        PlaylistStore store = App.database.playlists;
        
        store.db.delete("songs_playlists", "filepath = ? ", new String[] {path});
        // Requery runs after both deletes so the list drops the row; the file is removed last, and
        // only when it still exists.
        activity.adapter.getCursor().requery();
        File deleteFile = new File(activity.filePath);
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
    }

    DeleteConfirmListener(SongListActivity activity) {
        this.activity = activity;
    }

    private SongListActivity activity;
}
