package com.pridalio.android.logncrash.internal;

import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Locale;

final class DeviceInfo {

	static boolean isRooted() {
		// A su binary in one of the usual places means the device is rooted.
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	/**
	 * Language and country, e.g. "en_US".
	 */
	static String getLocale() {
		return Locale.getDefault().toString();
	}

	/**
	 * A null or empty network country code becomes "Unknown".
	 */
	static String getCountryCode(TelephonyManager telephonyManager) {
		return StringUtil2.defaultIfEmpty(telephonyManager.getNetworkCountryIso(), "Unknown");
	}
}
