/*
 * Shows a Five custom-layout ad full screen inside a dialog and tracks whether it earned a reward.
 * The expected order is load, which creates the ad and resets the flags, then setListener, which
 * wraps the caller's listener, then show. RewardListener updates mAdPlaying and
 * mAdCalledViewThrough, or dismisses the dialog, before forwarding each event to the caller.
 * isRewarded reports the view-through flag. FiveAdRewardListener is a no-op base that callers
 * override selectively.
 */
package jp.drasavia.ad.five;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdState;

import jp.drasavia.utils.DebugLog;
import jp.drasavia.utils.ToastUtil;

public class FiveAdReward {

	private FiveAdCustomLayout mAd;
	private Activity mActivity;
	private Dialog mDialog;
	/**
	 * True from onFiveAdStart until onFiveAdClose; while true the back key is ignored.
	 */
	private boolean mAdPlaying;
	/**
	 * Set only by onFiveAdViewThrough and reset by load; it is the reward condition.
	 */
	private boolean mAdCalledViewThrough;

	public boolean load(Activity activity, String appID, String slotID){
		try{
			FiveADView.init(appID);

			mActivity = activity;
			// Created without a width argument, unlike the banner view.
			mAd = new FiveAdCustomLayout(mActivity, slotID);
			mAdPlaying = false;
			mAdCalledViewThrough = false;

			FiveAd.getSingleton().enableLoading(true);
			mAd.loadAd();
			// A false return still keeps mAd, so setListener and show can use an ad that is still
			// loading.
			if (mAd.getState() == FiveAdState.LOADED) {
				return true;
			}
		}catch (Exception e){
		}
		return false;
	}
	/**
	 * Must follow load: mAd is null before that and the resulting exception is not caught here.
	 * Each call replaces the wrapper.
	 */
	public void setListener(FiveAdReward.FiveAdRewardListener listener){
		mAd.setListener(new RewardListener(listener));
	}

	public boolean show(){
		try{
			mDialog = new Dialog(mActivity) {
				@Override
				public void onBackPressed() {
					// Back is ignored while the ad plays and is not CLOSED; otherwise it closes
					// the dialog.
					if (mAdPlaying && mAd.getState() != FiveAdState.CLOSED) {
						// 動画広告再生中はbackKey無効
					} else {
						dismiss();
					}
				}
			};
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Stops outside touches from cancelling; back handling is left to the onBackPressed
			// override.
			mDialog.setCancelable(false);
			mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mDialog.setContentView(this.mAd);
			mDialog.show();
		}catch (Exception e){
		}
		// Returns true whether or not the dialog was shown.
		return true;
	}
	public boolean isRewarded(){
		// Stays true after close until the next load.
		return mAdCalledViewThrough;
	}


	/**
	 * Empty implementations so callers override only the events they need.
	 */
	static public class FiveAdRewardListener implements FiveAdListener {
		@Override
		public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {

		}

		@Override
		public void onFiveAdError(FiveAdInterface fiveAdInterface, ErrorCode errorCode) {

		}

		@Override
		public void onFiveAdClick(FiveAdInterface fiveAdInterface) {

		}

		@Override
		public void onFiveAdClose(FiveAdInterface fiveAdInterface) {

		}

		@Override
		public void onFiveAdStart(FiveAdInterface fiveAdInterface) {

		}

		@Override
		public void onFiveAdPause(FiveAdInterface fiveAdInterface) {

		}

		@Override
		public void onFiveAdResume(FiveAdInterface fiveAdInterface) {

		}

		@Override
		public void onFiveAdViewThrough(FiveAdInterface fiveAdInterface) {

		}

		@Override
		public void onFiveAdReplay(FiveAdInterface fiveAdInterface) {

		}
	}

	/**
	 * Non-static so it can reach mDialog and the flags of the enclosing FiveAdReward.
	 */
	public class RewardListener implements FiveAdListener {
			private FiveAdListener mListener;
            RewardListener(FiveAdListener listener){
            	mListener = listener;
            }

            @Override
            public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {
                mListener.onFiveAdLoad(fiveAdInterface);
				if(DebugLog.isDebugMode) ToastUtil.show("FIVEreward onFiveAdLoad");
            }
			@Override
			public void onFiveAdError(FiveAdInterface ad,ErrorCode errorCode) {
				mListener.onFiveAdError(ad,errorCode);
				if(DebugLog.isDebugMode) ToastUtil.show("FIVEreward onFiveAdError " + ad.getSlotId() + " : " + errorCode);
			}
            @Override
            public void onFiveAdClick(FiveAdInterface fiveAdInterface) {
                mListener.onFiveAdClick(fiveAdInterface);
            }

            @Override
            public void onFiveAdClose(FiveAdInterface fiveAdInterface) {
                // mDialog exists only after show, so the dialog is dismissed before the caller
                // hears of the close.
                mDialog.dismiss();

                // Clearing this lets the back key dismiss again.
                mAdPlaying = false;
                mListener.onFiveAdClose(fiveAdInterface);
            }
            @Override
            public void onFiveAdStart(FiveAdInterface fiveAdInterface) {
                mAdPlaying = true;
                mListener.onFiveAdStart(fiveAdInterface);
            }

            @Override
            public void onFiveAdPause(FiveAdInterface fiveAdInterface) {
	            mListener.onFiveAdPause(fiveAdInterface);
            }

            @Override
            public void onFiveAdResume(FiveAdInterface fiveAdInterface) {
	            mListener.onFiveAdResume(fiveAdInterface);
            }
            @Override
            public void onFiveAdViewThrough(FiveAdInterface fiveAdInterface) {
	            // Set before forwarding so the caller's onFiveAdViewThrough already sees
	            // isRewarded() as true.
	            mAdCalledViewThrough = true;
                mListener.onFiveAdViewThrough(fiveAdInterface);
            }

            @Override
            public void onFiveAdReplay(FiveAdInterface fiveAdInterface) {
	            mListener.onFiveAdReplay(fiveAdInterface);
            }
		}

}
