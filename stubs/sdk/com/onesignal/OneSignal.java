/*
 * Stand-in for the OneSignal 3.x push SDK (served, but its firebase-messaging dependency is not).
 * Only the members the app calls. It registers nothing, sends no tags and shows no notification:
 * the device has no push subscription and no tags.
 */
package com.onesignal;

import android.app.Application;

import org.json.JSONObject;

public final class OneSignal {

	public enum OSInFocusDisplayOption {
		Notification
	}

	public enum LOG_LEVEL {
		NONE, VERBOSE
	}

	public interface NotificationOpenedHandler {
		void notificationOpened(OSNotificationOpenResult result);
	}

	public interface GetTagsHandler {
		void tagsAvailable(JSONObject tags);
	}

	/** The settings of startInit; init() starts nothing. */
	public static final class Builder {
		private Builder() {
		}

		public Builder autoPromptLocation(boolean enable) {
			return this;
		}

		public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
			return this;
		}

		public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
			return this;
		}

		public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
			return this;
		}

		public void init() {
		}
	}

	private OneSignal() {
	}

	public static Builder startInit(Application application) {
		return new Builder();
	}

	/** No tags are stored anywhere: the handler gets an empty object. */
	public static void getTags(GetTagsHandler handler) {
		handler.tagsAvailable(new JSONObject());
	}

	public static void sendTags(JSONObject tags) {
	}

	public static void sendTag(String key, String value) {
	}

	public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
	}

	/** Not subscribed: no user id and no push token. */
	public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
		return new OSPermissionSubscriptionState();
	}
}
