/*
 * Stand-in for OneSignal 3.x's OSNotificationAction (see OneSignal.java). The app reads the type
 * and names none of its values, so none are declared.
 */
package com.onesignal;

public class OSNotificationAction {

	public enum ActionType {
	}

	public ActionType type;
}
