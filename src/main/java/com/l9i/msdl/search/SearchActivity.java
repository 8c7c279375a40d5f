package com.l9i.msdl.search;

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
import org.htmlparser.Tag;
import org.htmlparser.tags.Bullet;
import org.htmlparser.tags.CompositeTag;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;

/**
 * Searches a keyword on one of the two engines (SearchTask1, SearchTask2) and lists the songs
 * found; a tap opens the song's preview. The chart screen lists its chart through SearchTask1.
 */
public class SearchActivity extends Activity {
	/** One map per song: key_song, key_artist, key_album, key_info (shown third), key_link (its page), key_engine. */
	final ArrayList<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows are bound with the three keys in the same order as the three row views, so song, artist
	 * and info line up.
	 */
	private SimpleAdapter adapter;
	private EditText keywordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_search);
		setTitle(R.string.music_search_title);
		keywordView = (EditText) findViewById(R.id.et_keyword);
		findViewById(R.id.btn_engine1).setOnClickListener(new SearchClickListener(this, 1));
		findViewById(R.id.btn_engine2).setOnClickListener(new SearchClickListener(this, 2));
		ListView listView = (ListView) findViewById(R.id.lv_results);
		// The third column shows key_info. That is the album for table and block results and the
		// date bullet for song list rows.
		adapter = new SimpleAdapter(this, results, R.layout.music_result_row, new String[] {
				"key_song", "key_artist", "key_info"
		}, new int[] {
				R.id.row_song, R.id.row_artist, R.id.row_info
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ResultClickListener(this));
	}

	/** Searches engine 1 or 2 for the keyword typed. */
	void search(int engine) {
		String keyword = keywordView.getText().toString().trim();
		// A keyword that is empty after trimming starts nothing and leaves the current list as it
		// is.
		if (keyword.length() == 0) {
			return;
		}
		// Any engine number other than 1 searches engine 2.
		if (engine == 1) {
			// Uri.encode percent-encodes the keyword before it fills the URL template, so spaces
			// and non-ASCII text reach the query intact.
			showPage(getString(R.string.music_search_url_1, Uri.encode(keyword)));
		} else {
			// The list is cleared before the task starts, so it shows only the rows this search
			// adds.
			results.clear();
			adapter.notifyDataSetChanged();
			new SearchTask2().execute(getString(R.string.music_search_url_2, Uri.encode(keyword)));
		}
	}

	/** Lists the songs of a page in engine 1's shapes: its search results, or a chart's list. */
	protected void showPage(String url) {
		results.clear();
		adapter.notifyDataSetChanged();
		new SearchTask1().execute(url);
	}

	/** Shows the songs a task read, or tells the user that the page could not be read (null). */
	void showResults(ArrayList<HashMap<String, Object>> rows) {
		// Null means fetching or parsing threw. The list stays as cleared when the search began.
		if (rows == null) {
			Toast.makeText(this, R.string.search_failed, Toast.LENGTH_LONG).show();
			return;
		}
		// Zero rows still fall through, so the adapter is told about the cleared list.
		if (rows.isEmpty()) {
			Toast.makeText(this, R.string.search_no_results, Toast.LENGTH_SHORT).show();
		}
		results.addAll(rows);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Artist, album and info start as empty strings. Song list rows fill only what the page gives,
	 * so every row has all six keys.
	 */
	static HashMap<String, Object> newRow(int engine, String song, String link) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("key_engine", engine);
		row.put("key_song", song);
		row.put("key_link", link);
		row.put("key_artist", "");
		row.put("key_album", "");
		row.put("key_info", "");
		return row;
	}

	/** A result whose element children hold song, artist and album in that order, with the page link inside. */
	static HashMap<String, Object> resultRow(int engine, Node result) {
		// Only element children count. Text and whitespace between them are skipped, so the
		// indices follow the tags.
		ArrayList<String> texts = new ArrayList<String>();
		for (Node child : result.getChildren().toNodeArray()) {
			if (child instanceof Tag) {
				texts.add(child.toPlainTextString().trim());
			}
		}
		// A result with fewer than three element children throws here. Inside a task this makes
		// the whole page a failed search.
		HashMap<String, Object> row = newRow(engine, texts.get(0), firstLink(result));
		row.put("key_artist", texts.get(1));
		row.put("key_album", texts.get(2));
		// The album doubles as the info shown in the third column.
		row.put("key_info", texts.get(2));
		return row;
	}

	/**
	 * Searches the whole subtree, so a nested link counts and the first in document order wins.
	 * node must be a composite tag.
	 */
	static String firstLink(Node node) {
		NodeList links = ((CompositeTag) node).searchFor(LinkTag.class, true);
		return ((LinkTag) links.elementAt(0)).getLink();
	}

	/**
	 * Engine 1. Search results are table rows (song, artist, album); chart and latest pages are a
	 * song list whose items come in threes: song name (with the link), singer, date.
	 */
	class SearchTask1 extends AsyncTask<String, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(String... urls) {
			try {
				Parser parser = new Parser();
				parser.setInputHTML(AppUtils.fetchPage(urls[0]));
				ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
				// First pass: search result rows.
				NodeList nodes = parser.extractAllNodesThatMatch(new ResultRowFilter(this));
				for (int i = 0; i < nodes.size(); i++) {
					rows.add(resultRow(1, nodes.elementAt(i)));
				}
				// The first pass consumed the input. reset rewinds it so the song list pass reads
				// the page from its start.
				parser.reset();
				nodes = parser.extractAllNodesThatMatch(new SongListFilter(this));
				for (int i = 0; i < nodes.size(); i++) {
					// The search is recursive, so bullets nested at any depth inside the list div
					// are found, in document order.
					NodeList items = nodes.elementAt(i).getChildren().extractAllNodesThatMatch(new SongListItemFilter(this), true);
					HashMap<String, Object> row = null;
					for (int j = 0; j < items.size(); j++) {
						Bullet item = (Bullet) items.elementAt(j);
						// kind is never null: SongListItemFilter passes only bullets whose class
						// is one of the three it checks.
						String kind = item.getAttribute("class");
						String text = item.toPlainTextString().trim();
						// Each songName opens a row. The singer and date bullets after it fill
						// that row until the next songName. Bullets before the first songName are
						// dropped.
						if (kind.equals("songName")) {
							row = newRow(1, text, firstLink(item));
							rows.add(row);
						} else if (row != null && kind.equals("songer")) {
							row.put("key_artist", text);
						} else if (row != null) {
							// Any other bullet here is an rq bullet, stored as key_info.
							row.put("key_info", text);
						}
					}
				}
				return rows;
			} catch (Exception e) {
				// Any failure drops the whole page, rows already read included.
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> rows) {
			showResults(rows);
		}
	}

	/** Engine 2: one block per song (song with the link, artist, album). */
	class SearchTask2 extends AsyncTask<String, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(String... urls) {
			try {
				Parser parser = new Parser();
				parser.setInputHTML(AppUtils.fetchPage(urls[0]));
				ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
				NodeList nodes = parser.extractAllNodesThatMatch(new ResultDivFilter(this));
				for (int i = 0; i < nodes.size(); i++) {
					rows.add(resultRow(2, nodes.elementAt(i)));
				}
				return rows;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> rows) {
			showResults(rows);
		}
	}
}
