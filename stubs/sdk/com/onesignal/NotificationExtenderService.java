/*
 * Stand-in for OneSignal 3.x's NotificationExtenderService (see OneSignal.java): a service that
 * receives nothing, and displayNotification shows nothing.
 */
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public abstract class NotificationExtenderService extends Service {

	/** Changes the app makes to a notification before it is shown. */
	public static class OverrideSettings {
		public NotificationCompat.Extender extender;
	}

	/** True when the app has handled the notification itself. */
	protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

	/** Shows nothing; the id is -1, no notification. */
	protected final OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
		OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
		result.androidNotificationId = -1;
		return result;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
