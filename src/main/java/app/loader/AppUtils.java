package app.loader;

import android.content.Context;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;

/**
 * The app's tag work on song files, through jaudiotagger: reading a song's tags and length,
 * writing edited tags back, and the text of the details dialog.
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
			Tag tag = audioFile.getTag();
			String title = firstValue(tag, FieldKey.TITLE);
			if (title.length() == 0) {
				String name = file.getName();
				title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
			}
			return new String[] { title, firstValue(tag, FieldKey.ARTIST), firstValue(tag, FieldKey.ALBUM),
					file.getParent() + "/", firstValue(tag, FieldKey.GENRE),
					AppUtils2.formatDuration(audioFile.getAudioHeader().getTrackLength()) };
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes the four tags into the file; an empty value removes its tag. Failures are ignored. */
	public static void writeTags(String path, String title, String artist, String album, String genre) {
		try {
			AudioFile audioFile = AudioFileIO.read(new File(path));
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
		try {
			AudioHeader header = AudioFileIO.read(file).getAudioHeader();
			text.append("Length: ").append(AppUtils2.formatDuration(header.getTrackLength())).append('\n');
			text.append("Format: ").append(header.getFormat()).append(", ").append(header.getBitRate())
					.append(" kbps, ").append(header.getSampleRate()).append(" Hz\n");
		} catch (Exception e) {
		}
		text.append("Size: ").append(file.length()).append(" bytes\n");
		text.append("Path: ").append(path);
		return text.toString();
	}

	private static String firstValue(Tag tag, FieldKey key) {
		String value = tag == null ? null : tag.getFirst(key);
		return value == null ? "" : value.trim();
	}
}
