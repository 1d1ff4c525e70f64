/*
 * Timer task that disposes its HttpsConnector at most once: the compareAndSet on the shared closed
 * flag lets only the first run call dispose(), and any error is only logged.
 */
package com.pridalio.android.logncrash.internal;

import java.util.TimerTask;

final class CloseConnectorTask extends TimerTask {

	private HttpsConnector connector;

	CloseConnectorTask(HttpsConnector connector) {
		this.connector = connector;
	}

	@Override
	public final void run() {
		try {
			if (connector.closed.compareAndSet(false, true)) {
				connector.dispose();
			}
		}
		catch (Exception e) {
			android.util.Log.e("LOGNCRASH", "[HttpsConnector] Close http error occur : " + e.getMessage());
		}
	}
}
