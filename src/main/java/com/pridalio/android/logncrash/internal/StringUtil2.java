/*
 * Groups the static text and IO helpers of the crash library with the activity lifecycle callback
 * for a CrashHandler. Created and resumed events store the activity in
 * crashHandler.currentActivity, and a destroy clears it, so the field holds the most recently
 * created or resumed activity that is still alive. The other lifecycle events are ignored.
 */
package com.pridalio.android.logncrash.internal;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;

/**
 * String helpers. An instance is the activity callback of a CrashHandler: it keeps the handler's
 * current activity.
 */
final class StringUtil2 implements ActivityCallback {

	private final CrashHandler crashHandler;

	StringUtil2(CrashHandler crashHandler) {
		this.crashHandler = crashHandler;
	}

	static String valueOrDefault(Object value, String defaultValue) {
		// Non-null values are turned into text with toString, so a number or enum yields its text
		// form.
		return value == null ? defaultValue : value.toString();
	}

	static String defaultIfEmpty(String value, String defaultValue) {
		// TextUtils.isEmpty treats both null and "" as empty.
		return TextUtils.isEmpty(value) ? defaultValue : value;
	}

	static String orDefault(String value, String defaultValue) {
		return defaultIfEmpty(value, defaultValue);
	}

	static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Exceptions from close are swallowed, so a cleanup failure in a finally block cannot replace
	 * the caller's own exception.
	 */
	static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * The cause's class name, else the message.
	 */
	static String buildErrorCode(Throwable cause, String message) {
		// For example, an IOException cause gives "java.io.IOException", and a null cause with an
		// empty message gives "-".
		return cause != null ? cause.getClass().getName() : defaultIfEmpty(message, "-");
	}

	/**
	 * The throwable's stack trace as UTF-8 bytes.
	 */
	static byte[] toCrashDump(NeloConfig config, Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		// Encodes as UTF-8 whatever the platform's default charset is.
		return writer.toString().getBytes(Charset.forName("UTF-8"));
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		CrashHandler.logMessage(crashHandler, "[ActivityCallback] onActivityCreated : " + CrashHandler.getActivityName(crashHandler, activity));
		crashHandler.currentActivity = activity;
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Only the activity that is currently stored is cleared, so destroying an older activity
		// after a newer one resumed keeps the newer one.
		if (crashHandler.currentActivity == activity) {
			crashHandler.currentActivity = null;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		crashHandler.currentActivity = activity;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}
}
