/*
 * Click handler that writes action code 0 into WallpaperActivity.action before calling
 * performPendingAction. The save and contact listeners do the same with 2 and 1.
 */
package app.loader;

import android.view.View;

final class SetWallpaperClickListener implements View.OnClickListener
{
    private WallpaperActivity activity;

    SetWallpaperClickListener(final WallpaperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        // 0 selects the set as wallpaper action in performPendingAction.
        activity.action = 0;
        activity.performPendingAction();
    }
}
