/*
 * Provides a vertical LinearLayout that hosts one custom-layout ad from the Five SDK. The static
 * init configures the SDK once per process with three formats, test mode tied to the debug flag,
 * and sound off. The load overloads fill defaults: empty gender and birthday, display width and no
 * listener. The full overload then initialises the SDK, optionally sets user attributes, creates
 * and loads a FiveAdCustomLayout, and adds it to this view only if it is already LOADED.
 * FiveADListener is a logging listener that callers may pass in or subclass.
 */
package jp.drasavia.ad.five;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdState;

import java.util.Arrays;
import java.util.EnumSet;

import jp.drasavia.core.BaseDrasaviaApplication;
import jp.drasavia.utils.DebugLog;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.ToastUtil;

public class FiveADView extends LinearLayout {
	/**
	 * Process-wide guard, set only after initialize succeeds, so a failure leaves it false and the
	 * next call retries.
	 */
	static private boolean initFiveAD = false;
	static public void init(String appID){
		try{
			if ( !initFiveAD ){
				FiveAdConfig adConfig = new FiveAdConfig(appID);
				adConfig.formats = EnumSet.of(FiveAdFormat.INTERSTITIAL_PORTRAIT, FiveAdFormat.CUSTOM_LAYOUT, FiveAdFormat.W320_H180);
				// Debug builds request test ads.
				adConfig.isTest = DebugLog.isDebugMode;
				FiveAd.initialize(BaseDrasaviaApplication.getIns(), adConfig);
				FiveAd.getSingleton().enableSound(false);
				FiveAd.getSingleton().enableLoading(true);
				initFiveAD = true;
			}
		}catch (Exception e){
		}
	}

	public FiveADView(Context context) {
		super(context);
		initView();
	}
	public FiveADView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Full width and content height; these params are replaced when a parent lays the view out
		// with its own, which load reads below.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setOrientation(VERTICAL);
	}

	public boolean load(Context context, String appID,String slotID){
		// Empty strings mean no user attributes are sent.
		return load(context,appID,slotID,"","",null);
	}
	public boolean load(Context context, String appID,String slotID, String gender, String birthday){
		return load(context,appID,slotID,gender,birthday,null);
	}
	public boolean load(Context context, String appID,String slotID, String gender, String birthday, FiveADListener listener){
		// Default ad width is the device display width from DisplayUtil.
		int width = DisplayUtil.getDiscplayWidth(context);
		return load(context,appID,slotID,width,gender,birthday,listener);
	}
	public boolean load(Context context, String appID,String slotID, int width,String gender,String birthday, FiveADListener listener){
		try{

			init(appID);
			// gender and birthday must be non-null, or the NullPointerException is caught below
			// and load returns false. When either is non-empty both attributes are sent, one
			// possibly empty.
			if( !gender.isEmpty() || !birthday.isEmpty() ) {
				FiveAd.getSingleton().setMediaUserAttributes(Arrays.asList(
						new FiveAd.MediaUserAttribute("gender", gender),
						new FiveAd.MediaUserAttribute("birthday", birthday))
				);
			}

			setVisibility(VISIBLE);

			// レイアウト幅が指定されていればそちらを優先する
			if( getLayoutParams().width > 100 ) width = getLayoutParams().width;
			FiveAdCustomLayout nAdCustomLayout = new FiveAdCustomLayout(context, slotID,width);
			// Without a listener the SDK events for this slot go unobserved.
			if(listener != null) nAdCustomLayout.setListener(listener);
			nAdCustomLayout.loadAd();

			if(nAdCustomLayout != null){
				DebugLog.v("@@@@AD  FiveADListener ",nAdCustomLayout.getState(), slotID);
				// The state is read right after loadAd. Only an ad that is LOADED at this moment
				// is added and yields true; any other state returns false and the layout is
				// dropped.
				if( nAdCustomLayout.getState() == FiveAdState.LOADED ){
					addView(nAdCustomLayout);
					return true;
				}
			}
		}catch (Exception e){
		}
		// Also reached for any exception during init or loading.
		return false;
	}
	public void reset(){
		// addView appends, so repeated successful loads without reset stack ads vertically.
		removeAllViews();
	}


	/**
	 * Logs every event; in debug mode load and error also show a toast.
	 */
	public static class FiveADListener implements FiveAdListener{
		@Override
		public void onFiveAdLoad(FiveAdInterface ad) {
			DebugLog.v("@@@@AD FiveADListener onFiveAdLoad " + ad.getSlotId());
			if(DebugLog.isDebugMode) ToastUtil.show("FIVE onFiveAdLoad");
		}

		@Override
		public void onFiveAdError(FiveAdInterface ad,FiveAdListener.ErrorCode errorCode) {
			DebugLog.v("@@@@AD FiveADListener onFiveAdError " + ad.getSlotId(), errorCode);
			if(DebugLog.isDebugMode) ToastUtil.show("FIVE onFiveAdError " + ad.getSlotId() + " : " + errorCode);
		}

		@Override
		public void onFiveAdClick(FiveAdInterface ad) {
			DebugLog.v("@@@@AD FiveADListener onFiveAdClick " + ad.getSlotId());
		}

		@Override
		public void onFiveAdClose(FiveAdInterface ad) {
			DebugLog.v("@@@@AD FiveADListener onFiveAdClose " + ad.getSlotId());
		}

		@Override
		public void onFiveAdStart(FiveAdInterface ad) {
			DebugLog.v("@@@@AD FiveADListener onFiveAdStart " + ad.getSlotId());
		}

		@Override
		public void onFiveAdPause(FiveAdInterface ad) {
			DebugLog.v("@@@@AD FiveADListener onFiveAdPause " + ad.getSlotId());
		}

		@Override
		public void onFiveAdResume(FiveAdInterface ad) {
			DebugLog.v("@@@@AD FiveADListener onFiveAdResume " + ad.getSlotId());
		}

		@Override
		public void onFiveAdViewThrough(FiveAdInterface ad) {
			DebugLog.v("@@@@AD FiveADListener onFiveAdViewThrough " + ad.getSlotId());
		}

		@Override
		public void onFiveAdReplay(FiveAdInterface ad) {
			DebugLog.v("@@@@AD FiveADListener onFiveAdReplay " + ad.getSlotId());
		}
	}
}
