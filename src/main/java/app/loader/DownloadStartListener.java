/*
 * Download callback for an ad controller's web view. When the controller is active, it first
 * records a click on the parent ad if none has been counted and the ad allows it, then hands
 * common video formats to an external viewer. Any exception, including a null MIME type, is
 * swallowed.
 */
package app.loader;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixAdView;

final class DownloadStartListener implements DownloadListener {
	private AdController controller;
	DownloadStartListener(AdController controller) { super(); this.controller = controller; }
	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		try {
			if(!controller.active) return;

			// A click is counted only when the controller is unclicked, a parent exists, the ad is
			// clickable and Mobclix reports its key as countable; the current time is then stored
			// under that key.
			if(!controller.clicked && controller.parent !=null){
				if(!controller.parent.ad.clickable) return;
				Mobclix.prepareClickCheck();
				if(!Mobclix.isClickCountable(controller.parent.ad.key)) return;
				controller.parent.clicked = true;
				controller.onClick(controller);
				MobclixAdView.lastClickTimes.put(controller.parent.ad.key, System.currentTimeMillis());
			}

			if(mimetype.equals("video/mp4") || mimetype.equals("video/3gp") || mimetype.equals("video/m4v") || mimetype.equals("video/quicktime")){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "video/*");
				controller.getActivityContext().startActivity(intent);
			} 
		} catch (Exception e) {}
	}
}
