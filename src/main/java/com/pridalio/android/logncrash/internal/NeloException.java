/*
 * Checked exception whose message is always the msg argument.
 */
package com.pridalio.android.logncrash.internal;

public final class NeloException extends Exception {
	public NeloException(String msg) {
		super(msg);
	}

	public NeloException(String tag, String msg) {
		super(msg);
	}

}
