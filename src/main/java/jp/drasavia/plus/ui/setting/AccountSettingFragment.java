/*
 * Shows account settings for a logged-in user: the user number, and for mail-based logins the
 * address, password, mail-auth status and a mail-magazine switch. onCreateView binds the views and
 * click listeners, and initData fills them from DrasaviaState and GlobalInfoUser. initData runs
 * again on every onResume and after certain activity results, so the rows follow login changes
 * made elsewhere. Row taps open mail, password, login or web flows, setting Constant.mailProccess
 * for the mail ones. Changing the switch fires onCheck, which sends the new value through ApiUtil
 * and updates GlobalInfoUser.mailSend only when the reply counts as success.
 */
package jp.drasavia.plus.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.view.DrasaviaCheckBox;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingFragment extends BaseFragment
		implements  View.OnClickListener,
					DrasaviaCheckBox.OnCheckListener{

	public static String TAG = "AccountSettingFragment";

	/**
	 * Request codes handled in onActivityResult; code 1 only re-applies the SNS visibility rule,
	 * while codes 2 and 3 rebuild all rows through initData.
	 */
	public final static int REQUEST_CODE_SNS_REGRISTRATION = 1;
	public final static int REQUEST_CODE_REGISTRATION_MAIL = 2;
	public final static int REQUEST_CODE_MODIFY_EMAIL = 3;

	/**
	 * @brief ユーザーナンバー
	 */
	private TextView mUserNumber;

	/**
	 * @brief メールログイン
	 */
	private RelativeLayout mMailLoginLayout;

	/**
	 * @brief メールログインじゃない場合
	 */
	private LinearLayout mNotMailLoginLinearLayout;

	/**
	 * @brief メールマガジンレイアウト
	 */
	private RelativeLayout mMailMagazineLayout;

	/**
	 * @brief メールマガジンチェックボックス
	 */
	private DrasaviaCheckBox mCheck;

	/**
	 * @brief 確定定期購入リンク
	 */
	private LinearLayout mRegularPurchasesLinearLayout;

	/**
	 * @brief メールレイアウト
	 */
	private LinearLayout mMailLayout;

	/**
	 * @brief メール
	 */
	private TextView mEmailText;

	/**
	 * @brief passボタン
	 */
	private TextView mPassLayout;

	/**
	 * @brief メール認証
	 */
	private LinearLayout mMailOauthLayout;

	/**
	 * @brief mMailOauthButton
	 */
	private TextView mMailOauthButton;

	/**
	 * @brief メール会員登録
	 */
	private TextView mEmailRegist;

	/**
	 * @brief アカウント移行・管理
	 */
	private TextView mAccountChangeButton;




	/**
	 * インスタンスの生成
	 * @return AccountSettingFragment
	 */
	public static AccountSettingFragment newInstance(){
		// Attaches an empty argument bundle; this class reads no arguments.
		AccountSettingFragment f = new AccountSettingFragment();
		Bundle bundle = new Bundle();
		f.setArguments(bundle);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes every row on resume, since the login state or email may have changed in an
		// activity opened from here.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_account_setting, container, false);

		mMailLoginLayout = (RelativeLayout)rootView.findViewById(R.id.mail_login_layout);
		mNotMailLoginLinearLayout = (LinearLayout)rootView.findViewById(R.id.login_server_layout);
		mUserNumber = (TextView)rootView.findViewById(R.id.textview_usernumber);

		mMailMagazineLayout = (RelativeLayout)rootView.findViewById(R.id.mailmagazine_layout);
		mMailMagazineLayout.setOnClickListener(this);

		mMailLayout = (LinearLayout)rootView.findViewById(R.id.mail_layout);
		mMailLayout.setOnClickListener(this);

		mEmailText = (TextView)rootView.findViewById(R.id.email_text);

		mPassLayout = (TextView)rootView.findViewById(R.id.password_layout);

		mPassLayout.setOnClickListener(this);

		mCheck = (DrasaviaCheckBox) rootView.findViewById(R.id.mailmagazine_switch);
		mCheck.setOncheckListener(this);

		mMailOauthLayout = (LinearLayout)rootView.findViewById(R.id.mail_oauth_layout);

		mMailOauthButton = (TextView)rootView.findViewById(R.id.mail_oauth_button);
		mEmailRegist = (TextView)rootView.findViewById(R.id.login_server_button);
		mEmailRegist.setOnClickListener(this);

		mAccountChangeButton = (TextView) rootView.findViewById(R.id.change_button);
		mAccountChangeButton.setOnClickListener(this);

		mRegularPurchasesLinearLayout = (LinearLayout)rootView.findViewById(R.id.regular_purchases_button);
		mRegularPurchasesLinearLayout.setOnClickListener(this);

		// The first fill happens here, so the rows have content before onResume runs initData
		// again.
		initData();
		return rootView;
	}

	public void initData(){
		if(DrasaviaState.isLogin){
			mUserNumber.setText("" + GlobalInfoUser.userNo);
			// Only drasavia mail logins show the email, password and magazine rows; other logins
			// show the mail registration button.
			if(DrasaviaState.isLoginFromDrasavia){
				mMailMagazineLayout.setVisibility(View.VISIBLE);

				final String userId = GlobalInfoUser.userID;
				mEmailText.setText(userId);

				mMailLoginLayout.setVisibility(View.VISIBLE);
				mMailLayout.setVisibility(View.VISIBLE);
				mPassLayout.setVisibility(View.VISIBLE);
				mMailMagazineLayout.setVisibility(View.VISIBLE);

				// Only the exact string "Y" checks the switch; null, "N" or any other value leaves
				// it unchecked.
				if("Y".equals(GlobalInfoUser.mailSend)){
					mCheck.setChecked(true, false);
				}else{
					mCheck.setChecked(false, false);
				}
				mEmailRegist.setVisibility(View.GONE);
				// A registMail of "N" makes the auth row tappable and shows the not-registered
				// label in the comic color; any other value shows the registered label and
				// attaches no listener here.
				if(GlobalInfoUser.registMail.equals("N")){
					mMailOauthLayout.setOnClickListener(this);
					mMailOauthButton.setText(this.getResources().getString(R.string.setting_regist_ng));
					mMailOauthButton.setTextColor(this.getResources().getColor(R.color.comic));
				}else{
					mMailOauthButton.setText(this.getResources().getString(R.string.setting_regist_ok));
					mMailOauthButton.setTextColor(this.getResources().getColor(R.color.novel_common));
				}
			}else{
				mEmailRegist.setVisibility(View.VISIBLE);
				mMailLoginLayout.setVisibility(View.GONE);
				mMailMagazineLayout.setVisibility(View.GONE);
			}
			// Runs last, so for the SNS logins it checks, it overrides the magazine visibility
			// chosen above.
			snsAccountViewSetting();
		}
	}

	/**
	 * @brief SNSアカウントの場合の設定をかきかえて
	 */
	private void snsAccountViewSetting(){
		// Hides the magazine row only for Twitter or Facebook logins that are not also drasavia
		// logins; any other case shows it, even when the branch above hid it.
		mMailMagazineLayout.setVisibility((!DrasaviaState.isLoginFromDrasavia && (DrasaviaState.isLoginFromTwitter || DrasaviaState.isLoginFromFacebook))?View.GONE:View.VISIBLE);
	}

	@Override
	public void onClick(View v){
		if(DrasaviaUtil.enableClickFastCheck()) {
			final int id = v.getId();
			if (id == R.id.login_server_button) {
				Intent intent = new Intent(getActivity(), MailAuthActivity.class);
				// Both mail rows open MailAuthActivity with WEB_TYPE 2 and a relay URL wrapping
				// the target page; only the wrapped page and mailProccess differ, 0 here for
				// registration and 1 below for an address change.
				intent.putExtra("WEB_TYPE", 2);
				intent.putExtra("WEB_URL", GlobalInfoPath.getURLtoRelayAppToWeb(GlobalInfoPath.mailRegistAndApprovalURL()));
				Constant.mailProccess = 0;
				startActivity(intent);
			} else if (id == R.id.mail_layout) {
				Intent intent = new Intent(getActivity(), MailAuthActivity.class);
				intent.putExtra("WEB_TYPE", 2);
				intent.putExtra("WEB_URL", GlobalInfoPath.getURLtoRelayAppToWeb(GlobalInfoPath.mailChangeURL()));
				Constant.mailProccess = 1;
				startActivity(intent);
			} else if (id == R.id.password_layout) {
				ActivityUtil.startActivity(getActivity(), PasswordSettingActivity.class);
			} else if (id == R.id.change_button) {
				// Starts the login flow from the host activity with the login request code, which
				// onActivityResult also answers by calling initData.
				ActivityUtil.startActivityLoginForResult(getActivity(), RequestResultCode.ACCOUNT_SETTING_REQUEST_CODE_LOGIN);
			} else if (id == R.id.mail_oauth_layout) {
				// Mail auth sets mailProccess to 2 before opening the registration URL.
				Constant.mailProccess = 2;
				ActivityUtil.startActivityMailAuth(getActivity(), GlobalInfoPath.mailRegistURL(), 2);
			} else if(id == R.id.mailmagazine_layout) {
				// Tapping anywhere on the magazine row toggles the switch.
				mCheck.toggle();
			} else if(id == R.id.regular_purchases_button) {
				// Opens the relayed regular-purchases page in an external viewer; any failure,
				// such as no app able to handle the intent, is only printed.
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalInfoPath.getURLtoRelayAppToWeb(GlobalInfoPath.getURLToRegularPurchases())));
					startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data) ;
		// Results other than RESULT_OK are ignored.
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode){
				case REQUEST_CODE_SNS_REGRISTRATION:
					snsAccountViewSetting();
					break;
				case REQUEST_CODE_REGISTRATION_MAIL:
				case REQUEST_CODE_MODIFY_EMAIL:
				case RequestResultCode.ACCOUNT_SETTING_REQUEST_CODE_LOGIN:
					initData();
					break;
				default :
					break;
			}
		}
	}

	private void mailMagazinCheck(){
		du.d("//////mainMagazinCheck");
		// Sends the switch's current state, "Y" if checked and "N" if not, so the request carries
		// the value after the change.
		ApiUtil.getIns().changeMailSend((mCheck.isChecked()?"Y":"N"), new Api.IResponseListener(){
			@Override
			public void onComplete(String ret, @Nullable Object delivery) {
				// Starts as success: a reply that is not JSON, or has no result key, still counts
				// as success; only a result other than 200 makes it a failure.
				boolean enableReport = true;
				try {
					JSONObject json = new JSONObject(ret);
					if(json.has("result")){
						if(json.getInt("result") == 200){
							enableReport = true;
						}else{
							enableReport = false;
						}
					}
				}catch(final JSONException e){
					e.printStackTrace();
				}

				if(enableReport){
					ToastUtil.show((mCheck.isChecked()?R.string.mailmagazin_receive_setting_on:R.string.mailmagazin_receive_setting_off));
					// The cached flag changes only after a successful reply, and it reads the
					// switch again at that moment rather than reusing the value that was sent.
					GlobalInfoUser.mailSend = mCheck.isChecked()?"Y":"N" ;
				}else{
					ToastUtil.show(R.string.mailmagazin_receive_setting_failed);
				}
			}

			@Override
			public void onError(ConnectState state, String message, String retryApi, @Nullable Object delivery) {
				// On network or server errors only a failure toast is shown; neither the switch
				// nor mailSend is changed here.
				ToastUtil.show(R.string.mailmagazin_receive_setting_failed);
			}
		});
	}

	@Override
	public void onCheck(boolean check) {
		// When offline, no request is made and only a toast appears; the switch keeps its new
		// state.
		if(!NetworkState.getIns().isNetworkConnected()){
			ToastUtil.show(R.string.popup_network_not_available);
		}else{
			mailMagazinCheck();
		}
	}
}
