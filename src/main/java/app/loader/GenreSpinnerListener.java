package app.loader;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the genre picked in the edit-tag dialog; EditTagSaveListener reads it as genreIndex.
 */
final class GenreSpinnerListener implements AdapterView.OnItemSelectedListener {
  private SongListActivity activity;

  GenreSpinnerListener(SongListActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    this.activity.genreIndex = position;
  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent) {
  }
}
