package jp.drasavia.utils;

import android.app.Activity;

public class ExitProcess {

	/**
	 * Finishes the activity and the activities below it in its task.
	 */
	public static void finishAllActivity(Activity activity){
		activity.finishAffinity();
	}

	/**
	 * Ends the app's process, so the next launch starts from scratch.
	 */
	public static void exitApplication(Activity activity){
		// This kills the process at once: no activity is finished first and no lifecycle callbacks
		// run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
