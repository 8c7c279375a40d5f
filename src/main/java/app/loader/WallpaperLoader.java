/*
 * Scrapes wallpaper listing pages from the server named by the server_d string resource and files
 * each thumbnail as an ImageItem in the tab states held by App.cacheManager. buildUrl turns the
 * active tab, that tab's page number and, for categories, categoryIndex into a listing URL.
 * loadThumbnails fetches a URL, keeps img tags of class "img-link", derives a page URL from each
 * thumbnail's file name and appends the items to the active tab. loadFavorites and loadHistories
 * rebuild their tabs from "#&#"-joined records in SharedPreferences. Filing reads currentTab again
 * after the fetch, so switching tabs mid-load sends items to the new tab.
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

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.util.NodeList;

public final class WallpaperLoader extends WallpaperSource {

	/**
	 * The context is kept for the later getString and getSharedPreferences calls in
	 * loadThumbnails, loadFavorites and loadHistories.
	 */
	public WallpaperLoader(final Context context) {
		this.context = context;
		this.baseUrl = this.context.getString(R.string.server_d);
		// The number of thumbnails a full listing page is expected to hold. In loadThumbnails, a page
		// with fewer than this marks the current tab's state exhausted.
		this.pageSize = 12;
		// Order matters: index i here is the category buildUrl serves for categoryIndex i, from 0
		// "3D Digital Art" to 28 "Waterfalls". Adding or moving an entry needs a matching branch
		// change there.
		this.categories = new String[] { "3D Digital Art", "Abstract", "Actors",
				"Actresses", "Air Craft", "Animal", "Anime", "Army", "Babies",
				"Bikes", "Cars", "Computer", "Fantasy Art", "Flowers", "Funny",
				"Games", "Islamic", "Lakes", "Love", "Miscellaneous", "Movies",
				"Nature", "People", "Products", "Sea", "Space", "Sports",
				"Travel", "Waterfalls"
		};
	}

	private static final byte[] keyBytes = new byte[] { 61, -30, 0, -3, -20,
			-13, -8, -25, -8, -65, 55, -19, -3, -60, 31, -16, -50, 65, -20,
			-16, -50, -21, -24, 51, -50 };

	// Decodes a string from the encoded byte table.
	private static String decode(final int offset, int index, final int shift) {
		// An offset of 0 yields 18 bytes and -9 yields 9, and length - 1 table entries are read
		// from index onward. The calls decode(0, 0, 5) and decode(-9, 17, -4) therefore read
		// entries 0 to 16 and 17 to 24, together covering the 25-entry table.
		final int length = offset + 18;
		final byte[] data = keyBytes;
		int value = shift + 42;
		int pos = 0;
		final byte[] out = new byte[length];
		if (data == null) {
			value = length + index++ + 11;
		}
		for (;;) {
			out[pos] = (byte) value;
			if (++pos >= length)
				break;
			final byte b = data[index];
			index++;
			// Each next byte is the previous value plus the table byte plus 11. The byte cast
			// keeps the low 8 bits, and the hibyte-0 String constructor maps each byte to one
			// char.
			value = value + b + 11;
		}
		return new String(out, 0);
	}

	/**
	 * Returns false if any step throws, from the request through a substring on a malformed src,
	 * and true otherwise, even for a page with no matches. Items filed and an exhausted flag set
	 * before a failure stay in place.
	 */
	@Override
	public boolean loadThumbnails() {
		GetMethod httpGetMethod = null;
		BufferedReader bufferedreader = null;
		try {
			final Parser parser = new Parser();
			// The URL is built by App.cacheManager rather than by calling this object's buildUrl,
			// and the short-page check below likewise uses App.cacheManager.pageSize.
			final String url = App.cacheManager.buildUrl();
			httpGetMethod = new GetMethod(url);
			LogFactory.getLog(HttpClient.class).trace("enter HttpClient.executeMethod(HttpMethod)");
			App.networkClient.executeMethod(httpGetMethod);
			// The body is read as UTF-8 whatever charset the response declares, through a
			// 32768-char buffer.
			bufferedreader = new BufferedReader(new InputStreamReader(
					httpGetMethod.getResponseBodyAsStream(), "UTF-8"), 32768);
			StringBuffer stringBuffer = new StringBuffer();
			String temp;
			// readLine drops line breaks, so the lines are joined with a space before parsing.
			while ((temp = bufferedreader.readLine()) != null) {
				stringBuffer.append(temp).append(' ');
			}
			parser.setInputHTML(stringBuffer.toString());
			// Accepts only img tags whose class attribute is exactly "img-link". A tag with
			// class="img-link big" or with no class is rejected, and other tag types never match.
			final NodeList list = parser.extractAllNodesThatMatch(new NodeFilter() {
				private static final long serialVersionUID = 1604724186630233423L;

				@Override
				public boolean accept(final Node node) {
					if (node instanceof ImageTag) {
						final TagNode image = (ImageTag) node;
						String s = null;
						final Attribute attribute = image
								.getAttributeEx("class");
						if (attribute != null) {
							s = attribute.getValue();
						}
						if (s != null && s.equals("img-link")) {
							return true;
						} else {
							return false;
						}
					}
					return false;
				}
			});
			final int length = list.size();
			// A result shorter than pageSize, including an empty one, sets exhausted on the active
			// tab's state.
			if (length < App.cacheManager.pageSize) {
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
			for (int i = 0; i < length; i++) {
				final Node node = list.elementAt(i);
				ImageTag img = (ImageTag) node;
				String thumbUrl = img.getImageURL();
				// The page id is the src text between the last "_" and the last ".", so
				// ".../wall_4521.jpg" gives "4521", placed after the server_d base and between the
				// two decoded fragments. With no "_", everything from the start of the src up to
				// the dot is used. With no ".", substring throws and the load returns false.
				String pageUrl = this.context
						.getString(R.string.server_d)
						+ decode(0, 0, 5)
						+ thumbUrl.substring(
								thumbUrl.lastIndexOf("_") + 1,
								thumbUrl.lastIndexOf("."))
						+ decode(-9, 17, -4);
				// Items go to whichever tab is active when this line runs. If currentTab matches none of
				// the five cases, the item is dropped.
				if (App.cacheManager.currentTab == Tabs.LATEST) {
					App.cacheManager.latestTab.items.add(new ImageItem(
							thumbUrl, pageUrl));
				} else if (App.cacheManager.currentTab == Tabs.POPULAR) {
					App.cacheManager.popularTab.items.add(new ImageItem(
							thumbUrl, pageUrl));
				} else if (App.cacheManager.currentTab == Tabs.RANDOM) {
					App.cacheManager.randomTab.items.add(new ImageItem(
							thumbUrl, pageUrl));
				} else if (App.cacheManager.currentTab == Tabs.CATEGORY) {
					App.cacheManager.categoryTab.items.add(new ImageItem(
							thumbUrl, pageUrl));
				} else if (App.cacheManager.currentTab == Tabs.SEARCH) {
					App.cacheManager.searchTab.items.add(new ImageItem(
							thumbUrl, pageUrl));
				}
			}
		} catch (final Exception e) {
			return false;
		} finally {
			// Runs on success and failure alike, so the reader and the request may still be null
			// here when an early step failed.
			AppUtils.closeQuietly(bufferedreader, httpGetMethod);
		}
		return true;
	}

	@Override
	public String resolveUrl(final String url) {
		return url;
	}

	/**
	 * Page 1 uses the bare path and later pages add the number and a slash, so LATEST page 3 gives
	 * baseUrl + "/latest/3/". Returns null when currentTab is none of the five listing tabs or
	 * categoryIndex lies outside 0 to 28.
	 */
	@Override
	public String buildUrl() {
		String url = null;
		if (currentTab == Tabs.LATEST) {
			final int page = latestTab.page;
			if (page == 1) {
				url = baseUrl + "/latest/";
			} else {
				url = baseUrl + "/latest/" + page + "/";
			}
		} else if (currentTab == Tabs.POPULAR) {
			final int page = popularTab.page;
			if (page == 1) {
				url = baseUrl + "/top/";
			} else {
				url = baseUrl + "/top/" + page + "/";
			}
		} else if (currentTab == Tabs.RANDOM) {
			final int page = randomTab.page;
			if (page == 1) {
				url = baseUrl + "/random/";
			} else {
				url = baseUrl + "/random/" + page + "/";
			}
		} else if (currentTab == Tabs.SEARCH) {
			final int page = searchTab.page;
			final String query = searchTab.query;
			if (page == 1) {
				// The one-argument URLEncoder.encode uses the platform default charset and turns
				// spaces into "+", so "red car" gives "/tags/red+car". Unlike the other paths,
				// page 1 here has no trailing slash.
				url = baseUrl + "/tags/" + URLEncoder.encode(query);
			} else {
				url = baseUrl + "/tags/" + URLEncoder.encode(query) + "/" + page
						+ "/";
			}
		} else if (currentTab == Tabs.CATEGORY) {
			final int page = categoryTab.page;
			// Each branch pairs a fixed site id with the percent-encoded category name. The ids do
			// not follow the index order: index 0 is 74, 1 is 84 and 2 is 111.
			if (categoryIndex == 0) {
				if (page == 1) {
					url = baseUrl + "/74/3D%20Digital%20Art/";
				} else {
					url = baseUrl + "/74/3D%20Digital%20Art/" + page + "/";
				}
			} else if (categoryIndex == 1) {
				if (page == 1) {
					url = baseUrl + "/84/Abstract/";
				} else {
					url = baseUrl + "/84/Abstract/" + page + "/";
				}
			} else if (categoryIndex == 2) {
				if (page == 1) {
					url = baseUrl + "/111/Actors/";
				} else {
					url = baseUrl + "/111/Actors/" + page + "/";
				}
			} else if (categoryIndex == 3) {
				if (page == 1) {
					url = baseUrl + "/112/Actresses/";
				} else {
					url = baseUrl + "/112/Actresses/" + page + "/";
				}
			} else if (categoryIndex == 4) {
				if (page == 1) {
					url = baseUrl + "/102/Air%20Craft/";
				} else {
					url = baseUrl + "/102/Air%20Craft/" + page + "/";
				}
			} else if (categoryIndex == 5) {
				if (page == 1) {
					url = baseUrl + "/85/Animal/";
				} else {
					url = baseUrl + "/85/Animal/" + page + "/";
				}
			} else if (categoryIndex == 6) {
				if (page == 1) {
					url = baseUrl + "/109/Anime/";
				} else {
					url = baseUrl + "/109/Anime/" + page + "/";
				}
			} else if (categoryIndex == 7) {
				if (page == 1) {
					url = baseUrl + "/81/Army/";
				} else {
					url = baseUrl + "/81/Army/" + page + "/";
				}
			} else if (categoryIndex == 8) {
				if (page == 1) {
					url = baseUrl + "/108/Babies/";
				} else {
					url = baseUrl + "/108/Babies/" + page + "/";
				}
			} else if (categoryIndex == 9) {
				if (page == 1) {
					url = baseUrl + "/80/Bikes/";
				} else {
					url = baseUrl + "/80/Bikes/" + page + "/";
				}
			} else if (categoryIndex == 10) {
				if (page == 1) {
					url = baseUrl + "/79/Cars/";
				} else {
					url = baseUrl + "/79/Cars/" + page + "/";
				}
			} else if (categoryIndex == 11) {
				if (page == 1) {
					url = baseUrl + "/76/Computer/";
				} else {
					url = baseUrl + "/76/Computer/" + page + "/";
				}
			} else if (categoryIndex == 12) {
				if (page == 1) {
					url = baseUrl + "/100/Fantasy%20Art/";
				} else {
					url = baseUrl + "/100/Fantasy%20Art/" + page + "/";
				}
			} else if (categoryIndex == 13) {
				if (page == 1) {
					url = baseUrl + "/93/Flowers/";
				} else {
					url = baseUrl + "/93/Flowers/" + page + "/";
				}
			} else if (categoryIndex == 14) {
				if (page == 1) {
					url = baseUrl + "/104/Funny/";
				} else {
					url = baseUrl + "/104/Funny/" + page + "/";
				}
			} else if (categoryIndex == 15) {
				if (page == 1) {
					url = baseUrl + "/78/Games/";
				} else {
					url = baseUrl + "/78/Games/" + page + "/";
				}
			} else if (categoryIndex == 16) {
				if (page == 1) {
					url = baseUrl + "/107/Islamic/";
				} else {
					url = baseUrl + "/107/Islamic/" + page + "/";
				}
			} else if (categoryIndex == 17) {
				if (page == 1) {
					url = baseUrl + "/94/Lakes/";
				} else {
					url = baseUrl + "/94/Lakes/" + page + "/";
				}
			} else if (categoryIndex == 18) {
				if (page == 1) {
					url = baseUrl + "/110/Love/";
				} else {
					url = baseUrl + "/110/Love/" + page + "/";
				}
			} else if (categoryIndex == 19) {
				if (page == 1) {
					url = baseUrl + "/98/Miscellaneous/";
				} else {
					url = baseUrl + "/98/Miscellaneous/" + page + "/";
				}
			} else if (categoryIndex == 20) {
				if (page == 1) {
					url = baseUrl + "/77/Movies/";
				} else {
					url = baseUrl + "/77/Movies/" + page + "/";
				}
			} else if (categoryIndex == 21) {
				if (page == 1) {
					url = baseUrl + "/83/Nature/";
				} else {
					url = baseUrl + "/83/Nature/" + page + "/";
				}
			} else if (categoryIndex == 22) {
				if (page == 1) {
					url = baseUrl + "/106/People/";
				} else {
					url = baseUrl + "/106/People/" + page + "/";
				}
			} else if (categoryIndex == 23) {
				if (page == 1) {
					url = baseUrl + "/82/Products/";
				} else {
					url = baseUrl + "/82/Products/" + page + "/";
				}
			} else if (categoryIndex == 24) {
				if (page == 1) {
					url = baseUrl + "/96/Sea/";
				} else {
					url = baseUrl + "/96/Sea/" + page + "/";
				}
			} else if (categoryIndex == 25) {
				if (page == 1) {
					url = baseUrl + "/99/Space/";
				} else {
					url = baseUrl + "/99/Space/" + page + "/";
				}
			} else if (categoryIndex == 26) {
				if (page == 1) {
					url = baseUrl + "/101/Sports/";
				} else {
					url = baseUrl + "/101/Sports/" + page + "/";
				}
			} else if (categoryIndex == 27) {
				if (page == 1) {
					url = baseUrl + "/75/Travel/";
				} else {
					url = baseUrl + "/75/Travel/" + page + "/";
				}
			} else if (categoryIndex == 28) {
				if (page == 1) {
					url = baseUrl + "/95/Waterfalls/";
				} else {
					url = baseUrl + "/95/Waterfalls/" + page + "/";
				}
			}
		}
		return url;
	}

	/**
	 * Clears the favorite tab first, so a repeated call rebuilds it rather than adding duplicates.
	 * Entries follow the iteration order of the map that getAll returns.
	 */
	@Override
	public final void loadFavorites() {
		App.cacheManager.favoriteTab.items.clear();

		final SharedPreferences favorite = context.getSharedPreferences(
				"favorites_list", Context.MODE_PRIVATE);
		for (final Object entry : favorite.getAll().values()) {
			// Every stored value must be a String; any other type throws ClassCastException, which
			// is not caught here.
			final String str = (String) entry;
			final String[] values = str.split("#&#");
			// Only "sd" records, which ImageItem.serialize writes, are loaded. "sb" records from
			// SiteItem are ignored.
			if (values[0].equals("sd")) {
				// Exactly three fields restore both URLs, and any other count keeps only the
				// thumbnail, so "sd#&#a#&#b#&#c" yields ImageItem("a"). split drops trailing empty
				// fields, so "sd#&#a#&#" also gives two.
				if (values.length == 3) {
					App.cacheManager.favoriteTab.items.add(new ImageItem(
							values[1], values[2]));
				} else {
					App.cacheManager.favoriteTab.items
							.add(new ImageItem(values[1]));
				}
			}
		}
	}

	/**
	 * Mirrors loadFavorites for the history tab and the "histories_list" preferences: the tab is
	 * cleared, non-"sd" records are skipped and three-field records keep both URLs.
	 */
	@Override
	public final void loadHistories() {
		App.cacheManager.historyTab.items.clear();
		final SharedPreferences histories = this.context.getSharedPreferences(
				"histories_list", Context.MODE_PRIVATE);
		for (final Object entry : histories.getAll().values()) {
			final String str = (String) entry;
			final String[] values = str.split("#&#");
			if (values[0].equals("sd")) {
				if (values.length == 3) {
					App.cacheManager.historyTab.items.add(new ImageItem(values[1], values[2]));
				} else {
					App.cacheManager.historyTab.items.add(new ImageItem(values[1]));
				}
			}
		}
	}
}
