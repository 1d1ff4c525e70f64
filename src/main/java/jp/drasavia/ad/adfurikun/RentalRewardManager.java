/*
 * Wraps a single Adfurikun movie-reward ad object in a lazily created singleton and exposes it
 * only through static methods. initReward must run first with a non-null activity. Until then, and
 * after onDestroy, the lifecycle-forwarding and play methods do nothing and isPrepared returns
 * false. The Activity lifecycle hooks pass through to the SDK object. The inner SDK listener
 * relays preparation, completion and close events to at most one app-level RentalRewardListener.
 * An isRewardComplete flag shared by those callbacks lets a close reach the app only after
 * playback finished.
 */
package jp.drasavia.ad.adfurikun;

import android.app.Activity;

import jp.drasavia.utils.DebugLog;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

public class RentalRewardManager {
	private static final String TAG = "##adfurikun## RentalRewardManager";

	/**
	 * Records the flag passed to the last showMovieReward(boolean) call that reached play().
	 */
	public boolean isRewardType = true;
	/**
	 * Set true only by onFinishedPlaying and cleared on start, failure and close, so onAdClose can
	 * tell a fully watched ad from an aborted one.
	 */
	private boolean isRewardComplete = false;
	/**
	 * Created once by initReward and cleared by onDestroy; null means not initialised.
	 */
	private AdfurikunMovieReward mReward = null;
	private RentalRewardListener mListener = null;


	/**
	 * シングルトン
	 */
	private static class SingletonHolder
	{
		/**
		 * Holder idiom: the instance is built on the first getInstance call, and JVM class
		 * initialisation makes that creation thread-safe.
		 */
		private static final RentalRewardManager sInstance = new RentalRewardManager();
	}
	private RentalRewardManager(){}
	public static RentalRewardManager getInstance()
	{
		return SingletonHolder.sInstance;
	}

	// 初期化
	public static void initReward(String appId, Activity activity) {
		RentalRewardManager my = RentalRewardManager.getInstance();
		DebugLog.v(TAG, "initReward", my.mReward);
		if(activity != null){
			// Only the first call with a non-null activity builds the ad; later calls ignore the
			// new appId and activity until onDestroy clears the object.
			if(my.mReward == null) {
				my.mReward = new AdfurikunMovieReward(appId, activity);
				// Routes SDK callbacks through mAdRewardListener so they can reach mListener.
				my.mReward.setAdfurikunMovieRewardListener(my.mAdRewardListener);
			}
		}
	}

	// Rewardの参照を返す
	public static AdfurikunMovieReward getReward(){
		RentalRewardManager my = RentalRewardManager.getInstance();
		return my.mReward;
	}

	/**
	 * Reward（動画広告）の準備が完了しているかの判定
	 * @return true/false
	 */
	public static boolean isPrepared(){
		RentalRewardManager my = RentalRewardManager.getInstance();
		if(my != null && my.mReward != null) {
			return my.mReward.isPrepared();
		}
		return false;
	}


	public static void onStart() {
		DebugLog.v(TAG, "onStart()");
		RentalRewardManager my = RentalRewardManager.getInstance();
		if(my != null && my.mReward != null) {
			my.mReward.onStart();
			// Lets a listener set after preparation already finished still receive onReady, so
			// onReady can arrive both from here and from onPrepareSuccess.
			if(my.mReward.isPrepared()) {
				if(my.mListener != null) my.mListener.onReady();
			}
		}
	}
	public static void onResume() {
		DebugLog.v(TAG, "onResume()");
		RentalRewardManager my = RentalRewardManager.getInstance();
		if(my != null && my.mReward != null) {
			my.mReward.onResume();
		}
	}
	public static void onPause() {
		DebugLog.v(TAG, "onPause()");
		RentalRewardManager my = RentalRewardManager.getInstance();
		if(my != null && my.mReward != null) {
			my.mReward.onPause();
		}
	}
	public static void onStop() {
		DebugLog.v(TAG, "onStop()");
		RentalRewardManager my = RentalRewardManager.getInstance();
		if(my != null && my.mReward != null) {
			my.mReward.onStop();
		}
	}
	public static void onDestroy() {
		DebugLog.v(TAG, "onDestroy()");
		RentalRewardManager my = RentalRewardManager.getInstance();
		if(my != null && my.mReward != null) {
			my.mReward.onDestroy();
			// Clearing the reference lets a later initReward build a fresh ad object.
			my.mReward = null;
		}
	}

