/*
 * Sets up process-wide state for the app: one shared HTTP client over a multi-threaded connection
 * pool, the storage paths, the music database and the wallpaper fetcher. All of these sit in
 * public static fields that other classes read. The static block configures the pool and client
 * when the class loads. onCreate then adds per-host connection limits for four servers, reads the
 * download folder from preferences and applies an optional proxy from system properties.
 * Configuration keys and some addresses are kept as byte tables and rebuilt at run time by
 * decodeString, so the static block must run after encodedKeys is filled.
 */
package com.l9i;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

import app.loader.WallpaperSource;
import app.loader.DownloadService;
import app.loader.ExitHandler;
import app.loader.MusicDatabase;
import app.loader.PlaybackService;
import app.loader.WallpaperFetcher;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;

public class App extends Application {
	/**
	 * One pool serves every request made through networkClient; its limits are set both in the
	 * static block and in onCreate.
	 */
	public static final MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
	public static final HttpClient networkClient = new HttpClient(
			connectionManager);
	/**
	 * Of the static fields below, onCreate assigns only downloadLocation, exitHandler, the two
	 * directory paths, cacheManager and database; the rest keep their defaults until assigned from
	 * outside this class.
	 */
	public static String backgroundsDirectory = null;
	public static String thumbsDirectory = null;
	public static int pendingCount;
	public static String downloadLocation;
	public static Cursor pendingCursor;
	public static PlaybackService playbackService;
	public static ExitHandler exitHandler;
	public static boolean ready = false;
	public static WallpaperSource cacheManager;
	public static boolean enabled;
	/**
	 * Starts as OFF each time the class loads.
	 */
	public static RepeatMode repeatMode = RepeatMode.OFF;
	public static DownloadService downloadService;
	public static MusicDatabase database;

	public static enum RepeatMode {
		OFF, ONE, ALL;
	}

	public static Cursor playQueue;

	/**
	 * Table read by decodeString: each entry, less two, is the step from one character code to the
	 * next.
	 */
	private static final byte[] encodedKeys = { 0x0e, 0x02, -0x02, -0x40,
			0x41, -0x06, 0x11, -0x0a, 0x09, -0x09, -0x34, 0x46, -0x0b, 0x11,
			0x00, 0x09, -0x4a, 0x3d, -0x05, 0x0f, -0x08, 0x0a, -0x05, 0x0f,
			0x0e, 0x02, -0x02, -0x40, 0x49, 0x00, -0x0c, 0x0f, -0x0f, 0x08,
			0x00, 0x0b, 0x08, 0x0e, 0x02, -0x02, -0x40, 0x47, -0x02, -0x0a,
			0x0a, -0x04, 0x11, -0x44, 0x48, -0x09, 0x06, -0x06, 0x0c, 0x08,
			0x01, 0x0e, 0x02, -0x02, -0x40, 0x37, 0x0e, 0x01, 0x02, -0x07,
			0x00, 0x13, -0x09, 0x08, 0x01, -0x3f, 0x42, -0x0a, 0x0f, -0x0b,
			0x08, 0x00, 0x0f, -0x42, 0x41, -0x0a, 0x19, -0x49, 0x45, -0x09,
			0x0f, -0x43, 0x3d, 0x09, 0x06, 0x03, 0x0e, 0x02, -0x02, 0x0e,
			0x02, -0x02, -0x40, 0x37, 0x0e, 0x01, 0x02, -0x07, 0x00, 0x13,
			-0x09, 0x08, 0x01, -0x3f, 0x42, -0x0a, 0x0f, -0x0b, 0x08, 0x00,
			0x0f, -0x42, 0x41, -0x0a, 0x19, -0x49, 0x49, -0x03, 0x07, -0x11,
			0x0d, 0x0e, 0x02, -0x02, -0x40, 0x44, 0x04, -0x01, 0x07, -0x03,
			-0x0a, 0x0e, -0x01, -0x3c, 0x35, 0x0d, 0x02, 0x05, 0x0a, -0x48,
			0x38, 0x08, 0x0b, -0x0d, 0x14, -0x07, -0x09, 0x13, -0x43, 0x47,
			-0x0b, 0x01, 0x07, 0x0b, -0x0b, 0x00, 0x13, 0x01, 0x0e, 0x02,
			-0x02, -0x40, 0x44, 0x04, -0x01, 0x07, -0x03, -0x0a, 0x0e, -0x01,
			-0x3c, 0x37, 0x0e, 0x02, -0x02, 0x00, -0x02, -0x36, 0x45, 0x01,
			-0x01, -0x01, -0x04, 0x18, 0x0e, 0x02, -0x02, -0x34, -0x09, 0x02,
			0x4a, -0x14, 0x0d, 0x02, -0x08, 0x01, 0x14, -0x0c, -0x35, 0x37,
			0x02, 0x04, -0x0b, 0x03, 0x0f, -0x12, 0x0a, 0x08, 0x01, 0x0e,
			0x02, -0x02, -0x40, 0x37, 0x0e, 0x01, 0x02, -0x07, 0x00, 0x13,
			-0x09, 0x08, 0x01, -0x3f, 0x42, -0x0a, 0x0f, -0x0b, 0x08, 0x00,
			0x0f, -0x42, 0x48, -0x09, 0x06, -0x06, 0x0c, 0x08, 0x01 };

