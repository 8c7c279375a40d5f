package app.loader;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

/**
 * Lets SimpleAdapter show Drawable values in ImageViews. Returning false for any other value
 * leaves binding to the adapter's default.
 */
final class DrawableViewBinder implements SimpleAdapter.ViewBinder {
	@SuppressWarnings("unused")
	private BrowseActivity host;
	
	DrawableViewBinder(BrowseActivity host) {
		this.host = host;
	}
	
	@Override
	public final boolean setViewValue(View arg0, Object arg1, String arg2) {
		if (arg1 instanceof Drawable) {
			ImageView img = (ImageView) arg0;
			img.setImageDrawable((Drawable) arg1);
			return true;
		}
		return false;
	}
}
