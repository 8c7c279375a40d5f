/*
 * Handles a tap on a song row. It copies the row's file path and tags into the SongListActivity
 * fields that its dialogs read, then checks the file. If the SD card is not ready it stops. If the
 * file is gone it deletes the song's rows from both tables, requeries and shows a toast. Otherwise
 * it opens song options dialog 46.
 */
package app.loader;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.l9i.App;
import com.l9i.R;

final class SongItemClickListener implements AdapterView.OnItemClickListener {
  private SongListActivity songActivity;

  SongItemClickListener(SongListActivity activity) {
    this.songActivity = activity;
  }

  @SuppressWarnings("deprecation")
  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Cursor cursor = this.songActivity.adapter.getCursor();
    // The position matches the cursor row because the list is backed by this adapter.
    cursor.moveToPosition(position);
    this.songActivity.filePath = cursor.getString(cursor.getColumnIndex("filepath"));
    this.songActivity.songName = cursor.getString(cursor.getColumnIndex("songname"));
    this.songActivity.artistName = cursor.getString(cursor.getColumnIndex("artistname"));
    this.songActivity.albumName = cursor.getString(cursor.getColumnIndex("albumname"));
    this.songActivity.genre = cursor.getString(cursor.getColumnIndex("genre"));
    if (!AppUtils.isSdCardReady(this.songActivity)) {
      return;
    }
    if (!AppUtils.fileExists(this.songActivity.filePath)) {
      App.database.songs.db.delete("songs", "filepath = ? ", new String[] {this.songActivity.filePath});
      App.database.playlists.db.delete("songs_playlists", "filepath = ? ", new String[] {this.songActivity.filePath});
      cursor.requery();
      Toast.makeText(this.songActivity, R.string.toast_file_does_not_exist, Toast.LENGTH_LONG).show();
      return;
    }
    // Removing first forces dialog 46 to be rebuilt for this song and list.
    this.songActivity.removeDialog(46);
    this.songActivity.showDialog(46);
  }
}
