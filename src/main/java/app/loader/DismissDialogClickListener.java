/*
 * Click handler that dismisses the managed dialog with id 31 on the host DownloadListActivity.
 */
package app.loader;

import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
	private DownloadListActivity host;
	
	DismissDialogClickListener(DownloadListActivity host) {
		this.host = host;
	}
	
	@Override
	public final void onClick(View arg0) {
		host.dismissDialog(31);		
	}
}
