/*
 * Handles a tap on a download list row, and does nothing unless Wi-Fi is connected. It copies the
 * tapped row's columns from the adapter's cursor into fields of the host DownloadListActivity,
 * then shows dialog 30.
 */
package app.loader;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class DownloadItemClickListener implements AdapterView.OnItemClickListener {
	private DownloadListActivity host;
	
	DownloadItemClickListener(DownloadListActivity host) {
		this.host = host;
	}
	
	@Override
	public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
		if (!AppUtils.isWifiConnected(this.host)) return;
		/* First, get information about the task to be processed and store it into the DownloadListActivity */
		Cursor cursor = (Cursor) host.adapter.getItem(position);
		host.id = cursor.getInt(cursor.getColumnIndex("_id"));
		host.songName = cursor.getString(cursor.getColumnIndex("songname"));
		host.artistName = cursor.getString(cursor.getColumnIndex("artistname"));
		host.albumName = cursor.getString(cursor.getColumnIndex("albumname"));
		host.filePath = cursor.getString(cursor.getColumnIndex("filepath"));
		host.link = cursor.getString(cursor.getColumnIndex("link"));
		host.status = cursor.getInt(cursor.getColumnIndex("status"));
		host.progress = cursor.getInt(cursor.getColumnIndex("progress"));
		/* Remove and show the dialog box */
		host.removeDialog(30);
		host.showDialog(30);
	}
}
