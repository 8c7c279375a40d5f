package app.loader;

import android.os.Bundle;
import android.view.View;

import com.l9i.R;
import com.l9i.msdl.search.SearchActivity;

/**
 * One chart (bundle_click_pos, titled bundle_chart_name): its songs are listed as engine 1's
 * results are, and a tap opens the song's preview.
 */
public class ChartActivity2 extends SearchActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The search bar is hidden because the chart's page is shown directly.
		findViewById(R.id.search_bar).setVisibility(View.GONE);
		setTitle(getIntent().getStringExtra("bundle_chart_name"));
		// A missing bundle_click_pos gives chart 0, formatted into R.string.music_chart_url.
		showPage(getString(R.string.music_chart_url, getIntent().getIntExtra("bundle_click_pos", 0)));
	}
}
