package app.loader;

import android.view.View;

/**
 * Sort button of the song list.
 */
final class SortButtonListener implements View.OnClickListener {
  private SongListActivity activity;

  SortButtonListener(SongListActivity activity) {
    this.activity = activity;
  }

  @SuppressWarnings("deprecation")
  @Override
  public final void onClick(View v) {
    // Rebuilt each time, so the stored sort order is the one checked.
    this.activity.removeDialog(54);
    // Dialog 54 is removed first, so the dialog is built anew on every click.
    this.activity.showDialog(54);
  }
}
