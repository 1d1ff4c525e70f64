/*
 * Control tab of the debug screen. Three buttons choose the alpha, beta or real server: each wipes
 * application data and the account, saves the choice in SharedPreferences, finishes every activity
 * and exits, so the choice applies on the next start. A clear-data button does the same without
 * saving a choice. Other buttons call saveClashToken, saveClashRefreshToken or
 * saveReminderPopupTime7Days on the application object, or open the system app-details page or the
 * store listing.
 */
package jp.drasavia.debug;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.drasavia.common.R;
import jp.drasavia.core.BaseDrasaviaApplication;
import jp.drasavia.utils.ExitProcess;

public class DebugControllFragment extends Fragment implements View.OnClickListener
{
	public static DebugControllFragment newInstance()
	{
		DebugControllFragment fragment = new DebugControllFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_debug_controll, container, false);

		Button btnAlpha = (Button)view.findViewById(R.id.debug_act_alpha);
		btnAlpha.setOnClickListener(this);
		Button btnBeta = (Button)view.findViewById(R.id.debug_act_beta);
		btnBeta.setOnClickListener(this);
		Button btnReal = (Button)view.findViewById(R.id.debug_act_real);
		btnReal.setOnClickListener(this);

		// 1: alpha, 2: beta, 3: real
		switch (DebugActivity.mServerState) {
			case 1:
				btnAlpha.setTextColor(Color.RED);
				break;
			case 2:
				btnBeta.setTextColor(Color.RED);
				break;
			case 3:
				btnReal.setTextColor(Color.RED);
				break;
		}

		Button btnClearData = (Button)view.findViewById(R.id.debug_act_clear_data);
		btnClearData.setOnClickListener(this);
		Button btnClashToken = (Button)view.findViewById(R.id.debug_act_clash_token);
		btnClashToken.setOnClickListener(this);
		Button btnRefreshToken = (Button)view.findViewById(R.id.debug_act_clash_refresh_token);
		btnRefreshToken.setOnClickListener(this);
		Button btnReminderPopup = (Button)view.findViewById(R.id.debug_act_reminder_popup_time_7days);
		btnReminderPopup.setOnClickListener(this);
		Button btnAppInfo = (Button)view.findViewById(R.id.debug_act_btn_appinfo);
		btnAppInfo.setOnClickListener(this);
		Button btnGooglePlay = (Button)view.findViewById(R.id.debug_act_btn_googleplay);
		btnGooglePlay.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v)
	{
		// Data is cleared and the new state written before the activities finish and the
		// application exits, so both are done before the process goes away.
		if( v.getId() == R.id.debug_act_alpha ){
			clearData();
			setServerState(1);
			ExitProcess.finishAllActivity(getActivity());
			ExitProcess.exitApplication(getActivity());
		}else if( v.getId() == R.id.debug_act_beta ){
			clearData();
			setServerState(2);
			ExitProcess.finishAllActivity(getActivity());
			ExitProcess.exitApplication(getActivity());
		}else if( v.getId() == R.id.debug_act_real ){
			clearData();
			setServerState(3);
			ExitProcess.finishAllActivity(getActivity());
			ExitProcess.exitApplication(getActivity());
        }else if( v.getId() == R.id.debug_act_clear_data ){
            clearData();
			ExitProcess.finishAllActivity(getActivity());
			ExitProcess.exitApplication(getActivity());
        }else if( v.getId() == R.id.debug_act_clash_token ){
			BaseDrasaviaApplication.getInsCus().saveClashToken();
        }else if( v.getId() == R.id.debug_act_clash_refresh_token ){
			BaseDrasaviaApplication.getInsCus().saveClashRefreshToken();
        }else if( v.getId() == R.id.debug_act_reminder_popup_time_7days ){
			BaseDrasaviaApplication.getInsCus().saveReminderPopupTime7Days();
        }else if( v.getId() == R.id.debug_act_btn_appinfo ){
			startAppInfo();
        }else if( v.getId() == R.id.debug_act_btn_googleplay ){
        	startActivityMarket();
        }
	}

	/**
	 * Tries the market: scheme first; if no installed app handles it, the
	 * ActivityNotFoundException switches the same intent to the https store page. Any other
	 * failure, including one from the fallback or a null activity, is only printed.
	 */
	public void startActivityMarket() {

	    try {
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setData(Uri.parse("market://details?id=jp.drasavia"));
	        try {
		        // setFlags replaces the flags added above with the same single NEW_TASK flag.
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            getActivity().startActivity(intent);
	        }
	        catch (ActivityNotFoundException anfe) {
		        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=jp.drasavia"));
	            getActivity().startActivity(intent);
	        }
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Opens the system settings page for this app, addressed as package: followed by the package
	 * name; any failure is printed and ignored.
	 */
	public void startAppInfo() {
	    try {
	        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	        i.addCategory(Intent.CATEGORY_DEFAULT);
	        i.setData(Uri.parse("package:" + getActivity().getPackageName()));
	        getActivity().startActivity(i);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Shared by every server button and by the clear-data button.
	 */
	private void clearData() {
		BaseDrasaviaApplication.getInsCus().clearApplicationData();
		BaseDrasaviaApplication.getInsCus().clearAccount();
	}

	/**
	 * commit writes synchronously, so the value is stored before the caller ends the process.
	 */
	public void setServerState(int serverState) {
		SharedPreferences prefs = getActivity().getSharedPreferences(DebugActivity.KEY_DEBUG_MODE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(DebugActivity.KEY_DEBUG_MODE_SERVER_STATE, serverState);
		editor.commit();
	}
}
