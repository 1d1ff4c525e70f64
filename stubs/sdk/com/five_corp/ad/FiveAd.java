/*
 * Stand-in for the Five ads SDK (com.five_corp.ad, not served). Only the members the app calls.
 * It fetches and shows no ad: every slot ends in ERROR with NO_AD, unless a test's own call to
 * setTestFill(true) makes slots load (a plain empty ad that plays through at once when shown).
 */
package com.five_corp.ad;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FiveAd {

	/** One user attribute (key and value) sent with ad requests. */
	public static class MediaUserAttribute {
		public final String key;
		public final String value;

		public MediaUserAttribute(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	private static FiveAd sSingleton;
	private static boolean sTestFill = false;

	private final Context mContext;
	private final FiveAdConfig mConfig;
	private boolean mSoundEnabled = true;
	private boolean mLoadingEnabled = false;
	private List<MediaUserAttribute> mUserAttributes = new ArrayList<>();

	private FiveAd(Context context, FiveAdConfig config) {
		mContext = context;
		mConfig = config;
	}

	/** The first call sets the SDK up; later calls keep the first settings. */
	public static synchronized void initialize(Context context, FiveAdConfig config) {
		if (config == null) throw new IllegalArgumentException("config is null");
		if (sSingleton == null) sSingleton = new FiveAd(context, config);
	}

	/** Throws until initialize has been called, like the SDK. */
	public static synchronized FiveAd getSingleton() {
		if (sSingleton == null) throw new IllegalStateException("FiveAd is not initialized");
		return sSingleton;
	}

	/** For tests only: true makes ads load (an empty ad), false (the default) leaves every slot unfilled. */
	public static synchronized void setTestFill(boolean fill) {
		sTestFill = fill;
	}

	static synchronized boolean isTestFill() {
		return sTestFill;
	}

	public void enableSound(boolean enable) {
		mSoundEnabled = enable;
	}

	public void enableLoading(boolean enable) {
		mLoadingEnabled = enable;
	}

	public void setMediaUserAttributes(List<MediaUserAttribute> attributes) {
		mUserAttributes = new ArrayList<>(attributes);
	}
}
