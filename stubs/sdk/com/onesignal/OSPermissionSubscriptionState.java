/*
 * Stand-in for OneSignal 3.x's OSPermissionSubscriptionState (see OneSignal.java): the device is
 * never subscribed, so it has no user id and no push token.
 */
package com.onesignal;

public class OSPermissionSubscriptionState {

	public static class SubscriptionStatus {
		public String getUserId() {
			return null;
		}

		public String getPushToken() {
			return null;
		}
	}

	public SubscriptionStatus getSubscriptionStatus() {
		return new SubscriptionStatus();
	}
}
