/*
 * Click handler that opens SearchActivity. It builds an explicit intent from the stored context
 * and starts it through the stored MainActivity.
 */
package app.loader;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.l9i.MainActivity;
import com.l9i.msdl.search.SearchActivity;

public final class SearchLaunchListener implements android.view.View.OnClickListener {
	private MainActivity activity;
	private final Context context;
	
	public SearchLaunchListener(MainActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public final void onClick(View arg0) {
		Intent intent = new Intent();
		intent.setClass(context, SearchActivity.class);
		activity.startActivity(intent);
	}
}
