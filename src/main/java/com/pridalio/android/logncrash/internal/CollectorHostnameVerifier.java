/*
 * Hostname verifier that ignores its constructor argument and passes every check to the platform's
 * default HttpsURLConnection verifier.
 */
package com.pridalio.android.logncrash.internal;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class CollectorHostnameVerifier implements HostnameVerifier {

	CollectorHostnameVerifier(HttpsConnector httpsConnector) {

	}

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}

}
