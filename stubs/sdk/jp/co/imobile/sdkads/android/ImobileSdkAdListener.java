/*
 * Stand-in for the i-mobile ads SDK listener (jp.co.imobile.sdkads.android, not served). Only the
 * callbacks the app overrides; the stand-in SDK only ever calls onFailed.
 */
package jp.co.imobile.sdkads.android;

public abstract class ImobileSdkAdListener {

	/** The spot could not show an ad. */
	public void onFailed(FailNotificationReason reason) {
	}

	/** An ad was shown; never called by the stand-in. */
	public void onAdShowCompleted() {
	}
}
