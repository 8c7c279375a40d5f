package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

final class WallpaperPages implements StandInServer.Pages {
	@Override
	public boolean answer(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		return false;
	}
}
