/*
 * Wraps OneSignal setup, tag sending and push-token registration in static methods that share two
 * flags. init must run first: it configures OneSignal with the tap handler, stores the debug flag
 * that gates every log call, and clears the token flag. setDeviceToken then copies the push token
 * into GlobalInfoUser and reports it through ApiUtil at most once per init.
 */
package jp.drasavia.plus.push.onesignal;

import android.app.Application;

import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;

import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.utils.du;

import org.json.JSONObject;

public class OneSignalManager {
	/**
	 * Tag keys for user attributes sent through sendTag or sendTags.
	 */
	public static final String TAG_IS_NOVICE		= "is_novice";
	public static final String TAG_BALANCE_COIN		= "balance_coin";
	public static final String TAG_RENTAL_TIKET		= "balance_rental_ticket";
	public static final String TAG_LAST_PURCHASE_DATE	= "last_purchase_date";
	public static final String TAG_USER_GROUP_NO		= "user_group_no";

	private static boolean mIsDebug = false;

	public  static void init(Application app, boolean isDebug){
		isDidSetDeviceToken = false;
		mIsDebug = isDebug;
		try {
			 // Notifications that arrive while the app is in the foreground are still shown in the
			 // status bar. The user is unsubscribed when notifications are turned off in system
			 // settings.
			 OneSignal.startInit(app)
			 	.autoPromptLocation(false)	// 위치 정보는 사용하지 않음
			 	.unsubscribeWhenNotificationsAreDisabled(true)
			    .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
			    .setNotificationOpenedHandler(new NotificationOpenedHandler())
			 	.init();

			if(mIsDebug) du.v("##Push## ", "[OneSignal] Init Success");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mIsDebug) {
			// for debug log
			OneSignal.getTags(new OneSignal.GetTagsHandler() {
				@Override
				public void tagsAvailable(JSONObject tags) {
					OneSignal.sendTags(tags);
				}
			});
			OneSignalManager.sendTag("PUSH_TEST", "YES");
			OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);	//onesignal 테스트용 로그
		}
	}

	public static void sendTags(JSONObject tags) {
		try {
			if(mIsDebug) du.v("##Push## ", "[OneSignal] sendTags = " + tags.toString());
			OneSignal.sendTags(tags);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendTag(String key, String value){
		try {
			if(mIsDebug) du.v("##Push## ", "[OneSignal] sendTag key = " + key + ", value = " + value);
			OneSignal.sendTag(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reset by init, so setDeviceToken sends the token once after each init and ignores later
	 * calls.
	 */
	private static boolean isDidSetDeviceToken = false;

	public static void setDeviceToken() {
		if (!isDidSetDeviceToken) {
			// Sets the GCM Token
			try {
				OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
				GlobalInfoUser.registrationId = status.getSubscriptionStatus().getPushToken();
				if (mIsDebug) {
					du.v("##Push## ", "[OneSignal] UserId = " + status.getSubscriptionStatus().getUserId());
					du.v("##Push## ", "[OneSignal] token = " + status.getSubscriptionStatus().getPushToken());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This call runs, and the flag is set, even when reading the subscription state threw;
			// in that case registrationId keeps its earlier value.
			ApiUtil.getIns().setGCMDeviceToken();
			isDidSetDeviceToken = true;
		}
	}

}
