package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the web sites that the app reads: the wallpaper sources, the music search
 * engines, the charts and the ringtone site. A small HTTP server on 127.0.0.1; the app reaches
 * it through the standard http.proxyHost / http.proxyPort setting, so every request arrives
 * with its full address. Each part of the stand-in answers the paths it knows, computing the
 * page from its own catalogue and the request; anything else is 404.
 */
public final class StandInServer {
	/** One part of the stand-in: answers a request whose path it knows, else returns false. */
	interface Pages {
		boolean answer(HttpExchange exchange, String path, Map<String, String> query) throws IOException;
	}

	private static final Pages[] PAGES = { new WallpaperPages(), new MusicPages(), new RingtonePages() };

	private StandInServer() {
	}

	/**
	 * Starts the server once per JVM, points the proxy setting at it and returns its port.
	 */
	public static synchronized int start() throws IOException {
		String running = System.getProperty("standin.port");
		if (running != null) {
			return Integer.parseInt(running);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", StandInServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stand-in");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		String port = String.valueOf(server.getAddress().getPort());
		System.setProperty("standin.port", port);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		return Integer.parseInt(port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			for (Pages pages : PAGES) {
				if (pages.answer(exchange, path, query)) {
					return;
				}
			}
			send(exchange, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return query;
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static void sendHtml(HttpExchange exchange, String html) throws IOException {
		send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
