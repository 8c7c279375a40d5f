package app.loader;

import android.view.View;

import com.l9i.wpdl.ThumbActivity;

/**
 * Offers the item options of thumbnail slot 4 (favourite and history tabs only).
 */
public final class ThumbLongClickListener4 implements View.OnLongClickListener
{
    private ThumbActivity activity;

    public ThumbLongClickListener4(ThumbActivity activity) { this.activity = activity; }

    /**
     * When showItemOptions returns false, the long press goes unconsumed and the release counts as
     * a click.
     */
    @Override
    public final boolean onLongClick(View view) { return activity.showItemOptions(4); }
}
