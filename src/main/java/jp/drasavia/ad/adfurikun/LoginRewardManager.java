/*
 * Holds a single Adfurikun movie-reward ad for the process and forwards setup, activity lifecycle
 * calls and playback to it through static methods. initReward with a non-null activity must come
 * first. Without an ad object, or once onDestroy drops it, the other calls do nothing and
 * isPrepared returns false. SDK events reach one app-set LoginRewardListener through
 * mAdRewardListener, each carrying the ad network key from the event data. isRewardComplete links
 * finish and close, so onAdClose is reported only after a completed playback.
 */
package jp.drasavia.ad.adfurikun;

import android.app.Activity;

import jp.drasavia.utils.DebugLog;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

public class LoginRewardManager {
	
	/**
	 * Lazy holder: the singleton is built once, on first access through getInstance, and class
	 * initialization makes this thread-safe.
	 */
	private static class SingletonHolder {
	    private static final LoginRewardManager sInstance = new LoginRewardManager();
    }

	private static final String TAG = "##adfurikun## LoginRewardManager";
	
    private AdfurikunMovieReward mReward = null;
    private LoginRewardListener mListener = null;
    private boolean isRewardComplete = false;	// true:動画最終再生完了 false:再生途中で中断、あるいは再生完了せずに動画を閉じた

	private LoginRewardManager(){
		
	}
	
	public static LoginRewardManager getInstance()
    {
		return SingletonHolder.sInstance;
    }
    
	/**
	 * Builds the ad object only when activity is non-null and mReward is empty, so later calls
	 * with another appID or activity change nothing until onDestroy clears it.
	 */
	public static void initReward(String appID, Activity activity){

		LoginRewardManager instance = LoginRewardManager.getInstance();
		DebugLog.v(TAG, "initReward", instance.mReward);
		
		if(activity != null){
			if (instance.mReward == null){
				instance.mReward = new AdfurikunMovieReward(appID, activity);
				instance.mReward.setAdfurikunMovieRewardListener(instance.mAdRewardListener);
			}
		}
	 }
    
    public static AdfurikunMovieReward getReward() {
		LoginRewardManager instance = LoginRewardManager.getInstance();
		return instance.mReward;
	}
    
    public static boolean isPrepared(){
    	LoginRewardManager instance = LoginRewardManager.getInstance();
    	if(instance != null && instance.mReward != null){
    		return instance.mReward.isPrepared();
    	}
    	return false;
    }
    
    /**
     * If an ad is already loaded when the activity starts, onReady is sent again, which covers a
     * listener attached after onPrepareSuccess.
     */
    public static void onStart(){
    	DebugLog.v(TAG, "onStart()");
		LoginRewardManager instance = LoginRewardManager.getInstance();
		if (instance != null && instance.mReward != null){
			instance.mReward.onStart();
			if (instance.mReward.isPrepared()){
				if(instance.mListener != null){
					instance.mListener.onReady();
				}
			}
		}
	 }

    
    public static void onResume() {
		DebugLog.v(TAG, "onResume()");
		LoginRewardManager instance = LoginRewardManager.getInstance();
		if (instance != null && instance.mReward != null){
			instance.mReward.onResume();
        }
	}
    
    public static void onPause() {
		DebugLog.v(TAG, "onPause()");
		LoginRewardManager instance = LoginRewardManager.getInstance();
		if (instance != null && instance.mReward != null){
        	instance.mReward.onPause();
        }
	}
	
    public static void onStop() {
		DebugLog.v(TAG, "onStop()");
		LoginRewardManager instance = LoginRewardManager.getInstance();
		if (instance != null && instance.mReward != null){
        	instance.mReward.onStop();
        }
	}

    public static void onDestroy() {
		DebugLog.v(TAG, "onDestroy()");
		LoginRewardManager instance = LoginRewardManager.getInstance();
		if (instance != null && instance.mReward != null){
        	// mReward is set to null after destroying, so initReward can create a new ad object
        	// for the next activity.
        	instance.mReward.onDestroy();
        	instance.mReward = null;
        }
	}

	private AdfurikunMovieRewardListener mAdRewardListener = new AdfurikunMovieRewardListener() {

		@Override
		public void onPrepareSuccess() {
			DebugLog.v(TAG, "動画リワード広告の準備が完了しました。");
			// While isRewardComplete is true, from a finished playback until its close, readiness
			// is not reported.
			if(mListener != null && !isRewardComplete){
				mListener.onReady();
			}
		}

		@Override
		public void onStartPlaying(MovieRewardData data) {
			if(data != null){
				DebugLog.v(TAG, "動画リワード広告の再生を開始しました。(" + data.adnetworkKey + ":" + data.adnetworkName + ")");
			}
			isRewardComplete = false;
			if(mListener != null){
				// The key passed on is null when the ad library gives no ad data.
				mListener.onPlayStart(data != null ? data.adnetworkKey : null);
			}
		}
		
		@Override
		public void onFinishedPlaying(MovieRewardData data) {
			if(data != null){
				DebugLog.v(TAG, "動画リワード広告の再生が完了しました。(" + data.adnetworkKey + ":" + data.adnetworkName + ") - https://api.service.example/key/useAdvertisement.nhn");
			}
			if(mListener != null){
				mListener.onPlayComplete(data != null ? data.adnetworkKey : null);
			}
			// Set after onPlayComplete, so the listener runs while the flag is still false from
			// play start.
			isRewardComplete = true;
		}

		@Override
		public void onFailedPlaying(MovieRewardData data) {
			if(data != null){
				DebugLog.v(TAG, "動画リワード広告の再生が中断しました。(" + data.adnetworkKey + ":" + data.adnetworkName + ")");
			}
			isRewardComplete = false;
			if(mListener != null){
				
			}
		}

		@Override
		public void onAdClose(MovieRewardData data) {
			if(data!= null){
				DebugLog.v(TAG, "動画リワード広告を閉じました。(" + data.adnetworkKey + ":" + data.adnetworkName + ")");
			}
			// Example: start, finish, close forwards onPlayComplete(key) then onAdClose(key); a
			// failed playback leaves the flag false, so close is not forwarded. Either way, the
			// flag is reset afterwards.
			if(mListener != null && isRewardComplete){
				mListener.onAdClose(data != null ? data.adnetworkKey : null);
			}
			isRewardComplete = false;
		}
	};
	
    /**
     * Ignores null and keeps whatever listener is set; a non-null listener replaces the single one
     * held.
     */
    public static void setCustomMovieRewardListener(final LoginRewardListener listener){
    	if(listener != null){
	    	LoginRewardManager instance = LoginRewardManager.getInstance();
	    	if(instance != null && instance.mListener != null){
	    		instance.mListener = null;
	    	}
	    	instance.mListener = listener;
    	}
    }
	
    public static void removeCustomMovieRewardListener(){
		LoginRewardManager instance = LoginRewardManager.getInstance();
		if(instance != null && instance.mListener != null){
			instance.mListener = null;
		}
	}
	
	/**
	 * Does nothing unless the ad object exists and is loaded, and swallows any exception, so the
	 * caller cannot tell whether play started.
	 */
	public static void showMovieReward(){
		DebugLog.v(TAG, "showMovieReward()");
		try{
			if(getReward() != null){
		        if (getReward().isPrepared()){
		            getReward().play();
		        }
			}
	    }catch(Exception e){}
	 }
	
	public interface LoginRewardListener{
		public void onReady();
		public void onPlayStart(String adnetworkKey);
		public void onPlayComplete(String adnetworkKey);
		public void onAdClose(String adnetworkKey);
	}
}
