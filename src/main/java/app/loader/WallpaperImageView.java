package app.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the thumbnail grid (iv0..iv5) and of the wallpaper viewer (iv_wallpaper).
 */
public class WallpaperImageView extends ImageView {
	/**
	 * Layout inflation calls this two-argument constructor.
	 */
	public WallpaperImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
