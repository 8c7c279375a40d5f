package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.l9i.R;

/**
 * One row of the download list: song name, artist and album, status with the part done, and a
 * progress bar of bytes so far against the size.
 */
final class DownloadCursorAdapter extends ResourceCursorAdapter {
	private final String[] statusNames;

	DownloadCursorAdapter(Context context, Cursor cursor) {
		super(context, R.layout.download_row, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
		statusNames = context.getResources().getStringArray(R.array.download_status_array);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int size = Math.max(cursor.getInt(cursor.getColumnIndex("size")), 1);
		int progress = cursor.getInt(cursor.getColumnIndex("progress"));
		int status = cursor.getInt(cursor.getColumnIndex("status"));
		((TextView) view.findViewById(R.id.tv_download_song)).setText(cursor.getString(cursor.getColumnIndex("songname")));
		((TextView) view.findViewById(R.id.tv_download_artist)).setText(cursor.getString(cursor.getColumnIndex("artistname"))
				+ " - " + cursor.getString(cursor.getColumnIndex("albumname")));
		((TextView) view.findViewById(R.id.tv_download_status)).setText(context.getString(R.string.download_row_status,
				statusNames[status - 20], (int) (progress * 100L / size)));
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.pb_download);
		bar.setMax(size);
		bar.setProgress(progress);
	}
}
