/*
 * Stand-in for the com.nhnent.mobill billing library's logger (not served). Only what
 * jp.drasavia.libs.purchase.billing calls: it writes to logcat, sends nothing.
 */
package com.nhnent.mobill.util;

import android.util.Log;

public final class Logger {

	private static final String TAG = "Mobill";

	private Logger() {
	}

	public static void d(String format, Object... args) {
		Log.d(TAG, args.length == 0 ? format : String.format(format, args));
	}

	public static void e(Throwable t) {
		Log.e(TAG, String.valueOf(t.getMessage()), t);
	}
}
