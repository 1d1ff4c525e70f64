/*
 * Answers connectivity questions from ConnectivityManager's active network, and finds the device's
 * address by walking its network interfaces. isSendable combines the connection state with a
 * SendMode, and getHostName returns the same IP text as getIpAddress.
 */
package com.pridalio.android.logncrash.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

final class NetworkUtil {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service gives null, which the callers treat as having no network.
		return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
	}

	/**
	 * ALL sends on any connected network; the ONLY_WIFI modes only on Wi-Fi.
	 */
	static boolean isSendable(Context context, SendMode sendMode) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		if (networkInfo == null || !networkInfo.isConnected()) {
			return false;
		}
		// For example, a connected mobile network passes only with SendMode.ALL.
		return sendMode == SendMode.ALL || networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	static String getNetworkType(Context context) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		return networkInfo == null ? "No Network" : networkInfo.getTypeName();
	}

	static String getHostName(Context context) {
		return getIpAddress(context);
	}

	/**
	 * The first IPv4 address that is not a loopback one, or "localhost".
	 */
	static String getIpAddress(Context context) {
		try {
			// Any exception while listing the interfaces, including a null enumeration, is logged
			// and the method falls through to "localhost".
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		}
		catch (Exception e) {
			android.util.Log.w("LOGNCRASH", "[NetworkUtil] getIpAddress : " + e.getMessage());
		}
		return "localhost";
	}
}
