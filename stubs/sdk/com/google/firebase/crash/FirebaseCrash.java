/*
 * Stand-in for Firebase Crash Reporting (firebase-crash, not served). Only the members the app
 * calls; nothing is sent: the log line goes to logcat and the report prints the stack trace.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

	private static final String TAG = "FirebaseCrash";

	private FirebaseCrash() {
	}

	public static void log(String message) {
		Log.i(TAG, message);
	}

	public static void report(Throwable throwable) {
		Log.w(TAG, "report", throwable);
	}
}