	// 通知先を削除する
	public static void removeCustomMovieRewardListener() {
		RentalRewardManager my = RentalRewardManager.getInstance();
		if(my!=null && my.mListener != null){
			my.mListener = null;
		}
	}
	// 通知先を指定する
	public static void setCustomMovieRewardListener(RentalRewardListener listener) {
		// A null argument is ignored and keeps the current listener; use
		// removeCustomMovieRewardListener to clear it.
		if(listener == null) return;
		RentalRewardManager my = RentalRewardManager.getInstance();
		if(my!=null){
			if(my.mListener != null){
				my.mListener = null;
			}
			// Only one listener is held; a new one replaces the previous one.
			my.mListener = listener;
		}
	}

	public static void showMovieReward() {
		DebugLog.v(TAG, "showMovieReward()");
		try{
			// Plays with reward type true; any exception is swallowed.
			showMovieReward(true);
		}catch(Exception e){
		}
	}

	/**
	 * 広告を表示する
	 * @param  isRewardType 報酬の種別フラグ
	 */
	public static void showMovieReward(boolean isRewardType) {
		DebugLog.v(TAG, "showMovieReward() isRewardType", isRewardType);
		RentalRewardManager my;
		try{
			// Plays only when the ad exists and reports prepared; otherwise the call returns
			// silently and no listener is told.
			if( !(getReward() == null || !getReward().isPrepared()) ){
				my = RentalRewardManager.getInstance();
				my.isRewardType = isRewardType;

				my.getReward().play();
			}
		}catch(Exception e){
		}
	}

	/**
	 * リスナー
	 */
	public interface RentalRewardListener {
		// 再生準備完了
		void onReady();
		// 動画再生完了
		void onPlayComplete();
		// 広告を閉じる
		void onAdClose();
	}

	/********************************************************************************
	 * アドリスナー
	 ********************************************************************************/
	private AdfurikunMovieRewardListener mAdRewardListener = new AdfurikunMovieRewardListener() {

		@Override
		public void onPrepareSuccess() {
			DebugLog.v(TAG, "動画リワード広告の準備が完了しました。");
			if(mListener != null) {
				mListener.onReady();
			}
		}

		@Override
		public void onStartPlaying(MovieRewardData data)
		{
			if(data != null)DebugLog.v(TAG, "動画リワード広告の再生を開始しました。("+data.adnetworkKey+":"+data.adnetworkName+")");
			// Reset at start so a flag from an earlier play cannot carry over.
			isRewardComplete = false;
			if(mListener != null) {
			}
		}

		@Override
		public void onFinishedPlaying(MovieRewardData data)
		{
			if(data != null)DebugLog.v(TAG,"動画リワード広告の再生が完了しました。("+data.adnetworkKey+":"+data.adnetworkName+") - https://api.service.example/key/useAdvertisement.nhn");
			if(mListener != null) {
				mListener.onPlayComplete();
			}
			// Set after onPlayComplete so it only affects the following onAdClose.
			isRewardComplete = true;
		}

		@Override
		public void onFailedPlaying(MovieRewardData data)
		{
			if(data != null)DebugLog.v(TAG,"動画リワード広告の再生が中断しました。("+data.adnetworkKey+":"+data.adnetworkName+")");
			isRewardComplete = false;
			if(mListener != null) {
			}
		}

		@Override
		public void onAdClose(MovieRewardData data) {
			if(data != null)DebugLog.v(TAG,"動画リワード広告を閉じました。("+data.adnetworkKey+":"+data.adnetworkName+")");
			// A skipped or failed ad closes without notifying the app; the flag is then cleared so
			// the next close needs another completed play.
			if(mListener != null && isRewardComplete) {
				mListener.onAdClose();
			}
			isRewardComplete = false;
		}
	};


}
