/*
 * Runs CrashHandler.notifyDialog for exactly one throwable in the background, then calls
 * stopCrashHandler in every case, including when the argument array is null or has another length.
 */
package com.pridalio.android.logncrash.internal;

import android.os.AsyncTask;

public final class CrashReportDialogAsyncTask extends AsyncTask<Throwable, Object, Object> {

	private CrashHandler dialog;

	public CrashReportDialogAsyncTask(CrashHandler dialog) {
		this.dialog = dialog;
	}

	@Override
	protected final Object doInBackground(Throwable... errors) {
		if (errors != null && errors.length == 1) {
			dialog.notifyDialog(errors[0]);
		}
		else {
			android.util.Log.e(CrashHandler.TAG, "[CrashReportDialogAsyncTask] doInBackground : errors is null or length is not 1");
		}

		dialog.stopCrashHandler();

		return null;
	}
}
