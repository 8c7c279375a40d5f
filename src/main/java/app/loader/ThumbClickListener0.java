package app.loader;

import android.view.View;

import com.l9i.wpdl.ThumbActivity;

/**
 * Click handler of the first thumbnail slot: opens its wallpaper.
 */
public final class ThumbClickListener0 implements View.OnClickListener
{
    private ThumbActivity activity;

    public ThumbClickListener0(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view) { activity.openWallpaper(0); }
}
