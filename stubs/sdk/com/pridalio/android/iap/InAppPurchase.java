/*
 * Stand-in for the maker's in-app purchase SDK (com.pridalio.android.iap, not served). Only the
 * members the app calls. The store behind it (InAppPurchases.InAppPurchase) grants nothing.
 */
package com.pridalio.android.iap;

import android.app.Activity;

import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;

public interface InAppPurchase {

	/** Either a purchase or an exception, never both. */
	interface PurchaseCallback {
		void onCallback(JSONObject purchase, InAppPurchaseException exception);
	}

	/** Either the unfinished purchases or an exception, never both. */
	interface PurchaseListCallback {
		void onCallback(JSONArray purchases, InAppPurchaseException exception);
	}

	void setDebugMode(boolean debug);

	void registerUserId(String userId);

	void requestPurchase(Activity activity, Long itemId, PurchaseCallback callback);

	void queryPurchases(Activity activity, PurchaseListCallback callback);
}
