/*
 * Activity started by CrashHandler.notifyDialog to ask the user whether to send a crash report.
 * onCreate reads the session id and a BrokenInfo from the intent and copies each configured
 * setting from it into NeloManager. It then shows an alert dialog with a scrollable message and OK
 * and Cancel buttons. Both buttons go to onClick. OK sends the crash log through NeloManager;
 * either button then finishes the activity.
 */
package com.pridalio.android.logncrash.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class CrashReportDialog extends Activity implements DialogInterface.OnClickListener {

	private AlertDialog dialog;
	private String defaultTitle = "App has crashed.";
	private String defaultMessage = "An unexpected error occurred forcing the application to stop. Please help us fix this by sending us error data, all you have to do is click OK.";
	private String sessionId = "-";
	private BrokenInfo brokenInfo = null;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button sends a report; Cancel just finishes the activity.
		if( which == DialogInterface.BUTTON_POSITIVE ) {
			if(brokenInfo != null) {
				Throwable  exeception = brokenInfo.getThrowable();
				// The session id from the intent is sent with the report, so the log carries that
				// session rather than a new one.
				NeloManager.sendCrashLog(brokenInfo, StringUtil2.buildErrorCode(exeception.getCause(), exeception.getMessage()), exeception.toString(), null, sessionId);
			} else {
				NeloManager.fatal((Throwable)null, "Nelo2 Crash Log", "Nelo2 Crash Log");
			}
		}

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// A missing SessionID extra falls back to "-".
		sessionId = StringUtil2.valueOrDefault(getIntent().getStringExtra("SessionID"), "-");

		brokenInfo = getIntent().getParcelableExtra("BROKEN_INFO");

		if(brokenInfo != null) {
			// Icon, title and message are resource ids; a value of 0 or less means none was set,
			// so the title and message fall back to the defaults.
			if(brokenInfo.getIcon() > 0){
				builder.setIcon(brokenInfo.getIcon());
			}
			
			if(brokenInfo.getTitle() > 0){
				builder.setTitle(brokenInfo.getTitle());
			}else {
				builder.setTitle(defaultTitle);
			}
			
			// Only non-null or positive fields overwrite NeloManager's settings, so an absent
			// field leaves the current value unchanged.
			if (brokenInfo.getLogType() != null) {
				NeloManager.setLogType(brokenInfo.getLogType());
			}
			if (brokenInfo.getLogSource() != null) {
				NeloManager.setLogSource(brokenInfo.getLogSource());
			}
			if (brokenInfo.isEnabled() != null) {
				NeloManager.setEnabled(brokenInfo.isEnabled().booleanValue());
			}
			if (brokenInfo.isDebugMode() != null) {
				NeloManager.setDebugMode(brokenInfo.isDebugMode().booleanValue());
			}
			if (brokenInfo.getMaxFileSize() > 0) {
				NeloManager.setMaxFileSize(brokenInfo.getMaxFileSize());
			}
			if (brokenInfo.isSessionEnabled() != null) {
				NeloManager.setSessionEnabled(brokenInfo.isSessionEnabled().booleanValue());
			}
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(10, 10, 10, 10);
		root.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		root.setFocusable(true);
		root.setFocusableInTouchMode(true);

		ScrollView mScrollView = new ScrollView(this);
		// A weight of 1 lets the scroll view take the space left in the vertical root layout.
		root.addView(mScrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1) );		

		LinearLayout mLLScrollview = new LinearLayout(this);
		mLLScrollview.setOrientation(LinearLayout.VERTICAL);
		mScrollView.addView(mLLScrollview);

		TextView tv = new TextView(this);
		if(brokenInfo != null && brokenInfo.getMessage() > 0){
			tv.setText(brokenInfo.getMessage());
		}else {
			tv.setText(defaultMessage);
		}
		mLLScrollview.addView(tv);

		builder.setView(root);
		builder.setPositiveButton(android.R.string.ok, this);
		builder.setNegativeButton(android.R.string.cancel, this);

		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(666);

		dialog = builder.create();
		// Tapping outside the dialog does not dismiss it, so the user has to choose OK or Cancel.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
