package com.pridalio.android.logncrash.internal;

/**
 * Log levels, lowest first; a level is sent when it is at or above NeloManager's log level.
 */
public enum CrashType {
	DEBUG,
	INFO,
	WARN,
	ERROR,
	FATAL;

	/**
	 * The level is the ordinal, so reordering the constants changes which levels pass.
	 */
	public int getLevel() {
		return ordinal();
	}
}
