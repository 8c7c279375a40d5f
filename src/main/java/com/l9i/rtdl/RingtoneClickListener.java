package com.l9i.rtdl;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * Opens the preview of the tapped ringtone, with the extras a song's preview takes (title,
 * category and tags as song, artist and album; engine 3, the ringtone site).
 */
final class RingtoneClickListener implements AdapterView.OnItemClickListener {
	private final SearchRtActivity activity;

	RingtoneClickListener(SearchRtActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions outside results are ignored.
		if (position < activity.results.size()) {
			HashMap<String, Object> row = activity.results.get(position);
			Intent intent = new Intent(activity, PreviewRtActivity.class);
			// Title, category and tags go in the song, artist and album extras. A row missing one
			// of those spans passes null for that extra. key_link is the ringtone's page.
			intent.putExtra("bundle_song_name", (String) row.get("key_title"));
			intent.putExtra("bundle_artist_name", (String) row.get("key_category"));
			intent.putExtra("bundle_album_name", (String) row.get("key_tags"));
			intent.putExtra("bundle_download_link", (String) row.get("key_link"));
			intent.putExtra("bundle_search_engine", 3);
			activity.startActivity(intent);
		}
	}
}
