/*
 * Handles a tap on a OneSignal notification by starting SplashActivity with extras chosen from the
 * payload's openoption, the same extra keys the GCM service attaches. Any exception, including one
 * from a missing openoption, is printed and no activity starts.
 */
package jp.drasavia.plus.push.onesignal;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.ui.activity.SplashActivity;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONObject;

public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
	@Override
	public void notificationOpened(OSNotificationOpenResult result) {
		try {
			Context context = DrasaviaApplication.getIns().getApplicationContext();

			OSNotificationAction.ActionType action = result.action.type;
			JSONObject data = result.notification.payload.additionalData;
			String launchURL = result.notification.payload.launchURL;

			String openoption = JSONUtil.get(data, "openoption", "");
			String pushno = JSONUtil.get(data, "pushno", "");
			String openURL = JSONUtil.get(data, "openurl", "");

			// NEW_TASK is needed because the start comes from the application context rather than
			// from an activity.
			Intent intent = new Intent(context, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("gcm", true);
			intent.putExtra("NOTIFICATION_PUSH_NO", pushno);
			// JSONUtil defaults openoption to an empty string, which Integer.valueOf rejects, so a
			// payload without it lands in the catch. Options 2 and 99 add openurl and an extra
			// Notification flag.
			switch(Integer.valueOf(openoption)) {
			case 1:
				intent.putExtra("NOTIFICATION_BOOKMARK", true);
				context.startActivity(intent);
				break;
			case 2:
			case 99:
				intent.putExtra("NOTIFICATION_NOTICE", true);
				intent.putExtra("NOTIFICATION_NOTICE_URL", openURL);
				intent.putExtra("Notification", true);
				context.startActivity(intent);
				break;
			default:
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
