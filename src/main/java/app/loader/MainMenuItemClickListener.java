/*
 * Maps a tap on the main menu list to a library screen. Position 0 opens SongListActivity with
 * category code 40 and an empty row title (all songs), and positions 1 to 5 open CategoryActivity
 * with codes 41 to 45 (artists, albums, genres, folders, playlists). Positions at or beyond the
 * size of the activity's menuItems, and any past 5, do nothing.
 */
package app.loader;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class MainMenuItemClickListener implements AdapterView.OnItemClickListener {
  private HelpActivity mainActivity;

  MainMenuItemClickListener(HelpActivity activity) {
    this.mainActivity = activity;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Ignores positions outside the menu list held by HelpActivity.
    if (position < this.mainActivity.menuItems.size()) {
      if (position == 0) {
        Intent intent = new Intent(this.mainActivity, SongListActivity.class);
        // 40 is the all-songs branch in SongListActivity.loadSongs. The empty title is stored as
        // rowTitle, but that branch never binds it.
        intent.putExtra("bundle_category_code", 40);
        intent.putExtra("bundle_row_title", "");
        this.mainActivity.startActivity(intent);
      }
      if (position == 1) {
        Intent intent = new Intent(this.mainActivity, CategoryActivity.class);
        intent.putExtra("bundle_category_code", 41);
        this.mainActivity.startActivity(intent);
      }
      if (position == 2) {
        Intent intent = new Intent(this.mainActivity, CategoryActivity.class);
        intent.putExtra("bundle_category_code", 42);
        this.mainActivity.startActivity(intent);
      }
      if (position == 3) {
        Intent intent = new Intent(this.mainActivity, CategoryActivity.class);
        intent.putExtra("bundle_category_code", 43);
        this.mainActivity.startActivity(intent);
      }
      if (position == 4) {
        Intent intent = new Intent(this.mainActivity, CategoryActivity.class);
        intent.putExtra("bundle_category_code", 44);
        this.mainActivity.startActivity(intent);
      }
      if (position == 5) {
        Intent intent = new Intent(this.mainActivity, CategoryActivity.class);
        intent.putExtra("bundle_category_code", 45);
        this.mainActivity.startActivity(intent);
      }
    }
  }
}
