package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in audio files for the music and ringtone pages: made-up MP3 files (an ID3v2.3 tag with
 * title, artist, album and genre, then silent MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz,
 * mono), served as audio/mpeg with an exact length and Range requests honoured.
 */
final class Mp3Files {
	/** One frame: 1152 samples at 44100 Hz and 128 kbit/s, no padding. */
	private static final int FRAME_SIZE = 144 * 128000 / 44100;
	private static final Pattern RANGE_OFFSET = Pattern.compile("(\\d+)-$");

	private Mp3Files() {
	}

	static byte[] mp3(String title, String artist, String album, String genre, int seconds) {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		textFrame(frames, "TIT2", title);
		textFrame(frames, "TPE1", artist);
		textFrame(frames, "TALB", album);
		textFrame(frames, "TCON", genre);
		int tagSize = frames.size();
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.writeBytes(new byte[] { 'I', 'D', '3', 3, 0, 0,
				(byte) (tagSize >> 21 & 0x7f), (byte) (tagSize >> 14 & 0x7f), (byte) (tagSize >> 7 & 0x7f), (byte) (tagSize & 0x7f) });
		file.writeBytes(frames.toByteArray());
		byte[] frame = new byte[FRAME_SIZE];
		frame[0] = (byte) 0xff;
		frame[1] = (byte) 0xfb; // MPEG-1, Layer III, no CRC
		frame[2] = (byte) 0x90; // 128 kbit/s, 44100 Hz, no padding
		frame[3] = (byte) 0xc0; // mono
		for (int i = seconds * 44100 / 1152; i > 0; i--) {
			file.writeBytes(frame);
		}
		return file.toByteArray();
	}

	private static void textFrame(ByteArrayOutputStream out, String id, String text) {
		byte[] value = text.getBytes(StandardCharsets.ISO_8859_1);
		int size = value.length + 1;
		out.writeBytes(id.getBytes(StandardCharsets.ISO_8859_1));
		out.writeBytes(new byte[] { (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 0 });
		out.writeBytes(value);
	}

	/**
	 * Sends the file whole (200), or from the offset that a Range header asks for (206, the
	 * length being what is left); an offset past the end is 416.
	 */
	static void send(HttpExchange exchange, byte[] file) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher offset = RANGE_OFFSET.matcher(range == null ? "" : range.trim());
		if (!offset.find()) {
			StandInServer.send(exchange, 200, "audio/mpeg", file);
		} else if (Long.parseLong(offset.group(1)) >= file.length) {
			StandInServer.send(exchange, 416, "text/plain", new byte[0]);
		} else {
			StandInServer.send(exchange, 206, "audio/mpeg", Arrays.copyOfRange(file, Integer.parseInt(offset.group(1)), file.length));
		}
	}

	/** The request's host, without a port. */
	static String host(HttpExchange exchange) {
		String host = exchange.getRequestURI().getHost();
		if (host == null) {
			host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		}
		return host;
	}
}
