/*
 * Click handler that writes action code 2 into WallpaperActivity.action and only then calls
 * performPendingAction. The wallpaper and contact listeners take the same steps with 0 and 1.
 */
package app.loader;

import android.view.View;

final class SaveClickListener implements View.OnClickListener
{
    private WallpaperActivity activity;

    SaveClickListener(final WallpaperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        // 2 selects the save action in performPendingAction.
        activity.action = 2;
        activity.performPendingAction();
    }
}
