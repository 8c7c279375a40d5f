package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Rows of CategoryActivity's playlist list: the group name and its song count.
 */
final class PlaylistCursorAdapter extends SimpleCursorAdapter {
  @SuppressWarnings("unused")
  private CategoryActivity activity;

  @SuppressWarnings("deprecation")
  PlaylistCursorAdapter(Context context, CategoryActivity activity, int layout, Cursor c, String[] from, int[] to) {
    // This deprecated constructor turns on auto-requery, so the list follows changes to the
    // cursor's data.
    super(context, layout, c, from, to);
    this.activity = activity;
  }
}
