/*
 * Describes a listing entry whose image URL is its thumbnail URL and whose page URL is computed
 * from the thumbnail's file name rather than taken from the stored page URL. It serializes to an
 * "sb"-headed record.
 */
package app.loader;

public final class SiteItem extends ListItem {

	private static final byte[] encodedBytes = new byte[] { 12, 0, -4, -54, -11,
			0, 72, 0, 0, -73, 58, -4, 19, -22, 11, 0, 4, -15, 15, -11, 13, 1,
			-69, 59, 5, -63 };

	// Decodes a string from the encoded byte table.
	private static String decode(int index, final int shift) {
		int pos = 0;
		int value = shift + 104;
		final byte[] data = encodedBytes;
		final byte[] dst = new byte[27];
		if (data == null) {
			index++;
			value = 27;
		}
		// Each output byte is the previous one plus the next table byte. The 27-byte result
		// therefore reads 26 entries from index onward, which is the whole table for index 0.
		for (;;) {
			dst[pos] = (byte) value;
			pos++;
			if (pos >= 27)
				break;
			final byte b = data[index];
			index++;
			value += b;
		}
		return new String(dst, 0);
	}

	public SiteItem() {

	}

	public SiteItem(String thumbUrl) {
		super(thumbUrl);
	}

	public SiteItem(String thumbUrl, String pageUrl) {
		super(thumbUrl, pageUrl);
	}

	@Override
	public final String getImageUrl() {
		return thumbUrl;
	}

	@Override
	public final String getPageUrl() {
		// Takes the text between the last "/" and the last "-", so "city-night-1.jpg" gives
		// "city-night".
		return decode(0, 0) + thumbUrl.substring(thumbUrl.lastIndexOf("/") + 1, thumbUrl.lastIndexOf("-")) + "-wallpapers.html";
	}

	@Override
	public final String getExtension() {
		return ".jpg";
	}

	@Override
	public final String serialize() {
		// The "sb" prefix marks Server B's records; only SiteWallpaperLoader restores them.
		final StringBuffer strBuffer = new StringBuffer("sb");
		strBuffer.append("#&#").append(thumbUrl);
		if (pageUrl != null) {
			strBuffer.append("#&#").append(pageUrl);
		}
		return strBuffer.toString();
	}
}
