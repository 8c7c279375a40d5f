package com.l9i.rtdl;

import android.os.AsyncTask;

import app.loader.AppUtils;

import com.l9i.R;
import com.l9i.msdl.search.PreviewActivity;

import java.util.ArrayList;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.util.NodeList;

/**
 * The preview of a ringtone: shows its length and download link, read from its page; Download
 * queues it in DownloadService as a song is queued.
 */
public class PreviewRtActivity extends PreviewActivity {
	@Override
	protected void readPage() {
		new ParseTask().execute(pageUrl);
	}

	/** Reads the ringtone's page: its download link and its length, in either order. */
	class ParseTask extends AsyncTask<String, Void, ArrayList<String>> {
		/**
		 * Set on the worker thread and read in onPostExecute; AsyncTask makes the write visible
		 * there. Stays null when no length span matched.
		 */
		private String length;

		@Override
		protected ArrayList<String> doInBackground(String... urls) {
			try {
				Parser parser = new Parser();
				parser.setInputHTML(AppUtils.fetchPage(urls[0]));
				NodeList nodes = parser.extractAllNodesThatMatch(new RingtonePageFilter(this));
				ArrayList<String> links = new ArrayList<String>();
				for (int i = 0; i < nodes.size(); i++) {
					Node node = nodes.elementAt(i);
					// RingtonePageFilter passes at most one link and one span, so links holds zero
					// or one entry.
					if (node instanceof LinkTag) {
						links.add(((LinkTag) node).getLink());
					} else {
						length = node.toPlainTextString().trim();
					}
				}
				return links;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<String> links) {
			// Without a length the info view keeps what it already showed.
			if (length != null) {
				infoView.setText(getString(R.string.ringtone_length, length));
			}
			showLinks(links);
		}
	}
}
