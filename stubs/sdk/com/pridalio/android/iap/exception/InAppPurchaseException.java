/*
 * Stand-in for the maker's in-app purchase SDK's exception (see InAppPurchase.java), which grants
 * nothing: an error code and a message.
 */
package com.pridalio.android.iap.exception;

public class InAppPurchaseException extends Exception {

	private final int mErrorCode;

	public InAppPurchaseException(int errorCode, String message) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
