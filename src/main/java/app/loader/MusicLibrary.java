package app.loader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The songs of the library.
 */
public final class MusicLibrary {
	public final SQLiteDatabase db;

	MusicLibrary(SQLiteDatabase db) {
		this.db = db;
	}

	/** All songs, ordered by the sort code: 0 song name, 1 artist, 2 album, 3 newest first. */
	public Cursor querySongs(int sortOrder) {
		String[] orders = { "songname", "artistname", "albumname", "modifytime DESC" };
		// Codes outside 1..3, whether negative or too large, fall back to song name, the same as
		// 0.
		String order = sortOrder > 0 && sortOrder < orders.length ? orders[sortOrder] : orders[0];
		// Only strings from the fixed orders array ever reach the ORDER BY clause.
		return db.rawQuery("SELECT _id, filepath, songname, artistname, albumname, genre, length FROM songs ORDER BY "
				+ order, null);
	}

	public boolean contains(String filePath) {
		Cursor cursor = db.rawQuery("SELECT _id FROM songs WHERE filepath = ?", new String[] { filePath });
		try {
			// True when at least one row has that path; the finally closes the cursor on every
			// path out.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * modifyTime is what sort code 3 orders by, newest first.
	 */
	public void addSong(String filePath, String songName, String artistName, String albumName, String folder,
			String genre, String length, long modifyTime) {
		ContentValues values = new ContentValues();
		values.put("filepath", filePath);
		values.put("songname", songName);
		values.put("artistname", artistName);
		values.put("albumname", albumName);
		values.put("folder", folder);
		values.put("genre", genre);
		values.put("length", length);
		values.put("modifytime", modifyTime);
		db.insert("songs", null, values);
	}
}
