/*
 * Swipe handler that pages the thumbnail grid of the current tab, six items at a time, by moving
 * that tab's offset in the shared cache manager. A forward swipe past the last loaded item is
 * undone with a toast; otherwise the activity redraws the tab. On the five fetched tabs, a forward
 * swipe near the end of the loaded items also raises the page counter, marks the tab loading and
 * asks the activity for another list, unless a load is already running or the tab is exhausted.
 * Back swipes stop at offset 0. Favorite and history only page through the items they already
 * hold.
 */
package app.loader;

import android.widget.Toast;

import com.l9i.App;
import com.l9i.wpdl.Tabs;
import com.l9i.wpdl.ThumbActivity;

public final class PageNavigator extends ThumbActivity.PageListener
{
    private ThumbActivity activity;

    /**
     * PageListener is an inner class of ThumbActivity, so the superclass needs activity.super();
     * the same activity is kept for toasts and loads.
     */
    public PageNavigator(ThumbActivity activity) { activity.super(); this.activity = activity; }

    @Override
    public final void onSwipeForward()
    {
        if (App.cacheManager.currentTab == Tabs.LATEST)
        {
            int size = App.cacheManager.latestTab.items.size();
            // The offset is the index of the first item shown. With 20 items, going from 12 to 18
            // is allowed, and the last page shows items 18 and 19; from 18, 24 >= 20 is undone and
            // the offset returns to 18.
            App.cacheManager.latestTab.offset += 6;

            if (App.cacheManager.latestTab.offset >= size)
            {
                Toast.makeText(activity, "This is the last page!", Toast.LENGTH_SHORT).show();
                App.cacheManager.latestTab.offset -= 6;
            }
            else
            {
                // Fetch the next page early once the user is within three pages of the end
                if ((!App.cacheManager.latestTab.loading) && (!App.cacheManager.latestTab.exhausted) && (App.cacheManager.latestTab.offset >= size - 18))
                {
                    // loading is set before loadList, so swipes made during the fetch start no
                    // second fetch. With 30 items, the threshold is 30 - 18 = 12, so offsets of 12
                    // and above fetch.
                    App.cacheManager.latestTab.loading = true;
                    // The page number is advanced before loadList, which is expected to fetch
                    // the page this counter now names.
                    App.cacheManager.latestTab.page += 1;
                    activity.loadList();
                }
                // The page is redrawn from items already held, whether or not a fetch was started.
                activity.loadCurrentTab();
            }
        }

        // Popular follows the same rules as latest.
        if (App.cacheManager.currentTab == Tabs.POPULAR)
        {
            int size = App.cacheManager.popularTab.items.size();
            App.cacheManager.popularTab.offset += 6;

            if (App.cacheManager.popularTab.offset >= size)
            {
                Toast.makeText(activity, "This is the last page!", Toast.LENGTH_SHORT).show();
                App.cacheManager.popularTab.offset -= 6;
            }
            else
            {
                if ((!App.cacheManager.popularTab.loading) && (!App.cacheManager.popularTab.exhausted) && (App.cacheManager.popularTab.offset >= size - 18))
                {
                    App.cacheManager.popularTab.loading = true;
                    App.cacheManager.popularTab.page += 1;
                    activity.loadList();
                }
                activity.loadCurrentTab();
            }
        }

        if (App.cacheManager.currentTab == Tabs.RANDOM)
        {
            // With fewer than 18 items, size - 18 is negative, so every accepted forward swipe
            // asks for more unless a load is running or the tab is exhausted.
            int size = App.cacheManager.randomTab.items.size();
            App.cacheManager.randomTab.offset += 6;

            if (App.cacheManager.randomTab.offset >= size)
            {
                Toast.makeText(activity, "This is the last page!", Toast.LENGTH_SHORT).show();
                App.cacheManager.randomTab.offset -= 6;
            }
            else
            {
                if ((!App.cacheManager.randomTab.loading) && (!App.cacheManager.randomTab.exhausted) && (App.cacheManager.randomTab.offset >= size - 18))
                {
                    App.cacheManager.randomTab.loading = true;
                    App.cacheManager.randomTab.page += 1;
                    activity.loadList();
                }
                activity.loadCurrentTab();
            }
        }

        // CategoryPickListener resets this offset to 0 when a new category is picked, so paging
        // there starts from the first page.
        if (App.cacheManager.currentTab == Tabs.CATEGORY)
        {
            int size = App.cacheManager.categoryTab.items.size();
            App.cacheManager.categoryTab.offset += 6;

            if (App.cacheManager.categoryTab.offset >= size)
            {
                Toast.makeText(activity, "This is the last page!", Toast.LENGTH_SHORT).show();
                App.cacheManager.categoryTab.offset -= 6;
            }
            else
            {
                if ((!App.cacheManager.categoryTab.loading) && (!App.cacheManager.categoryTab.exhausted) && (App.cacheManager.categoryTab.offset >= size - 18))
                {
                    App.cacheManager.categoryTab.loading = true;
                    App.cacheManager.categoryTab.page += 1;
                    activity.loadList();
                }
                activity.loadCurrentTab();
            }
        }

        // Search pages the same way as the other fetched tabs.
        if (App.cacheManager.currentTab == Tabs.SEARCH)
        {
            int size = App.cacheManager.searchTab.items.size();
            App.cacheManager.searchTab.offset += 6;

            if (App.cacheManager.searchTab.offset >= size)
            {
                Toast.makeText(activity, "This is the last page!", Toast.LENGTH_SHORT).show();
                App.cacheManager.searchTab.offset -= 6;
            }
            else
            {
                if ((!App.cacheManager.searchTab.loading) && (!App.cacheManager.searchTab.exhausted) && (App.cacheManager.searchTab.offset >= size - 18))
                {
                    App.cacheManager.searchTab.loading = true;
                    App.cacheManager.searchTab.page += 1;
                    activity.loadList();
                }
                activity.loadCurrentTab();
            }
        }

        // No fetch is made here: favorites only page through items already held.
        if (App.cacheManager.currentTab == Tabs.FAVORITE)
        {
            int size = App.cacheManager.favoriteTab.items.size();
            App.cacheManager.favoriteTab.offset += 6;

            // With an empty list, the first forward swipe gives 6 >= 0 and is undone.
            if (App.cacheManager.favoriteTab.offset >= size)
            {
                Toast.makeText(activity, "This is the last page!", Toast.LENGTH_SHORT).show();
                App.cacheManager.favoriteTab.offset -= 6;
            }
            else activity.loadCurrentTab();
        }

        // History works like favorites, with no fetch.
        if (App.cacheManager.currentTab == Tabs.HISTORY)
        {
            int size = App.cacheManager.historyTab.items.size();
            App.cacheManager.historyTab.offset += 6;

            if (App.cacheManager.historyTab.offset >= size)
            {
                Toast.makeText(activity, "This is the last page!", Toast.LENGTH_SHORT).show();
                App.cacheManager.historyTab.offset -= 6;
            }
            else activity.loadCurrentTab();
        }
    }

