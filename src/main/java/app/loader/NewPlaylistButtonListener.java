package app.loader;

import android.content.DialogInterface;

/**
 * Dialog button that opens the new-playlist dialog for the song in SongListActivity.filePath.
 */
final class NewPlaylistButtonListener implements DialogInterface.OnClickListener {
  private SongListActivity activity;

  NewPlaylistButtonListener(SongListActivity activity) {
    this.activity = activity;
  }

  @SuppressWarnings("deprecation")
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Opens the new-playlist dialog (48), rebuilt so its name field starts empty.
    this.activity.removeDialog(48);
    this.activity.showDialog(48);
  }
}
