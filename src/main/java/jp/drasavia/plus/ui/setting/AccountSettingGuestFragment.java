/*
 * Shows the guest version of the account settings: the guest's user number and two buttons. The
 * login button starts the login flow from the host activity with the account-setting login request
 * code. The sign-up button opens RegistrationActivity from this fragment with request code 401.
 * Both buttons act only when DrasaviaUtil.enableClickFastCheck allows the tap.
 */
package jp.drasavia.plus.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;

public class AccountSettingGuestFragment extends BaseFragment{

	public static String TAG = "AccountSettingFragment";

	/**
	 * @brief ユーザーナンバー
	 */
	public TextView mGuestNo;

	/**
	 * @brief ログインボタン
	 */
	public ImageView mLogin;

	/**
	 * @brief 登録ボタン
	 */
	public ImageView mSignin;

	/**
	 * インスタンスの生成
	 * @return AccountSettingGuestFragment
	 */
	public static AccountSettingGuestFragment newInstance(){
		AccountSettingGuestFragment f = new AccountSettingGuestFragment();
		Bundle bundle = new Bundle();
		f.setArguments(bundle);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_account_setting_guest, container, false);

		mGuestNo = (TextView)rootView.findViewById(R.id.account_setting_guest_no);
		mLogin = (ImageView)rootView.findViewById(R.id.account_setting_login_btn);
		mSignin = (ImageView)rootView.findViewById(R.id.account_setting_signin_btn);

        // String.valueOf turns userNo into text; it is read once when the view is built, so a
        // later change shows only after the view is recreated.
        mGuestNo.setText(String.valueOf(GlobalInfoUser.userNo));

		/* ログイン */
		mLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DrasaviaUtil.enableClickFastCheck()) {
					ActivityUtil.startActivityLoginForResult(getActivity(), RequestResultCode.ACCOUNT_SETTING_REQUEST_CODE_LOGIN);
				}
			}
		});

		/* 登録 */
		mSignin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DrasaviaUtil.enableClickFastCheck()) {
					Intent intent = new Intent(getActivity(), RegistrationActivity.class);
					// Started from the fragment itself, unlike the login button, so its result is
					// delivered to this fragment's onActivityResult, which this class does not
					// override.
					startActivityForResult(intent, 401);
				}
			}
		});


		return rootView;
	}

}
