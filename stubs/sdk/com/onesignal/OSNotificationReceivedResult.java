/*
 * Stand-in for OneSignal 3.x's OSNotificationReceivedResult (see OneSignal.java). The stand-in
 * receives no notification; the app reads none of its members.
 */
package com.onesignal;

public class OSNotificationReceivedResult {
}
