/*
 * Handles a pick from the server list. The picked index is compared with defaultValue, and only a
 * different index clears the caches, replaces App.cacheManager and reloads.
 */
package app.loader;

import android.content.DialogInterface;

import com.l9i.App;
import com.l9i.wpdl.ThumbActivity;

/**
 * Switches the wallpaper source: 0 Server A, 1 Server B, 2 Server C, 3 Server D. Picking the
 * current one only closes the list.
 */
public final class ServerPickListener implements DialogInterface.OnClickListener
{
    private ThumbActivity activity;
    private int defaultValue;

    public ServerPickListener(ThumbActivity activity, int defaultValue)
    {
        this.activity = activity;
        this.defaultValue = defaultValue;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        if (which != defaultValue)
        {
            ThumbActivity.clearCaches();
            // Any index above 2 falls through to WallpaperLoader. Every loader gets the
            // application context rather than the activity.
            if (which == 0)
                App.cacheManager = new WallpaperFetcher(activity.getApplicationContext());
            else if (which == 1)
                App.cacheManager = new SiteWallpaperLoader(activity.getApplicationContext());
            else if (which == 2)
                App.cacheManager = new AlternateWallpaperLoader(activity.getApplicationContext());
            else
                App.cacheManager = new WallpaperLoader(activity.getApplicationContext());
            // Reloads the current tab through the newly installed source.
            activity.loadCurrentTab();
        }
    }
}
