/*
 * An Android Handler that turns an AUTH_COMPLETED message into a MainEventListener.onAuth call on
 * its looper thread. It passes message.obj as the user identifier string and ignores every other
 * message code.
 */
package jp.drasavia.libs.purchase.billing.handler;

import android.os.Handler;
import android.os.Message;

import jp.drasavia.libs.purchase.billing.MainEventListener;

public class AuthEventHandler extends Handler {
	public static final int AUTH_COMPLETED = 1;

	private MainEventListener listener;

	public AuthEventHandler(MainEventListener l) {
		this.listener = l;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
			case AUTH_COMPLETED:
				if (listener != null) {
					listener.onAuth((String)message.obj);
				}
				break;
		}
	}

	/**
	 * Passing null detaches the listener, so any AUTH_COMPLETED messages still queued are dropped.
	 */
	public void setListener(MainEventListener l) {
		this.listener = l;
	}
}
