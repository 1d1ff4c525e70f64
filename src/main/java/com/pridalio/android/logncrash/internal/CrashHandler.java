/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * handler. That saved handler serves two uses: stopCrashHandler restores it, and most crash paths
 * forward to it after their own work. On a crash, uncaughtException branches on the configured
 * CrashHandlingMode. NONE only forwards; SLIENT records a fatal log through NeloManager and then
 * forwards; DIALOG hands the throwable to CrashReportDialogAsyncTask; an unknown mode forwards.
 * notifyDialog packs the current NeloManager settings into a BrokenInfo and starts
 * CrashReportDialog. The static helpers take the handler explicitly as an argument.
 */
package com.pridalio.android.logncrash.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

final class CrashHandler implements Thread.UncaughtExceptionHandler {

	static String TAG = "LOGNCRASH";
	/**
	 * Finished and cleared by finishAndKillProcess just before the process is killed.
	 */
	transient Activity currentActivity = null;
	private final Thread.UncaughtExceptionHandler defaultCrashHandler; //이전 exceptionHandler 백업
	private final CrashHandlingMode crashReportMode;
	private final Application application;
	private final boolean enableLog;
	
	public CrashHandler(final NeloTransport neloTransport, final Application app, final CrashHandlingMode crashReportMode, final boolean enableLog) {
		
		this.application					= app;
		this.enableLog					= enableLog;
		this.crashReportMode	= crashReportMode;
	
		log("[CrashHandler] crashReportMode : "+crashReportMode);
		// Activity callbacks are registered only on API level 14 and above; on older levels the
		// constructor only writes a log line.
		if(StringUtil2.getApiLevel() >= 14)
		{
			log("Compatibility.getAPILevel() ?= 14");
			ActivityCallbackRegistrar.registerCallbacks(application, new StringUtil2(this));
		}else
		{

			log("CrashReportDialog.getAPILevel() < 14");
		}
		// The old handler must be read before setDefaultUncaughtExceptionHandler(this) runs.
		// Otherwise it would capture this handler itself, and forwarding would call back into this
		// handler.
		defaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
		log("After defaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler() ");

		//Default App Handler를 현재 CrashReporter로 변경함
		Thread.setDefaultUncaughtExceptionHandler(this);

		log("After defaultCrashHandler = Thread.setDefaultUncaughtExceptionHandler(this) ");
	}

	static String getActivityName(CrashHandler crashHandler, Activity activity) {
		// For example, an activity ui.MainActivity in package com.example gives
		// "com.example/ui.MainActivity"; a null activity gives "[Activity is null]".
		return activity == null ? "[Activity is null]" : activity.getPackageName() + "/" + activity.getLocalClassName();
	}

	/**
	 * 현재 Activity 를 종료하고 프로세스를 강제 종료한다.
	 */
	static void finishAndKillProcess(CrashHandler crashHandler) {
		// The activity is finished and the reference dropped before the process is killed.
		if(crashHandler.currentActivity != null) {
			crashHandler.currentActivity.finish();
			crashHandler.currentActivity = null;
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}

	static void logMessage(CrashHandler crashHandler, String message) {
		crashHandler.log(message);
	}
	
	private void log(String message) {
		if(enableLog)
			Log.d(TAG, message);
	}


	/**
	 * CrashReportDialog 를 띄운다.
	 * 사용자가 positive 버튼을 누르면 에러로그를 전송한다.
	 * 
	 * @param t 발생한 예외.
	 */
	public final void notifyDialog(Throwable t) {
			
		// With no application there is no context to start the dialog from, so nothing is shown.
		if(application != null) {
			
			Intent intent = new Intent(application, CrashReportDialog.class);
			try {

				BrokenInfo brokenInfo = new BrokenInfo();
				brokenInfo.setThrowable(t);
				brokenInfo.setLogType(NeloManager.getConfiguration().getLogType());
				brokenInfo.setLogSource(NeloManager.getConfiguration().getLogSource());
				brokenInfo.setProjectName(NeloManager.getConfiguration().getProjectName());
				brokenInfo.setReportMode(NeloManager.getReportMode());
				brokenInfo.setSendPolicy(NeloManager.getSendPolicy());
				brokenInfo.setEnabled(NeloManager.isEnabled());
				brokenInfo.setDebugMode(NeloManager.isDebugMode());
				brokenInfo.setMaxFileSize(NeloManager.getMaxFileSize());
				brokenInfo.setSessionEnabled(NeloManager.isSessionEnabled());

				// These extra keys must match the ones CrashReportDialog.onCreate reads back.
				intent.putExtra("BROKEN_INFO", brokenInfo);
				intent.putExtra("SessionID", NeloManager.getSessionId());
				// NEW_TASK is required because the activity is started from the application
				// context, not from an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				application.startActivity(intent);
			} catch (Exception ex) {

				Log.e(TAG, "[notifyDialog] notifyDialog : "+ex.toString()+" / message : "+ex.getMessage());
			}

		}
	}
	
	/**
	 * CrashHandler를 해제한다. 
	 * 
	 * @return stop true : 성공, false : 실패
	 */
	public final boolean stopCrashHandler() {
		// With no earlier handler to restore, this handler stays installed and the method reports
		// false.
		if(defaultCrashHandler == null) {
			
			log("stopCrashHandler :  defaultCrashHandler is null > return false");
			return false;
		}
		
		Thread.setDefaultUncaughtExceptionHandler(defaultCrashHandler);
		
		log("stopCrashHandler :  Thread.setDefaultUncaughtExceptionHandler(defaultCrashHandler) > return true");
		return true;
	}
	
	
	
	@Override
	public final void uncaughtException(Thread t, Throwable e) {
		
		try {
			

			if(crashReportMode == CrashHandlingMode.NONE) {
				log("[uncaughtException] CrashReportMode is None. Don't send any infomation");
				log("[uncaughtException] error occur : "+e.toString()+" / message : "+e.getMessage());
				
				defaultCrashHandler.uncaughtException(t, e);	
				
			} else if(crashReportMode == CrashHandlingMode.SLIENT) {
				log("[uncaughtException] CrashReportMode is SLIENT. Don't ask for user");
				
				log("[uncaughtException] error occur : "+e.toString()+" / message : "+e.getMessage());
				if(e != null) {
					// The error code is built from the cause and the message, and the throwable's
					// toString becomes the log message.
					NeloManager.fatalWithTag(e, StringUtil2.buildErrorCode(e.getCause(), e.getMessage()), e.toString(), null);
				} else {
					NeloManager.fatal((Throwable)null, "Nelo2 Crash Log", "Nelo2 Crash Log");
				}

				defaultCrashHandler.uncaughtException(t, e);
				
			} else if(crashReportMode == CrashHandlingMode.DIALOG) {
				
				log("[uncaughtException] CrashReportMode is DIALOG.");
				log("[uncaughtException] error occur : "+e.toString()+" / message : "+e.getMessage());
				
				// Unlike the other modes, DIALOG does not forward to the previous handler here.
				new CrashReportDialogAsyncTask(this).execute(e);
			
			} else {
				
				Log.e(TAG, "[uncaughtException] CrashReportMode is unknown");
				Log.e(TAG, "[uncaughtException] error occur : "+e.toString()+" / message : "+e.getMessage());
				defaultCrashHandler.uncaughtException(t, e);
			}
			
		} catch (Exception ex) {
			
			// If handling itself throws, the crash still reaches the previous handler.
			Log.e(TAG, "[uncaughtException] error occur : "+e.toString()+" / message : "+e.getMessage());
			defaultCrashHandler.uncaughtException(t, e);
		}
	}
	
}
