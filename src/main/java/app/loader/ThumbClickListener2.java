/*
 * Each click passes the fixed slot index 2 to activity.openWallpaper. The sibling
 * ThumbClickListener classes differ only in this constant.
 */
package app.loader;

import android.view.View;

import com.l9i.wpdl.ThumbActivity;

/**
 * Opens the wallpaper of thumbnail slot 2.
 */
public final class ThumbClickListener2 implements View.OnClickListener
{
    private ThumbActivity activity;

    public ThumbClickListener2(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view) { activity.openWallpaper(2); }
}
