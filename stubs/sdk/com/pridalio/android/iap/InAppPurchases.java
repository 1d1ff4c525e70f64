/*
 * Stand-in for the maker's in-app purchase SDK (see InAppPurchase.java). Billing is unpaid: a
 * purchase request fails with UNSUPPORTED_MARKET (103) and there are no unfinished purchases,
 * unless a test's own call to setTestPurchase sets one.
 */
package com.pridalio.android.iap;

import android.app.Activity;

import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class InAppPurchases {

	/** No store is reachable here. */
	private static final int UNSUPPORTED_MARKET = 103;

	public static final InAppPurchase InAppPurchase = new UnpaidStore();

	private static JSONObject sTestPurchase;

	private InAppPurchases() {
	}

	/**
	 * For tests only: the purchase that requestPurchase answers and queryPurchases lists, or null
	 * (the default) for none.
	 */
	public static synchronized void setTestPurchase(JSONObject purchase) {
		sTestPurchase = purchase;
	}

	private static synchronized JSONObject testPurchase() {
		return sTestPurchase;
	}

	/** Answers at once, on the caller's thread. */
	private static final class UnpaidStore implements InAppPurchase {

		@Override
		public void setDebugMode(boolean debug) {
		}

		@Override
		public void registerUserId(String userId) {
		}

		@Override
		public void requestPurchase(Activity activity, Long itemId, PurchaseCallback callback) {
			JSONObject purchase = testPurchase();
			if (purchase != null) {
				callback.onCallback(purchase, null);
			} else {
				callback.onCallback(null, new InAppPurchaseException(UNSUPPORTED_MARKET, "no store: nothing was purchased"));
			}
		}

		@Override
		public void queryPurchases(Activity activity, PurchaseListCallback callback) {
			JSONArray purchases = new JSONArray();
			JSONObject purchase = testPurchase();
			if (purchase != null) {
				purchases.put(purchase);
			}
			callback.onCallback(purchases, null);
		}
	}
}
