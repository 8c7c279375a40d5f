/*
 * Forwards a click on the preview's Download button to PreviewActivity.startDownload, which checks
 * free space and queues the song.
 */
package com.l9i.msdl.search;

import android.view.View;

/**
 * The preview's Download button: queues the song.
 */
final class DownloadClickListener implements View.OnClickListener {
	private final PreviewActivity activity;

	DownloadClickListener(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.startDownload();
	}
}
