/*
 * An HTTP stream connection that takes a request method and header properties and reports the
 * response code and content length.
 */
package javax.microedition.io;

import java.io.IOException;

public interface HttpConnection extends StreamConnection {
	public static final String GET = "GET";
	public static final String POST = "POST";
	/**
	 * The standard HTTP status code for a successful response, for comparing with getResponseCode.
	 */
	public static final int HTTP_OK = 200;

	public void setRequestMethod(String method) throws IOException;

	public void setRequestProperty(String key, String value) throws IOException;

	public int getResponseCode() throws IOException;

	public long getLength();
}
