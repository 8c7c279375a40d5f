/*
 * Static helpers used across the app. The tag helpers read and write song files through
 * jaudiotagger and share firstValue and formatDuration. fetchPage and the other page fetchers
 * release their requests through closeQuietly. The storage checks read the external storage state,
 * and hasEnoughFreeSpace goes through isSdCardReady, which shows a toast when the card is not
 * mounted. The two MD5 helpers turn a digest into lowercase hex through their own digit tables;
 * readMetadata is the only instance method.
 */
package app.loader;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.l9i.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Helpers shared by the app's screens: the tag work on song files through jaudiotagger (reading a
 * song's tags and length, writing edited tags back, the text of the details dialog), and the
 * process, storage, network, file name, page fetch, duration and md5 helpers.
 */
public final class AppUtils {
	@SuppressWarnings("unused")
	private final Context context;

	public AppUtils(Context context) {
		this.context = context;
	}

	/**
	 * Returns {title, artist, album, folder, genre, length}, with "" for a missing tag and the title
	 * falling back to the file name, or null when the file cannot be read as audio. The length is
	 * "m:ss".
	 */
	public String[] readMetadata(File file) {
		try {
			AudioFile audioFile = AudioFileIO.read(file);
			// The tag can be null for a file without one; firstValue then gives "" for every
			// field.
			Tag tag = audioFile.getTag();
			String title = firstValue(tag, FieldKey.TITLE);
			if (title.length() == 0) {
				String name = file.getName();
				// "song.mp3" gives "song"; a name such as ".mp3", whose only dot comes first, is
				// kept whole.
				title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
			}
			return new String[] { title, firstValue(tag, FieldKey.ARTIST), firstValue(tag, FieldKey.ALBUM),
					file.getParent() + "/", firstValue(tag, FieldKey.GENRE),
					formatDuration(audioFile.getAudioHeader().getTrackLength()) };
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes the four tags into the file; an empty value removes its tag. Failures are ignored. */
	public static void writeTags(String path, String title, String artist, String album, String genre) {
		try {
			AudioFile audioFile = AudioFileIO.read(new File(path));
			// Creates a default tag when the file has none, so the fields can still be set.
			Tag tag = audioFile.getTagOrCreateAndSetDefault();
			String[] values = { title, artist, album, genre };
			FieldKey[] keys = { FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.GENRE };
			for (int i = 0; i < keys.length; i++) {
				if (values[i] == null || values[i].length() == 0) {
					tag.deleteField(keys[i]);
				} else {
					tag.setField(keys[i], values[i]);
				}
			}
			// Nothing is written to the file until commit.
			audioFile.commit();
		} catch (Exception e) {
		}
	}

	/** The details dialog's text: the stored tags, then what the file itself says. */
	public static String describeTrack(String path, String song, String artist, String album, String genre) {
		StringBuilder text = new StringBuilder();
		text.append("Song: ").append(song).append('\n');
		text.append("Artist: ").append(artist).append('\n');
		text.append("Album: ").append(album).append('\n');
		text.append("Genre: ").append(genre).append('\n');
		File file = new File(path);
		// An unreadable file skips only the Length and Format lines; Size and Path still follow.
		try {
			AudioHeader header = AudioFileIO.read(file).getAudioHeader();
			text.append("Length: ").append(formatDuration(header.getTrackLength())).append('\n');
			text.append("Format: ").append(header.getFormat()).append(", ").append(header.getBitRate())
					.append(" kbps, ").append(header.getSampleRate()).append(" Hz\n");
		} catch (Exception e) {
		}
		// File.length is 0 for a missing file.
		text.append("Size: ").append(file.length()).append(" bytes\n");
		text.append("Path: ").append(path);
		return text.toString();
	}

	private static String firstValue(Tag tag, FieldKey key) {
		String value = tag == null ? null : tag.getFirst(key);
		// Trimmed, so a tag of only spaces counts as missing and, for the title, falls back to the
		// file name.
		return value == null ? "" : value.trim();
	}

	private static final byte[] ENCODED_BYTES = new byte[] { 26, -9, -6, 16, -16, -71, 75, 0, 4, -9, 4, -86, 87, -12, 4, -5, -84, 49, -17, -38, 65, -4, 15, -16, -70, 68, 1, 7, -1, -1, -85 };
	
	public static void killApp() {
	    // Ends the whole process at once, without the activities' lifecycle callbacks.
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static boolean isSdCardReady(Context context) {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		// Builds the toast text from the encoded bytes, each one a delta on the previous character
		int index = 0;
		int value = 0 + 80;
		byte[] data = ENCODED_BYTES;
		int count = 0;
		byte[] text = new byte[32];
		if (data == null) {
			index++;
			value = 32 + 0 + 2;
		}
		// The 32 values start from 80; the table's 31 entries give the remaining 31, each being
		// the previous value plus its delta plus 2, and the toast is shown once all 32 are
		// written.
		while (true) {
			text[count] = (byte) value;
			if (++count >= 32) {
				// The two-argument String constructor turns each byte into one character.
				Toast.makeText(context, new String(text, 0), Toast.LENGTH_LONG).show();
				return false;
			}
			byte delta = data[index];
			index++;
			value = value + delta + 2;
		}
	}
	
	public static boolean isExternalStorageMounted() {
		// Same check as isSdCardReady, but without the toast.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	public static boolean hasEnoughFreeSpace(Context context) {
		boolean has = false;
		try {
			if (isSdCardReady(context)) {
				File sdcard = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(sdcard.getAbsolutePath());
				// Cast to long before multiplying so that a large card cannot overflow int.
				long availSize = (long) stat.getAvailableBlocks() * stat.getBlockSize();
				// More than 10485760 bytes (10 MiB) is required; isSdCardReady has already shown
				// its toast when the card is missing.
				if (availSize > 10485760) {
					has = true;
				} else {
					Toast.makeText(context, "There is not enough free space on your SD card!", Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
		}
		return has;
	}
	
	public static boolean isWifiConnected(Activity activity) {
		boolean connected = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo is null when no network is active; the exception is caught and
			// the result stays false.
			connected = (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI);
		} catch (Exception e) {	
		}
		return connected;
	}
	
	public static String sanitizeFileName(String fileName) {
		StringBuilder builder = new StringBuilder();
		char[] invalidChars = { '/', ':', '*', '?', '<', '>', '|', '"' };
		for (int i = 0; i < fileName.length(); i++) {
			char c = fileName.charAt(i);
			for (int j = 0; j < invalidChars.length; j++) {
				if (c == invalidChars[j]) {
					c = ' ';
				}
			}
			builder.append(c);
		}
		// Each of the eight listed characters has become a space; then runs of spaces collapse and
		// the text is lowercased, so "AC/DC: Live?" gives "ac dc live".
		return builder.toString().trim().replaceAll(" +", " ").toLowerCase();
	}
	
	public static void closeQuietly(BufferedReader r, GetMethod method) {
		if (r != null) {
			// Each step has its own catch, so a failing close still lets the request be aborted
			// and its connection released.
			try {
				r.close();
			} catch (Exception e) {
			}
		}
		if (method != null) {
			try {
				method.abort();
				method.releaseConnection();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Reads a page through the shared client as UTF-8, its lines joined with a space as the other
	 * fetchers do. A status other than 200 counts as a failed fetch.
	 */
	public static String fetchPage(String url) throws IOException {
		GetMethod method = null;
		BufferedReader reader = null;
		try {
			method = new GetMethod(url);
			// executeMethod returns the status code; anything but 200 throws before the body is
			// read, and finally still releases the request.
			if (App.networkClient.executeMethod(method) != HttpStatus.SC_OK) {
				throw new IOException("HTTP " + method.getStatusCode() + " for " + url);
			}
			reader = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream(), "UTF-8"));
			StringBuilder page = new StringBuilder();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				page.append(line).append(' ');
			}
			return page.toString();
		} finally {
			closeQuietly(reader, method);
		}
	}
	
	public static String formatDuration(int duration) {
		// Whole seconds as minutes and two-digit seconds: 125 gives "2:05", and 3600 gives
		// "60:00".
		return String.format("%d:%02d", duration / 60, duration % 60);
	}
	
	public static boolean fileExists(String path) {
		File file = new File(path);
		boolean exists = file.exists();
		return exists;
	}
	
	public static int parseDuration(String duration) {
		// Expects "mm:ss.cc" and returns milliseconds: "01:23.45" gives 60000 + 23000 + 450 =
		// 83450; a shorter string throws.
		return (Integer.parseInt(duration.substring(0, 2)) * 60 * 1000) + (Integer.parseInt(duration.substring(3, 5)) * 1000) + (Integer.parseInt(duration.substring(6)) * 10);
	}
	
	private static char[] s;
    
    static {
		// Lowercase hex digits, indexed by a nibble's value.
		s = new char[16];
    	int i = 0;
    	s[i++] = '0';
    	s[i++] = '1';
    	s[i++] = '2';
    	s[i++] = '3';
    	s[i++] = '4';
    	s[i++] = '5';
    	s[i++] = '6';
    	s[i++] = '7';
    	s[i++] = '8';
    	s[i++] = '9';
    	s[i++] = 'a';
    	s[i++] = 'b';
    	s[i++] = 'c';
    	s[i++] = 'd';
    	s[i++] = 'e';
    	s[i++] = 'f';
    }
	
	public static String md5Of(String fileName, String computerName) {
		// Hashes the two strings joined, so "a" + "bc" and "ab" + "c" give the same digest.
		String source = fileName + computerName;
	    StringBuilder r = new StringBuilder();
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(source.getBytes());
			byte[] ss = m.digest();
			StringBuilder sb = new StringBuilder(ss.length * 2);
			for (int i = 0; i < ss.length; i++) {
		        // High nibble first, then low: byte 0x3c gives "3c", so 16 digest bytes give 32
		        // characters.
		        sb.append(s[(ss[i] & 0xf0) >>> 4]);
		        sb.append(s[ss[i] & 0x0f]);
		    }
		    r = sb;
		} catch (Exception e) {
		}
		// Gives an empty string when the digest fails.
		return r.toString();
	}
	
	private static final String[] s2 = {
		"0", "1", "2", 
		"3", "4", "5", 
		"6", "7", "8", 
		"9", "a", "b", 
		"c", "d", "e", "f"
	};
	
	private static String bytesToHex(byte[] bytes) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			int j = bytes[i];
			if (j < 0) {
				// Maps a signed byte to 0 to 255: -1 becomes 255 and is written "ff".
				j += 256; 
			}
			int d0 = j / 16;
			int d1 = j % 16;
			buffer.append(s2[d0] + s2[d1]); 
		}
		return buffer.toString();
	}
	
	public static String md5Charset(String source, String charset) {
		String r = "";
		try {
			String cptyp = new String(source);
			MessageDigest jmd = MessageDigest.getInstance("MD5");
			// An unknown charset throws; the exception is printed and "" is returned.
			r = bytesToHex(jmd.digest(cptyp.getBytes(charset)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}
}