    /**
     * Moves back six items; no fetch is made going back.
     */
    @Override
    public final void onSwipeBack()
    {
        if (App.cacheManager.currentTab == Tabs.LATEST)
        {
            App.cacheManager.latestTab.offset -= 6;
            // From offset 0 the step gives -6, so the offset is reset to 0 and only the toast
            // appears, with no redraw.
            if (App.cacheManager.latestTab.offset < 0)
            {
                Toast.makeText(activity, "This is the first page!", Toast.LENGTH_SHORT).show();
                App.cacheManager.latestTab.offset = 0;
            }
            else activity.loadCurrentTab();
        }

        // The same clamp at 0 holds for popular.
        if (App.cacheManager.currentTab == Tabs.POPULAR)
        {
            App.cacheManager.popularTab.offset -= 6;
            if (App.cacheManager.popularTab.offset < 0)
            {
                Toast.makeText(activity, "This is the first page!", Toast.LENGTH_SHORT).show();
                App.cacheManager.popularTab.offset = 0;
            }
            else activity.loadCurrentTab();
        }

        // The same clamp holds for random.
        if (App.cacheManager.currentTab == Tabs.RANDOM)
        {
            App.cacheManager.randomTab.offset -= 6;
            if (App.cacheManager.randomTab.offset < 0)
            {
                Toast.makeText(activity, "This is the first page!", Toast.LENGTH_SHORT).show();
                App.cacheManager.randomTab.offset = 0;
            }
            else activity.loadCurrentTab();
        }

        // The same clamp holds for category.
        if (App.cacheManager.currentTab == Tabs.CATEGORY)
        {
            App.cacheManager.categoryTab.offset -= 6;
            if (App.cacheManager.categoryTab.offset < 0)
            {
                Toast.makeText(activity, "This is the first page!", Toast.LENGTH_SHORT).show();
                App.cacheManager.categoryTab.offset = 0;
            }
            else activity.loadCurrentTab();
        }

        // The same clamp holds for search.
        if (App.cacheManager.currentTab == Tabs.SEARCH)
        {
            App.cacheManager.searchTab.offset -= 6;
            if (App.cacheManager.searchTab.offset < 0)
            {
                Toast.makeText(activity, "This is the first page!", Toast.LENGTH_SHORT).show();
                App.cacheManager.searchTab.offset = 0;
            }
            else activity.loadCurrentTab();
        }

        // The same clamp holds for favorite.
        if (App.cacheManager.currentTab == Tabs.FAVORITE)
        {
            App.cacheManager.favoriteTab.offset -= 6;
            if (App.cacheManager.favoriteTab.offset < 0)
            {
                Toast.makeText(activity, "This is the first page!", Toast.LENGTH_SHORT).show();
                App.cacheManager.favoriteTab.offset = 0;
            }
            else activity.loadCurrentTab();
        }

        if (App.cacheManager.currentTab == Tabs.HISTORY)
        {
            App.cacheManager.historyTab.offset -= 6;
            if (App.cacheManager.historyTab.offset < 0)
            {
                Toast.makeText(activity, "This is the first page!", Toast.LENGTH_SHORT).show();
                // When the offset is clamped the redraw is skipped, so the first page stays as it
                // is.
                App.cacheManager.historyTab.offset = 0;
            }
            else activity.loadCurrentTab();
        }
    }
}
