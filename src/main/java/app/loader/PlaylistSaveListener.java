package app.loader;

import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;

import com.l9i.App;

/**
 * Save button of the rename dialog (53): every row of the chosen playlist takes the new name.
 */
final class PlaylistSaveListener implements View.OnClickListener {
  private CategoryActivity activity;
  private final EditText nameField;

  PlaylistSaveListener(CategoryActivity activity, EditText nameField) {
    this.activity = activity;
    this.nameField = nameField;
  }

  @SuppressWarnings("deprecation")
  @Override
  public final void onClick(View v) {
    String name = this.nameField.getText().toString().trim();
    // A blank name keeps the dialog open and changes nothing.
    if (name.length() == 0) {
      return;
    }
    ContentValues values = new ContentValues();
    values.put("playlistname", name);
    // Onto another playlist: its songs that the target already holds go, so each stays there once.
    App.database.playlists.db.delete("songs_playlists", "playlistname = ? AND playlistname <> ? AND filepath IN "
        + "(SELECT filepath FROM songs_playlists WHERE playlistname = ?)", new String[] {this.activity.selectedPlaylist, name, name});
    // Must come after the delete; updating first would make the duplicates already share the new
    // name.
    App.database.playlists.db.update("songs_playlists", values, "playlistname = ? ", new String[] {this.activity.selectedPlaylist});
    // Reloads the list so a renamed or merged playlist shows its new song count.
    this.activity.adapter.getCursor().requery();
    this.activity.dismissDialog(53);
  }
}
