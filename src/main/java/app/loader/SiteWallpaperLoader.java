/*
 * Turns a wallpaper site's HTML listing pages into thumbnail lists for the app's tabs, and reloads
 * saved favorites and history entries from shared preferences. buildUrl maps the current tab, its
 * page number, and the search query or category index to an address under baseUrl. loadThumbnails
 * fetches the address that App.cacheManager.buildUrl gives, keeps img tags whose class is
 * "thumb_img", and appends them to the tab named by App.cacheManager.currentTab. resolveUrl
 * fetches one wallpaper page and returns the link it holds. Paging state, tab lists and page size
 * all live on App.cacheManager, and every request goes through App.networkClient.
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
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;

public final class SiteWallpaperLoader extends WallpaperSource {

	/**
	 * Read only by decodeString. With start 0 and length 0 it makes 10 bytes from entries 0 to 8,
	 * and with start 9 and length -7 it makes 3 bytes from entries 9 and 10, so these 11 entries
	 * cover both calls in buildUrl.
	 */
	private static final byte[] encodedData = new byte[] {
		60, -22, -12, 9, -23, -3, -49, 42, -60, 42, -60
 	};

	// CONSTRUCTOR

	public SiteWallpaperLoader(Context context) {
		this.context = context;
		// Only listing pages read this field; resolveUrl reads the same string resource again for
		// its prefix.
		baseUrl = this.context.getString(R.string.server_b);
		// A full listing page is taken to hold 16 thumbnails; loadThumbnails compares each parsed
		// page against App.cacheManager.pageSize to decide whether a tab has run out.
		pageSize = 16;

		// These are display labels only. The address slugs in buildUrl are spelled separately, for
		// example "3D & Abstract" maps to "3d__abstract".
		categories = new String[]{
			"3D & Abstract",
			"Animals & Birds",
			"Anime",
			"Beach",
			"Bikes & Motorcycles",
			"Brands & Logos",
			"Cars",
			"Celebrations",
			"Celebrities",
			"Celebrities (II)",
			"Celebrities (III)",
			"Celebrities (M)",
			"Christmas",
			"Creative & Graphics",
			"Cute",
			"Digital Universe",
			"Dreamy & Fantasy",
			"Dual Monitor",
			"Fantasy Girls",
			"Flowers",
			"Games",
			"Love",
			"Movies",
			"Nature & Landscape",
			"Others",
			"Planes",
			"Sports",
			"Travel & World",
			"Vector & Designs"
		};

	}

	// PRIVATE

	private static String decodeString(int start, int length, int seed) {
		int index;
		byte[] value;
		int result;

		index = 0;
		value = encodedData;
		// The first output byte is seed plus 0x37, and each later byte builds on the one before
		// it.
		result = seed + 0x37;
		// The caller's length is offset by 10, so a length of 0 yields 10 bytes and -7 yields 3.
		length = length + 10;
		byte[] bytes = new byte[length];

		if (value == null) {
			result = length + start++ + 8;
		}

		// Each pass stores the running value, then adds the next table entry plus 8. The cast
		// keeps only the low 8 bits, so the sum wraps instead of overflowing the byte.
		while (true) {
			bytes[index] = (byte) result;
			++index;
			if (index >= length) {
				break;
			}
			result = result + value[start] + 8;
			++start;
		}

		// This String(byte[], int) constructor sets each char's high byte to 0, so each byte
		// becomes one char in the range 0 to 255 and no charset decoding happens.
		return new String(bytes, 0);
	}


	// PUBLIC

	@Override
	public final String buildUrl() {
		// Stays null when currentTab matches no branch or categoryIndex lies outside 0 to 28, and
		// callers receive that null.
		String url = null;

		if (currentTab == Tabs.LATEST) {
			int page = latestTab.page;
			// Page 1 has its own ".html" address, and later pages use "/page/N". For page 3 of
			// latest this gives baseUrl + "/latest_wallpapers/page/3".
			if (page == 1) {
				url = baseUrl + "/latest_wallpapers.html";
			} else {
				url = baseUrl + "/latest_wallpapers/page/" + page;
			}
		} else if (currentTab == Tabs.POPULAR) {
			int page = popularTab.page;
			if (page == 1) {
				url = baseUrl + "/top_view_wallpapers.html";
			} else {
				url = baseUrl + "/top_view_wallpapers/page/" + page;
			}
		} else if (currentTab == Tabs.RANDOM) {
			// The page number plays no part here, so every fetch of this tab requests the same
			// address.
			url = baseUrl + "/random_wallpapers.html";
		} else if (currentTab == Tabs.SEARCH) {
			int page = searchTab.page;
			String query = searchTab.query;
			
			if (page == 1) {
				// The first search page uses a decoded path segment followed by the query. The
				// one-argument URLEncoder.encode uses the platform default charset and turns
				// spaces into '+', so "red car" becomes "red+car".
				url = baseUrl + decodeString(0, 0, -8) + URLEncoder.encode(query);
			} else {
				// Later search pages put "/page/N" before a second decoded segment and then the
				// encoded query.
				url = baseUrl + "/search/page/" + page + decodeString(9, -7, 8) + URLEncoder.encode(query);
			}
		} else if (currentTab == Tabs.CATEGORY) {
			int page = categoryTab.page;
			// categoryIndex must follow the order of categories set in the constructor. Adding,
			// removing or reordering a name means changing this chain to match, or the wrong page
			// gets loaded.
			if (categoryIndex == 0) {
				if (page == 1) {
					url = baseUrl + "/3d__abstract-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/3d__abstract-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 1) {
				if (page == 1) {
					url = baseUrl + "/animals__birds-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/animals__birds-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 2) {
				if (page == 1) {
					url = baseUrl + "/anime-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/anime-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 3) {
				if (page == 1) {
					url = baseUrl + "/beach-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/beach-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 4) {
				if (page == 1) {
					url = baseUrl + "/bikes__motorcycles-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/bikes__motorcycles-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 5) {
				if (page == 1) {
					url = baseUrl + "/brands__logos-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/brands__logos-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 6) {
				if (page == 1) {
					url = baseUrl + "/cars-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/cars-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 7) {
				if (page == 1) {
					url = baseUrl + "/celebrations-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/celebrations-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 8) {
				if (page == 1) {
					url = baseUrl + "/celebrities-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/celebrities-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 9) {
				if (page == 1) {
					url = baseUrl + "/celebrities_ii-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/celebrities_ii-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 10) {
				if (page == 1) {
					url = baseUrl + "/celebrities_iii-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/celebrities_iii-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 11) {
				if (page == 1) {
					url = baseUrl + "/celebrities_m-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/celebrities_m-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 12) {
				if (page == 1) {
					url = baseUrl + "/christmas-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/christmas-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 13) {
				if (page == 1) {
					url = baseUrl + "/creative__graphics-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/creative__graphics-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 14) {
				if (page == 1) {
					url = baseUrl + "/cute-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/cute-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 15) {
				if (page == 1) {
					url = baseUrl + "/digital_universe-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/digital_universe-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 16) {
				if (page == 1) {
					url = baseUrl + "/dreamy__fantasy-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/dreamy__fantasy-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 17) {
				if (page == 1) {
					url = baseUrl + "/dual_monitor-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/dual_monitor-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 18) {
				if (page == 1) {
					url = baseUrl + "/fantasy_girls-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/fantasy_girls-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 19) {
				if (page == 1) {
					url = baseUrl + "/flowers-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/flowers-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 20) {
				if (page == 1) {
					url = baseUrl + "/games-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/games-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 21) {
				if (page == 1) {
					url = baseUrl + "/love-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/love-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 22) {
				if (page == 1) {
					url = baseUrl + "/movies-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/movies-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 23) {
				if (page == 1) {
					url = baseUrl + "/nature__landscape-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/nature__landscape-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 24) {
				if (page == 1) {
					url = baseUrl + "/others-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/others-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 25) {
				if (page == 1) {
					url = baseUrl + "/planes-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/planes-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 26) {
				if (page == 1) {
					url = baseUrl + "/sports-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/sports-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 27) {
				if (page == 1) {
					url = baseUrl + "/travel__world-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/travel__world-desktop-wallpapers/page/" + page;
				}
			} else if (categoryIndex == 28) {
				if (page == 1) {
					url = baseUrl + "/vector__designs-desktop-wallpapers.html";
				} else {
					url = baseUrl + "/vector__designs-desktop-wallpapers/page/" + page;
				}
			}

		}
		return url;
	}
	
	@Override
	public final void loadFavorites() {
		// The list is cleared first, so calling this again rebuilds it instead of adding
		// duplicates.
		App.cacheManager.favoriteTab.items.clear();
		SharedPreferences preferences = context.getSharedPreferences("favorites_list", Context.MODE_PRIVATE);
		// Keys are ignored and only stored values are read, so items follow the map's iteration
		// order, not the order they were saved in.
		Map<String, ?> values = preferences.getAll();
		Iterator<?> iterator = values.values().iterator();
		while (iterator.hasNext()) {
			// Each stored value must be a String. Any other type throws a ClassCastException out
			// of this method.
			String input = (String) iterator.next();
			// A record has the form tag#&#first[#&#second]. Only records tagged "sb" belong to
			// this source, and others are skipped. For example "sb#&#A#&#B" gives SiteItem("A",
			// "B"), and "sb#&#A" gives SiteItem("A").
			String[] fields = input.split("#&#");
			if (fields[0].equals("sb")) {
				// String.split drops trailing empty strings, so "sb#&#A#&#" splits into two fields
				// and takes the one-argument constructor.
				if (fields.length == 3) {
					App.cacheManager.favoriteTab.items.add(new SiteItem(fields[1], fields[2]));
				} else {
					App.cacheManager.favoriteTab.items.add(new SiteItem(fields[1]));
				}
			}
		}
	}

	@Override
	public final void loadHistories() {
		// Follows the same record format and "sb" filter as loadFavorites, but reads the
		// "histories_list" preferences into the history tab.
		App.cacheManager.historyTab.items.clear();
		SharedPreferences preferences = context.getSharedPreferences("histories_list", Context.MODE_PRIVATE);
		Map<String, ?> values = preferences.getAll();
		Iterator<?> iterator = values.values().iterator();
		while (iterator.hasNext()) {
			String input = (String) iterator.next();
			String[] fields = input.split("#&#");
			if (fields[0].equals("sb")) {
				if (fields.length == 3) {
					App.cacheManager.historyTab.items.add(new SiteItem(fields[1], fields[2]));
				} else {
					App.cacheManager.historyTab.items.add(new SiteItem(fields[1]));
				}
			}
		}
	}

	/**
	 * Downloads the current tab's page, picks out img tags whose class is "thumb_img", and appends
	 * them to that tab's list. Any exception returns false, and the reader and method are closed
	 * either way.
	 */
	@Override
	public final boolean loadThumbnails() {

		BufferedReader reader = null;
		GetMethod method = null;
		
		try {
			Parser parser = new Parser();

			// The address comes from App.cacheManager rather than from this object's buildUrl, so
			// the page number and tab used are whatever the cache manager holds right now.
			String url = App.cacheManager.buildUrl();
			
			method = new GetMethod(url);
			LogFactory.getLog(HttpClient.class).trace("enter HttpClient.executeMethod(HttpMethod)");
			App.networkClient.executeMethod(method);
			String line = null;
			// The body is always decoded as UTF-8 through a 32 KB buffer, whatever charset the
			// response declares.
			reader = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream(), "UTF-8"), 32768);
			StringBuffer buffer = new StringBuffer();

			while ((line = reader.readLine()) != null) {
				buffer.append(line).append(' ');
			}

			// readLine drops line breaks, so the parser gets the page as a single line, a space
			// standing for each break.
			parser.setInputHTML(buffer.toString());

			NodeFilter filter = new NodeFilter() {
				private static final long serialVersionUID = -8593633937824020288L;
				@Override
				public boolean accept(Node node) {
					if (!(node instanceof ImageTag)) {
						return false;
					}
					ImageTag input = (ImageTag) node;
					String value = null;
					Attribute imageAttribute = input.getAttributeEx("class");
					if (imageAttribute != null) {
						value = imageAttribute.getValue();
					}
					// The match is an exact string comparison, so a class attribute such as
					// "thumb_img big" is not accepted.
					if (value != null && value.equals("thumb_img")) {
						return true;
					} else {
						return false;
					}
				}
			};

			// Matching tags are collected from the whole document tree, in document order.
			NodeList list = parser.extractAllNodesThatMatch(filter);

			int nSize = list.size();
			// A page with fewer than pageSize (16) thumbnails is taken as the last one, and the
			// current tab is marked exhausted so no further page is asked for.
			if (nSize < App.cacheManager.pageSize) {
				// a short page is the last one
				if (App.cacheManager.currentTab == Tabs.LATEST) {
					App.cacheManager.latestTab.exhausted = true;
				} else if (App.cacheManager.currentTab == Tabs.POPULAR) {
					App.cacheManager.popularTab.exhausted = true;
				} else if (App.cacheManager.currentTab == Tabs.RANDOM) {
					App.cacheManager.randomTab.exhausted = true;
				} else if (App.cacheManager.currentTab == Tabs.CATEGORY) {
					App.cacheManager.categoryTab.exhausted = true;
				} else if (App.cacheManager.currentTab == Tabs.SEARCH) {
					App.cacheManager.searchTab.exhausted = true;
				}
			}

			// Items are appended after any already in the tab, so each call adds the next page
			// below the earlier ones.
			for (int i = 0; i < nSize; i++) {
				ImageTag tag = (ImageTag) list.elementAt(i);
				// The image URL is joined straight onto baseUrl, so this expects site-relative
				// paths such as "/x.jpg".
				String src = baseUrl + tag.getImageURL();

				if (App.cacheManager.currentTab == Tabs.LATEST) {
					App.cacheManager.latestTab.items.add(new SiteItem(src));
				} else if (App.cacheManager.currentTab == Tabs.POPULAR) {
					App.cacheManager.popularTab.items.add(new SiteItem(src));
				} else if (App.cacheManager.currentTab == Tabs.RANDOM) {
					App.cacheManager.randomTab.items.add(new SiteItem(src));
				} else if (App.cacheManager.currentTab == Tabs.CATEGORY) {
					App.cacheManager.categoryTab.items.add(new SiteItem(src));
				} else if (App.cacheManager.currentTab == Tabs.SEARCH) {
					App.cacheManager.searchTab.items.add(new SiteItem(src));
				}

			}
		} catch (Exception e) {
			// An exception after the exhausted flag is set or after some items are added leaves
			// those changes in place.
			return false;
		} finally {
			AppUtils.closeQuietly(reader, method);
		}
		return true;
	}

	/**
	 * Fetches a wallpaper page and looks for anchors whose class is exactly "wallpaper-thumb". It
	 * returns the server prefix plus that anchor's href only when exactly one such anchor exists.
	 * Zero or several matches, or any exception, give null, and the reader and method are closed
	 * on every path.
	 */
	@Override
	public final String resolveUrl(String pageUrl) {
		BufferedReader reader = null;
		GetMethod method = null;
		try {
			Parser parser = new Parser();
			
			method = new GetMethod(pageUrl);
			LogFactory.getLog(HttpClient.class).trace("enter HttpClient.executeMethod(HttpMethod)");
			App.networkClient.executeMethod(method);
			String line = null;
			reader = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream(), "UTF-8"), 32768);
			StringBuffer buffer = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				buffer.append(line).append(' ');
			}

			parser.setInputHTML(buffer.toString());

			NodeFilter filter = new NodeFilter() {
				private static final long serialVersionUID = -7403589024647153603L;
				@Override
				public boolean accept(Node node) {
					if (!(node instanceof LinkTag)) {
						return false;
					}
					LinkTag input = (LinkTag) node;
					String value = null;
					Attribute linkAttribute = input.getAttributeEx("class");
					if (linkAttribute != null) {
						value = linkAttribute.getValue();
					}
					if (value != null && value.equals("wallpaper-thumb")) {
						return true;
					} else {
						return false;
					}
				}
			};

			NodeList list = parser.extractAllNodesThatMatch(filter);
			int nSize = 0;
			// A null list is treated as zero matches, which leads to a null return.
			if (list != null) {
				nSize = list.size();
			}
			if (nSize == 1) {
				LinkTag tag = (LinkTag) list.elementAt(0);
				String href = tag.getAttribute("href");
				// The prefix is read from the same resource the constructor stores in baseUrl, so
				// the result matches listing addresses, for example server + "/download/x".
				return context.getString(R.string.server_b) + href;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		} finally {
			// This runs before either return value reaches the caller, including the null from the
			// catch block.
			AppUtils.closeQuietly(reader, method);	
		}
	}

}
