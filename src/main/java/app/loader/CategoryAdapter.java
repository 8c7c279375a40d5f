package app.loader;

import android.widget.ArrayAdapter;

import com.l9i.App;
import com.l9i.wpdl.ThumbActivity;

/**
 * Rows of the category dialog: the current source's category names.
 */
public final class CategoryAdapter extends ArrayAdapter<String>
{
    public CategoryAdapter(ThumbActivity activity)
    {
        // Reads App.cacheManager.categories once, when the adapter is built.
        super(activity, android.R.layout.simple_list_item_1, App.cacheManager.categories);
    }
}
