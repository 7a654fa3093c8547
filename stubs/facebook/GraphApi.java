// Stand-in for Facebook's Graph API (the server of a sign-in service, not to be had here). It answers
// https://graph.facebook.com/<version>/<path>?access_token=... from the Graph objects it is given; "me" is the
// user the token was issued for. An unknown token or path gets a Graph error. Other hosts stay with the JDK.
package facebook;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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

	// The JDK's own handler, for every other host
	private static URL jdk;

	// Answer graph.facebook.com, once in the JVM
	public static synchronized void install() throws IOException {
		if (jdk == null) {
			jdk = new URL("https://localhost/");
			URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new GraphApi() : null);
		}
	}

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		if (!url.getHost().equals("graph.facebook.com")) {
			return new URL(jdk, url.toString()).openConnection();
		}

		// The object at the path for the token's user, or a Graph error
		String user = null;
		for (String pair : String.valueOf(url.getQuery()).split("&")) {
			user = pair.startsWith("access_token=") ? users.get(pair.substring("access_token=".length())) : user;
		}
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
