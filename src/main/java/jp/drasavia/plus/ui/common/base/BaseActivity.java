package jp.drasavia.plus.ui.common.base;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

import jp.drasavia.manager.ProgressManager;

/**
 * Base of the app's screens: keeps the list of live activities, so that the one on top can be
 * found from anywhere, and sets the action bar's title.
 */
public class BaseActivity extends AppCompatActivity {

	protected final String TAG = getClass().getSimpleName();

	/**
	 * This is static, so every created activity stays referenced until its onDestroy removes it.
	 * It is only touched from lifecycle callbacks on the main thread.
	 */
	private static final ArrayList<BaseActivity> mActivities = new ArrayList<>();
	private static BaseActivity mTopActivity = null;

	/** The activity last resumed, or the newest live one */
	public static BaseActivity getTopActivity() {
		// Before any onResume, or after the resumed activity is destroyed, the newest live
		// activity is returned. If none is live, the result is null.
		if (mTopActivity == null && !mActivities.isEmpty()) return mActivities.get(mActivities.size() - 1);
		return mTopActivity;
	}

	public static boolean hasActivity() {
		return !mActivities.isEmpty();
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivities.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTopActivity = this;
	}

	@Override
	protected void onDestroy() {
		mActivities.remove(this);
		// The top is cleared only when it is this activity, so one resumed later stays on top.
		if (mTopActivity == this) mTopActivity = null;
		// ProgressManager keeps a view per activity instance until it is destroyed.
		ProgressManager.getIns().destroyProgress(this);
		super.onDestroy();
	}

	public void setActionBarTitle(int resId) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) actionBar.setTitle(resId);
	}

	public int getResColor(int resId) {
		return ContextCompat.getColor(this, resId);
	}
}
