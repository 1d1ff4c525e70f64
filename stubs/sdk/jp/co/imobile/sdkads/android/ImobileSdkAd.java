/*
 * Stand-in for the i-mobile ads SDK (jp.co.imobile.sdkads.android, not served). Only the members the
 * app calls. It fetches and shows no ad: every spot that is asked to show reports onFailed with
 * NO_AD to its listener, isShowAd is always false, and nothing is added to the given view.
 */
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public final class ImobileSdkAd {

	private static final Map<String, ImobileSdkAdListener> sListeners = new HashMap<>();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private ImobileSdkAd() {
	}

	/** Registers an inline spot; the stand-in keeps nothing but the spot's listener slot. */
	public static void registerSpotInline(Activity activity, String publisherId, String mediaId, final String spotId) {
	}

	/** Starts the spot; no request goes out. */
	public static void start(String spotId) {
	}

	/**
	 * No ad fills: the spot's listener (set before or right after this call) hears onFailed on the
	 * main thread, and the view stays empty.
	 */
	public static void showAd(Activity activity, final String spotId, ViewGroup viewGroup, boolean adjustSize) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				ImobileSdkAdListener listener = sListeners.get(spotId);
				if (listener != null) {
					listener.onFailed(FailNotificationReason.NO_AD);
				}
			}
		});
	}

	/** A null listener removes the spot's listener. */
	public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
		if (listener == null) {
			sListeners.remove(spotId);
		} else {
			sListeners.put(spotId, listener);
		}
	}

	/** No spot ever has an ad to show. */
	public static boolean isShowAd(String spotId) {
		return false;
	}

	/** Closes the shown ads; there are none. */
	public static void activityDestory() {
	}
}
