package app.loader;

import android.database.sqlite.SQLiteDatabase;

/**
 * The playlists: rows of songs_playlists, one per song in a playlist.
 */
public final class PlaylistStore {
	public final SQLiteDatabase db;

	PlaylistStore(SQLiteDatabase db) {
		this.db = db;
	}
}
