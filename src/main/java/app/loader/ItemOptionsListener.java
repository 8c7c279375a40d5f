package app.loader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.l9i.App;
import com.l9i.wpdl.Tabs;
import com.l9i.wpdl.ThumbActivity;

/**
 * The favourite/history item options: 0 removes the long-pressed item, 1 removes every item of the
 * list, from the list and from its stored file; then the grid is shown again.
 */
public final class ItemOptionsListener implements DialogInterface.OnClickListener
{
    private ThumbActivity activity;

    public ItemOptionsListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        boolean favorite = App.cacheManager.currentTab == Tabs.FAVORITE;
        Tab tab = favorite ? App.cacheManager.favoriteTab : App.cacheManager.historyTab;
        SharedPreferences.Editor editor = activity.getSharedPreferences(
                favorite ? "favorites_list" : "histories_list", Context.MODE_PRIVATE).edit();
        if (which == 0)
        {
            editor.remove(tab.items.remove(activity.currentIndex).getId());
        }
        else
        {
            for (ListItem item : tab.items)
            {
                editor.remove(item.getId());
            }
            tab.items.clear();
        }
        editor.commit();
        activity.loadCurrentTab();
    }
}
