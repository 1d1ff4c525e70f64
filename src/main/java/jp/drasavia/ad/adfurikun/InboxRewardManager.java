/*
 * Wraps one Adfurikun movie-reward ad in a process-wide singleton and exposes static methods for
 * setup, forwarding activity lifecycle calls, and playback. initReward must run with a non-null
 * activity before anything else has an effect. Until then, or after onDestroy clears the ad
 * object, the other calls do nothing or return false. SDK callbacks pass through mAdRewardListener
 * to a single app-supplied LoginRewardListener. The isRewardComplete flag, carried between those
 * callbacks, decides whether onReady and onAdClose are forwarded.
 */
package jp.drasavia.ad.adfurikun;

import android.app.Activity;

import jp.drasavia.utils.DebugLog;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

public class InboxRewardManager {
	
	/**
	 * Holder idiom: the instance is created on the first getInstance call, and class
	 * initialization guarantees this happens only once, even across threads.
	 */
	private static class SingletonHolder {
	    private static final InboxRewardManager sInstance = new InboxRewardManager();
    }

	private static final String TAG = "##adfurikun## InboxRewardManager";
	
    private AdfurikunMovieReward mReward = null;
    private LoginRewardListener mListener = null;
    private boolean isRewardComplete = false;	// true:動画最終再生完了 false:再生途中で中断、あるいは再生完了せずに動画を閉じた
    /**
     * Reset to an empty string on every initReward call, even when the ad object already exists.
     */
    public static String rewardkey = "";

	private InboxRewardManager(){
		
	}
	
	public static InboxRewardManager getInstance()
    {
		return SingletonHolder.sInstance;
    }
    
	/**
	 * Repeat calls keep the first appID and activity, because a new ad object is built only while
	 * mReward is null; after onDestroy, the next call builds a fresh one.
	 */
	public static void initReward(String appID, Activity activity){

		rewardkey = "";
		InboxRewardManager instance = InboxRewardManager.getInstance();
		DebugLog.v(TAG, "initReward", instance.mReward);
		
		if(activity != null){
			if (instance.mReward == null){
				instance.mReward = new AdfurikunMovieReward(appID, activity);
				instance.mReward.setAdfurikunMovieRewardListener(instance.mAdRewardListener);
			}
		}
	 }
    
    public static AdfurikunMovieReward getReward() {
    	InboxRewardManager instance = InboxRewardManager.getInstance();
    	return instance.mReward;
	}
    
    public static boolean isPrepared(){
    	InboxRewardManager instance = InboxRewardManager.getInstance();
    	if(instance != null && instance.mReward != null){
    		return instance.mReward.isPrepared();
    	}
    	return false;
    }
    
    /**
     * After forwarding onStart, this sends onReady again if an ad is already loaded, so a listener
     * set after onPrepareSuccess fired still learns that an ad can play.
     */
    public static void onStart(){
    	DebugLog.v(TAG, "onStart()");
    	InboxRewardManager instance = InboxRewardManager.getInstance();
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
		DebugLog.v(TAG, "onStart()");
		InboxRewardManager instance = InboxRewardManager.getInstance();
		if (instance != null && instance.mReward != null){
        	instance.mReward.onResume();
        }
	}
    
    public static void onPause() {
		DebugLog.v(TAG, "onStart()");
		InboxRewardManager instance = InboxRewardManager.getInstance();
		if (instance != null && instance.mReward != null){
        	instance.mReward.onPause();
        }
	}
	
    public static void onStop() {
		DebugLog.v(TAG, "onStart()");
		InboxRewardManager instance = InboxRewardManager.getInstance();
		if (instance != null && instance.mReward != null){
        	instance.mReward.onStop();
        }
	}

    public static void onDestroy() {
		DebugLog.v(TAG, "onStart()");
		InboxRewardManager instance = InboxRewardManager.getInstance();
		if (instance != null && instance.mReward != null){
        	instance.mReward.onDestroy();
        	instance.mReward = null;
        }
	}

	private AdfurikunMovieRewardListener mAdRewardListener = new AdfurikunMovieRewardListener() {

		@Override
		public void onPrepareSuccess() {
			DebugLog.v(TAG, "動画リワード広告の準備が完了しました。");
			// Suppressed between a finished playback and its onAdClose, while isRewardComplete is
			// true.
			if(mListener != null && !isRewardComplete){
				mListener.onReady();
			}
		}

		@Override
		public void onStartPlaying(MovieRewardData data) {
			// Uses an empty string rather than null when the SDK passes no data, so onPlayStart
			// always gets a non-null key.
			String adnetworkKey = "";
			if(data != null){
				DebugLog.v(TAG, "動画リワード広告の再生を開始しました。(" + data.adnetworkKey + ":" + data.adnetworkName + ")");
				adnetworkKey = data.adnetworkKey;
			}
			isRewardComplete = false;
			if(mListener != null){
				mListener.onPlayStart(adnetworkKey);
			}
		}
		
		@Override
		public void onFinishedPlaying(MovieRewardData data) {
			if(data != null){
				DebugLog.v(TAG, "動画リワード広告の再生が完了しました。(" + data.adnetworkKey + ":" + data.adnetworkName + ") - https://api.service.example/key/useAdvertisement.nhn");
			}
			if(mListener != null){
				mListener.onPlayComplete();
			}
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
			if(data != null){
				DebugLog.v(TAG, "動画リワード広告を閉じました。(" + data.adnetworkKey + ":" + data.adnetworkName + ")");
			}
			// Example: start, finish, close gives onPlayComplete then onAdClose; start, failure,
			// close leaves the flag false, so the app gets no onAdClose. The flag is then cleared
			// for the next ad.
			if(mListener != null && isRewardComplete){
				mListener.onAdClose();
			}
			isRewardComplete = false;
		}
	};
	
    /**
     * A null argument is ignored and the current listener is kept; otherwise the new listener
     * replaces the old one, since only one is held.
     */
    public static void setCustomMovieRewardListener(final LoginRewardListener listener){
    	if(listener != null){
	    	InboxRewardManager instance = InboxRewardManager.getInstance();
	    	if(instance != null && instance.mListener != null){
	    		instance.mListener = null;
	    	}
	    	instance.mListener = listener;
    	}
    }

    public static void removeCustomMovieRewardListener(){
		InboxRewardManager instance = InboxRewardManager.getInstance();
		if(instance != null && instance.mListener != null){
			instance.mListener = null;
		}
	}
	
	/**
	 * Plays only when an ad object exists and reports that it is loaded; otherwise nothing
	 * happens, and any exception thrown along the way is swallowed.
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
		public void onPlayComplete();
		public void onAdClose();
	}
}
