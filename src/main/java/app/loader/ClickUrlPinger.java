/*
 * Runnable that sends one HTTP GET to the tracker's URL with the tracker's user agent. The
 * response is ignored, and protocol or I/O failures end the run quietly.
 */
package app.loader;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class ClickUrlPinger implements Runnable {
    private ClickTracker tracker;
    ClickUrlPinger(ClickTracker tracker) { super(); this.tracker = tracker; }

    @Override
    public final void run() {
         // Each run builds its own client, and the finally block shuts down its connection manager
         // whether or not the request succeeded.
         DefaultHttpClient httpClient = new DefaultHttpClient();
         HttpGet httpget = new HttpGet(tracker.url);
         httpget.addHeader("User-Agent", tracker.userAgent);
         try {
			httpClient.execute(httpget);
		} catch (ClientProtocolException e) {
			
		} catch (IOException e) {
		} finally{
			httpClient.getConnectionManager().shutdown();
		}
    }
}
