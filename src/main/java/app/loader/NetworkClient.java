package app.loader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The app's shared HTTP client: commons-httpclient's HttpClient, with the library's logger
 * reachable for the trace lines that the fetchers write before each request.
 */
public final class NetworkClient extends HttpClient {
	public static final Log LOG = LogFactory.getLog(HttpClient.class);

	public NetworkClient(HttpConnectionManager manager) {
		super(manager);
	}
}
