package app.loader;

import android.view.View;

/**
 * Cancel button of the new-playlist dialog (48): closes it and saves nothing.
 */
final class NewPlaylistCancelListener implements View.OnClickListener {
  private SongListActivity activity;

  NewPlaylistCancelListener(SongListActivity activity) {
    this.activity = activity;
  }

  @SuppressWarnings("deprecation")
  @Override
  public final void onClick(View v) {
    this.activity.dismissDialog(48);
  }
}
