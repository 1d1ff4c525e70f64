/*
 * Lets a user sign in with the account already stored on the device, or open the full login screen
 * instead. onCreate shows the stored nickname and wires up the login button. A guest must first
 * confirm the account change, and must confirm again if purchase history exists, before smartLogin
 * runs. smartLogin writes the stored id and token into login.dat and requests application and
 * login info. It then either completes the upgrade, asks for email registration or terms consent,
 * or falls back to the guest login.
 */
package jp.drasavia.plus.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.dialog.LoginAlertFragment;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONObject;

public class SmartLoginActivity extends BaseActivity implements View.OnClickListener{
	private TextView mNickName;
	private TextView mLoginLink;
	private ImageView mButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_smartlogin);

		ActionBar ab = getSupportActionBar();
		ab.setTitle(getResources().getString(R.string.easy_login_title));

		mNickName = (TextView) findViewById(R.id.nickname);
		mLoginLink = (TextView) findViewById(R.id.login_link);
		mButton = (ImageView) findViewById(R.id.login_button);

		mLoginLink.setOnClickListener(this);

		// When the account manager returns no user data, the nickname stays empty and the button
		// gets no listener, so only the login link stays active.
		final Bundle userdata = DrasaviaAccountManager.getInstance(getApplicationContext()).getUserData();
		if(userdata != null){
			mNickName.setText(userdata.getString("nicknamekey"));

			mButton.setOnClickListener(this);
			// This listener replaces the one set on the line above, so button taps run this code
			// and not onClick.
			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(DrasaviaUtil.enableClickFastCheck()){
						// Guests go through the account-change dialog; signed-in users go straight
						// to smartLogin.
						if(GlobalInfoUser.isGuest){
							DialogActivity.startActivity(SmartLoginActivity.this, LoginAlertFragment.newInstance("loginAlert")
									.setCallbackListener(new LoginAlertFragment.CallbackListener() {
								public void onCancel(){}
								public void onBtn1(){
									NClickUtil.nclick("plusCommonApp.DialogChangeAccount.doneBT", "", "", "");
									if(NetworkState.getIns().isNetworkConnected()){
										// Requests the first page of purchase history only to read
										// its total; a failed request still goes on to smartLogin.
										ApiUtil.getIns().getPurchasedHistoryInfo(1, 0, 1, new Api.IResponseListener() {
											@Override
											public void onError(ConnectState state, String errorMessage, String json, @Nullable Object objUserData) {
												smartLogin(userdata);
											}

											@SuppressWarnings("deprecation")
											@Override
											public void onComplete(String json, @Nullable Object deliverCode) {
												try {
													JSONObject jsonobject = new JSONObject(json);
													if(jsonobject.has("result")){
														if(jsonobject.getInt("result") == 200){
															// When total is above zero, the user must tap
															// confirm before smartLogin runs. A missing data
															// object throws here, and the catch below runs
															// smartLogin anyway. A result other than 200, or no
															// result key, does nothing further.
															int counter = jsonobject.optJSONObject("data").optInt("total");
															if(counter > 0){
																PopupDialog.create(SmartLoginActivity.this)
																		.setContentText(R.string.login_alert_login_confirm)
																		.setButton(R.string.confirm, new View.OnClickListener() {
																	@Override
																	public void onClick(View v) {
																		smartLogin(userdata);
																	}
																}).show();
															}else{
																smartLogin(userdata);
															}
														}
													}
												}catch(Exception e){
													e.printStackTrace();
													smartLogin(userdata);
												}
											}
										});
									}else{
										ToastUtil.showShort(R.string.popup_network_not_available);
									}
								}
								public void onBtn2(){
									NClickUtil.nclick("plusCommonApp.DialogChangeAccount.cancelBT", "", "", "");
									// Cancelling the account change closes this screen without
									// logging in.
									finish();
								}
								public void onBtn3(){}
							}), false, false, 9);
						}else{
							smartLogin(userdata);
						}

						NClickUtil.nclick("plusCommonApp.Login.plus", "", "", "");
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.EasyLogin);
	}

	/** easyLogin 처리 **/
	private void smartLogin(final Bundle userdata){
		NClickUtil.nclick("plusCommonApp.smart.loginbtn", "", "", "");
		// makeEncryptLoginFile runs before login.dat is overwritten. Every branch below that does
		// not end in upGradeAccount calls recoverGuestLoginFromFile.
		LoginManager.instance.makeEncryptLoginFile();

		// The stored account's idkey and tokenkey values become the neoid and token entries, with
		// islogin set, before the server request is made.
		PreferenceManager.instance.pref("login.dat").setBoolean("islogin", true)
				.setString("neoid", userdata.getString("idkey"))
				.setString("token", userdata.getString("tokenkey")).save();

		ApiUtil.getIns().getApplicationInfoAndLoginInfo(new Api.IResponseListener(){
			@Override
			public void onComplete(String json, @Nullable Object deliverCode) {
				try{
					JSONObject jsonobject = new JSONObject(json);
					// The first check reads neoIdNo from the response data, and the later ones
					// read GlobalInfoUser fields. They are tried in order, so the first empty
					// value picks the branch. A response with no data object throws, and the catch
					// restores the guest login.
					if(TextUtils.isEmpty(jsonobject.getJSONObject("data").optString("neoIdNo"))){
						// neo_id를 발급 받지 못하는 경우 재로그인 하도록
						DrasaviaAccountManager.getInstance(SmartLoginActivity.this).allremove();
						LoginManager.instance.recoverGuestLoginFromFile();
					}else if(TextUtils.isEmpty(GlobalInfoUser.userNeoID)){
						ToastUtil.show(R.string.toast_smartlogin_fail);
						DrasaviaAccountManager.getInstance(getApplicationContext()).allremove();
						finish();
						LoginManager.instance.recoverGuestLoginFromFile();
					}else if(TextUtils.isEmpty(GlobalInfoUser.userID)){
						LoginManager.instance.recoverGuestLoginFromFile();
						PopupDialog.create(SmartLoginActivity.this).setEnableCancel(true, true, true)
						.setContent(DrasaviaApplication.getIns().getResources().getString(R.string.smart_login_cation))
						.setButtonCancle(new View.OnClickListener() {
							public void onClick(View v) {}
						})
						.setButton(R.string.ok, new View.OnClickListener() {
							public void onClick(View v) {
								startEmailRegistActivity(GlobalInfoUser.accessToken);
							}
						})
						.setDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {}
						}).show();
					}else if(DrasaviaState.isPolicyAgree == false){
						final WebView mContentWebView = new WebView(SmartLoginActivity.this);
						mContentWebView.loadUrl(GlobalInfoPath.getURLtoGuidePage());
						PopupDialog.create(SmartLoginActivity.this).setContent(mContentWebView).setTitleText(R.string.terms_and_conditions)
								.setEnableCancel(true, true, true)
								.setButton(getResources().getString(R.string.consent), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DrasaviaState.isPolicyAgree = true;
								ApiUtil.getIns().getPolicyAgreeUrl(new Api.IResponseListener(){
									@Override
									public void onComplete(String json, @Nullable Object deliverCode) {
										ToastUtil.show(R.string.toast_login);
										LoginManager.instance.upGradeAccount();
										setResult(RESULT_OK);
										finish();
										// After finishing, the message count is requested with no
										// listener.
										ApiUtil.getIns().getMessageCountUrl(null);
									}
									@Override
									public void onError(ConnectState state, String errorMessage, String json, @Nullable Object objUserData) {
										ToastUtil.show(errorMessage);
										LoginManager.instance.recoverGuestLoginFromFile();
										finish();
									}
								});
							}
						}).setButtonCancle(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LoginManager.instance.recoverGuestLoginFromFile();
							}
						}).setDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// Consent sets isPolicyAgree before the agreement request, so a
								// dismissal after consent does not restore the guest login, while
								// any other dismissal does.
								if (DrasaviaState.isPolicyAgree == false) {
									LoginManager.instance.recoverGuestLoginFromFile();
								}
							}
						}).show();
						NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.TermsDialog);
					}else{
						ToastUtil.show(R.string.toast_login);
						LoginManager.instance.upGradeAccount();
						setResult(RESULT_OK);
						finish();
					}
				}catch(Exception e){
					e.printStackTrace();
					LoginManager.instance.recoverGuestLoginFromFile();
				}
			}

			@Override
			public void onError(ConnectState state, String errorMessage, String json, @Nullable Object objUserData) {
				LoginManager.instance.recoverGuestLoginFromFile();
			}
		});
	}

	/**
	 * Opens email registration in MailAuthActivity, passing the encoded registration-and-approval
	 * URL and the access token through getSmartLoginEmailRegist. Its result comes back under
	 * SMART_LOGIN_REQUEST_CODE. Java always supports UTF-8, so the catch is not reached in
	 * practice.
	 */
	private void startEmailRegistActivity(String accessToken){
		try {
			Intent intent = new Intent(this, MailAuthActivity.class);
			intent.putExtra("WEB_TYPE", 2);
			intent.putExtra("SMART_FLAG", "Y");
			intent.putExtra("WEB_URL", GlobalInfoPath.getSmartLoginEmailRegist(
					URLEncoder.encode(GlobalInfoPath.mailRegistAndApprovalURLForStamrt(), "UTF-8"), accessToken));
			startActivityForResult(intent, RequestResultCode.SMART_LOGIN_REQUEST_CODE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles taps on the login link by opening LoginActivity in its for-result mode under the
	 * same request code.
	 */
	@Override
	public void onClick(View v) {
		if(DrasaviaUtil.enableClickFastCheck()){
			NClickUtil.nclick("plusCommonApp.Login.other", "", "", "");
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			intent.putExtra("ACTIVATE_MODE", LoginActivity.ACTIVITY_START_FORRESULT);
			startActivityForResult(intent, RequestResultCode.SMART_LOGIN_REQUEST_CODE);
		}
	}

	/**
	 * Any child that returns RESULT_OK, whatever the request code, hands its data to this screen's
	 * caller and closes this screen; other results leave it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK, data);
			finish();
			return;
		}
	}
}
