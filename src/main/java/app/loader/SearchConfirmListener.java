package app.loader;

import android.view.View;

import com.l9i.App;
import com.l9i.wpdl.Tabs;
import com.l9i.wpdl.ThumbActivity;

/**
 * Starts a search: by the typed keywords, or in colour mode by the colour that showColor stored.
 * The search list starts over from its first page.
 */
public final class SearchConfirmListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public SearchConfirmListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        // In colour mode the keyword field is skipped and the previous query stays.
        if (!App.cacheManager.searchTab.colorMode)
        {
            App.cacheManager.searchTab.query = activity.keywordsInput.getText().toString();
        }
        App.cacheManager.searchTab.items.clear();
        App.cacheManager.searchTab.offset = 0;
        App.cacheManager.searchTab.exhausted = false;
        // Tab switch and paging reset come before loadCurrentTab, so it fetches the search from
        // its first page.
        App.cacheManager.currentTab = Tabs.SEARCH;
        activity.dismissDialog(81);
        activity.loadCurrentTab();
    }
}
