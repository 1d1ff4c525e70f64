/*
 * True when called on the thread running the main looper.
 */
package jp.drasavia.utils;

import android.os.Looper;

public class RxUtil {

	public static boolean isMainThread(){
		return Looper.myLooper() == Looper.getMainLooper();
	}
}
