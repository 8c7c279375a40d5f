package com.l9i.msdl.search;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.loader.AppUtils;
import app.loader.DownloadService;

import com.l9i.App;
import com.l9i.R;

import java.io.File;
import java.util.ArrayList;

import org.htmlparser.Parser;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;

/**
 * The preview of a search or chart result: reads the song's page (bundle_download_link), lists
 * its mp3 links and, on Download, queues the song in DownloadService. Started by the download
 * list for a retry (bundle_is_redownload), it hands the fresh link back instead, as the result
 * extra bundle_download_link.
 */
public class PreviewActivity extends Activity {
	protected String songName;
	protected String artistName;
	protected String albumName;
	/** The song's page, which the mp3 links are read from. */
	protected String pageUrl;
	protected int searchEngine;
	protected boolean isRedownload;
	/** The mirrors found on the page, in page order. */
	protected final ArrayList<String> mp3Links = new ArrayList<String>();
	protected TextView infoView;
	private TextView linksView;
	private Button downloadButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_preview);
		// getExtras() is used without a null check, so the starting intent must carry extras.
		Bundle extras = getIntent().getExtras();
		songName = extras.getString("bundle_song_name");
		artistName = extras.getString("bundle_artist_name");
		albumName = extras.getString("bundle_album_name");
		pageUrl = extras.getString("bundle_download_link");
		// A missing bundle_search_engine reads as 0, and a missing bundle_is_redownload as false.
		searchEngine = extras.getInt("bundle_search_engine");
		isRedownload = extras.getBoolean("bundle_is_redownload");
		setTitle(songName);
		((TextView) findViewById(R.id.tv_preview_title)).setText(songName);
		infoView = (TextView) findViewById(R.id.tv_preview_info);
		infoView.setText(artistName + " - " + albumName);
		linksView = (TextView) findViewById(R.id.tv_preview_links);
		downloadButton = (Button) findViewById(R.id.btn_preview_download);
		// Kept disabled until showLinks has links, so startDownload never builds a link from an
		// empty list.
		downloadButton.setEnabled(false);
		downloadButton.setOnClickListener(new DownloadClickListener(this));
		readPage();
	}

	/** Starts reading the page; the ringtone preview reads its own page shape. */
	protected void readPage() {
		// Subclasses override this. The base reads pageUrl through ParseTask.
		new ParseTask().execute(pageUrl);
	}

	/** Shows the links read from the page, or tells the user that none could be read (null: the fetch failed). */
	protected void showLinks(ArrayList<String> links) {
		if (links == null || links.isEmpty()) {
			// null from a failed fetch and an empty list from a page without mp3 links give
			// different messages.
			Toast.makeText(this, links == null ? R.string.search_failed : R.string.preview_no_links, Toast.LENGTH_LONG).show();
			if (isRedownload) {
				// A retry that finds nothing returns RESULT_CANCELED with no extra.
				setResult(RESULT_CANCELED);
				finish();
			}
			return;
		}
		// The list is replaced rather than appended, so a second read does not duplicate mirrors.
		mp3Links.clear();
		mp3Links.addAll(links);
		if (isRedownload) {
			// A retry never shows the links. It returns the rebuilt link at once.
			setResult(RESULT_OK, new Intent().putExtra("bundle_download_link", buildDownloadLink()));
			finish();
			return;
		}
		linksView.setText(TextUtils.join("\n", links));
		downloadButton.setEnabled(true);
	}

	/**
	 * The link that DownloadService downloads and DownloadActionRunnable re-reads:
	 * "mirror1;;mirror2;;...;;engine::page".
	 */
	public String buildDownloadLink() {
		StringBuilder link = new StringBuilder();
		for (String mirror : mp3Links) {
			link.append(mirror).append(";;");
		}
		// Mirrors "a.mp3" and "b.mp3", engine 2 and page "p" give "a.mp3;;b.mp3;;2::p". With no
		// mirrors it is just "2::p".
		return link.append(searchEngine).append("::").append(pageUrl).toString();
	}

	/** Queues the song in DownloadService when the card has room (else the check tells the user). */
	void startDownload() {
		if (!AppUtils.hasEnoughFreeSpace(this)) {
			return;
		}
		// Artist and song are sanitized together, and ".mp3" is added after.
		String fileName = AppUtils.sanitizeFileName(artistName + " - " + songName) + ".mp3";
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("bundle_song_name", songName);
		intent.putExtra("bundle_artist_name", artistName);
		intent.putExtra("bundle_album_name", albumName);
		// The file goes under App.downloadLocation.
		intent.putExtra("bundle_file_path", new File(App.downloadLocation, fileName).getPath());
		intent.putExtra("bundle_download_link", buildDownloadLink());
		startService(intent);
	}

	/** Reads the song's page and collects every link to an mp3 file. */
	class ParseTask extends AsyncTask<String, Void, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(String... urls) {
			try {
				Parser parser = new Parser();
				parser.setInputHTML(AppUtils.fetchPage(urls[0]));
				// The filter passes only LinkTags, so the cast below holds.
				NodeList nodes = parser.extractAllNodesThatMatch(new Mp3LinkFilter(this));
				ArrayList<String> links = new ArrayList<String>();
				for (int i = 0; i < nodes.size(); i++) {
					links.add(((LinkTag) nodes.elementAt(i)).getLink());
				}
				return links;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<String> links) {
			// onPostExecute runs on the main thread, so showLinks may touch views and call
			// finish().
			showLinks(links);
		}
	}
}
