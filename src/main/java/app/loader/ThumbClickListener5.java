/*
 * Each click passes the fixed slot index 5 to activity.openWallpaper. The sibling
 * ThumbClickListener classes differ only in this constant.
 */
package app.loader;

import android.view.View;

import com.l9i.wpdl.ThumbActivity;

/**
 * Opens the wallpaper of thumbnail slot 5.
 */
public final class ThumbClickListener5 implements View.OnClickListener
{
    private ThumbActivity activity;

    public ThumbClickListener5(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view) { activity.openWallpaper(5); }
}
