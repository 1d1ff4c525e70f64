/*
 * Keeps the logged-in user identifier in static state and reports logins that are given an
 * Activity to a MainEventListener through AuthEventHandler. initialize must run before
 * login(Activity, String), because that overload posts to the handler. destroy detaches the
 * listener and clears the handler.
 */
package jp.drasavia.libs.purchase.billing.provider;

import android.app.Activity;
import android.os.Message;

import jp.drasavia.libs.purchase.billing.MainEventListener;
import jp.drasavia.libs.purchase.billing.handler.AuthEventHandler;

public class AuthServiceProvider {

	public static final String TAG = "[AuthServiceProvider]";

	private static String mUserIdentifier;
	private static AuthEventHandler authEventHandler;



	public final static void initialize(MainEventListener l) {
		registListener(l);
	}

	private final static void registListener(MainEventListener l) {
		// Only the first initialize creates the handler. Later calls keep the existing listener
		// until destroy has cleared it.
		if(authEventHandler == null) {
			authEventHandler = new AuthEventHandler(l);
		}
	}

	public static final void login(Activity act, String userIdentifier) {
		mUserIdentifier = userIdentifier;
		authEventHandler.sendMessage(Message.obtain(authEventHandler, AuthEventHandler.AUTH_COMPLETED, mUserIdentifier));

	}
	/**
	 * Stores the identifier without posting AUTH_COMPLETED, so the listener is not notified.
	 */
	public static final void login(String userIdentifier) {
		mUserIdentifier = userIdentifier;
	}
	public static final boolean isLogin() {
		// A null identifier and an empty identifier both count as logged out.
		return (mUserIdentifier != null && mUserIdentifier.equals("") == false);
	}

	public final static String getMemberNo() {
		return mUserIdentifier;
	}

	public static void destroy() {

		if(authEventHandler != null) {
			authEventHandler.setListener(null);
			authEventHandler = null;
		}
	}

}
