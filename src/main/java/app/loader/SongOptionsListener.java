/*
 * Handles the song options menu of SongListActivity: play from this row, open dialogs 47, 49, 51
 * or 52, share, or remove the song from the current playlist or from the library. A playlist view
 * has one extra entry at index 2 that removes the song from that playlist, so when inPlaylist is
 * true every later action sits one index higher.
 */
package app.loader;

import android.content.DialogInterface;
import android.content.Intent;

import com.l9i.App;

final class SongOptionsListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == 0) {
            // Playback reads its queue from the shared App.playQueue; the current row position
            // becomes the start index.
            App.playQueue = activity.adapter.getCursor();
            Intent startIntent = new Intent(activity.getApplicationContext(), PlaybackService.class);
            
            startIntent.putExtra("bundle_play_position", App.playQueue.getPosition());
            startIntent.putExtra("bundle_play_path", activity.filePath);
            startIntent.putExtra("bundle_need_play", true);
            activity.startService(startIntent);
        }
        if (which == 1) {
            // Removing the dialog before showing it makes Android build it again through
            // onCreateDialog instead of reusing the cached instance.
            activity.removeDialog(47);
            activity.showDialog(47);
        }
        if (which == 2) {
            if (inPlaylist) {
                PlaylistStore store = App.database.playlists;
                
                String path = activity.filePath;
                
                String playlist = activity.rowTitle;
                // Only the row linking this file to the playlist named by rowTitle is deleted; the
                // library row and other playlists keep the song.
                store.db.delete("songs_playlists", "filepath = ? and playlistname = ? ", new String[] {path, playlist});
                activity.adapter.getCursor().requery();
            } else {
                activity.removeDialog(49);
                activity.showDialog(49);
            }
        }
        // Example of the shift: sharing is index 3 in the library view but index 4 in a playlist
        // view, and dialog 49 moves from index 2 to index 3.
        if (which == 3) {
            if (inPlaylist) {
                activity.removeDialog(49);
                activity.showDialog(49);
            } else {
                activity.shareSong();
            }
        }
        if (which == 4) {
            if (inPlaylist) {
            	activity.shareSong();
            } else {
                MusicLibrary library = App.database.songs;
                
                String path = activity.filePath;
                
                // Drops the song from the library and from every playlist, then requeries so the
                // list updates; unlike DeleteConfirmListener, this leaves the file on disk.
                library.db.delete("songs", "filepath = ? ", new String[] {path});
                PlaylistStore store = App.database.playlists;
                
                store.db.delete("songs_playlists", "filepath = ? ", new String[] {path});
                activity.adapter.getCursor().requery();
            }
        }
        if (which == 5) {
            if (inPlaylist) {
                MusicLibrary library = App.database.songs;
                
                String path = activity.filePath;
                
                library.db.delete("songs", "filepath = ? ", new String[] {path});
                PlaylistStore store = App.database.playlists;
                
                store.db.delete("songs_playlists", "filepath = ? ", new String[] {path});
                activity.adapter.getCursor().requery();
            } else {
                activity.removeDialog(51);
                activity.showDialog(51);
            }
        }
        if (which == 6) {
            if (inPlaylist) {
                activity.removeDialog(51);
                activity.showDialog(51);
            } else {
                activity.removeDialog(52);
                activity.showDialog(52);
            }
        }
        // Only a playlist view has an eighth entry; index 7 in the library view does nothing.
        if (which == 7) {
            if (inPlaylist) {
            	activity.removeDialog(52);
            	activity.showDialog(52);
            }
        }
    }

    SongOptionsListener(SongListActivity activity, boolean inPlaylist) {
        this.activity = activity;
        this.inPlaylist = inPlaylist;
    }

    private final boolean inPlaylist;

    private SongListActivity activity;
}
