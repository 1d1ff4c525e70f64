/*
 * Stand-in for OneSignal 3.x's OSNotificationOpenResult (see OneSignal.java). The stand-in opens
 * no notification, so only a test's own code builds one.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationOpenResult {

	public static class Payload {
		public JSONObject additionalData;
		public String launchURL;
	}

	public static class Notification {
		public Payload payload;
	}

	public Notification notification;
	public OSNotificationAction action;
}
