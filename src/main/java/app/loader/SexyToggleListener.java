/*
 * Toggle click handler that saves the button's checked state. reload() then clears ThumbActivity's
 * caches, resets paging on App.cacheManager's tabs and loads the current tab again.
 */
package app.loader;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ToggleButton;

import com.l9i.App;
import com.l9i.wpdl.ThumbActivity;

/**
 * Stores the toggle's new state as "show_sexy_girls", which Server A's addresses use, and reloads
 * the lists.
 */
public final class SexyToggleListener implements View.OnClickListener
{
    private ThumbActivity activity;
    private SharedPreferences preferences;
    private boolean current;

    public SexyToggleListener(ThumbActivity activity, SharedPreferences preferences, boolean current)
    {
        this.activity = activity;
        this.preferences = preferences;
        this.current = current;
    }

    @Override
    public final void onClick(View view)
    {
        // The state is read from the clicked view at click time, which overwrites the value given
        // to the constructor.
        current = ((ToggleButton) view).isChecked();
        // commit writes synchronously, so the new value is stored before reload starts loading.
        preferences.edit().putBoolean("show_sexy_girls", current).commit();
        reload(activity);
    }

    /** Drops every loaded list and its paging, then loads the current tab again. */
    static void reload(ThumbActivity activity)
    {
        ThumbActivity.clearCaches();
        WallpaperSource source = App.cacheManager;
        for (Tab tab : new Tab[] { source.latestTab, source.popularTab, source.randomTab, source.categoryTab,
                source.searchTab, source.favoriteTab, source.historyTab })
        {
            tab.offset = 0;
        }
        // Only these five tabs have exhausted reset. Favourite and history keep theirs, although
        // their offset still goes back to 0.
        source.latestTab.exhausted = false;
        source.popularTab.exhausted = false;
        source.randomTab.exhausted = false;
        source.categoryTab.exhausted = false;
        source.searchTab.exhausted = false;
        activity.loadCurrentTab();
    }
}
