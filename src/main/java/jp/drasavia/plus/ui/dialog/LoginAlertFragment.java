/*
 * Picks a layout from the type string in the arguments, shows it through LoginAlertView, and turns
 * each tap into a finish of the host activity followed by a call on the listener. The listener is
 * held only in a field, not in the arguments, so it is not saved with the fragment. Only button 1
 * of the recommend type sets a result code.
 */
package jp.drasavia.plus.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.DrasaviaUtil;

/**
 * ゲスト向けの確認ダイアログ（DialogActivityの中に表示する）
 * type:
 *  "recommendAlert" ゲスト制限（ボタン1: 会員登録 / ボタン2: キャンセル）
 *  "loginAlert"     アカウント切り替え確認（ボタン1: ログインする / ボタン2: キャンセル）
 *  "purchaseAlert"  ゲストでの購入確認（ボタン1: 購入する / ボタン2: ログイン）
 *  "adultAlert"     年齢確認（ボタン1: 18歳未満 / ボタン2: 18歳以上）
 *  "profileAlert"   ゲストのプロフィール編集の案内（ボタン1: OK）
 * ボタンを押すとダイアログを閉じてから呼び出し元のCallbackListenerを呼ぶ。
 * 「会員登録」は結果コード901で閉じ、呼び出し元（request 9）が会員登録画面を開く。
 */
public class LoginAlertFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Each method matches one view id in onClick. The two links also reach onClick but call none
	 * of these methods, so a link tap only closes the dialog.
	 */
	public interface CallbackListener {
		void onBtn1();
		void onBtn2();
		void onBtn3();
		void onCancel();
	}

	/** 会員登録へ進む時の結果コード */
	public static final int RESULT_CODE_REGISTRATION = 901;

	private static final String KEY_TYPE = "type";

	private String mType;
	private CallbackListener mCallbackListener;
	public LoginAlertView mLoginAlertView;

	public static LoginAlertFragment newInstance(String type) {
		final LoginAlertFragment fragment = new LoginAlertFragment();
		final Bundle args = new Bundle();
		args.putString(KEY_TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Returns this so it can be chained after newInstance. It must be set before a tap for any
	 * callback to run.
	 */
	public LoginAlertFragment setCallbackListener(CallbackListener listener) {
		mCallbackListener = listener;
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no arguments or no key, the type is null and falls through to the recommend layout.
		mType = getArguments() != null ? getArguments().getString(KEY_TYPE) : null;
		mLoginAlertView = new LoginAlertView(getActivity(), getLayoutId(mType));
		mLoginAlertView.setOnButtonClickListener(this);
		return mLoginAlertView;
	}

	/**
	 * An unknown, misspelled or null type gets the same layout as "recommendAlert".
	 */
	private static int getLayoutId(String type) {
		if (TextUtils.equals(type, "loginAlert")) {
			return R.layout.login_alert_login;
		} else if (TextUtils.equals(type, "purchaseAlert")) {
			return R.layout.login_alert_purchase;
		} else if (TextUtils.equals(type, "adultAlert")) {
			return R.layout.login_alert_adult;
		} else if (TextUtils.equals(type, "profileAlert")) {
			return R.layout.login_alert_profile;
		}
		return R.layout.login_alert_recommend;
	}

	@Override
	public void onClick(View v) {
		// A rejected tap neither closes the dialog nor calls back.
		if (!DrasaviaUtil.enableClickFastCheck()) {
			return;
		}
		final Activity activity = getActivity();
		final int id = v.getId();
		if (activity != null) {
			// Every other tap finishes with no result set here.
			if (id == R.id.login_alert_btn1 && TextUtils.equals(mType, "recommendAlert")) {
				activity.setResult(RESULT_CODE_REGISTRATION);
			}
			// The dialog is finished before the listener runs, so a callback that opens another
			// screen does so while this one is already closing.
			activity.finish();
		}
		// Without a listener, a tap only closes the dialog.
		if (mCallbackListener == null) {
			return;
		}
		if (id == R.id.login_alert_btn1) {
			mCallbackListener.onBtn1();
		} else if (id == R.id.login_alert_btn2) {
			mCallbackListener.onBtn2();
		} else if (id == R.id.login_alert_btn3) {
			mCallbackListener.onBtn3();
		} else if (id == R.id.login_alert_close) {
			mCallbackListener.onCancel();
		}
	}
}
