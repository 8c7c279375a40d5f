/*
 * Base for listing entries: holds thumbnail and page URLs and derives an id from the thumbnail's
 * file name.
 */
package app.loader;

public abstract class ListItem {
	public String thumbUrl;
	protected String pageUrl;
	
	public abstract String getImageUrl();

	public abstract String getPageUrl();
	
	public abstract String getExtension();
	
	public abstract String serialize();
	
	public ListItem() {
		
	}
	
	public ListItem(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public ListItem(String thumbUrl, String pageUrl) {
		this.thumbUrl = thumbUrl;
		this.pageUrl = pageUrl;
	}
	
	public final String getId() {
		// Takes the text between the last "/" and the last ".", so ".../abc.jpg" gives "abc".
		return thumbUrl.substring(thumbUrl.lastIndexOf("/") + 1, thumbUrl.lastIndexOf("."));
	}
}
