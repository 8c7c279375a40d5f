package app.loader;

/**
 * Entry of Server A, stored with the "sa" prefix. Its page address is derived from the
 * thumbnail ".../thumb-<number>.jpg" as "<scheme and host of the thumbnail>/wallpaper/<number>".
 */
public final class WallpaperItem extends ListItem {
	public WallpaperItem(String thumbUrl) {
		super(thumbUrl);
	}

	public WallpaperItem(String thumbUrl, String pageUrl) {
		super(thumbUrl, pageUrl);
	}

	@Override
	public final String getImageUrl() {
		return thumbUrl;
	}

	@Override
	public final String getPageUrl() {
		String host = thumbUrl.substring(0, thumbUrl.indexOf("/", thumbUrl.indexOf("//") + 2));
		return host + "/wallpaper/" + thumbUrl.substring(thumbUrl.lastIndexOf("thumb-") + 6, thumbUrl.lastIndexOf("."));
	}

	@Override
	public final String getExtension() {
		return ".jpg";
	}

	@Override
	public final String serialize() {
		// Same record shape as SiteItem, with the "sa" prefix.
		final StringBuffer strBuffer = new StringBuffer("sa");
		strBuffer.append("#&#").append(thumbUrl);
		if (pageUrl != null) {
			strBuffer.append("#&#").append(pageUrl);
		}
		return strBuffer.toString();
	}
}
