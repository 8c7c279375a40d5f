/*
 * Describes one listing entry whose full-size image URL is derived from its thumbnail URL, and
 * writes it as a "#&#"-joined record headed "sd".
 */
package app.loader;

/**
 * Entry stored with the "sd" prefix, which only WallpaperLoader restores.
 */
public final class ImageItem extends ListItem {
	public ImageItem() {

	}
	
	public ImageItem(final String thumbUrl) {
		super(thumbUrl);
	}
	
	public ImageItem(final String thumbUrl, final String pageUrl) {
		super(thumbUrl, pageUrl);
	}

	@Override
	public final String getImageUrl() {
		// Replaces every "t2" with "t1", then every "ts" with "t", so "ts_t2_x.jpg" becomes
		// "t_t1_x.jpg".
		return thumbUrl.replace("t2", "t1").replace("ts", "t");
	}

	@Override
	public final String getPageUrl() {
		return pageUrl;
	}

	@Override
	public final String getExtension() {
		return ".jpg";
	}

	@Override
	public final String serialize() {
		final StringBuffer strBuffer = new StringBuffer("sd");
		strBuffer.append("#&#").append(thumbUrl);
		if (pageUrl != null) {
			strBuffer.append("#&#").append(pageUrl);
		}
		return strBuffer.toString();
	}
}
