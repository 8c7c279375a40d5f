/*
 * Adds the song open in SongListActivity to the playlist tapped in a dialog, where each dialog row
 * matches one row of the given cursor.
 */
package app.loader;

import android.content.DialogInterface;
import android.database.Cursor;

import com.l9i.App;

/**
 * A pick in the add-to-playlist dialog (47) puts the current song into that playlist.
 */
final class AddToPlaylistListener implements DialogInterface.OnClickListener {
  private SongListActivity activity;
  private final Cursor cursor;

  AddToPlaylistListener(SongListActivity activity, Cursor cursor) {
    this.activity = activity;
    this.cursor = cursor;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    // which is the tapped row's index, so moving the cursor there selects that playlist's
    // "playlistname" value.
    this.cursor.moveToPosition(which);
    App.database.playlists.add(this.activity.filePath, this.cursor.getString(this.cursor.getColumnIndex("playlistname")));
  }
}
