/*
 * A dialog-styled activity that hosts one fragment handed over by a static starter method. A
 * fragment cannot travel in an Intent, so the starters put it in a static field (supportFragment
 * for the maintenance path, fragment otherwise) and pass only display flags as extras. onCreate
 * reads those flags, sizes the container and installs the fragment from the static field or, after
 * re-creation, from the saved state. The flags decide full-size versus inset layout, whether the
 * close button shows, what the back key does and whether a maintenance check runs on back.
 * onDestroy releases the hosted fragment only if it still belongs to this instance.
 */
package jp.drasavia.plus.ui.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.DisplayUtil;

public class DialogActivity extends BaseActivity implements OnClickListener {

	/**
	 * The same keys serve as Intent extras and as saved-state Bundle entries, so onCreate reads
	 * either source with the same names.
	 */
	private static final String KEY_FRAGMENT = "save_key_fragment";
	private static final String KEY_SUPPORT_FRAGMENT = "save_key_support_fragment";
	private static final String KEY_TITLE = "save_key_title";
	private static final String KEY_IS_FULLSIZE = "save_key_is_fullsize";
	private static final String KEY_IS_VISIBLE_CLOSE = "save_key_is_visible_close";
	private static final String KEY_IS_MAINTE_API = "save_key_is_mainte_api";
	private static final String KEY_IS_NEVER_CLOSE = "save_key_is_never_close";

	public static int REQUEST_CODE_CLOSE = 1;

	/**
	 * Static so a starter can hand the fragment to the activity it is about to launch. A later
	 * BaseFragment start replaces it, destroying the previous value first.
	 */
	private static BaseFragment fragment = null;
	private static Fragment supportFragment = null;
	private String mTitle = null;

	private boolean mIsFullsize = true;
	private boolean mIsVisibleClose = true;
	private boolean mIsNeverClose = false;
	private boolean mIsMainteApi = false;

	public FrameLayout buttonClose;
	private OnClickListener clickListener;

	// requestCode -9999: start without waiting for a result
	public static void startActivity(final Activity mActivity, final Fragment child, final boolean isFullsize, final boolean isVisibleClose, final boolean isMainteApi){
		startActivity(mActivity, "", child, isFullsize, isVisibleClose ,isMainteApi, -9999 ,false);
	}

	public static void startActivity(final Activity mActivity, final BaseFragment child, final boolean isFullsize, final boolean isVisibleClose){
		startActivity(mActivity, child, isFullsize, isVisibleClose, -9999,false);
	}

	public static void startActivity(final Activity mActivity, final BaseFragment child, final boolean isFullsize, final boolean isVisibleClose, final int requestCode){
		startActivity(mActivity, child, isFullsize, isVisibleClose, requestCode ,false);
	}
	public static void startActivity(final Activity mActivity, final BaseFragment child, final boolean isFullsize, final boolean isVisibleClose, final boolean isNeverClose){
		startActivity(mActivity, child, isFullsize, isVisibleClose, -9999 ,isNeverClose);
	}

	public static void startActivity(final Activity mActivity, final String title, final BaseFragment child, final boolean isFullsize, final boolean isVisibleClose){
		startActivity(mActivity, title, child, isFullsize, isVisibleClose, -9999 ,false);
	}

