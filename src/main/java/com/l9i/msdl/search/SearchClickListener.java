package com.l9i.msdl.search;

import android.view.View;

/**
 * A search button: searches the keyword on its engine (1 or 2).
 */
final class SearchClickListener implements View.OnClickListener {
	private final SearchActivity activity;
	private final int engine;

	SearchClickListener(SearchActivity activity, int engine) {
		this.activity = activity;
		this.engine = engine;
	}

	@Override
	public final void onClick(View view) {
		// The engine is passed unchanged. Any value other than 1 searches engine 2.
		activity.search(engine);
	}
}
