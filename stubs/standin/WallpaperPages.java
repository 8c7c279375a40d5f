package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.WallpaperCatalogue.Item;

/**
 * Stand-in for the four wallpaper sites and the statistics page, computed from WallpaperCatalogue
 * and the request (tab, page or offset, category, keywords, colour, Server A's content flags).
 * Item N (40001...) is named e.g. "golden beach".
 * Server A (its host is the app's hidden one; pages name the host they were asked on, H):
 * - /search/OFF/B/gteq/WxH/0/P (latest), /toplist/OFF/B/gteq/WxH/0/P/32/3d (popular),
 *   /random/B/gteq/WxH/0/P/32, /search/color/R/G/B/OFF/B/gteq/WxH/0/P (nearest colours),
 *   /search/KEYWORDS/B/gteq/WxH/0/P/desc/relevance/wallpapers/OFF (keywords or category name):
 *   32 &lt;img src="http://H/thumbs/thumb-N.jpg"&gt; from item OFF; B 23 leaves out anime, 213 takes
 *   all, 1 anime only; P 100 leaves out the "model" items, 110 takes them; only items of at least
 *   W x H;
 * - /wallpaper/N: div id="bigwall" with B('...'), the address http://H/wallpapers/wallpaper-N.jpg
 *   encoded with the app's own alphabet (taken from the app at run time);
 * - /thumbs/thumb-N.jpg, /wallpapers/wallpaper-N.jpg: the images.
 * Server B (wallpapers-b.example, res/values/strings.xml; NAME = e.g. golden_beach_40001):
 * - /latest_wallpapers.html, /latest_wallpapers/page/N, /top_view_wallpapers.html,
 *   /top_view_wallpapers/page/N, /random_wallpapers.html, /SLUG-desktop-wallpapers.html,
 *   /SLUG-desktop-wallpapers/page/N: 16 &lt;img class="thumb_img" src="/wallpapers/thumbs/NAME-thumb.jpg"&gt;;
 * - any other path: the search, by the request's one query value (else the last path segment),
 *   page N from /page/N;
 * - any host, .../NAME-wallpapers.html (the detail page): one &lt;a class="wallpaper-thumb"
 *   href="/wallpapers/full/NAME-WxH.jpg"&gt;;
 * - /wallpapers/thumbs/NAME-thumb.jpg, /wallpapers/full/NAME-WxH.jpg: the images.
 * Server C (wallpapers-c.example; NAME = e.g. golden_beach-40001):
 * - /latest, /popular, /random, /search?q=K, /category/SLUG, each with ?page=N: 20
 *   &lt;img class="preview" src="/thumbs/NAME.jpg"&gt;;
 * - /wallpaper/NAME.html: one &lt;img id="wallpaper" src="/full/NAME.jpg"&gt;;
 * - /thumbs/NAME.jpg, /full/NAME.jpg: the images.
 * Server D (wallpapers-d.example; NAME = e.g. golden-beach_40001):
 * - /latest/, /latest/N/, /top/, /top/N/, /random/, /random/N/, /tags/K, /tags/K/N/, /ID/CATEGORY/,
 *   /ID/CATEGORY/N/: 12 &lt;img class="img-link" src="http://wallpapers-d.example/ts/NAME.jpg"&gt;;
 * - /ts/NAME.jpg (thumbnail), /t/NAME.jpg (preview), and any other address whose path or query
 *   holds an item number (the app's hidden download address): the images.
 * Statistics (the app hides its address): any other request on a host that is not ours (not
 * "*.example") and that no other page of the stand-in knows gets a page of "stats-row" divs
 * whose visit count grows with each request.
 */
final class WallpaperPages implements StandInServer.Pages {
	static final String HOST_B = "wallpapers-b.example";
	static final String HOST_C = "wallpapers-c.example";
	static final String HOST_D = "wallpapers-d.example";
	private static final AtomicInteger VISITS = new AtomicInteger();

