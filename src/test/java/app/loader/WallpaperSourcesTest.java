/*
 * Checks the rules behind the wallpaper screen for four WallpaperSource subclasses, without any
 * UI: the address each one builds for a tab, page, query, colour or category; how each one parses
 * thumbnail pages fetched from StandInServer, page after page, up to the short last one; and how
 * favourites and history are restored from SharedPreferences. server() starts StandInServer once
 * for the class. use() installs a source as App.cacheManager and sets its current tab and every
 * tab's page. buildUrl then reads whatever fields a test set just before calling it.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.l9i.App;
import com.l9i.R;
import com.l9i.wpdl.Tabs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The rules that the wallpaper screen's features rest on: the addresses each source builds, each
 * source's parser on the stand-in's pages, and the stored favourites and history.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSourcesTest {
	@BeforeClass
	public static void server() throws Exception {
		// Starts the server before any test so that loadThumbnails has pages to read.
		StandInServer.start();
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Makes the source the app's current one, on the given tab and page. */
	private static WallpaperSource use(WallpaperSource source, Tabs tab, int page) {
		App.cacheManager = source;
		source.currentTab = tab;
		// Every tab gets the same page, so a test that later switches currentTab keeps that page
		// without setting it again.
		source.latestTab.page = page;
		source.popularTab.page = page;
		source.randomTab.page = page;
		source.categoryTab.page = page;
		source.searchTab.page = page;
		return source;
	}

	@Test
	public void serverAAddressesFollowTabPageFlagsAndScreen() {
		WallpaperSource a = use(new WallpaperFetcher(context()), Tabs.LATEST, 2);
		// The flag segment most server A addresses share after the tab part; it is compared as one
		// string.
		String flags = "/23/gteq/0x0/0/100";
		assertEquals(a.baseUrl + "/search/32" + flags, a.buildUrl());
		a.currentTab = Tabs.POPULAR;
		assertEquals(a.baseUrl + "/toplist/32" + flags + "/32/3d", a.buildUrl());
		a.currentTab = Tabs.RANDOM;
		assertEquals(a.baseUrl + "/random" + flags + "/32", a.buildUrl());
		a.currentTab = Tabs.SEARCH;
		a.searchTab.query = "golden beach";
		// The space in the query becomes '+'.
		assertEquals(a.baseUrl + "/search/golden+beach" + flags + "/desc/relevance/wallpapers/32", a.buildUrl());
		a.searchTab.colorMode = true;
		// 0xFF102030 splits into red 0x10 = 16, green 0x20 = 32 and blue 0x30 = 48; the alpha byte
		// does not appear, which gives "/color/16/32/48".
		a.searchTab.color = 0xFF102030;
		assertEquals(a.baseUrl + "/search/color/16/32/48/32" + flags, a.buildUrl());
		a.currentTab = Tabs.CATEGORY;
		a.categoryIndex = 4;
		// Category 4 gives "Anime" and a different flag segment, without the "/23" part.
		assertEquals(a.baseUrl + "/search/Anime/1/gteq/0x0/0/100/desc/relevance/wallpapers/32", a.buildUrl());
	}

	@Test
	public void serversBCAndDAddressesFollowTabPageAndCategory() {
		String b = context().getString(R.string.server_b);
		WallpaperSource site = use(new SiteWallpaperLoader(context()), Tabs.LATEST, 1);
		// Page 1 uses the ".html" address, while page 3 uses "/page/3".
		assertEquals(b + "/latest_wallpapers.html", site.buildUrl());
		site.latestTab.page = 3;
		assertEquals(b + "/latest_wallpapers/page/3", site.buildUrl());
		site.currentTab = Tabs.CATEGORY;
		site.categoryIndex = 19;
		assertEquals("Flowers", site.categories[19]);
		// Index 19 is "Flowers", which appears lower-cased, followed by
		// "-desktop-wallpapers.html".
		assertEquals(b + "/flowers-desktop-wallpapers.html", site.buildUrl());

		String c = context().getString(R.string.server_c);
		WallpaperSource alternate = use(new AlternateWallpaperLoader(context()), Tabs.POPULAR, 2);
		// Server C carries the page as a query parameter on every tab, including search and
		// category.
		assertEquals(c + "/popular?page=2", alternate.buildUrl());
		alternate.currentTab = Tabs.SEARCH;
		alternate.searchTab.query = "golden beach";
		assertEquals(c + "/search?q=golden+beach&page=2", alternate.buildUrl());
		alternate.currentTab = Tabs.CATEGORY;
		alternate.categoryIndex = 4;
		assertEquals(c + "/category/flowers?page=2", alternate.buildUrl());

		String d = context().getString(R.string.server_d);
		WallpaperSource loader = use(new WallpaperLoader(context()), Tabs.SEARCH, 1);
		loader.searchTab.query = "sunset";
		// On server D, page 1 of a search has no page segment, while page 2 adds "/2/".
		assertEquals(d + "/tags/sunset", loader.buildUrl());
		loader.searchTab.page = 2;
		assertEquals(d + "/tags/sunset/2/", loader.buildUrl());
		loader.currentTab = Tabs.CATEGORY;
		loader.categoryTab.page = 2;
		loader.categoryIndex = 13;
		assertEquals(d + "/93/Flowers/2/", loader.buildUrl());
	}

	@Test
	public void eachParserReadsFullPagesAndMarksTheShortLastOne() {
		WallpaperSource[] sources = { new WallpaperFetcher(context()), new SiteWallpaperLoader(context()),
				new AlternateWallpaperLoader(context()), new WallpaperLoader(context()) };
		// the stand-in has 85 wallpapers (75 of them without Server A's two flags)
		int[] lastPages = { 3, 6, 5, 8 };
		int[] totals = { 75, 85, 85, 85 };
		for (int i = 0; i < 4; i++) {
			WallpaperSource source = use(sources[i], Tabs.LATEST, 1);
			// A first page fills exactly pageSize items and does not mark the tab exhausted.
			assertTrue(source.loadThumbnails());
			assertEquals(source.pageSize, source.latestTab.items.size());
			assertFalse(source.latestTab.exhausted);
			for (int page = 2; page <= lastPages[i]; page++) {
				source.latestTab.page = page;
				assertTrue(source.loadThumbnails());
			}
			assertEquals(totals[i], source.latestTab.items.size());
			// Only the short last page sets exhausted, after every item has been collected.
			assertTrue(source.latestTab.exhausted);
		}
	}

	@Test
	public void eachSourceRestoresOnlyItsOwnStoredEntries() {
		SharedPreferences favorites = context().getSharedPreferences("favorites_list", Context.MODE_PRIVATE);
		SharedPreferences histories = context().getSharedPreferences("histories_list", Context.MODE_PRIVATE);
		// One entry of each source's own ListItem type, in the same order as `sources` below.
		ListItem[] items = { new WallpaperItem("http://a.example/thumbs/thumb-40001.jpg"),
				new SiteItem("http://b.example/wallpapers/thumbs/golden_abstract_40001-thumb.jpg", "http://b.example/full/x.jpg"),
				new AlternateItem("http://c.example/thumbs/golden_abstract-40001.jpg"),
				new ImageItem("http://d.example/ts/golden-abstract_40001.jpg", "http://d.example/dl/40001") };
		for (ListItem item : items) {
			// All four go into the one favourites store, keyed by getId and holding serialize(),
			// so each source has to pick out only its own kind.
			favorites.edit().putString(item.getId(), item.serialize()).commit();
		}
		// Only the fourth item, the one belonging to WallpaperLoader, is put in the history.
		histories.edit().putString(items[3].getId(), items[3].serialize()).commit();
		WallpaperSource[] sources = { new WallpaperFetcher(context()), new SiteWallpaperLoader(context()),
				new AlternateWallpaperLoader(context()), new WallpaperLoader(context()) };
		for (int i = 0; i < 4; i++) {
			App.cacheManager = sources[i];
			sources[i].loadFavorites();
			sources[i].loadHistories();
			assertEquals(1, sources[i].favoriteTab.items.size());
			ListItem restored = sources[i].favoriteTab.items.get(0);
			assertEquals(items[i].getClass(), restored.getClass());
			// The round trip keeps the class, the serialized form and the page address.
			assertEquals(items[i].serialize(), restored.serialize());
			assertEquals(items[i].getPageUrl(), restored.getPageUrl());
			// Only source 3 finds a history entry.
			assertEquals(i == 3 ? 1 : 0, sources[i].historyTab.items.size());
		}
	}
}
