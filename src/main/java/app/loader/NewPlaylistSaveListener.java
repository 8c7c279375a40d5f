package app.loader;

import android.view.View;
import android.widget.EditText;

import com.l9i.App;
import com.l9i.R;

/**
 * Save button of the new-playlist dialog (48): the playlist is made with the current song in it.
 */
final class NewPlaylistSaveListener implements View.OnClickListener {
  private SongListActivity activity;
  private final View dialogView;

  NewPlaylistSaveListener(SongListActivity activity, View dialogView) {
    this.activity = activity;
    this.dialogView = dialogView;
  }

  @SuppressWarnings("deprecation")
  @Override
  public final void onClick(View v) {
    String name = ((EditText) this.dialogView.findViewById(R.id.et_playlist_name)).getText().toString().trim();
    // A blank or empty name leaves the dialog open and saves nothing.
    if (name.length() == 0) {
      return;
    }
    // add skips a song already in that playlist, so saving twice adds no second row.
    App.database.playlists.add(this.activity.filePath, name);
    this.activity.dismissDialog(48);
  }
}
