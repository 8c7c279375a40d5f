package app.loader;

import android.view.View;

import com.l9i.App;
import com.l9i.wpdl.Tabs;
import com.l9i.wpdl.ThumbActivity;

/**
 * History is cleared and reloaded only when switching to that tab; tapping it again does nothing.
 */
public final class HistoryTabListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public HistoryTabListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        if (App.cacheManager.currentTab != Tabs.HISTORY)
        {
            App.cacheManager.currentTab = Tabs.HISTORY;
            App.cacheManager.historyTab.items.clear();
            activity.loadCurrentTab();
        }
    }
}
