package com.pridalio.android.logncrash.internal;

/**
 * How crashes are handled.
 */
public enum CrashHandlingMode {

	/**
	 * Default mode returned by Nelo2Configuration when it has no fallback.
	 */
	SLIENT,

	DIALOG,

	NONE
}
