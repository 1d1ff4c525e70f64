package com.pridalio.android.logncrash.internal;

/**
 * Collector URL and port as parsed by ToastLog.
 */
public final class CollectorAddress {
	public String address = null;
	public int port = 0;

	/**
	 * The byte argument is not read. The fields keep null and 0 until assigned.
	 */
	public CollectorAddress(byte unused) {
	}
}
