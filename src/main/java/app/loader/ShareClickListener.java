/*
 * Handles the share button by setting the activity's pending action to 3 and running it through
 * performPendingAction.
 */
package app.loader;

import android.view.View;

final class ShareClickListener implements View.OnClickListener
{
    private WallpaperActivity activity;

    ShareClickListener(final WallpaperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.action = 3;
        activity.performPendingAction();
    }
}
