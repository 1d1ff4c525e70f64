/*
 * Stand-in for the adfurikun movie reward SDK (jp.tjkapp.adfurikunsdk, not served). Only the
 * members the app calls (AdrurikunBuildConfig, a first-commit file, stays beside it). It loads and
 * plays no movie: isPrepared() stays false and play() does nothing, unless a test's own call to
 * setTestMovie gives a movie. Then the ad is prepared, and play() runs it through at once on the
 * main thread: start, finish, close.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdfurikunMovieReward {
	private static final String TAG = "adfurikun";

	private static MovieRewardData sTestMovie = null;

	private final String mAppId;
	private Activity mActivity;
	private AdfurikunMovieRewardListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mPrepareReported = false;
	private boolean mPlaying = false;

	public AdfurikunMovieReward(String appId, Activity activity) {
		mAppId = appId;
		mActivity = activity;
		log("create " + appId);
	}

	/** For tests only: the movie that plays (any instance, even one made before), or null (the default) for none. */
	public static synchronized void setTestMovie(MovieRewardData movie) {
		sTestMovie = movie;
	}

	private static synchronized MovieRewardData testMovie() {
		return sTestMovie;
	}

	public void setAdfurikunMovieRewardListener(AdfurikunMovieRewardListener listener) {
		mListener = listener;
		reportPrepared();
	}

	public boolean isPrepared() {
		return mActivity != null && testMovie() != null && !mPlaying;
	}

	public void play() {
		final MovieRewardData movie = testMovie();
		if (!isPrepared() || movie == null) return;
		mPlaying = true;
		log("play " + mAppId);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AdfurikunMovieRewardListener listener = mListener;
				if (listener != null) {
					listener.onStartPlaying(movie);
					listener.onFinishedPlaying(movie);
				}
				mPlaying = false;
				if (listener != null) listener.onAdClose(movie);
			}
		});
	}

	public void onStart() {
		reportPrepared();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		mActivity = null;
		mListener = null;
	}

	/** Tells the listener once that a movie is ready, as the SDK does when its load ends. */
	private void reportPrepared() {
		if (mPrepareReported || mListener == null || !isPrepared()) return;
		mPrepareReported = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) mListener.onPrepareSuccess();
			}
		});
	}

	private void log(String message) {
		if (mActivity != null && AdrurikunBuildConfig.isDetailLog(mActivity)) Log.d(TAG, message);
	}
}
