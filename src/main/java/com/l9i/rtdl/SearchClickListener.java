/*
 * Sends clicks on the ringtone search button to SearchRtActivity.search, which reads the keyword
 * and starts the search.
 */
package com.l9i.rtdl;

import android.view.View;

/**
 * The ringtone search button.
 */
final class SearchClickListener implements View.OnClickListener {
	private final SearchRtActivity activity;

	SearchClickListener(SearchRtActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.search();
	}
}
