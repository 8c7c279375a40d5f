/*
 * Item click handler for the category dialog: it closes the dialog, switches to the category tab
 * and reloads it.
 */
package app.loader;

import android.view.View;
import android.widget.AdapterView;

import com.l9i.App;
import com.l9i.wpdl.Tabs;
import com.l9i.wpdl.ThumbActivity;

public final class CategoryPickListener implements AdapterView.OnItemClickListener
{
    private ThumbActivity activity;

    public CategoryPickListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        activity.dismissDialog(80);
        App.cacheManager.currentTab = Tabs.CATEGORY;

        // Picking the same category again keeps the loaded items and the offset, so the current
        // page stays; a different category starts over at offset 0 with more pages allowed.
        if (App.cacheManager.categoryIndex != position)
        {
            App.cacheManager.categoryTab.items.clear();
            App.cacheManager.categoryIndex = position;
            App.cacheManager.categoryTab.exhausted = false;
            App.cacheManager.categoryTab.offset = 0;
        }

        activity.loadCurrentTab();
    }
}
