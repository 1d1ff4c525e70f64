/*
 * Stand-in for the maker's analytics SDK (com.pridalio.android.analytics, not served). Only the
 * members the app calls; it traces and sends nothing and knows no device information.
 */
package com.pridalio.android.analytics;

import android.content.Context;

public final class GameAnalytics {

	private GameAnalytics() {
	}

	public static void tracePurchase(String itemId, float price, float localPrice, String currency, int extra) {
	}

	public static void traceFacebookInstall(Context context, String deepLinkUrl) {
	}

	/** No device information: always null. */
	public static String getDeviceInfo(String key) {
		return null;
	}
}
