package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the two music search engines, their song pages, the chart site and the mp3 files
 * (hosts as res/values/music.xml names them). Every page is computed from the song catalogue
 * below and the request (keyword, chart):
 * - music-search-1.example/search?key=K: a table, one tr id="musicmc_N" per song (song with its
 *   page link, artist, album);
 * - music-search-2.example/find?word=K: one div id="5..." per song (link, artist, album);
 * - music-search-1.example/song?id=N, music-search-2.example/track?id=N: the song's page, with
 *   links to its mp3 on two mirrors;
 * - music-charts.example/chart?id=C (0-11): div id="songsListDiv" with li songName (link),
 *   songer, rq (date) per song;
 * - any host, /mp3/N.mp3: the song's mp3 (Mp3Files).
 */
final class MusicPages implements StandInServer.Pages {
	/** title, artist, album, genre */
	static final String[][] SONGS = {
		{ "Paper Lanterns", "Mira Solano", "Harbor Lights", "Pop" },
		{ "Northern Rain", "Quiet Harbor", "Grey Coast", "Rock" },
		{ "Glass Garden", "Juno Vale", "Greenhouse", "Pop" },
		{ "Slow Orbit", "Static Orchard", "Satellites", "Electronic" },
		{ "Open Fields", "Lena Marsh", "Country Roads", "Country" },
		{ "Midnight Tram", "Mira Solano", "Harbor Lights", "Pop" },
		{ "Copper Sky", "Quiet Harbor", "Grey Coast", "Rock" },
		{ "Little Engines", "Static Orchard", "Satellites", "Electronic" },
		{ "Winter Letters", "Juno Vale", "Greenhouse", "Pop" },
		{ "River Stones", "Lena Marsh", "Country Roads", "Country" },
		{ "Neon Harbor", "Mira Solano", "City Nights", "Pop" },
		{ "Paper Planes Again", "Juno Vale", "City Nights", "Pop" },
		{ "Blue Hour", "Quiet Harbor", "Tide Tables", "Rock" },
		{ "Signal Fires", "Static Orchard", "Tide Tables", "Electronic" },
		{ "Long Way Home", "Lena Marsh", "Porch Songs", "Country" },
		{ "Summer Static", "Static Orchard", "Porch Songs", "Electronic" },
		{ "Lantern Dance", "Mira Solano", "City Nights", "Pop" },
		{ "Harbor Song", "Quiet Harbor", "Tide Tables", "Rock" },
		{ "Quiet Streets", "Juno Vale", "Porch Songs", "Pop" },
		{ "Morning Radio", "Lena Marsh", "Harbor Lights", "Country" },
		{ "Last Light", "Mira Solano", "Grey Coast", "Pop" },
		{ "Echo Valley", "Quiet Harbor", "Country Roads", "Rock" },
		{ "Sparks", "Static Orchard", "Greenhouse", "Electronic" },
		{ "Paper Boats", "Lena Marsh", "Satellites", "Country" },
	};
	private static final Pattern MP3 = Pattern.compile("/mp3/(\\d+)\\.mp3");

	@Override
	public boolean answer(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		String host = Mp3Files.host(exchange);
		Matcher mp3 = MP3.matcher(path);
		if (mp3.matches()) {
			int id = Integer.parseInt(mp3.group(1));
			if (id >= SONGS.length) {
				return false;
			}
			Mp3Files.send(exchange, mp3(id));
		} else if (host.equals("music-search-1.example") && path.equals("/search")) {
			StandInServer.sendHtml(exchange, searchPage1(query.getOrDefault("key", "")));
		} else if (host.equals("music-search-2.example") && path.equals("/find")) {
			StandInServer.sendHtml(exchange, searchPage2(query.getOrDefault("word", "")));
		} else if ((host.equals("music-search-1.example") && path.equals("/song"))
				|| (host.equals("music-search-2.example") && path.equals("/track"))) {
			int id = id(query.get("id"), SONGS.length);
			if (id < 0) {
				return false;
			}
			StandInServer.sendHtml(exchange, songPage(id));
		} else if (host.equals("music-charts.example") && path.equals("/chart")) {
			int chart = id(query.get("id"), 12);
			if (chart < 0) {
				return false;
			}
			StandInServer.sendHtml(exchange, chartPage(chart));
		} else {
			return false;
		}
		return true;
	}

