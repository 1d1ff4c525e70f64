/*
 * An Android Handler that delivers purchase outcomes, posted by IAPServiceProvider, to a
 * MainEventListener on the handler's looper thread. Each message code selects one listener
 * callback and one way of unpacking the message: arg1 and arg2 for coin counts, obj for a tracking
 * map or an error code. Exceptions thrown by the listener are caught and printed, so a failing
 * callback does not escape handleMessage.
 */
package jp.drasavia.libs.purchase.billing.handler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import jp.drasavia.libs.purchase.billing.MainEventListener;

public class IAPEventHandler extends Handler {
	public static final int IAP_ERROR_ACTION = -1;
	public static final int IAP_HANDLE_PURCHASE_SUCCESS_ACTION = 1;
	public static final int IAP_HANDLE_INCOMPLETEDPURCHASES_SUCCESS_ACTION = 2;
	public static final int IAP_HANDLE_PURCHASE_SUCCESS_TRACE_ANALYTICS = 3;

	private MainEventListener listener;

	public IAPEventHandler(MainEventListener l) {
		this.listener = l;
	}

	public void handleMessage(Message message) {
		Log.d("【IAPEventHandlerMSG】", ""+ message.what);
		switch (message.what) {
			case IAP_HANDLE_PURCHASE_SUCCESS_ACTION:

				try {
					// arg1 and arg2 carry the "purchase" and "free" coin values parsed from the
					// server's consume response.
					listener.updateItemStatus(message.arg1, message.arg2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case IAP_HANDLE_INCOMPLETEDPURCHASES_SUCCESS_ACTION:

				try{
					listener.successPurchase();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case IAP_HANDLE_PURCHASE_SUCCESS_TRACE_ANALYTICS:
				Log.d("【IAPEventHandlerTRACE】", message.obj+"");
				try{
					// The raw HashMap cast matches the Map<String, String> that requestConsume
					// builds for tracking.
					listener.tracePurchase((HashMap)message.obj);
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case IAP_ERROR_ACTION:

				try{
					listener.onInAppPurchaseException((Integer) message.obj);
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

}
