/*
 * Searches the ringtone site for the typed keyword on a background task and fills a list whose
 * rows show each ringtone's title, category and tags. search clears the list and starts
 * SearchTask. The task parses the fetched page into one map per ringtone, and its onPostExecute
 * appends them to results, the list shared with the adapter and with RingtoneClickListener, which
 * opens the tapped ringtone's preview.
 */
package com.l9i.rtdl;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import app.loader.AppUtils;

import com.l9i.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.tags.Span;
import org.htmlparser.util.NodeList;

/**
 * Searches the ringtone site for a keyword and lists each ringtone's title, category and tags;
 * a tap opens its preview.
 */
public class SearchRtActivity extends Activity {
	/** One map per ringtone: key_link (its page), key_title, key_category, key_tags. */
	final ArrayList<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter adapter;
	private EditText keywordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringtone_search);
		setTitle(R.string.ringtone_search_title);
		keywordView = (EditText) findViewById(R.id.et_rt_keyword);
		findViewById(R.id.btn_rt_search).setOnClickListener(new SearchClickListener(this));
		ListView listView = (ListView) findViewById(R.id.lv_rt_results);
		// Reuses the song search's row layout; the three keys fill its song, artist and info
		// views.
		adapter = new SimpleAdapter(this, results, R.layout.music_result_row, new String[] {
				"key_title", "key_category", "key_tags"
		}, new int[] {
				R.id.row_song, R.id.row_artist, R.id.row_info
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new RingtoneClickListener(this));
	}

	void search() {
		String keyword = keywordView.getText().toString().trim();
		// An empty or blank keyword starts nothing and keeps the current list.
		if (keyword.length() == 0) {
			return;
		}
		// Cleared before the task starts, so old results vanish while the page loads.
		results.clear();
		adapter.notifyDataSetChanged();
		new SearchTask().execute(getString(R.string.ringtone_search_url, Uri.encode(keyword)));
	}

	/**
	 * Reads the search page: each ringtone is its page link followed by its title, category and
	 * tags spans.
	 */
	class SearchTask extends AsyncTask<String, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(String... urls) {
			try {
				Parser parser = new Parser();
				parser.setInputHTML(AppUtils.fetchPage(urls[0]));
				// The filter yields link tags and spans in document order, and the loop below
				// depends on that order.
				NodeList nodes = parser.extractAllNodesThatMatch(new RingtoneResultFilter(this));
				ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> row = null;
				for (int i = 0; i < nodes.size(); i++) {
					Node node = nodes.elementAt(i);
					if (node instanceof LinkTag) {
						// Each link starts a new ringtone; its href is joined onto the site
						// address, so it is taken as a path on that site.
						row = new HashMap<String, Object>();
						row.put("key_link", getString(R.string.ringtone_site) + ((LinkTag) node).getAttribute("href"));
						rows.add(row);
					} else if (row != null) {
						// A span's class names its key, for example class 'title' becomes
						// key_title; spans met before the first link have no row and are dropped.
						row.put("key_" + ((Span) node).getAttribute("class"), node.toPlainTextString().trim());
					}
				}
				return rows;
			} catch (Exception e) {
				// Any failure while fetching or parsing yields null, which onPostExecute reports
				// as a failed search.
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> rows) {
			if (rows == null) {
				Toast.makeText(SearchRtActivity.this, R.string.search_failed, Toast.LENGTH_LONG).show();
				return;
			}
			if (rows.isEmpty()) {
				// An empty result is only a notice; the list is still refreshed.
				Toast.makeText(SearchRtActivity.this, R.string.search_no_results, Toast.LENGTH_SHORT).show();
			}
			results.addAll(rows);
			adapter.notifyDataSetChanged();
		}
	}
}
