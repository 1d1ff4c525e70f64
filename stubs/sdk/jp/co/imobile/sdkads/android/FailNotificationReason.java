/*
 * Stand-in for the i-mobile ads SDK failure reason (jp.co.imobile.sdkads.android, not served). The
 * stand-in SDK fills no ad, so NO_AD is the only reason it reports.
 */
package jp.co.imobile.sdkads.android;

public enum FailNotificationReason {
	NO_AD
}
