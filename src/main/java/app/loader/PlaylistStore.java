package app.loader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The playlists: rows of songs_playlists, one per song in a playlist.
 */
public final class PlaylistStore {
	public final SQLiteDatabase db;

	PlaylistStore(SQLiteDatabase db) {
		this.db = db;
	}

	/** Puts the song into the playlist, once; a new name makes a new playlist. */
	public void add(String filePath, String playlistName) {
		// Example: adding a.mp3 to Road twice leaves one row, since this check runs before the
		// insert.
		Cursor cursor = db.rawQuery("SELECT _id FROM songs_playlists WHERE filepath = ? AND playlistname = ?",
				new String[] { filePath, playlistName });
		try {
			if (cursor.moveToFirst())
				return;
		} finally {
			// Closed on both paths, before any insert.
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("filepath", filePath);
		values.put("playlistname", playlistName);
		db.insert("songs_playlists", null, values);
	}
}
