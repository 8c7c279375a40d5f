package app.loader;

import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

/**
 * The app's shared HTTP connection manager: commons-httpclient's thread-safe manager.
 */
public final class ClientConfig extends MultiThreadedHttpConnectionManager {
}
