package app.loader;

import android.view.View;

import com.l9i.App;
import com.l9i.wpdl.Tabs;
import com.l9i.wpdl.ThumbActivity;

/**
 * Switches to the random tab; its list is loaded, or shown again from the cache. Tapping it again does
 * nothing.
 */
public final class RandomTabListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public RandomTabListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        // The guard stops a second tap from reloading; currentTab is set before loadCurrentTab
        // loads the current tab.
        if (App.cacheManager.currentTab != Tabs.RANDOM)
        {
            App.cacheManager.currentTab = Tabs.RANDOM;
            activity.loadCurrentTab();
        }
    }
}
