package app.loader;

import android.view.View;

import com.l9i.App;
import com.l9i.wpdl.Tabs;
import com.l9i.wpdl.ThumbActivity;

/**
 * Switches to the popular tab; its list is loaded, or shown again from the cache. Tapping it again does
 * nothing.
 */
public final class PopularTabListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public PopularTabListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        // The guard stops a second tap from reloading; currentTab is set before loadCurrentTab
        // loads the current tab.
        if (App.cacheManager.currentTab != Tabs.POPULAR)
        {
            App.cacheManager.currentTab = Tabs.POPULAR;
            activity.loadCurrentTab();
        }
    }
}