	/**
	 * Only this overload takes a plain Fragment and the maintenance flag. It stores the child in
	 * supportFragment, leaves fragment untouched and destroys no earlier child.
	 */
	public static void startActivity(final Activity mActivity, final String title, final Fragment child, final boolean isFullsize,
			final boolean isVisibleClose, final boolean isMainteApi, final int requestCode ,final boolean isNeverClose){
		supportFragment = child;
		final Intent intent = new Intent(mActivity, DialogActivity.class);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_IS_FULLSIZE, isFullsize);
		intent.putExtra(KEY_IS_VISIBLE_CLOSE, isVisibleClose);
		intent.putExtra(KEY_IS_MAINTE_API, isMainteApi);
		intent.putExtra(KEY_IS_NEVER_CLOSE, isNeverClose);
		if(requestCode == -9999){
			mActivity.startActivity(intent);
		}else {
			mActivity.startActivityForResult(intent, requestCode);
		}
	}

	public static void startActivity(final Activity mActivity, final String title, final BaseFragment child, final boolean isFullsize,
			final boolean isVisibleClose, final int requestCode ,final boolean isNeverClose){
		// The earlier BaseFragment is destroyed before being replaced; any exception from destroy
		// is ignored so the new start still goes ahead.
		if(fragment != null){
			try {
				fragment.destroy();
			} catch (final Exception e) {
			}
		}
		fragment = child;
		final Intent intent = new Intent(mActivity, DialogActivity.class);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_IS_FULLSIZE, isFullsize);
		intent.putExtra(KEY_IS_VISIBLE_CLOSE, isVisibleClose);
		intent.putExtra(KEY_IS_NEVER_CLOSE, isNeverClose);
		if(requestCode == -9999){
			mActivity.startActivity(intent);
		}else {
			mActivity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Returns without starting anything when the activity or child is null. No title extra is
	 * written here, so mTitle stays null, and the maintenance flag defaults to false in onCreate.
	 */
	public static void startActivity(final Activity mActivity, final BaseFragment child, final boolean isFullsize,
			final boolean isVisibleClose, final int requestCode ,final boolean isNeverClose){
		if(mActivity == null || child == null) return;
		try {
			if(fragment != null) fragment.destroy();
		} catch (final Exception e1) {
		}
		fragment = child;
		final Intent intent = new Intent(mActivity, DialogActivity.class);
		intent.putExtra(KEY_IS_FULLSIZE, isFullsize);
		intent.putExtra(KEY_IS_VISIBLE_CLOSE, isVisibleClose);
		intent.putExtra(KEY_IS_NEVER_CLOSE, isNeverClose);

		if(requestCode == -9999){
			mActivity.startActivity(intent);
		}else {
			mActivity.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);

		// After re-creation, the flags and both fragments come from the saved Bundle rather than
		// the Intent, since the static fields may no longer hold this activity's fragment. The
		// fragments are recovered through the FragmentManager entries written in
		// onSaveInstanceState.
		try{
			if (savedInstanceState != null) {
				mIsFullsize = savedInstanceState.getBoolean(KEY_IS_FULLSIZE, true);
				mIsVisibleClose = savedInstanceState.getBoolean(KEY_IS_VISIBLE_CLOSE, true);
				mTitle = savedInstanceState.getString(KEY_TITLE, null);
				mIsMainteApi = savedInstanceState.getBoolean(KEY_IS_MAINTE_API, false);
				mIsNeverClose= savedInstanceState.getBoolean(KEY_IS_NEVER_CLOSE, false);
				fragment = (BaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, KEY_FRAGMENT);
				supportFragment = getSupportFragmentManager().getFragment(savedInstanceState, KEY_SUPPORT_FRAGMENT);
			} else {
				mIsFullsize = getIntent().getBooleanExtra(KEY_IS_FULLSIZE, true);
				mIsVisibleClose = getIntent().getBooleanExtra(KEY_IS_VISIBLE_CLOSE, true);
				mTitle = getIntent().getStringExtra(KEY_TITLE);
				mIsMainteApi = getIntent().getBooleanExtra(KEY_IS_MAINTE_API, false);
				mIsNeverClose= getIntent().getBooleanExtra(KEY_IS_NEVER_CLOSE, false);
			}
		}catch (final Exception e) {
		}

		buttonClose = (FrameLayout)findViewById(R.id.dialog_activity_close);
		if(mIsVisibleClose){
			buttonClose.setVisibility(View.VISIBLE);
			buttonClose.setOnClickListener(this);
		}else{
			buttonClose.setVisibility(View.GONE);
		}

		final RelativeLayout layout = (RelativeLayout)findViewById(R.id.dialog_activity_flagment_layout);

		// Only the width and height of the container's current params carry over into the new
		// RelativeLayout params. Full size uses no margin; otherwise 20 dp, converted by
		// DisplayUtil, is applied on all four sides.
		final ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(layout.getLayoutParams());
		if(mIsFullsize){
			margin.setMargins(0, 0, 0, 0);
		}else{
			final int val=(int)DisplayUtil.convertDpToPixel(20, getApplicationContext());
			margin.setMargins(val, val, val, val);
		}
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(margin);
		layout.setLayoutParams(params);
		try{
			// window背景を設定する
			final Window window = getWindow();
			if(window != null){
				// Full size uses a transparent window, while the inset layout uses
				// dialog_background so the area around the margin is tinted.
				final int colorId = mIsFullsize ? R.color.transparent : R.color.dialog_background;
				window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(colorId)));
			}

			//Fragmentの設定
			if(mIsMainteApi){
				final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.dialog_activity_flagment_layout, supportFragment);
				transaction.commit();
			}else{
				final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.dialog_activity_flagment_layout, fragment);
				transaction.commit();
			}

		}catch(final Exception e){
			finish();
		}
		// Passes the launching Intent through the same handling as a re-delivered one; a null
		// action throws inside that method's try and is ignored.
		onNewIntent(getIntent());
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			if (fragment != null) {
				getSupportFragmentManager().putFragment(outState, KEY_FRAGMENT, fragment);
			}

			// putFragment only accepts a fragment held by this activity's FragmentManager, so
			// supportFragment is saved only when that condition holds.
			if (supportFragment != null && supportFragment.getFragmentManager() == getSupportFragmentManager()) {
				getSupportFragmentManager().putFragment(outState, KEY_SUPPORT_FRAGMENT, supportFragment);
			}
			outState.putString(KEY_TITLE, mTitle);
			outState.putBoolean(KEY_IS_FULLSIZE, mIsFullsize);
			outState.putBoolean(KEY_IS_MAINTE_API, mIsMainteApi);
			outState.putBoolean(KEY_IS_NEVER_CLOSE, mIsNeverClose);
			outState.putBoolean(KEY_IS_VISIBLE_CLOSE, mIsVisibleClose);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		try {
			if(intent.getAction().equals(Intent.ACTION_MAIN)){

			}
		} catch (final Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The back key is consumed unless the non-maintenance branch hands it to
		// DrasaviaUtil.closeBackbutton. Other keys return false without calling super.
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// With the never-close flag set, back does nothing at all.
			if(!mIsNeverClose){
				if(mIsMainteApi){
					// In maintenance mode, back requests maintenance info and, only on a completed
					// response, opens the main activity and finishes; an error leaves the dialog
					// open.
					ApiUtil.getIns().getMainteInfo(new Api.IResponseListener() {
						@Override
						public void onComplete(final String retCode, @Nullable final Object postParams) {
							startMainActivity();
						}
						@Override
						public void onError(final ConnectState connectStatus, final String errorMessage, final String errorCode, @Nullable final Object postParams) {}
					});
				}else{
					if(DrasaviaUtil.enableClickFastCheck()){
						result = DrasaviaUtil.closeBackbutton(this, keyCode, event);
					}
				}
			}

		}else{
			result = false;
		}
		return result;
	}
	/**
	 * Activityの起動
	 */
	private void startMainActivity(){
		ActivityUtil.startActivityMain(this, 0);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Computed before super.onDestroy, because the fragment manager detaches its fragments
		// during destruction, after which getActivity() would return null and the ownership test
		// would fail. A newer start may already have put another activity's fragment in the static
		// field, and this check leaves that fragment alone.
		final boolean isOwnFragment = fragment != null && fragment.getActivity() == this;
		super.onDestroy();

		try {
			clickListener=null;
			if(isOwnFragment){
				fragment.destroy();
			}
		} catch (final NullPointerException e) {
		}
		// Clearing the static field, only while it holds this activity's fragment, keeps it from
		// being reused or destroyed again by a later start.
		if(isOwnFragment){
			fragment = null;
		}
	}
	@Override
	public void onClick(final View v) {
		// A listener set through setOnClickListener takes over the close button; without one,
		// close just finishes the activity.
		if(v == buttonClose){
			if(clickListener != null){
				clickListener.onClick(v);
			}else{
				finish();
			}
		}
	}

	public void setVisibleCloseButton(final boolean isVisible){
		if(buttonClose != null)buttonClose.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Lets the hosted content replace the close action; onDestroy drops the reference.
	 */
	public void setOnClickListener(final OnClickListener listener){
		clickListener=listener;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request 100 finishes with RESULT_OK, request 300 forwards the child's
		// result code and data, and other request codes leave the activity open.
		if(requestCode == 100){
			setResult(RESULT_OK);
			finish();
		}else if(requestCode == 300){
			setResult (resultCode, data);
			finish();
		}
	}
}
