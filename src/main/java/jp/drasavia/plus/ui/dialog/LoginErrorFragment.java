/*
 * Inflates one of two layouts into a LoginAlertView and passes each recognised tap, along with the
 * current activity, to the caller's listener. It never closes anything itself. The type only picks
 * the layout, and one id-to-callback mapping serves both layouts. mLoginAlertView is public, which
 * gives code holding the fragment access to changeUI.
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
 * アカウント情報エラーのダイアログ（DialogActivityの中に表示する）
 * type:
 *  "guestretry"   ゲスト情報の復旧（ボタン1: 復旧する、失敗後はボタン2: もう一度 / ボタン3: リセット、
 *                 リンク1: お問い合わせ / リンク2: 別のアカウントでログイン）
 *  "reavingreset" 退会済みアカウント（ボタン1: リセット / リンク1: お問い合わせ）
 * 処理は呼び出し元のCallbackListenerが行い、ダイアログを閉じるのもそちらに任せる。
 */
public class LoginErrorFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Each method gets the host activity, which the listener can finish or start screens from.
	 */
	public interface CallbackListener {
		void onBtn1(Activity activity);
		void onBtn2(Activity activity);
		void onBtn3(Activity activity);
		void onLink1(Activity activity);
		void onLink2(Activity activity);
		void onCancel(Activity activity);
	}

	private static final String KEY_TYPE = "type";

	private CallbackListener mCallbackListener;
	public LoginAlertView mLoginAlertView;

	public static LoginErrorFragment newInstance(String type) {
		final LoginErrorFragment fragment = new LoginErrorFragment();
		final Bundle args = new Bundle();
		args.putString(KEY_TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	public LoginErrorFragment setCallbackListener(CallbackListener listener) {
		mCallbackListener = listener;
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final String type = getArguments() != null ? getArguments().getString(KEY_TYPE) : null;
		// Any type other than "reavingreset", null included, gets the guest retry layout.
		final int layoutId = TextUtils.equals(type, "reavingreset") ? R.layout.login_error_reavingreset : R.layout.login_error_guestretry;
		mLoginAlertView = new LoginAlertView(getActivity(), layoutId);
		mLoginAlertView.setOnButtonClickListener(this);
		return mLoginAlertView;
	}

	@Override
	public void onClick(View v) {
		// Without a listener a tap does nothing, not even closing, because this fragment never
		// finishes the activity.
		if (mCallbackListener == null || !DrasaviaUtil.enableClickFastCheck()) {
			return;
		}
		final Activity activity = getActivity();
		final int id = v.getId();
		// A view id outside the six handled here is ignored.
		if (id == R.id.login_alert_btn1) {
			mCallbackListener.onBtn1(activity);
		} else if (id == R.id.login_alert_btn2) {
			mCallbackListener.onBtn2(activity);
		} else if (id == R.id.login_alert_btn3) {
			mCallbackListener.onBtn3(activity);
		} else if (id == R.id.login_alert_link1) {
			mCallbackListener.onLink1(activity);
		} else if (id == R.id.login_alert_link2) {
			mCallbackListener.onLink2(activity);
		} else if (id == R.id.login_alert_close) {
			mCallbackListener.onCancel(activity);
		}
	}
}
