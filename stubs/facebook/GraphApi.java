// Stand-in for Facebook's Graph API (a sign-in service's server): https answers with the objects it is
// given by path, "me" being the token's user; an unknown token or path gets a Graph error.
package facebook;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;

public class GraphApi extends URLStreamHandler {

	// Graph objects by path, users by issued token
	public static final Map<String, String> objects = new HashMap<>();
	static final Map<String, String> users = new HashMap<>();

	private static boolean installed;

	// Answer https, once in the JVM
	public static synchronized void install() {
		if (!installed) {
			installed = true;
			URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new GraphApi() : null);
		}
	}

	@Override
	protected URLConnection openConnection(URL url) {
		// The object at the path for the token's user, or a Graph error
		String user = users.get(String.valueOf(url.getQuery()).replaceFirst(".*access_token=([^&]*).*", "$1"));
		String body = user == null ? null : objects.get(url.getPath().replaceFirst("^/v[^/]*/", "").replaceFirst("^me(?=/|$)", user));
		int status = body != null ? 200 : 400;
		byte[] answer = (body != null ? body : "{\"error\":{\"message\":\"Unknown token or path\",\"code\":100}}").getBytes();
		return new HttpURLConnection(url) {
			@Override
			public int getResponseCode() {
				return status;
			}

			@Override
			public InputStream getInputStream() {
				return new ByteArrayInputStream(answer);
			}

			@Override
			public InputStream getErrorStream() {
				return new ByteArrayInputStream(answer);
			}

			@Override
			public void connect() {
			}

			@Override
			public void disconnect() {
			}

			@Override
			public boolean usingProxy() {
				return false;
			}
		};
	}
}
