package app.loader;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;

import com.l9i.App;

import java.io.File;

/**
 * Saves edited tags. It renames the file to match, updates the database row, and then posts
 * follow-up work with the new values.
 */
final class EditTagSaveListener implements DialogInterface.OnClickListener {
  SongListActivity activity;
  private final EditText nameField;
  private final EditText artistField;
  private final EditText albumField;
  private final String[] genres;

  EditTagSaveListener(SongListActivity activity, EditText nameField, EditText artistField, EditText albumField, String[] genres) {
    this.activity = activity;
    this.nameField = nameField;
    this.artistField = artistField;
    this.albumField = albumField;
    this.genres = genres;
  }

  @SuppressWarnings("deprecation")
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    // Tags are trimmed and lowercased before use, so the stored values and the file name both come
    // out lowercase.
    String newSongName = this.nameField.getText().toString().trim().toLowerCase();
    String newArtistName = this.artistField.getText().toString().trim().toLowerCase();
    String newAlbumName = this.albumField.getText().toString().trim().toLowerCase();
    // The new file name is built from the edited tags in the same folder
    String newFilePath = new StringBuffer(this.activity.filePath.substring(0, this.activity.filePath.lastIndexOf("/") + 1)).append(newSongName.replaceAll(" ", "_")).append("#")
        .append(newArtistName.replaceAll(" ", "_")).append("#").append(newAlbumName.replaceAll(" ", "_")).append("#")
        .append(this.activity.filePath.toLowerCase().endsWith(".mp3") ? ".mp3" : ".m4a").toString();
    // The file is renamed first, and the rows follow it only when the rename succeeds, so a song
    // row never points at a path where no file is. Another file of the new name is not replaced.
    File newFile = new File(newFilePath);
    if ((newFile.exists() && !newFilePath.equals(this.activity.filePath))
        || !new File(this.activity.filePath).renameTo(newFile)) {
      return;
    }
    ContentValues values = new ContentValues();
    values.put("filepath", newFilePath);
    values.put("songname", newSongName);
    values.put("artistname", newArtistName);
    values.put("albumname", newAlbumName);
    values.put("genre", this.genres[this.activity.genreIndex]);
    // The row is found by its old path, so the update has to run while filePath still holds the
    // pre-rename value.
    App.database.songs.db.update("songs", values, "filepath =? ", new String[] {this.activity.filePath});
    // The song's playlist rows follow it to the new path, so it stays in its playlists.
    ContentValues playlistValues = new ContentValues();
    playlistValues.put("filepath", newFilePath);
    App.database.playlists.db.update("songs_playlists", playlistValues, "filepath =? ", new String[] {this.activity.filePath});
    this.activity.adapter.getCursor().requery();
    this.activity.handler.post(new TagWriteRunnable(this, newFilePath, newSongName, newArtistName, newAlbumName, this.genres));
  }
}
