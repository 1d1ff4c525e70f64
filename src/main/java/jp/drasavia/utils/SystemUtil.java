/*
 * Static helpers that read the app's own version, inspect the device's network and airplane-mode
 * state, add a home-screen shortcut that opens a URL, and check an e-mail address against a
 * pattern. Most helpers catch every exception and return a fallback instead: an empty string, 0 or
 * false. The shortcut comes in two overloads. The URL overload loads the icon asynchronously
 * through EmptyImageLoader, and only a completed load reaches the Bitmap overload, which
 * broadcasts the shortcut request and shows a toast.
 */
package jp.drasavia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;

public class SystemUtil {


	/**
	 * Reads versionName from this app's own PackageInfo. If the lookup throws, the initial empty
	 * string is returned, so callers can't tell a failure from an empty name.
	 */
	public static String getCurrentVersionName(Context context){
		String versionName = "";
		try {
			final PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * バージョンコードの取得
	 */
	public static int getCurrentVersionCode(Context context){
		// Stays 0 when the package lookup throws.
		int versionCode = 0;
		try {
			final PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}


	public static boolean isNetworkConnected(Context context) {
		// Starts true and becomes false only when every queried network type is missing or
		// disconnected, or when an exception occurs.
		boolean result = true;
		final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {

			NetworkInfo info4 = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_DUN);
			NetworkInfo info5 = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
			NetworkInfo info2 = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);
			NetworkInfo info3 = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_SUPL);

			NetworkInfo info6 = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo info7 = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			// A null NetworkInfo means the device doesn't offer that type, so it counts as
			// disconnected. For example, with Wi-Fi connected, info6.isConnected() is true, the
			// whole chain is false, and result stays true.
			if ((info4 == null || !info4.isConnected())
					&& (info == null || !info.isConnected())
					&& (info5 == null || !info5.isConnected())
					&& (info2 == null || !info2.isConnected())
					&& (info3 == null || !info3.isConnected())
					&& (info6 == null || !info6.isConnected())
					&& (info7 == null || !info7.isConnected())) {
				// TYPE_BLUETOOTH is queried only from HONEYCOMB_MR2 on. On older releases, the
				// seven types above being down is enough to return false.
				if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					NetworkInfo info8 = manager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
					if (info8 == null || !info8.isConnected()) {
						result = false;
					}
				} else {
					result = false;
				}
			}
		} catch (Exception e) {
			DebugLog.e("Exception during isNetworkConnected(). - " + e.getLocalizedMessage());
			// Any failure, such as a missing ConnectivityManager, is reported as offline.
			result = false;
		}
		return result;
	}

	/**
	 * The icon load is asynchronous, so this returns before any shortcut exists. A shortcut is
	 * made only in onLoadingComplete; a failed or cancelled load produces nothing and shows no
	 * message.
	 */
	public static void makeHomeIcon(final Context context, final String title, final String url, final String iconUrl) {
		EmptyImageLoader.getInstance().loadImage(iconUrl, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(final String imageUri, final View view) {

			}

			@Override
			public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(final String imageUrl, final View view, final Bitmap bitmap) {
				SystemUtil.makeHomeIcon(context, title, url, bitmap);
			}

			@Override
			public void onLoadingCancelled(final String imageUri, final View view) {

			}
		});
	}

	public static void makeHomeIcon(final Context context, final String title, final String url, final Bitmap icon) {

		// The launcher keeps this VIEW intent and fires it when the shortcut is tapped, opening
		// url.
		final Intent targetIntent = new Intent(Intent.ACTION_VIEW);
		final Uri uri = Uri.parse(url);
		targetIntent.setData(uri);
		targetIntent.setAction(Intent.ACTION_VIEW);

		// The launcher broadcast carries the target intent, the bitmap icon and the title, with
		// "duplicate" set to false.
		final Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
		intent.putExtra("duplicate", false);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

		context.sendBroadcast(intent);
		// The confirmation toast appears as soon as the broadcast is sent; nothing here waits for
		// a reply from a receiver.
		Toast toast = Toast.makeText(context, title + "のショートカットをホームに追加しました。", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 100);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 *
	 * Wi-Fi繋がってるかチェック
	 * @param context
	 * @return Wi-Fi繋がってたらtrue、繋がってなかったらfalse
	 */
	public static boolean isWifiConnected(Context context){
		boolean bret = false;
		final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		try{
			NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo wimaxNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			// Neither type exists on the device, so this logs and leaves false.
			if(wifiNetInfo == null && wimaxNetInfo == null) {
				DebugLog.d("wifiNetworkInfo is null.");
			} else {
				// Wi-Fi is checked first and WiMAX second; either one connected gives true.
				if(wifiNetInfo != null && wifiNetInfo.isConnected()) {
					bret = true;
				} else if (wimaxNetInfo != null && wimaxNetInfo.isConnected()) {
					bret = true;
				}
			}
		}catch(Exception e){
			DebugLog.e("Exception during isWifiConnected(). - " + e.getLocalizedMessage());
		}
		return bret;
	}

	/**
	 * Wi-Fi接続がONになっているかチェック
	 *
	 * 端末の電波ONOFFでWi-FiのON、OFFがが変わることに注意！！！
	 *     isWifiConnected() の方がより正確です。
	 *
	 * @param context
	 * @return Wi-Fi On = true, Wi-Fi Off = false
	 */
	public static boolean isWifiEnabled(final Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean ret = false;
		try{
			// Reports whether the Wi-Fi radio is switched on, not whether a network is joined. If
			// the call throws, the result is false.
			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			ret = wm.isWifiEnabled();
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 *
	 * モバイル繋がってるかチェック
	 * @param context
	 * @return モバイル繋がってたらtrue、繋がってなかったらfalse
	 */
	public static boolean isMobileConnected(final Context context){
		boolean bret = false;
		final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try{
			// Only TYPE_MOBILE is checked, unlike isNetworkConnected, which also looks at the DUN,
			// HIPRI, MMS and SUPL variants.
			NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(mobileNetworkInfo == null) {
				DebugLog.d("mobileNetworkInfo is null.");
			} else {
				bret = mobileNetworkInfo.isConnected();
			}
		}catch(Exception e){
			DebugLog.e("Exception during isMobileConnected(). - " + e.getLocalizedMessage());
		}
		return bret;
	}

	/**
	 * 機内モードチェック
	 * @param context
	 * @return 機内モードONだったらtrue、OFFだったらfalse
	 */
	public static boolean isAirplaneMode(final Context context) {
		boolean ret = false;
		try{
			// The setting is stored as an int. A missing value defaults to 0, meaning off, and any
			// nonzero value counts as on.
			ret = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	public static boolean emailValidator(final String str) {
		Pattern p = null;
		Matcher m = null;
		p = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
		m = p.matcher(str);
		return m.matches();
	}
}
