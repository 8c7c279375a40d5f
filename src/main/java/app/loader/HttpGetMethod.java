package app.loader;

import org.apache.commons.httpclient.methods.GetMethod;

/**
 * A plain GET request: commons-httpclient's GetMethod.
 */
public final class HttpGetMethod extends GetMethod {
	public HttpGetMethod(String uri) {
		super(uri);
	}
}
