package app.loader;

import android.view.View;

final class FavoriteClickListener implements View.OnClickListener
{
    private WallpaperActivity activity;

    FavoriteClickListener(final WallpaperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        // 4 selects the favorite action in performPendingAction.
        activity.action = 4;
        activity.performPendingAction();
    }
}
