/*
 * Flushes or saves pending logs when the device's connectivity changes. Each broadcast with extras
 * reads the active network and returns early unless NeloManager is initialized. It then builds a
 * LogFileSaver from NeloManager's debug flag and maximum file size. When a network is connected or
 * connecting, logs already stored on the device are checked for sending. When the broadcast
 * reports no connectivity, the saver stores to the device instead, unless the send policy forbids
 * saving files.
 */
package com.pridalio.android.logncrash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.pridalio.android.logncrash.internal.LogFileSaver;
import com.pridalio.android.logncrash.internal.NeloEvent;
import com.pridalio.android.logncrash.internal.NeloManager;
import com.pridalio.android.logncrash.internal.SendMode;

public class NetworkStatusReceiver extends BroadcastReceiver {

	public NetworkStatusReceiver() {
	}

	private static void log(boolean isDebugMode, String message) {
		if(isDebugMode) {
			Log.d("LOGNCRASH", message);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle data = intent.getExtras();
		// Broadcasts without extras are ignored, so the no-connectivity flag read later always
		// comes from a non-null bundle.
		if(data == null) return;

		boolean isDebugMode = NeloManager.isDebugMode();
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active; the branch below treats
		// null like a disconnected network.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// Nothing is read from or written to log files before initialization, because the saver's
		// settings come from NeloManager.
		if(!NeloManager.isInitialized()) return;
		LogFileSaver logFileSaver = new LogFileSaver(NeloManager.isDebugMode());
		logFileSaver.setMaxFileSize(NeloManager.getMaxFileSize());
		log(isDebugMode, "[NetworkStatusReceiver] MaxFileSize : "+(logFileSaver.fileQueue != null ? logFileSaver.fileQueue.size() : -1)+" / ");
		if( networkInfo != null && networkInfo.isConnectedOrConnecting() ) {
			//네트워크 접속 가능하면 파일에 남은 로그 전송
			try {
				log(isDebugMode, "Network "+networkInfo.getTypeName()+" connected");
				logFileSaver.checkExistingLog(context);
			}catch (Exception ex) {
				log(isDebugMode, "Network check error occur : "+ex.toString()+" / message : "+ex.getMessage());
			}
		}else if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,Boolean.FALSE)) {
			//접속 불가능하면 파일 저장 정책에 따라 파일에 저장
			try {
				log(isDebugMode, "There's no network connectivity");
				// Saving is skipped only under ONLY_WIFI_WITHOUT_FILE_SAVE; every other policy
				// calls the saver with a null event.
				if(NeloManager.getSendPolicy() != SendMode.ONLY_WIFI_WITHOUT_FILE_SAVE)
					logFileSaver.saveNeloEventToDevice((NeloEvent)null);
			}catch (Exception ex) {
				log(isDebugMode, "Network check error occur : "+ex.toString()+" / message : "+ex.getMessage());
			}
		}
	}
}
