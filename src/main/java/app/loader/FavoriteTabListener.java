/*
 * Click handler that switches to the favorites tab and reloads it, emptying its item list first so
 * it is rebuilt.
 */
package app.loader;

import android.view.View;

import com.l9i.App;
import com.l9i.wpdl.Tabs;
import com.l9i.wpdl.ThumbActivity;

public final class FavoriteTabListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public FavoriteTabListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        // A click while favorites is already shown does nothing, so the current page is kept.
        if (App.cacheManager.currentTab != Tabs.FAVORITE)
        {
            App.cacheManager.currentTab = Tabs.FAVORITE;
            App.cacheManager.favoriteTab.items.clear();
            activity.loadCurrentTab();
        }
    }
}
