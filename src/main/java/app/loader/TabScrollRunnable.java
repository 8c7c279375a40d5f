package app.loader;

import android.view.View;
import android.view.ViewGroup;

import com.l9i.App;
import com.l9i.wpdl.ThumbActivity;

/**
 * Scrolls the tab strip so that the current tab's button is in view. The buttons stand in the
 * order of the Tabs constants.
 */
public final class TabScrollRunnable implements Runnable
{
    private ThumbActivity activity;

    public TabScrollRunnable(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void run()
    {
        // The tab strip is the first child of tabScroll.
        ViewGroup strip = (ViewGroup) activity.tabScroll.getChildAt(0);
        // The index is clamped to the last button, so an ordinal past the strip's children scrolls
        // to the end rather than failing.
        View button = strip.getChildAt(Math.min(App.cacheManager.currentTab.ordinal(), strip.getChildCount() - 1));
        activity.tabScroll.scrollTo(button.getLeft(), 0);
    }
}
