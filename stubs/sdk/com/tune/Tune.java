/*
 * Stand-in for the Tune mobile measurement SDK (com.tune, not served). Only the members the app
 * calls. It measures and sends nothing.
 */
package com.tune;

import android.content.Context;

public final class Tune {

	private static final Tune sInstance = new Tune();

	private Tune() {
	}

	public static void init(Context context, String advertiserId, String conversionKey) {
	}

	public static Tune getInstance() {
		return sInstance;
	}

	public void setUserId(String userId) {
	}

	public void setAge(int age) {
	}

	public void setGender(TuneGender gender) {
	}

	public void measureEvent(String eventName) {
	}

	public void measureEvent(TuneEvent event) {
	}
}
