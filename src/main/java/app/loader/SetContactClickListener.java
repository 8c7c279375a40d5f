package app.loader;

import android.view.View;

/**
 * The viewer's contact photo button. The action is set before the shared run.
 */
final class SetContactClickListener implements View.OnClickListener
{
    private WallpaperActivity activity;

    SetContactClickListener(final WallpaperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        // 1 selects the set as contact photo action in performPendingAction.
        activity.action = 1;
        activity.performPendingAction();
    }
}
