/*
 * Stand-in for play-services-gcm's GcmListenerService (not served): it registers nothing and
 * receives no message, so onMessageReceived runs only when a test's own code calls it.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
