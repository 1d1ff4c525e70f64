/*
 * Intercepts OneSignal notifications before they are displayed and shows them only when the
 * publicpush setting in setting.dat is on, which it is by default. Shown notifications get the
 * app's small and large icons at maximum priority.
 */
package jp.drasavia.plus.push.onesignal;

import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.utils.du;

public class OSNotificationExtender extends NotificationExtenderService {

	@Override
	protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
		boolean isDisplayPublicPush = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "setting.dat").getBoolean("publicpush", true);
		if(isDisplayPublicPush) {
			du.v("##Push## ", "[OneSignal] onNotificationProcessing");
			OverrideSettings overrideSettings = new OverrideSettings();
			overrideSettings.extender = new NotificationCompat.Extender() {
				@Override
				public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
					builder.setSmallIcon(R.drawable.notification_icon);
					builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher));
					builder.setPriority(NotificationCompat.PRIORITY_MAX);
					return builder;
				}
			};

			// displayNotification posts the notification with the overrides applied; the returned
			// Android id is only logged.
			OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);
			du.v("##Push## ", "[OneSignal] androidNotificationId", displayedResult.androidNotificationId);
		}
		// Returning true tells OneSignal not to show its own notification, so with publicpush off
		// nothing appears at all.
		return true;
	}
}
