/*
 * Reads and writes rows of the "downloads" table through the public db field, which must be set
 * before any method is called. insertDownload creates a row with status 20, progress 0 and size
 * 5242880, and returns its _id. The update methods each change one column of the row matching an
 * _id, and an id with no row changes nothing.
 */
package app.loader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DownloadDao {
	public SQLiteDatabase db;

	public final int insertDownload(
			String songName, String artistName, String albumName,
			String filePath, String link) {
		ContentValues values = new ContentValues();
		values.put("songname", songName);
		values.put("artistname", artistName);
		values.put("albumname", albumName);
		values.put("filepath", filePath);
		values.put("link", link);
		values.put("status", 20);
		values.put("size", 5242880);
		values.put("progress", 0);
		// SQLiteDatabase.insert returns -1 when the row cannot be written, so callers receive -1
		// in that case.
		int rowId = (int) db.insert("downloads", null, values);
		return rowId;
	}

	public final String[] queryDownload(int rowId) {
		Cursor cursor = null;
		try {
			String resultSet[] = new String[6];
			cursor = db.rawQuery("SELECT * FROM downloads WHERE _id = ?", new String[]{String.valueOf(rowId)});
			// For an unknown id the cursor is empty, moveToFirst returns false, and the getString
			// calls below throw. The finally block still closes the cursor.
			cursor.moveToFirst();			
			// Columns are read by position: 1 to 5 as text and column 8 as an int turned into
			// text. Reordering the table's columns would change what the six slots hold.
			resultSet[0] = cursor.getString(1);
			resultSet[1] = cursor.getString(2);
			resultSet[2] = cursor.getString(3);
			resultSet[3] = cursor.getString(4);
			resultSet[4] = cursor.getString(5);
			resultSet[5]= String.valueOf(cursor.getInt(8));
			return resultSet;
		} finally {
			cursor.close();
		}
	}

	public final void updateProgress(int _id, int progress) {
		ContentValues values = new ContentValues();
		values.put("progress", progress);
		db.update("downloads", values, "_id = ? ", new String[]{ String.valueOf(_id) });
	}

	public final void updateStatus(int _id, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		db.update("downloads", values, "_id = ? ", new String[]{ String.valueOf(_id) });
	}

	public final void updateLink(int _id, String link) {
		ContentValues values = new ContentValues();
		values.put("link", link);
		db.update("downloads", values, "_id = ? ", new String[]{ String.valueOf(_id) });
	}
}
