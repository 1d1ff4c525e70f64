/*
 * Stand-in for android.net.http.AndroidHttpClient, which android-all does not carry. Only the
 * members the Log&Crash library calls, delegating to httpclient 4.0.1's DefaultHttpClient.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {

	private final DefaultHttpClient client = new DefaultHttpClient();

	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient httpClient = new AndroidHttpClient();
		// Sets only the user agent; Android's also sets timeouts.
		HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);
		return httpClient;
	}

	public HttpParams getParams() {
		return client.getParams();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}
}
