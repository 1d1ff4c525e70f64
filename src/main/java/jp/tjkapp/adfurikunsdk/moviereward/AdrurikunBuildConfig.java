/*
 * Reads two boolean flags from the app manifest's meta-data on first request, caches each in a
 * static field, and returns false when the meta-data cannot be read.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

class AdrurikunBuildConfig {
	private static Boolean isDebugMode;
	private static Boolean isDetailLog;
	public static int SERVER_TYPE = 4;

	public static boolean isDebugMode(Context context) {
		// Null means not yet loaded, so after the first call the context is ignored and the value
		// stays fixed.
		if (isDebugMode == null) {
			Bundle bn = getBundle(context);
			if (bn == null) {
				isDebugMode = false;
			} else {
				isDebugMode = bn.getBoolean("adfurikun_test", false);
			}
		}
		return isDebugMode;
	}
	
	public static boolean isDetailLog(Context context) {
		if (isDetailLog == null) {
			Bundle bn = getBundle(context);
			if (bn == null) {
				isDetailLog = false;
			} else {
				isDetailLog = bn.getBoolean("adfurikun_detail_log", false);
			}
		}
		return isDetailLog;
	}

	private static Bundle getBundle(Context context) {
		Bundle bn = null;
		// Any exception, such as an unknown package name, leaves the bundle null, which callers
		// turn into false.
		try {
	        PackageManager pm = context.getPackageManager();
	        ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        bn = info.metaData;
	        
		} catch (Exception e) {
	    };
	    return bn;
	}
}
