package app.loader;

import android.content.DialogInterface;

/**
 * Listens to dialog 30 of the download list: the chosen entry (0 = Start/Stop, 1 = Cancel) runs
 * as a DownloadActionRunnable on the main thread for the download held by the list.
 */
final class DownloadActionListener implements DialogInterface.OnClickListener {
	final DownloadListActivity item;

	DownloadActionListener(DownloadListActivity item) {
		this.item = item;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		item.runOnUiThread(new DownloadActionRunnable(this, which));
	}
}
