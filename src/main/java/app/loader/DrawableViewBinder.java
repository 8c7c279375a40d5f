/*
 * SimpleAdapter binder that puts Drawable data into the view, which must be an ImageView, and
 * returns true. For any other data it returns false, so SimpleAdapter applies its own default
 * binding.
 */
package app.loader;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

final class DrawableViewBinder implements SimpleAdapter.ViewBinder {
	@SuppressWarnings("unused")
	private BrowseActivity host;
	
	DrawableViewBinder(BrowseActivity host) {
		this.host = host;
	}
	
	@Override
	public final boolean setViewValue(View view, Object data, String textRepresentation) {
		if (data instanceof Drawable) {
			ImageView img = (ImageView) view;
			img.setImageDrawable((Drawable) data);
			return true;
		}
		return false;
	}
}
