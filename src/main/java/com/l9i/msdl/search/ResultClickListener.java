/*
 * Turns a tap on a search result into an Intent for PreviewActivity, copying the row's song,
 * artist, album, page link and engine from the map SearchActivity stored at that position. The
 * preview then fetches that page to read the song's mp3 links.
 */
package com.l9i.msdl.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * Opens the preview of the tapped song, which reads the mp3 links from the song's page.
 */
final class ResultClickListener implements AdapterView.OnItemClickListener {
	private final SearchActivity activity;

	ResultClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions outside results are ignored, so a tap that arrives after the list was cleared
		// opens nothing.
		if (position < activity.results.size()) {
			HashMap<String, Object> row = activity.results.get(position);
			Intent intent = new Intent(activity, PreviewActivity.class);
			intent.putExtra("bundle_song_name", (String) row.get("key_song"));
			intent.putExtra("bundle_artist_name", (String) row.get("key_artist"));
			intent.putExtra("bundle_album_name", (String) row.get("key_album"));
			intent.putExtra("bundle_download_link", (String) row.get("key_link"));
			// key_engine holds the Integer engine number newRow stored (1 or 2); PreviewActivity
			// writes it into the download link before the '::' separator.
			intent.putExtra("bundle_search_engine", (Integer) row.get("key_engine"));
			activity.startActivity(intent);
		}
	}
}