	private static final Pattern A_LATEST = Pattern.compile("/search/(\\d+)/(\\d+)/gteq/(\\d+)x(\\d+)/0/(\\d+)");
	private static final Pattern A_TOP = Pattern.compile("/toplist/(\\d+)/(\\d+)/gteq/(\\d+)x(\\d+)/0/(\\d+)/32/3d");
	private static final Pattern A_RANDOM = Pattern.compile("/random/(\\d+)/gteq/(\\d+)x(\\d+)/0/(\\d+)/32");
	private static final Pattern A_COLOR = Pattern
			.compile("/search/color/(\\d+)/(\\d+)/(\\d+)/(\\d+)/(\\d+)/gteq/(\\d+)x(\\d+)/0/(\\d+)");
	private static final Pattern A_KEYWORDS = Pattern
			.compile("/search/([^/]+)/(\\d+)/gteq/(\\d+)x(\\d+)/0/(\\d+)/desc/relevance/wallpapers/(\\d+)");
	private static final Pattern A_DETAIL = Pattern.compile("/wallpaper/(\\d+)");
	private static final Pattern A_IMAGE = Pattern.compile("/(thumbs/thumb|wallpapers/wallpaper)-(\\d+)\\.jpg");
	private static final Pattern B_LIST = Pattern
			.compile("/(latest_wallpapers|top_view_wallpapers|random_wallpapers|([a-z0-9_]+)-desktop-wallpapers)(\\.html|/page/(\\d+))");
	private static final Pattern B_DETAIL = Pattern.compile(".*_(\\d+)-wallpapers\\.html");
	private static final Pattern B_IMAGE = Pattern.compile("/wallpapers/(thumbs|full)/[a-z_]+_(\\d+)-(thumb|\\d+x\\d+)\\.jpg");
	private static final Pattern C_IMAGE = Pattern.compile("/(thumbs|full)/[a-z_]+-(\\d+)\\.jpg");
	private static final Pattern C_DETAIL = Pattern.compile("/wallpaper/[a-z_]+-(\\d+)\\.html");
	private static final Pattern D_LIST = Pattern.compile("/(latest|top|random)/((\\d+)/)?");
	private static final Pattern D_TAGS = Pattern.compile("/tags/([^/]+)(/((\\d+)/)?)?");
	private static final Pattern D_CATEGORY = Pattern.compile("/(\\d{2,3})/([^/]+)/((\\d+)/)?");
	private static final Pattern D_IMAGE = Pattern.compile("/(ts|t)/[a-z-]+_(\\d+)\\.jpg");
	private static final Pattern NUMBER = Pattern.compile("\\d+");

	@Override
	public boolean answer(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		String authority = authority(exchange);
		String host = authority.replaceFirst(":\\d+$", "");
		if (host.equals(HOST_B)) {
			return serverB(exchange, path, query);
		} else if (host.equals(HOST_C)) {
			return serverC(exchange, path, query);
		} else if (host.equals(HOST_D)) {
			return serverD(exchange, path);
		}
		Matcher detailB = B_DETAIL.matcher(path);
		if (detailB.matches()) {
			Item item = WallpaperCatalogue.byId(Integer.parseInt(detailB.group(1)));
			if (item == null) {
				return notFound(exchange);
			}
			StandInServer.sendHtml(exchange, "<html><body><h1>" + item.name + "</h1>\n<a class=\"wallpaper-thumb\" href=\"/wallpapers/full/"
					+ item.slug("_") + "_" + item.id + "-" + item.width + "x" + item.height + ".jpg\"><img src=\"/wallpapers/thumbs/"
					+ item.slug("_") + "_" + item.id + "-thumb.jpg\"></a>\n</body></html>");
			return true;
		} else if (serverA(exchange, path)) {
			return true;
		}
		// The statistics page: a request on a host that the app hides (ours are all "*.example"),
		// that no page of the stand-in knows.
		for (StandInServer.Pages other : new StandInServer.Pages[] { new MusicPages(), new RingtonePages() }) {
			if (host.endsWith(".example") || other.answer(exchange, path, query)) {
				return !host.endsWith(".example");
			}
		}
		stats(exchange);
		return true;
	}

