/*
 * Endless loop that takes events from LogQueue and hands each to the transport, polling once a
 * second while the queue is empty.
 */
package com.pridalio.android.logncrash.internal;

import android.os.SystemClock;

final class LogSendThread extends Thread {
	private LogQueue queue = null;
	private NeloTransport transport = null;
	private boolean debug = false;

	public LogSendThread(LogQueue aQueue, NeloTransport aThriftTransport) {
		queue = aQueue;
		transport = aThriftTransport;
	}

	public final void setDebug(boolean aDebug) {
		debug = aDebug;
	}

	@Override
	public final void run() {
		while (true) {
			try {
				NeloEvent log = null;
				// Size is checked before take() so the thread sleeps instead of blocking inside
				// the queue's lock; a failed send is logged and the event is not put back.
				if (queue.size() > 0) {
					log = queue.take();
				}
				else {
					SystemClock.sleep(1000L);
				}

				if (log != null) {
					try {
						if (debug) {
							android.util.Log.d("LOGNCRASH", "[LogSendThread] run : send nelo log");
						}
						transport.sendNeloEvent(log, true);
					}
					catch (Exception ex) {
						android.util.Log.e("LOGNCRASH", "[LogSendThread] transport.sendThriftEvent(log) error occur : " + ex);
					}
				}
			}
			catch (Exception ex) {
				android.util.Log.e("LOGNCRASH", "[LogSendThread] run() error occur : " + ex);
			}
		}
	}
}
