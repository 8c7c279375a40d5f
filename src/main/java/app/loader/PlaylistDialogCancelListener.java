/*
 * Closes dialog 53, the playlist rename dialog of a CategoryActivity, when its cancel button is
 * clicked.
 */
package app.loader;

import android.view.View;

final class PlaylistDialogCancelListener implements View.OnClickListener {
  private CategoryActivity activity;

  PlaylistDialogCancelListener(CategoryActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    this.activity.dismissDialog(53);
  }
}
