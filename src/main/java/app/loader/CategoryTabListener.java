package app.loader;

import android.view.View;

import com.l9i.wpdl.ThumbActivity;

/**
 * Opens the category list (dialog 80), built again each time because the list differs per source.
 */
public final class CategoryTabListener implements View.OnClickListener
{
    private ThumbActivity activity;

    public CategoryTabListener(ThumbActivity activity) { this.activity = activity; }

    @Override
    public final void onClick(View view)
    {
        // Without removeDialog, showDialog would reuse the list built for the previous source.
        activity.removeDialog(80);
        activity.showDialog(80);
    }
}
