package app.loader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database: the library's songs and playlists and the download list share it.
 */
public final class MusicDatabase extends SQLiteOpenHelper {
	public final MusicLibrary songs;
	public final PlaylistStore playlists;
	/**
	 * The DAO is built before the constructor body runs; its db stays unset until the handle is
	 * opened below.
	 */
	public final DownloadDao dao = new DownloadDao();

	public MusicDatabase(Context context) {
		super(context, "music.db", null, 1);
		// Opening the handle here runs onCreate on first use, so the tables exist before the three
		// stores get it.
		SQLiteDatabase db = getWritableDatabase();
		songs = new MusicLibrary(db);
		playlists = new PlaylistStore(db);
		dao.db = db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE songs (_id INTEGER PRIMARY KEY AUTOINCREMENT, filepath TEXT, songname TEXT, "
				+ "artistname TEXT, albumname TEXT, folder TEXT, genre TEXT, length TEXT, modifytime INTEGER)");
		// One row per song per playlist; a playlist exists only as long as it has rows.
		db.execSQL("CREATE TABLE songs_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, filepath TEXT, playlistname TEXT)");
		// DownloadDao.queryDownload reads these columns by position.
		db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, songname TEXT, artistname TEXT, "
				+ "albumname TEXT, filepath TEXT, link TEXT, status INTEGER, size INTEGER, progress INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
