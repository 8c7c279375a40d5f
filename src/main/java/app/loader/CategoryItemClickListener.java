/*
 * Opens SongListActivity for the row tapped in CategoryActivity's list, passing the activity's
 * category code and the tapped row's group value.
 */
package app.loader;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the songs of the tapped group. Column 1 of every category query holds the group value.
 */
final class CategoryItemClickListener implements AdapterView.OnItemClickListener {
  private CategoryActivity activity;

  CategoryItemClickListener(CategoryActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Cursor cursor = this.activity.adapter.getCursor();
    // The cursor is moved to the tapped row before column 1 is read from it.
    cursor.moveToPosition(position);
    Intent intent = new Intent(this.activity, SongListActivity.class);
    intent.putExtra("bundle_category_code", this.activity.categoryCode);
    intent.putExtra("bundle_row_title", cursor.getString(1));
    this.activity.startActivity(intent);
  }
}
