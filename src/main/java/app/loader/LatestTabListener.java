package app.loader;

import android.view.View;

import com.l9i.App;
import com.l9i.wpdl.Tabs;
import com.l9i.wpdl.ThumbActivity;

/**
 * Switches to the latest tab; its list is loaded, or shown again from the cache. Tapping it again does
 * nothing.
 */
public final class LatestTabListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public LatestTabListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        if (App.cacheManager.currentTab != Tabs.LATEST)
        {
            App.cacheManager.currentTab = Tabs.LATEST;
            activity.loadCurrentTab();
        }
    }
}
