package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the ringtone site (ringtones.example, as res/values/music.xml names it). Pages are
 * computed from the ringtone catalogue below and the request:
 * - /search?q=K: per ringtone a site-relative link /ringtone/N/ holding span.title, then
 *   span.category and span.tags;
 * - /ringtone/N/: the ringtone's page, with span.length and a.ringtone (the mp3's address);
 * - /files/N.mp3: the ringtone's mp3 (Mp3Files).
 */
final class RingtonePages implements StandInServer.Pages {
	/** title, category, tags, seconds */
	static final String[][] RINGTONES = {
		{ "Morning Bell", "Alarm", "bell, morning, loud", "6" },
		{ "Soft Chime", "Notification", "chime, soft", "3" },
		{ "Retro Phone", "Classic", "phone, old, ring", "5" },
		{ "Bird Call", "Nature", "bird, morning", "4" },
		{ "Harbor Horn", "Funny", "horn, ship, loud", "3" },
		{ "Digital Beep", "Notification", "beep, short", "2" },
		{ "Marimba Loop", "Music", "marimba, loop", "8" },
		{ "Rain Drops", "Nature", "rain, soft", "7" },
		{ "Doorbell", "Classic", "bell, door", "3" },
		{ "Laser Zap", "Funny", "laser, short", "2" },
		{ "Piano Intro", "Music", "piano, soft", "9" },
		{ "Siren", "Alarm", "siren, loud", "5" },
	};
	private static final Pattern RINGTONE = Pattern.compile("/ringtone/(\\d+)/");
	private static final Pattern FILE = Pattern.compile("/files/(\\d+)\\.mp3");

	@Override
	public boolean answer(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		if (!Mp3Files.host(exchange).equals("ringtones.example")) {
			return false;
		}
		Matcher ringtone = RINGTONE.matcher(path);
		Matcher file = FILE.matcher(path);
		if (path.equals("/search")) {
			StandInServer.sendHtml(exchange, searchPage(query.getOrDefault("q", "")));
		} else if (ringtone.matches() && Integer.parseInt(ringtone.group(1)) < RINGTONES.length) {
			StandInServer.sendHtml(exchange, ringtonePage(Integer.parseInt(ringtone.group(1))));
		} else if (file.matches() && Integer.parseInt(file.group(1)) < RINGTONES.length) {
			Mp3Files.send(exchange, mp3(Integer.parseInt(file.group(1))));
		} else {
			return false;
		}
		return true;
	}

	static byte[] mp3(int id) {
		String[] ringtone = RINGTONES[id];
		return Mp3Files.mp3(ringtone[0], ringtone[1], "Ringtones", ringtone[1], Integer.parseInt(ringtone[3]));
	}

	/** The ids of the ringtones whose title, category or tags hold the keyword. */
	static List<Integer> search(String keyword) {
		String word = keyword.toLowerCase(Locale.ROOT);
		List<Integer> found = new ArrayList<>();
		for (int id = 0; id < RINGTONES.length; id++) {
			String[] ringtone = RINGTONES[id];
			if ((ringtone[0] + "\n" + ringtone[1] + "\n" + ringtone[2]).toLowerCase(Locale.ROOT).contains(word)) {
				found.add(id);
			}
		}
		return found;
	}

	static String searchPage(String keyword) {
		StringBuilder html = new StringBuilder("<html><head><title>Ringtones</title></head><body>\n<h1>Ringtones</h1>\n");
		for (int id : search(keyword)) {
			String[] ringtone = RINGTONES[id];
			html.append("<div class=\"item\"><a href=\"/ringtone/").append(id).append("/\"><span class=\"title\">").append(ringtone[0])
				.append("</span></a> <span class=\"category\">").append(ringtone[1]).append("</span> <span class=\"tags\">").append(ringtone[2]).append("</span></div>\n");
		}
		return html.append("</body></html>\n").toString();
	}

	static String ringtonePage(int id) {
		String[] ringtone = RINGTONES[id];
		return "<html><head><title>" + ringtone[0] + "</title></head><body>\n<h1>" + ringtone[0] + "</h1>\n"
			+ "<p><span class=\"category\">" + ringtone[1] + "</span> <span class=\"tags\">" + ringtone[2] + "</span></p>\n"
			+ "<p>Length: <span class=\"length\">" + String.format("0:%02d", Integer.parseInt(ringtone[3])) + "</span></p>\n"
			+ "<p><a class=\"ringtone\" href=\"http://ringtones.example/files/" + id + ".mp3\">Download</a></p>\n"
			+ "</body></html>\n";
	}
}