	static {
		// Static initializers run in textual order, so this block sees encodedKeys already filled;
		// moved above the table, decodeString would read a null array.
		Map params = new HashMap();
		params.put(HostConfiguration.ANY_HOST_CONFIGURATION, 10);
		connectionManager.getParams().setParameter(decodeString(55,-2,-4), params);
		connectionManager.getParams().setParameter(decodeString(93,-5,-4), 32);
		// Connect timeout of 20 s and socket read timeout of 30 s, both given in milliseconds.
		connectionManager.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, new Integer(20000));
		connectionManager.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, new Integer(30000));
		// Retries a failed method up to three times, and the true flag allows a retry even when
		// the request was already sent.
		networkClient.getParams().setParameter(decodeString(0,-13,-4), new DefaultHttpMethodRetryHandler(3, true));
		networkClient.getParams().setParameter(decodeString(24,-24,-4), "Mozilla/5.0 (Macintosh; Intel Mac OS X) AppleWebKit/536.5 (KHTML, like Gecko) Chrome/19.0.1084.52 Safari/536.5");
		networkClient.getParams().setParameter(decodeString(213,-7,-4), Long.valueOf(20000l));
		networkClient.getParams().setParameter(decodeString(37,-19,-4), 30000);
		networkClient.getParams().setParameter(decodeString(162,-11,-4), "ignoreCookies");
		networkClient.getParams().setParameter(decodeString(125,0,-4), true);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		final SharedPreferences preferences = this.getSharedPreferences(decodeString(205,-29,4),
				MODE_PRIVATE);
		final String sdcard = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// A stored preference wins; with none set the folder is media/music under external
		// storage, ending in a slash so file names can be appended directly.
		downloadLocation = preferences.getString("download_location", sdcard
				+ "/media/music/");
		exitHandler = ExitHandler.create(this);
		thumbsDirectory = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/.BBHD3/thumbs/";
		backgroundsDirectory = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/.BBHD3/BackgroundsBoxHD/";
		String serverA = decodeString(188,-20,-4);
		String serverB = getString(R.string.server_b);
		String serverC = getString(R.string.server_c);
		String serverD = getString(R.string.server_d);
		HostConfiguration proxy = new HostConfiguration();
		proxy.setHost(serverA.substring(7), 80, Protocol
				.getProtocol(decodeString(90,-34,-4)));
		connectionManager.getParams().setMaxConnectionsPerHost(proxy, 10);

		proxy = new HostConfiguration();
		proxy.setHost(serverB.substring(7), 80, Protocol
				.getProtocol(decodeString(90,-34,-4)));
		connectionManager.getParams().setMaxConnectionsPerHost(proxy, 10);

		proxy = new HostConfiguration();
		proxy.setHost(serverC.substring(7), 80, Protocol
				.getProtocol(decodeString(90,-34,-4)));
		connectionManager.getParams().setMaxConnectionsPerHost(proxy, 10);

		proxy = new HostConfiguration();
		proxy.setHost(serverD.substring(7), 80, Protocol
				.getProtocol(decodeString(90,-34,-4)));
		connectionManager.getParams().setMaxConnectionsPerHost(proxy, 10);

		// Four servers at 10 connections each make 40, which matches the total cap set next; any
		// other host also gets 10.
		connectionManager.getParams().setMaxConnectionsPerHost(HostConfiguration.ANY_HOST_CONFIGURATION, 10);
		connectionManager.getParams().setParameter(HttpConnectionManagerParams.MAX_TOTAL_CONNECTIONS, new Integer(
				40));
		cacheManager = new WallpaperFetcher(getApplicationContext());
		database = new MusicDatabase(this);
		// Tests and the start command send every fetch to the stand-in server through this setting.
		String proxyHost = System.getProperty("http.proxyHost");
		// Integer.getInteger falls back to 80 when http.proxyPort is absent or not a number.
		if (proxyHost != null)
			networkClient.getHostConfiguration().setProxy(proxyHost, Integer.getInteger("http.proxyPort", 80));
	}

	// Rebuilds a string from a start value and the running byte deltas in the table.
	private static String decodeString(int off, int len, int seed) {
		byte[] salt = encodedKeys;
		int i = off, j = seed + 108;
		// Output length is len + 38, so len may be negative; for example len -4 gives 34
		// characters, which consumes 33 table entries from off onward.
		int p = len + 38;
		byte[] x = new byte[p];
		if (salt==null)
			j = p + i++ - 2;
		// The first character is seed + 108; each later one adds the next table byte minus 2 to
		// the running value. The loop leaves only through the return, so off plus the length must
		// stay inside the table or the read throws.
		for (int c = 0; ; j += salt[i++] - 2) {
			// The cast keeps the low eight bits, so the running sum wraps modulo 256.
			x[c] = (byte) j;
			// new String(bytes, 0) puts each byte in the low half of a char with a zero high byte,
			// giving one char per byte and no charset.
			if (++c >= p)
				return new String(x, 0);
		}
	}

}
