/*
 * Shows one library category (artists, albums, genres, folders or playlists) as a list of group
 * names with song counts, chosen by the category code in the launching intent. Each onResume runs
 * the grouped query again, swaps in a new adapter and closes the previous cursor. Only for
 * playlists (code 45), a long-press context menu offers rename, through dialog 53 filled with the
 * selected name, and delete, which removes every songs_playlists row of that name and requeries.
 * Row taps go to CategoryItemClickListener, which is handed this activity.
 */
package app.loader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.l9i.App;
import com.l9i.R;

public class CategoryActivity extends Activity {
  private ListView categoryList;
  /**
   * Set from the intent in onResume. Codes 41 to 45 pick the grouping column, and the context-menu
   * methods act only when it is 45.
   */
  int categoryCode;
  /**
   * Name of the playlist the context menu was last used on. onCreateDialog fills the rename field
   * from it, so it must be set before dialog 53 is shown.
   */
  String selectedPlaylist;
  /**
   * Replaced on every resume. Its cursor is the one on screen, and the next resume closes it.
   */
  SimpleCursorAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.category);
    this.categoryList = (ListView) findViewById(R.id.lv_category);
    this.categoryList.setOnItemClickListener(new CategoryItemClickListener(this));
    // Without this registration a long-press would never reach onCreateContextMenu and
    // onContextItemSelected below.
    registerForContextMenu(this.categoryList);
    setTitle("Music - Library");
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onResume() {
    super.onResume();
    Cursor cursor = null;
    // Taken before the adapter is replaced so the old cursor can be closed once the list uses the
    // new one.
    Cursor oldCursor = this.adapter == null ? null : this.adapter.getCursor();
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      // A missing extra gives 40, which matches none of the branches below.
      this.categoryCode = bundle.getInt("bundle_category_code", 40);
      if (this.categoryCode == 41) {
        // Each row is one group with its song count. For example, three songs with the same
        // artistname collapse into one row with count 3.
        cursor = App.database.songs.db.rawQuery(
                "SELECT _id, artistname, COUNT(*) AS count FROM songs GROUP BY artistname ORDER BY artistname", null);
        this.adapter =
                new ArtistCursorAdapter(this, this, R.layout.category_row, cursor, new String[] {"artistname", "count"},
                        new int[] {R.id.row_title, R.id.children_number});
      }
      if (this.categoryCode == 42) {
        cursor = App.database.songs.db.rawQuery(
                "SELECT _id, albumname, COUNT(*)  AS count FROM songs GROUP BY albumname ORDER BY albumname", null);
        this.adapter =
                new AlbumCursorAdapter(this, this, R.layout.category_row, cursor, new String[] {"albumname", "count"},
                        new int[] {R.id.row_title, R.id.children_number});
      }
      if (this.categoryCode == 43) {
        cursor = App.database.songs.db.rawQuery(
                "SELECT _id, genre, COUNT(*)  AS count FROM songs GROUP BY genre ORDER BY genre", null);
        this.adapter =
                new GenreCursorAdapter(this, this, R.layout.category_row, cursor, new String[] {"genre", "count"},
                        new int[] {R.id.row_title, R.id.children_number});
      }
      if (this.categoryCode == 44) {
        cursor = App.database.songs.db.rawQuery(
                "SELECT _id, folder, COUNT(*)  AS count FROM songs GROUP BY folder ORDER BY folder", null);
        this.adapter =
                new FolderCursorAdapter(this, this, R.layout.category_row, cursor, new String[] {"folder", "count"},
                        new int[] {R.id.row_title, R.id.children_number});
      }
      if (this.categoryCode == 45) {
        // Playlists come from the playlists database, and the count is the number of
        // songs_playlists rows carrying that name.
        cursor = App.database.playlists.db.rawQuery(
                "SELECT _id, playlistname, COUNT(*)  AS count FROM songs_playlists GROUP BY playlistname ORDER BY playlistname", null);
        this.adapter =
                new PlaylistCursorAdapter(this, this, R.layout.category_row, cursor, new String[] {"playlistname",
                        "count"}, new int[] {R.id.row_title, R.id.children_number});
      }
      // A managed cursor is deactivated and requeried by the activity along with its lifecycle.
      startManagingCursor(cursor);
      this.categoryList.setAdapter(this.adapter);
      // The previous resume's cursor is released, so only the one shown stays open.
      if (oldCursor != null) {
        stopManagingCursor(oldCursor);
        oldCursor.close();
      }
    }
  }

  /**
   * Handles rename and delete for a long-pressed playlist row. It returns false for other
   * categories and unknown items so default handling continues.
   */
  public boolean onContextItemSelected(MenuItem item) {
    if (this.categoryCode == 45) {
      Cursor cursor = this.adapter.getCursor();
      // Move to the row the context menu was opened for
      if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
        cursor.moveToPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
      }
      // The name is read before the switch, so both rename and delete act on the long-pressed row.
      this.selectedPlaylist = cursor.getString(cursor.getColumnIndex("playlistname"));
      switch (item.getItemId()) {
        case R.id.menu_rename:
          // removeDialog drops the cached dialog so onCreateDialog builds it again with the
          // current selectedPlaylist. Otherwise the first name ever shown would be reused.
          removeDialog(53);
          showDialog(53);
          break;
        case R.id.menu_delete:
          // The list shows a playlist only while rows with its name exist, so deleting them all
          // removes the playlist itself.
          App.database.playlists.db.delete("songs_playlists", "playlistname = ? ", new String[] {this.selectedPlaylist});
          // Requerying refreshes the shown cursor in place, so the deleted playlist disappears
          // without a new adapter.
          this.adapter.getCursor().requery();
          break;
        default:
          return false;
      }
    } else {
      return false;
    }
    return true;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    // The menu is inflated only for playlists, so other categories get no context menu.
    if (this.categoryCode == 45) {
      menu.setHeaderTitle("Playlist options");
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.playlist_context_menu, menu);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      case 53:
        LayoutInflater factory = LayoutInflater.from(this);
        View playlistDialogView = factory.inflate(R.layout.new_playlist, null);
        EditText playlistName = (EditText) playlistDialogView.findViewById(R.id.et_playlist_name);
        playlistName.setText(this.selectedPlaylist);
        Button saveButton = (Button) playlistDialogView.findViewById(R.id.btn_new_playlist_save);
        saveButton.setOnClickListener(new PlaylistSaveListener(this, playlistName));
        Button dialogCancel = (Button) playlistDialogView.findViewById(R.id.btn_new_playlist_cancel);
        dialogCancel.setOnClickListener(new PlaylistDialogCancelListener(this));
        return new AlertDialog.Builder(this).setTitle(R.string.dialog_rename_playlist_title).setView(playlistDialogView).create();
    }
    return super.onCreateDialog(id);
  }
}
