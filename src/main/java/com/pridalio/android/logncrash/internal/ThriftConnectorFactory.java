/*
 * Hands out a cached LogSender for the collector URL and replaces it when it reports no
 * connection. Only http and https URLs produce an HttpsConnector; any other or unparsable URL
 * makes getConnector return null.
 */
package com.pridalio.android.logncrash.internal;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

public final class ThriftConnectorFactory {

	private LogSender connector = null;
	private String url;

	boolean debug = false;

	/**
	 * Creates a connection factory for the given collector URL. The other
	 * parameters are not used.
	 * 
	 * @param url
	 *            the collector URL
	 */
	public ThriftConnectorFactory(String url, int aLogQueueSize, Charset aCharSet, int aReconnectTimeoutMillis, String aTokenName) {
		this.url = url;
	}

	private void log(String data) {
		if (debug) {
			android.util.Log.d("LOGNCRASH", data);
		}
	}

	public synchronized LogSender getConnector() {
		if (connector != null && connector.isConnected()) {
			log("[Nelo2ConnectorFactory] getConnector : connector is not null");
		}
		else {
			if (connector != null) {
				log("[Nelo2ConnectorFactory] getConnector : connector is null or closed > try to dispose");
				connector.dispose();
			}

			connector = null;

			String protocol = "";
			try {
				URL targetUrl = new URL(url);
				protocol = targetUrl.getProtocol();
			}
			catch (MalformedURLException e) {
			}

			if ("http".equals(protocol) || "https".equals(protocol)) {

				log("[Nelo2ConnectorFactory] getConnector : create HttpsConnector, " + protocol);
				connector = new HttpsConnector(url);
			}
			else {
				log("NO Connector: " + protocol);
			}
		}

		return connector;
	}
}
