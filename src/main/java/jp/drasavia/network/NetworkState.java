/*
 * Singleton that reads the active network from the application's ConnectivityManager and forwards
 * connectivity broadcasts to one listener. The receiver is registered on the application only by
 * the first setListener call; later calls just replace the listener. Both methods need
 * BaseDrasaviaApplication.getIns to be set already.
 */
package jp.drasavia.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.drasavia.core.BaseDrasaviaApplication;

/**
 * Network connectivity of the device, and a listener told when it changes.
 */
public class NetworkState {

	public interface Listener {
		void onNetworkState(boolean isNetworkConnected);
	}

	private static NetworkState instance = null;
	/**
	 * Holds a single listener; setting another replaces it, and setting null stops callbacks while
	 * the receiver stays registered.
	 */
	private Listener mListener = null;
	private boolean mRegistered = false;

	public static synchronized NetworkState getIns() {
		if (instance == null) instance = new NetworkState();
		return instance;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) BaseDrasaviaApplication.getIns().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void setListener(Listener listener) {
		// Read before the assignment so that only the first call registers a receiver.
		boolean first = !mRegistered;
		mListener = listener;
		if (first) {
			mRegistered = true;
			BaseDrasaviaApplication.getIns().registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Reads the state again instead of using the broadcast's extras, so the
					// listener receives the current state.
					if (mListener != null) mListener.onNetworkState(isNetworkConnected());
				}
			}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}
}
