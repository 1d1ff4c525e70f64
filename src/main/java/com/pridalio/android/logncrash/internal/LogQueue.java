/*
 * Bounded, synchronized FIFO of NeloEvents shared by producers and LogSendThread: put drops the
 * oldest entry once 2000 are held and wakes waiters, and take blocks until an event is available.
 */
package com.pridalio.android.logncrash.internal;

import java.util.LinkedList;

final class LogQueue {

	private static int maxSize = 2000;

	private LinkedList queue = null;

	private boolean debug = false;

	public LogQueue() {

		queue = new LinkedList();
	}

	private void log(String data) {
		if (debug) {
			android.util.Log.d("LOGNCRASH", data);
		}
	}

	public final synchronized boolean put(NeloEvent thriftEvent) {
		log("[LogQueue] put : current / max > " + queue.size() + " / " + maxSize);
		// When full, the oldest event is dropped.
		if (queue.size() >= maxSize) {
			queue.poll();
		}

		if (null == thriftEvent) {
			return false;
		}

		queue.offer(thriftEvent);
		notifyAll();
		return true;
	}

	public final synchronized NeloEvent take() {
		NeloEvent tObjectReference;
		tObjectReference = (NeloEvent) queue.poll();

		while (tObjectReference == null) {
			try {
				// An interrupt is logged and the wait resumes, so take() returns only with an
				// event.
				wait();
				tObjectReference = (NeloEvent) queue.poll();
			}
			catch (InterruptedException e) {
				android.util.Log.e("LOGNCRASH", "[LogQueue] get InterruptedException occured : " + e);
			}
		}

		log("[LogQueue] get  called");
		return tObjectReference;
	}

	public final synchronized int size() {
		return queue == null ? -1 : queue.size();
	}

	public final void flush() {
	}
}
