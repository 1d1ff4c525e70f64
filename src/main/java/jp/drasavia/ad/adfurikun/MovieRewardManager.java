/*
 * Manages one process-wide Adfurikun movie-reward ad through static methods for setup, forwarding
 * activity lifecycle calls, and playback. initReward with a non-null activity has to come first;
 * until then, and after onDestroy drops the ad object, the other calls do nothing and isPrepared
 * returns false. SDK callbacks go through mAdRewardListener to a single MovieRewardListener.
 * onReady is forwarded on every load, play start is not forwarded, and onAdClose is forwarded only
 * when isRewardComplete shows the playback finished. showMovieReward records an isRewardType flag
 * on the instance just before playing.
 */
package jp.drasavia.ad.adfurikun;

import android.app.Activity;

import jp.drasavia.utils.DebugLog;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

public class MovieRewardManager {
	
	/**
	 * Holder idiom: the instance is created once, on the first getInstance call, guarded by class
	 * initialization.
	 */
	private static class SingletonHolder {
	    private static final MovieRewardManager sInstance = new MovieRewardManager();
    }

	private static final String TAG = "##adfurikun## MovieRewardManager";
	
    private AdfurikunMovieReward mReward = null;
    private MovieRewardListener mListener = null;
    private boolean isRewardComplete = false;	// true:動画最終再生完了 false:再生途中で中断、あるいは再生完了せずに動画を閉じた
    /**
     * Public and true by default; showMovieReward(boolean) overwrites it only when playback is
     * actually attempted.
     */
    public boolean isRewardType = true;
    
	private MovieRewardManager(){
		
	}
	
	public static MovieRewardManager getInstance()
    {
		return SingletonHolder.sInstance;
    }
    
	/**
	 * A new ad object is made only for a non-null activity and only while mReward is null, so the
	 * first appID is kept until onDestroy clears it.
	 */
	public static void initReward(String appID, Activity activity){

		MovieRewardManager instance = MovieRewardManager.getInstance();
		DebugLog.v(TAG, "initReward", instance.mReward);
		
		if(activity != null){
			if (instance.mReward == null){
					instance.mReward = new AdfurikunMovieReward(appID, activity);
					instance.mReward.setAdfurikunMovieRewardListener(instance.mAdRewardListener);
			}
		}
		
	 }
    
    public static AdfurikunMovieReward getReward() {
    	MovieRewardManager instance = MovieRewardManager.getInstance();
		return instance.mReward;
		
	}
    
    public static boolean isPrepared(){
    	MovieRewardManager instance = MovieRewardManager.getInstance();
    	if(instance != null && instance.mReward != null){
    		return instance.mReward.isPrepared();
    	}
    	return false;
    }
    
    /**
     * Sends onReady again after onStart when an ad is already loaded, so a listener set after
     * loading is still told.
     */
    public static void onStart(){
    	DebugLog.v(TAG, "onStart()");
		MovieRewardManager instance = MovieRewardManager.getInstance();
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
    	MovieRewardManager instance = MovieRewardManager.getInstance();
		if (instance != null && instance.mReward != null){
			instance.mReward.onResume();
        }
	}
    
    public static void onPause() {
    	DebugLog.v(TAG, "onPause()");
    	MovieRewardManager instance = MovieRewardManager.getInstance();
		if (instance != null && instance.mReward != null){
        	instance.mReward.onPause();
        }
	}
	
    public static void onStop() {
    	DebugLog.v(TAG, "onStop()");
    	MovieRewardManager instance = MovieRewardManager.getInstance();
		if (instance != null && instance.mReward != null){
        	instance.mReward.onStop();
        }
	}

    public static void onDestroy() {
    	DebugLog.v(TAG, "onDestroy()");
    	MovieRewardManager instance = MovieRewardManager.getInstance();
		if (instance != null && instance.mReward != null){
        	instance.mReward.onDestroy();
        	instance.mReward = null;
        }
	}

	private AdfurikunMovieRewardListener mAdRewardListener = new AdfurikunMovieRewardListener() {

		@Override
		public void onPrepareSuccess() {
			DebugLog.v(TAG, "動画リワード広告の準備が完了しました。");
			// Forwarded on every load, even right after a finished playback that has not yet been
			// closed.
			if(mListener != null){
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
			// Set after onPlayComplete runs, so the listener sees the flag still false.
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
			// Example: start, finish, close gives onPlayComplete then onAdClose; a failed playback
			// leaves the flag false, so close is not forwarded. The flag is then reset for the
			// next ad.
			if(mListener != null && isRewardComplete){
				mListener.onAdClose();
			}
			isRewardComplete = false;
		}
	};
	
    /**
     * Null is ignored; otherwise the one listener held is replaced.
     */
    public static void setCustomMovieRewardListener(final MovieRewardListener listener){
    	if(listener != null){
	    	MovieRewardManager instance = MovieRewardManager.getInstance();
	    	if(instance != null && instance.mListener != null){
	    		instance.mListener = null;
	    	}
	    	instance.mListener = listener;
    	}
    }
	
    public static void removeCustomMovieRewardListener(){
    	MovieRewardManager instance = MovieRewardManager.getInstance();
		if(instance != null && instance.mListener != null){
			instance.mListener = null;
		}
	}
	
	/**
	 * Defaults isRewardType to true; the overload already catches its own exceptions.
	 */
	public static void showMovieReward(){
		DebugLog.v(TAG, "showMovieReward()");
		try{
			showMovieReward(true);
	    }catch(Exception e){}
	 }
	
	/**
	 * If no ad object exists or none is loaded, nothing plays and isRewardType keeps its previous
	 * value; any exception is swallowed.
	 */
	public static void showMovieReward(boolean isRewardType){
		DebugLog.v(TAG, "showMovieReward() isRewardType", isRewardType);
		try{
			if(getReward() != null){
		        if (getReward().isPrepared()){
		        	getInstance().isRewardType = isRewardType;
		            getReward().play();
		        }
			}
	    }catch(Exception e){}
	 }
	
	public interface MovieRewardListener{
		public void onReady();
		public void onPlayComplete();
		public void onAdClose();
	}
}
