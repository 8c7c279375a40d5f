package app.loader;

import android.view.View;

import com.l9i.wpdl.ThumbActivity;

/**
 * Offers the item options of thumbnail slot 3 (favourite and history tabs only).
 */
public final class ThumbLongClickListener3 implements View.OnLongClickListener
{
    private ThumbActivity activity;

    public ThumbLongClickListener3(ThumbActivity activity) { this.activity = activity; }

    /**
     * When showItemOptions returns false, the long press goes unconsumed and the release counts as
     * a click.
     */
    @Override
    public final boolean onLongClick(View view) { return activity.showItemOptions(3); }
}
