package app.loader;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files that the import reads: .mp3 and .m4a, in any case.
 */
final class NameFilter implements FilenameFilter {
	@SuppressWarnings("unused")
	private SongImportTask task;

	NameFilter(SongImportTask task) {
		this.task = task;
	}

	@Override
	public final boolean accept(File dir, String name) {
		String lowerName = name.toLowerCase();
		// The case test runs on a lowered copy, so .MP3 passes; directories with song-like names
		// are turned away.
		return (lowerName.endsWith(".mp3") || lowerName.endsWith(".m4a")) && new File(dir, name).isFile();
	}
}