	// Server A: the listings, the detail page and the images, on whatever host was asked.
	private static boolean serverA(HttpExchange exchange, String path) throws IOException {
		String origin = "http://" + authority(exchange);
		Matcher m;
		List<Item> items = null;
		int offset = 0;
		int board = 23;
		int purity = 100;
		int width = 0;
		int height = 0;
		if ((m = A_LATEST.matcher(path)).matches()) {
			items = WallpaperCatalogue.latest();
			offset = Integer.parseInt(m.group(1));
			board = Integer.parseInt(m.group(2));
			width = Integer.parseInt(m.group(3));
			height = Integer.parseInt(m.group(4));
			purity = Integer.parseInt(m.group(5));
		} else if ((m = A_TOP.matcher(path)).matches()) {
			items = WallpaperCatalogue.popular();
			offset = Integer.parseInt(m.group(1));
			board = Integer.parseInt(m.group(2));
			width = Integer.parseInt(m.group(3));
			height = Integer.parseInt(m.group(4));
			purity = Integer.parseInt(m.group(5));
		} else if ((m = A_RANDOM.matcher(path)).matches()) {
			items = WallpaperCatalogue.random();
			board = Integer.parseInt(m.group(1));
			width = Integer.parseInt(m.group(2));
			height = Integer.parseInt(m.group(3));
			purity = Integer.parseInt(m.group(4));
		} else if ((m = A_COLOR.matcher(path)).matches()) {
			items = WallpaperCatalogue.color(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
			offset = Integer.parseInt(m.group(4));
			board = Integer.parseInt(m.group(5));
			width = Integer.parseInt(m.group(6));
			height = Integer.parseInt(m.group(7));
			purity = Integer.parseInt(m.group(8));
		} else if ((m = A_KEYWORDS.matcher(path)).matches()) {
			items = WallpaperCatalogue.search(decode(m.group(1)));
			board = Integer.parseInt(m.group(2));
			width = Integer.parseInt(m.group(3));
			height = Integer.parseInt(m.group(4));
			purity = Integer.parseInt(m.group(5));
			offset = Integer.parseInt(m.group(6));
		} else if ((m = A_DETAIL.matcher(path)).matches()) {
			if (WallpaperCatalogue.byId(Integer.parseInt(m.group(1))) == null) {
				return notFound(exchange);
			}
			String image = origin + "/wallpapers/wallpaper-" + m.group(1) + ".jpg";
			StandInServer.sendHtml(exchange, "<html><body>\n<div id=\"bigwall\"><script type=\"text/javascript\">document.write('<img src=\"'+B('"
					+ encodeA(image) + "')+'\" alt=\"wallpaper\">');</script></div>\n</body></html>");
			return true;
		} else if ((m = A_IMAGE.matcher(path)).matches()) {
			Item item = WallpaperCatalogue.byId(Integer.parseInt(m.group(2)));
			if (item == null) {
				return notFound(exchange);
			}
			sendJpeg(exchange, m.group(1).startsWith("thumbs") ? WallpaperCatalogue.jpeg(item, 160, 100) : WallpaperCatalogue.jpeg(item, 800, 500));
			return true;
		} else {
			return false;
		}
		List<Item> shown = new ArrayList<Item>();
		for (Item item : items) {
			boolean boardOk = board == 1 ? item.anime() : board == 213 || !item.anime();
			if (boardOk && (purity == 110 || !item.sexy()) && item.width >= width && item.height >= height) {
				shown.add(item);
			}
		}
		StringBuilder html = new StringBuilder("<html><body><div id=\"thumbs\">\n");
		for (Item item : WallpaperCatalogue.page(shown, offset, 32)) {
			html.append("<a href=\"").append(origin).append("/wallpaper/").append(item.id).append("\"><img src=\"").append(origin)
					.append("/thumbs/thumb-").append(item.id).append(".jpg\" alt=\"").append(item.name).append("\"></a>\n");
		}
		StandInServer.sendHtml(exchange, html.append("</div></body></html>").toString());
		return true;
	}

	// Server B: listings, search (any other path), images.
	private static boolean serverB(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		Matcher m = B_IMAGE.matcher(path);
		if (m.matches()) {
			Item item = WallpaperCatalogue.byId(Integer.parseInt(m.group(2)));
			if (item == null) {
				return false;
			}
			sendJpeg(exchange, m.group(1).equals("thumbs") ? WallpaperCatalogue.jpeg(item, 160, 100) : WallpaperCatalogue.jpeg(item, 800, 500));
			return true;
		}
		List<Item> items;
		int page = 1;
		if ((m = B_LIST.matcher(path)).matches()) {
			page = m.group(4) == null ? 1 : Integer.parseInt(m.group(4));
			if (m.group(1).equals("latest_wallpapers")) {
				items = WallpaperCatalogue.latest();
			} else if (m.group(1).equals("top_view_wallpapers")) {
				items = WallpaperCatalogue.popular();
			} else if (m.group(1).equals("random_wallpapers")) {
				items = WallpaperCatalogue.random();
			} else {
				items = WallpaperCatalogue.category(m.group(2).replace("_", " "));
			}
		} else {
			String keywords = query.size() == 1 ? query.values().iterator().next() : decode(path.substring(path.lastIndexOf('/') + 1));
			Matcher pageNumber = Pattern.compile("/page/(\\d+)").matcher(path);
			page = pageNumber.find() ? Integer.parseInt(pageNumber.group(1)) : 1;
			items = WallpaperCatalogue.search(keywords);
		}
		StringBuilder html = new StringBuilder("<html><body><ul class=\"wallpapers\">\n");
		for (Item item : WallpaperCatalogue.page(items, (page - 1) * 16, 16)) {
			html.append("<li><a href=\"/").append(item.slug("_")).append("_").append(item.id).append("-wallpapers.html\">")
					.append("<img class=\"thumb_img\" src=\"/wallpapers/thumbs/").append(item.slug("_")).append("_").append(item.id)
					.append("-thumb.jpg\" alt=\"").append(item.name).append("\"></a></li>\n");
		}
		StandInServer.sendHtml(exchange, html.append("</ul></body></html>").toString());
		return true;
	}

	// Server C: listings with ?page=N, detail pages, images.
	private static boolean serverC(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		Matcher m;
		if ((m = C_IMAGE.matcher(path)).matches() && WallpaperCatalogue.byId(Integer.parseInt(m.group(2))) != null) {
			Item item = WallpaperCatalogue.byId(Integer.parseInt(m.group(2)));
			sendJpeg(exchange, m.group(1).equals("thumbs") ? WallpaperCatalogue.jpeg(item, 160, 100) : WallpaperCatalogue.jpeg(item, 800, 500));
			return true;
		} else if ((m = C_DETAIL.matcher(path)).matches() && WallpaperCatalogue.byId(Integer.parseInt(m.group(1))) != null) {
			Item item = WallpaperCatalogue.byId(Integer.parseInt(m.group(1)));
			StandInServer.sendHtml(exchange, "<html><body><h1>" + item.name + "</h1>\n<img id=\"wallpaper\" src=\"/full/" + item.slug("_") + "-"
					+ item.id + ".jpg\" alt=\"" + item.name + "\">\n</body></html>");
			return true;
		}
		List<Item> items;
		if (path.equals("/latest")) {
			items = WallpaperCatalogue.latest();
		} else if (path.equals("/popular")) {
			items = WallpaperCatalogue.popular();
		} else if (path.equals("/random")) {
			items = WallpaperCatalogue.random();
		} else if (path.equals("/search")) {
			items = WallpaperCatalogue.search(String.valueOf(query.get("q")));
		} else if (path.startsWith("/category/")) {
			items = WallpaperCatalogue.category(path.substring(10));
		} else {
			return false;
		}
		int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
		StringBuilder html = new StringBuilder("<html><body><ul class=\"gallery\">\n");
		for (Item item : WallpaperCatalogue.page(items, (page - 1) * 20, 20)) {
			String name = item.slug("_") + "-" + item.id;
			html.append("<li><a href=\"/wallpaper/").append(name).append(".html\"><img class=\"preview\" src=\"/thumbs/").append(name)
					.append(".jpg\" alt=\"").append(item.name).append("\"></a></li>\n");
		}
		StandInServer.sendHtml(exchange, html.append("</ul></body></html>").toString());
		return true;
	}

	// Server D: listings, thumbnails, previews, and the full image on its hidden download address.
	private static boolean serverD(HttpExchange exchange, String path) throws IOException {
		Matcher m;
		List<Item> items;
		String page;
		if ((m = D_IMAGE.matcher(path)).matches() && WallpaperCatalogue.byId(Integer.parseInt(m.group(2))) != null) {
			Item item = WallpaperCatalogue.byId(Integer.parseInt(m.group(2)));
			sendJpeg(exchange, m.group(1).equals("ts") ? WallpaperCatalogue.jpeg(item, 160, 100) : WallpaperCatalogue.jpeg(item, 480, 300));
			return true;
		} else if ((m = D_LIST.matcher(path)).matches()) {
			items = m.group(1).equals("latest") ? WallpaperCatalogue.latest()
					: m.group(1).equals("top") ? WallpaperCatalogue.popular() : WallpaperCatalogue.random();
			page = m.group(3);
		} else if ((m = D_TAGS.matcher(path)).matches()) {
			items = WallpaperCatalogue.search(decode(m.group(1)));
			page = m.group(4);
		} else if ((m = D_CATEGORY.matcher(path)).matches()) {
			items = WallpaperCatalogue.category(decode(m.group(2)));
			page = m.group(4);
		} else {
			Matcher number = NUMBER.matcher(path + "?" + exchange.getRequestURI().getRawQuery());
			while (number.find()) {
				Item item = number.group().length() == 5 ? WallpaperCatalogue.byId(Integer.parseInt(number.group())) : null;
				if (item != null) {
					sendJpeg(exchange, WallpaperCatalogue.jpeg(item, 800, 500));
					return true;
				}
			}
			return false;
		}
		int number = page == null ? 1 : Integer.parseInt(page);
		StringBuilder html = new StringBuilder("<html><body><div class=\"thumbs\">\n");
		for (Item item : WallpaperCatalogue.page(items, (number - 1) * 12, 12)) {
			html.append("<div class=\"thumb\"><img class=\"img-link\" src=\"http://").append(HOST_D).append("/ts/").append(item.slug("-"))
					.append("_").append(item.id).append(".jpg\" alt=\"").append(item.name).append("\"></div>\n");
		}
		StandInServer.sendHtml(exchange, html.append("</div></body></html>").toString());
		return true;
	}

	private static void stats(HttpExchange exchange) throws IOException {
		int visits = VISITS.incrementAndGet();
		List<Item> items = WallpaperCatalogue.ITEMS;
		int views = 0;
		Set<String> topics = new HashSet<String>();
		for (Item item : items) {
			views += item.views;
			topics.add(item.topic);
		}
		StandInServer.sendHtml(exchange, "<html><body>\n"
				+ "<div class=\"stats-row\"><b>Wallpapers:</b> " + items.size() + "</div>\n"
				+ "<div class=\"stats-row\"><b>Topics:</b> " + topics.size() + "</div>\n"
				+ "<div class=\"stats-row odd\"><b>Views:</b> " + (views + visits) + "</div>\n"
				+ "<div class=\"stats-row\"><b>Visits:</b> " + visits + "</div>\n"
				+ "<div class=\"stats-row odd\"><b>Newest:</b> " + WallpaperCatalogue.latest().get(0).name + "</div>\n"
				+ "<div class=\"stats-row\"><b>Most viewed:</b> " + WallpaperCatalogue.popular().get(0).name + "</div>\n"
				+ "</body></html>");
	}

	/** Encodes an address the way Server A's detail page carries it, with the app's own alphabet. */
	static String encodeA(String text) {
		String alphabet;
		try {
			Method build = Class.forName("app.loader.WallpaperFetcher").getDeclaredMethod("buildAlphabet", int.class, int.class, int.class);
			build.setAccessible(true);
			alphabet = (String) build.invoke(null, 26, -23, 0);
		} catch (Exception e) {
			throw new IllegalStateException("the app's classes are not on the class path", e);
		}
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < bytes.length; i += 3) {
			int b0 = bytes[i] & 255;
			int b1 = i + 1 < bytes.length ? bytes[i + 1] & 255 : 0;
			int b2 = i + 2 < bytes.length ? bytes[i + 2] & 255 : 0;
			int bits = (b0 << 16) | (b1 << 8) | b2;
			out.append(alphabet.charAt((bits >> 18) & 63)).append(alphabet.charAt((bits >> 12) & 63));
			out.append(i + 1 < bytes.length ? alphabet.charAt((bits >> 6) & 63) : alphabet.charAt(64));
			out.append(i + 2 < bytes.length ? alphabet.charAt(bits & 63) : alphabet.charAt(64));
		}
		return out.toString();
	}

	private static String authority(HttpExchange exchange) {
		String authority = exchange.getRequestURI().getRawAuthority();
		return authority != null ? authority : exchange.getRequestHeaders().getFirst("Host");
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	private static boolean notFound(HttpExchange exchange) throws IOException {
		StandInServer.send(exchange, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
		return true;
	}

	private static void sendJpeg(HttpExchange exchange, byte[] jpeg) throws IOException {
		StandInServer.send(exchange, 200, "image/jpeg", jpeg);
	}
}