	static byte[] mp3(int id) {
		String[] song = SONGS[id];
		return Mp3Files.mp3(song[0], song[1], song[2], song[3], 8 + id % 4 * 6);
	}

	/** A number below the limit, or -1. */
	private static int id(String value, int limit) {
		try {
			int id = Integer.parseInt(value);
			return id >= 0 && id < limit ? id : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The ids of the songs whose title, artist or album holds the keyword. */
	static List<Integer> search(String keyword) {
		String word = keyword.toLowerCase(Locale.ROOT);
		List<Integer> found = new ArrayList<>();
		for (int id = 0; id < SONGS.length; id++) {
			String[] song = SONGS[id];
			if ((song[0] + "\n" + song[1] + "\n" + song[2]).toLowerCase(Locale.ROOT).contains(word)) {
				found.add(id);
			}
		}
		return found;
	}

	static String searchPage1(String keyword) {
		List<Integer> ids = search(keyword);
		StringBuilder html = new StringBuilder("<html><head><title>Music search</title></head><body>\n<table class=\"results\">\n<tr><th>Song</th><th>Artist</th><th>Album</th></tr>\n");
		for (int id : ids) {
			html.append("<tr id=\"musicmc_").append(id).append("\"><td><a href=\"http://music-search-1.example/song?id=").append(id).append("\">")
				.append(SONGS[id][0]).append("</a></td><td>").append(SONGS[id][1]).append("</td><td>").append(SONGS[id][2]).append("</td></tr>\n");
		}
		return html.append("</table>\n</body></html>\n").toString();
	}

	static String searchPage2(String keyword) {
		List<Integer> ids = search(keyword);
		StringBuilder html = new StringBuilder("<html><head><title>Find music</title></head><body>\n<div id=\"results\">\n");
		for (int id : ids) {
			html.append("<div id=\"5").append(1000 + id).append("\" class=\"hit\"><a href=\"http://music-search-2.example/track?id=").append(id).append("\">")
				.append(SONGS[id][0]).append("</a> <span class=\"artist\">").append(SONGS[id][1]).append("</span> <span class=\"album\">").append(SONGS[id][2]).append("</span></div>\n");
		}
		return html.append("</div>\n</body></html>\n").toString();
	}

	static String songPage(int id) {
		String[] song = SONGS[id];
		return "<html><head><title>" + song[0] + "</title></head><body>\n<h1>" + song[0] + "</h1>\n<p>" + song[1] + " - " + song[2] + " (" + song[3] + ")</p>\n"
			+ "<p><a href=\"http://music-search-1.example/search?key=" + URLEncoder.encode(song[1], StandardCharsets.UTF_8) + "\">More by " + song[1] + "</a></p>\n"
			+ "<div class=\"dl\"><a href=\"http://music-files-1.example/mp3/" + id + ".mp3\">Download</a> <a href=\"http://music-files-2.example/mp3/" + id + ".mp3\">Mirror</a></div>\n"
			+ "</body></html>\n";
	}

	/** Chart C lists ten songs in an order of its own, each with a date. */
	static String chartPage(int chart) {
		StringBuilder html = new StringBuilder("<html><head><title>Chart</title></head><body>\n<div id=\"songsListDiv\"><ul>\n");
		for (int rank = 0; rank < 10; rank++) {
			int id = (chart * 5 + rank * 7) % SONGS.length;
			html.append("<li class=\"songName\"><a href=\"http://music-search-1.example/song?id=").append(id).append("\">").append(SONGS[id][0])
				.append("</a></li><li class=\"songer\">").append(SONGS[id][1]).append("</li><li class=\"rq\">2012-06-").append(String.format("%02d", 1 + (chart + rank) % 28)).append("</li>\n");
		}
		return html.append("</ul></div>\n</body></html>\n").toString();
	}
}
