package app.loader;

import android.content.Intent;
import android.view.View;

final class MainMenuImportListener implements View.OnClickListener {
  private HelpActivity mainActivity;

  MainMenuImportListener(HelpActivity activity) {
    this.mainActivity = activity;
  }

  @Override
  public final void onClick(View v) {
    // The browse screen opens only when AppUtils reports the SD card ready.
    if (AppUtils.isSdCardReady(this.mainActivity)) {
      Intent intent = new Intent(this.mainActivity, BrowseActivity.class);
      this.mainActivity.startActivity(intent);
    }
  }
}
