package app.loader;

/**
 * Entry of Server C, stored with the "sc" prefix. Its page address is derived from the thumbnail:
 * ".../thumbs/NAME-ID.jpg" has its page at ".../wallpaper/NAME-ID.html".
 */
public final class AlternateItem extends ListItem {
	public AlternateItem(String thumbUrl) {
		super(thumbUrl);
	}

	public AlternateItem(String thumbUrl, String pageUrl) {
		super(thumbUrl, pageUrl);
	}

	@Override
	public final String getImageUrl() {
		return thumbUrl;
	}

	@Override
	public final String getPageUrl() {
		// thumbUrl must contain "/thumbs/"; otherwise lastIndexOf gives -1 and substring throws.
		return thumbUrl.substring(0, thumbUrl.lastIndexOf("/thumbs/")) + "/wallpaper/" + getId() + ".html";
	}

	@Override
	public final String getExtension() {
		return ".jpg";
	}

	@Override
	public final String serialize() {
		// The "sc" prefix and "#&#" separators are what AlternateWallpaperLoader.load splits on;
		// the page address is written only when set.
		final StringBuffer strBuffer = new StringBuffer("sc");
		strBuffer.append("#&#").append(thumbUrl);
		if (pageUrl != null) {
			strBuffer.append("#&#").append(pageUrl);
		}
		return strBuffer.toString();
	}
}
