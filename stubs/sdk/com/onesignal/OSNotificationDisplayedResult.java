/*
 * Stand-in for OneSignal 3.x's OSNotificationDisplayedResult (see OneSignal.java): no notification
 * is ever shown, so the id never names one.
 */
package com.onesignal;

public class OSNotificationDisplayedResult {
	public int androidNotificationId;
}
