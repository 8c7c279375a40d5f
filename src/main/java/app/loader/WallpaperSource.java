package app.loader;

import android.content.Context;

import com.l9i.App;
import com.l9i.wpdl.Tabs;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * One wallpaper source (App.cacheManager): its address, categories, the current tab and the
 * list state of every tab. Subclasses build the listing addresses and parse the pages.
 */
public abstract class WallpaperSource {
	public Context context;
	public String baseUrl;
	public int pageSize;
	public String[] categories;
	public int categoryIndex = 0;
	public Tabs currentTab = Tabs.LATEST;
	/** The index of the opened wallpaper in the current tab's list. */
	public int currentIndex;
	public PagedTab latestTab = new PagedTab();
	public PagedTab popularTab = new PagedTab();
	public PagedTab randomTab = new PagedTab();
	public PagedTab categoryTab = new PagedTab();
	public SearchTab searchTab = new SearchTab();
	public PagedTab favoriteTab = new PagedTab();
	/**
	 * Favourites and history are filled by loadFavorites and loadHistories, not by listing pages.
	 */
	public PagedTab historyTab = new PagedTab();

	/** Fetches the current tab's listing page and adds its items; false when the fetch failed. */
	public abstract boolean loadThumbnails();

	/** The listing address of the current tab and its page. */
	public abstract String buildUrl();

	/** The address of the full image for an item's page address, or null. */
	public abstract String resolveUrl(String pageUrl);

	public abstract void loadFavorites();

	public abstract void loadHistories();

	/** Downloads url into filePath; true when the whole body was written. */
	public boolean downloadTo(String url, String filePath) {
		GetMethod method = new GetMethod(url);
		InputStream in = null;
		OutputStream out = null;
		try {
			// Any status other than 200 returns false before the file is opened, so no file is
			// created then.
			if (App.networkClient.executeMethod(method) != HttpStatus.SC_OK) {
				return false;
			}
			in = method.getResponseBodyAsStream();
			out = new BufferedOutputStream(new FileOutputStream(filePath));
			byte[] buffer = new byte[32768];
			int count;
			long written = 0;
			// Reading stops at the end of the stream, where read gives -1.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
				written += count;
			}
			out.flush();
			// A connection that drops early ends the body short of its announced length.
			return method.getResponseContentLength() < 0 || written == method.getResponseContentLength();
		} catch (Exception e) {
			return false;
		} finally {
			// out is closed before in. A failing close is swallowed, and releaseConnection still
			// runs.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			// Runs on every path, including the early return for a bad status.
			method.releaseConnection();
		}
	}
}
