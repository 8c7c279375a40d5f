/*
 * Fetches Server C's listing and wallpaper pages and turns them into AlternateItem entries.
 * buildUrl maps the current tab and its page number to a listing address. loadThumbnails fetches
 * the address built by App.cacheManager, appends the thumbnails to the current tab's items and
 * marks the tab exhausted on a short page. resolveUrl finds the full image on a wallpaper page.
 * Favourites and history are rebuilt from stored preference files, and both fetch paths share
 * parse, which joins a page into one string and keeps the image tags carrying one attribute value.
 */
package app.loader;

import android.content.Context;
import android.content.SharedPreferences;

import com.l9i.App;
import com.l9i.R;
import com.l9i.wpdl.Tabs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.util.NodeList;

/**
 * Server C (base address R.string.server_c, 20 thumbnails a page). Listings are
 * /latest?page=N, /popular?page=N, /random?page=N, /search?q=KEYWORDS&page=N and
 * /category/SLUG?page=N; each thumbnail is an &lt;img class="preview" src="/thumbs/NAME-ID.jpg"&gt;.
 * A wallpaper's page /wallpaper/NAME-ID.html holds one &lt;img id="wallpaper" src="/full/NAME-ID.jpg"&gt;.
 */
public final class AlternateWallpaperLoader extends WallpaperSource {

	/**
	 * Index-aligned with categories: categoryIndex picks the same position here, so "Cars" at
	 * index 3 fetches /category/cars.
	 */
	private static final String[] slugs = new String[] { "abstract", "animals", "architecture", "cars", "flowers",
			"landscape", "space", "sports" };

	public AlternateWallpaperLoader(Context context) {
		this.context = context;
		baseUrl = this.context.getString(R.string.server_c);
		pageSize = 20;
		categories = new String[] { "Abstract", "Animals", "Architecture", "Cars", "Flowers", "Landscape", "Space",
				"Sports" };
	}

	@Override
	public final String buildUrl() {
		if (currentTab == Tabs.LATEST) {
			return baseUrl + "/latest?page=" + latestTab.page;
		} else if (currentTab == Tabs.POPULAR) {
			return baseUrl + "/popular?page=" + popularTab.page;
		} else if (currentTab == Tabs.RANDOM) {
			return baseUrl + "/random?page=" + randomTab.page;
		} else if (currentTab == Tabs.SEARCH) {
			try {
				// URLEncoder turns spaces into "+", so "red car" on page 2 becomes
				// /search?q=red+car&page=2; any failure here gives null.
				return baseUrl + "/search?q=" + URLEncoder.encode(searchTab.query, "UTF-8") + "&page=" + searchTab.page;
			} catch (Exception e) {
				return null;
			}
		} else if (currentTab == Tabs.CATEGORY) {
			return baseUrl + "/category/" + slugs[categoryIndex] + "?page=" + categoryTab.page;
		}
		return null;
	}

	/**
	 * Reads the current tab's listing and appends its thumbnails; a page with fewer than pageSize
	 * thumbnails is the last one. Any exception returns false.
	 */
	@Override
	public final boolean loadThumbnails() {
		try {
			NodeList list = parse(App.cacheManager.buildUrl(), "class", "preview");
			Tab tab;
			if (currentTab == Tabs.LATEST) {
				tab = latestTab;
			} else if (currentTab == Tabs.POPULAR) {
				tab = popularTab;
			} else if (currentTab == Tabs.RANDOM) {
				tab = randomTab;
			} else if (currentTab == Tabs.CATEGORY) {
				tab = categoryTab;
			} else {
				tab = searchTab;
			}
			// A short page is the last one: 13 thumbnails against pageSize 20 marks the tab
			// exhausted, while a final page of exactly 20 is only noticed when the next fetch
			// returns fewer.
			if (list.size() < pageSize) {
				// SearchTab and PagedTab each carry their own exhausted flag, so the cast follows
				// the tab's type.
				if (tab instanceof SearchTab) {
					((SearchTab) tab).exhausted = true;
				} else {
					((PagedTab) tab).exhausted = true;
				}
			}
			for (int i = 0; i < list.size(); i++) {
				// The src is joined to baseUrl, so it is taken as a root-relative path such as
				// /thumbs/NAME-ID.jpg.
				tab.items.add(new AlternateItem(baseUrl + ((ImageTag) list.elementAt(i)).getImageURL()));
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The full image of a wallpaper page: its single "wallpaper" image, or null. */
	@Override
	public final String resolveUrl(String pageUrl) {
		try {
			NodeList list = parse(pageUrl, "id", "wallpaper");
			// Zero matches and several matches both end in null.
			if (list.size() == 1) {
				return baseUrl + ((ImageTag) list.elementAt(0)).getImageURL();
			}
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public final void loadFavorites() {
		load("favorites_list", favoriteTab.items);
	}

	@Override
	public final void loadHistories() {
		load("histories_list", historyTab.items);
	}

	// Rebuilds a list from the "sc" records of a stored file.
	private void load(String file, ArrayList<ListItem> items) {
		// Cleared first so that loading again does not duplicate entries.
		items.clear();
		SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		for (Object value : preferences.getAll().values()) {
			String[] fields = ((String) value).split("#&#");
			// Records of other servers share these files and are skipped by their prefix;
			// "sc#&#T#&#P" splits into three fields and gives an item with its page address.
			if (fields[0].equals("sc")) {
				if (fields.length == 3) {
					items.add(new AlternateItem(fields[1], fields[2]));
				} else {
					items.add(new AlternateItem(fields[1]));
				}
			}
		}
	}

	// Fetches a page and returns its images whose attribute has the given value.
	private static NodeList parse(String url, final String attribute, final String value) throws Exception {
		GetMethod method = new GetMethod(url);
		BufferedReader reader = null;
		try {
			LogFactory.getLog(HttpClient.class).trace("enter HttpClient.executeMethod(HttpMethod)");
			App.networkClient.executeMethod(method);
			reader = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream(), "UTF-8"), 32768);
			StringBuffer buffer = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined with a space so that words split over two lines stay apart.
				buffer.append(line).append(' ');
			}
			Parser parser = new Parser();
			parser.setInputHTML(buffer.toString());
			return parser.extractAllNodesThatMatch(new NodeFilter() {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean accept(Node node) {
					if (!(node instanceof ImageTag)) {
						return false;
					}
					Attribute found = ((ImageTag) node).getAttributeEx(attribute);
					// The whole attribute value must match, so class="preview big" is not taken.
					return found != null && value.equals(found.getValue());
				}
			});
		} finally {
			// Runs on success and on failure alike, closing the reader and releasing the
			// connection.
			AppUtils.closeQuietly(reader, method);
		}
	}
}
