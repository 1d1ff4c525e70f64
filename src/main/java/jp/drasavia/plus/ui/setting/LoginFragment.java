/*
 * Collects an email address and password, checks them locally, and signs the user in through
 * ApiUtil's login call. It then returns a LOGIN_ACTION result to the hosting activity and finishes
 * it. Input flows from the two EditTexts through startLogin, which validates the values and
 * URL-encodes them into shared fields, and on to login, which sends one request at a time, guarded
 * by onceFlg. After a successful response the user either accepts the terms in a web-view popup
 * first or goes straight to account registration and the finishing steps. onActivityResult also
 * finishes the host when a registration or nickname screen launched from here reports success
 * while mActiveMode is ACTIVITY_START_FORRESULT.
 */
package jp.drasavia.plus.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.activity.validate.EmailValidater;
import jp.drasavia.plus.ui.activity.validate.PasswordValidater;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.utils.SystemUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

/**
 * Handles clicks for the login button, the register-mail text and the error link through the
 * single onClick dispatcher below.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Values for mActiveMode: FORRESULT lets onActivityResult pass a login result back, and CANCEL
     * makes onCreateView show a popup that closes the activity.
     */
    public static final int ACTIVITY_START_FORRESULT = 1;
    public static final int ACTIVITY_START_NORESPONSE = 0;
    public static final int ACTIVITY_START_CANCEL = 2;

    /**
     * Read only in onCreateView and onActivityResult; with the default NORESPONSE, neither the
     * cancel popup nor the result forwarding happens.
     */
    private int mActiveMode = ACTIVITY_START_NORESPONSE;
    /**
     * 99 marks "no position"; CURRENT_POSITION is added to the result intent only when the value
     * differs from 99.
     */
    private int mCurrentPosition = 99;

    private EditText mEmailEditText, mPassEditText;
    private TextView mLoginButton;
    private TextView mLinkTextView;
    private TextView mRegisterMailButton;

    /**
     * Hold the raw field text during validation, then the UTF-8 URL-encoded form that login sends.
     */
    private String  mEmailString, mPassString;

	/**
	 * True while no login request is in flight; login clears it before sending and both response
	 * callbacks set it back.
	 */
	private boolean onceFlg = true;

    /**
     * Taken from the activity in onCreateView, so hideSoftInput and the dismiss listeners must run
     * only after the view is created.
     */
    private InputMethodManager  imm;

	/**
	 * Factory method to create a new instance of this fragment.
	 *
	 * @return A new instance of fragment LoginFragment.
	 */
	public static LoginFragment newInstance() {
		// The arguments bundle is empty, and onCreate reads nothing from it.
		LoginFragment fragment = new LoginFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, so layout params from the container are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.setting_login_fragment, null);
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mEmailEditText     = (EditText)view.findViewById(R.id.login_email_edit);
        // The validator watchers and input filters restrict what can be typed; startLogin still
        // repeats its own checks on submit.
        mEmailEditText.addTextChangedListener(new EmailValidater.EmailTextWatcher());
        mEmailEditText.setFilters(EmailValidater.inputfilters);
        mPassEditText      = (EditText)view.findViewById(R.id.login_password_edit);
        mPassEditText.setFilters(PasswordValidater.inputfilters);
        mPassEditText.addTextChangedListener(new PasswordValidater.PasswordTextWatcher());
        mLoginButton       = (TextView)view.findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(this);
        mRegisterMailButton = (TextView)view.findViewById(R.id.register_mail_text);
        mRegisterMailButton.setOnClickListener(this);

        // Pressing the IME "Go" key submits the form like the login button; returning false leaves
        // the key event unconsumed for default handling.
        mPassEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    startLogin();
                }
                return false;
            }
        });

        // In cancel mode the popup has no cancel button, and both OK and any dismissal finish the
        // host activity.
        if(mActiveMode == ACTIVITY_START_CANCEL ) {
            PopupDialog.create(getActivity())
                    .setContentText(R.string.popup_add_account_cancel)
                    .enableCancleButton(false)
                    .setButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                        }
                    })
                    .setDismissListener(new DialogInterface.OnDismissListener(){
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getActivity().finish();
                        }
                    })
                    .show();
        }
        mLinkTextView = (TextView)view.findViewById(R.id.login_error_link);
        mLinkTextView.setOnClickListener(this);

        return view;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard for both fields so it does not stay open after the fragment goes
        // away.
        hideSoftInput();
    }

    /**
     * Both tokens are passed because either field may own the focused window.
     */
    public void hideSoftInput() {
        imm.hideSoftInputFromWindow(mEmailEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mPassEditText.getWindowToken() , 0);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty email, empty password,
     * password shorter than 8 characters, then email format. For example, a valid email with
     * password "abc" shows the short-password popup, and dismissing it refocuses the password
     * field and forces the keyboard open.
     */
    private void startLogin(){
        mEmailString= mEmailEditText.getText().toString();
        mPassString= mPassEditText.getText().toString();
        if(Utility.isEmpty(mEmailString)){
            PopupDialog.create(getActivity())
                    .setEnableCancel(true, true, false)
                    .setContentText(R.string.temp_empty_email)
                    .setButton(R.string.ok)
                    .setDismissListener(new DialogInterface.OnDismissListener(){
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mEmailEditText.requestFocus();
                            imm.showSoftInput(mEmailEditText, InputMethodManager.SHOW_FORCED);
                            imm.showSoftInputFromInputMethod(mEmailEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                        }
                    })
                    .show();
        }
        else if(Utility.isEmpty(mPassString)){
            PopupDialog.create(getActivity())
                    .setEnableCancel(true, true, false)
                    .setContentText(R.string.temp_empty_password)
                    .setButton(R.string.ok)
                    .setDismissListener(new DialogInterface.OnDismissListener(){
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mPassEditText.requestFocus();
                            imm.showSoftInput(mPassEditText, InputMethodManager.SHOW_FORCED);
                            imm.showSoftInputFromInputMethod(mPassEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                        }
                    })
                    .show();
        }
        else if(mPassString.length() < 8){
            PopupDialog.create(getActivity())
                    .setEnableCancel(true, true, false)
                    .setContentText(R.string.short_password)
                    .setButton(R.string.ok)
                    .setDismissListener(new DialogInterface.OnDismissListener(){
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mPassEditText.requestFocus();
                            imm.showSoftInput(mPassEditText, InputMethodManager.SHOW_FORCED);
                            imm.showSoftInputFromInputMethod(mPassEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                        }
                    })
                    .show();
        }
        else if(!SystemUtil.emailValidator(mEmailString)){
            PopupDialog.create(getActivity())
                    .setEnableCancel(true, true, false)
                    .setContentText(R.string.temp_invalid_email)
                    .setButton(R.string.ok)
                    .setDismissListener(new DialogInterface.OnDismissListener(){
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mEmailEditText.requestFocus();
                            imm.showSoftInput(mEmailEditText, InputMethodManager.SHOW_FORCED);
                            imm.showSoftInputFromInputMethod(mEmailEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                        }
                    })
                    .show();
        }
        else{
            // Encoding happens only after every check passes; if it throws, the fields keep
            // whatever value they held at that point.
            try {
				mEmailString = URLEncoder.encode(mEmailString, "utf-8");
				mPassString = URLEncoder.encode(mPassString, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            login();
        }
    }

    /**
     * Sends the encoded credentials; a second call while a request is pending returns at once
     * because onceFlg is false.
     */
    private void login() {

        if(onceFlg){
            onceFlg = false;
        } else {
            return ;
        }

        ApiUtil.getIns().setLogin(mEmailString, mPassString, new Api.IResponseListener() {
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                // If the fragment has detached, the result is dropped and the guard is released so
                // a later attempt can run.
                if(getActivity() == null){
                    onceFlg = true;
                    return;
                }

                // When the terms are not yet accepted, the guide page is shown in a WebView popup;
                // only the consent button continues the login, by posting the agreement first.
                if(!DrasaviaState.isPolicyAgree){
                    WebView mContentWebView = new WebView(getActivity());
                    mContentWebView.loadUrl(GlobalInfoPath.getURLtoGuidePage());
                    PopupDialog.create(getActivity())
                            .setContent(mContentWebView)
                            .setTitleText(R.string.terms_and_conditions)
                            .setEnableCancel(true, true, true )
                            .setButton(getResources().getString(R.string.consent), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ApiUtil.getIns().getPolicyAgreeUrl(new Api.IResponseListener() {
                                        @Override
                                        public void onComplete(String ret, @Nullable Object delivery) {
                                            // Recorded before the activity check, so the agreement
                                            // persists even when the screen has already gone.
                                            DrasaviaState.isPolicyAgree = true;
                                            if(getActivity() == null) return;
                                            ToastUtil.show(R.string.toast_login);
                                            // The consent path repeats the direct-login steps
                                            // below, except that it finishes the activity before
                                            // requesting the message count and upgrading the
                                            // account, and it does not log the app event.
                                            DrasaviaAccountManager.getInstance(getActivity().getApplicationContext()).registAccount();
                                            Intent result_intent = new Intent();
                                            if(mCurrentPosition!=99){
                                                result_intent.putExtra("CURRENT_POSITION", mCurrentPosition);
                                            }
                                            result_intent.putExtra("action_type", "LOGIN_ACTION");
                                            getActivity().setResult(Activity.RESULT_OK, result_intent);
                                            getActivity().finish();
                                            ApiUtil.getIns().getMessageCountUrl(null);
                                            LoginManager.instance.upGradeAccount();
                                        }
                                        @Override
                                        public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
                                            ToastUtil.show(errorMessage);
                                        }
                                    });
                                }
                            })
                            .setButtonCancle(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .setDismissListener(new DialogInterface.OnDismissListener(){
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if(!DrasaviaState.isPolicyAgree){

                                    }
                                }
                            })
                            .show();
                }else{
                    // Terms already accepted: shows the login toast, registers the account,
                    // returns LOGIN_ACTION (with CURRENT_POSITION if set), upgrades the account,
                    // logs the app event, and finishes.
                    ToastUtil.show(R.string.toast_login);
                    DrasaviaAccountManager.getInstance(getActivity().getApplicationContext()).registAccount();
                    Intent result_intent = new Intent();
                    if(mCurrentPosition!=99){
                        result_intent.putExtra("CURRENT_POSITION", mCurrentPosition);
                    }
                    result_intent.putExtra("action_type", "LOGIN_ACTION");
                    getActivity().setResult(Activity.RESULT_OK, result_intent);
                    LoginManager.instance.upGradeAccount();
                    faceBookCustomeLog();
                    getActivity().finish();
                }
                // Reached in both branches, including while the terms popup is still open.
                onceFlg = true;
            }
            @Override
            public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
                onceFlg = true;
            }
        });
    }

    /**
     * Opens registration for a result under REGRISTRATION, which onActivityResult checks.
     */
    private void startRegistration() {
        Intent intent = new Intent(getActivity(), RegistrationActivity.class);
        startActivityForResult(intent, RequestResultCode.REGRISTRATION);
    }

    private void startRegisterMailActivity() {
        ActivityUtil.startActivity(getActivity(), PasswordConfirmActivity.class);
    }



    /**
     * On RESULT_OK from registration, SNS registration, nickname entry or request code 3, the host
     * finishes with LOGIN_ACTION only if DrasaviaState.isLogin is set and the mode is FORRESULT. A
     * canceled SNS registration that still returns data is re-sent to ModifyPersonInfoActivity
     * under WRITE_NICKNAME, and that screen's RESULT_OK then lands in the first branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        du.v("【onActivityResult】", requestCode, resultCode, mActiveMode);

        if (resultCode == Activity.RESULT_OK) {
            if ((requestCode == RequestResultCode.REGRISTRATION ||
                    requestCode == RequestResultCode.SNS_REGRISTRATION  ||
                    requestCode == RequestResultCode.WRITE_NICKNAME  ||
                    requestCode == 3) &&
                    DrasaviaState.isLogin &&
                    mActiveMode == LoginFragment.ACTIVITY_START_FORRESULT) {
                Intent result_intent = new Intent();
                result_intent.putExtra("action_type", "LOGIN_ACTION");
                getActivity().setResult(Activity.RESULT_OK, result_intent);
                getActivity().finish();
            }
        } else if(resultCode == Activity.RESULT_CANCELED){
            if (requestCode == RequestResultCode.SNS_REGRISTRATION) {
                if (data != null) {
                    data.setClass(getActivity(), ModifyPersonInfoActivity.class);
                    startActivityForResult(data, RequestResultCode.WRITE_NICKNAME);
                }
            }
        }

    }

    /**
     * Logs the app-events SDK's standard completed-registration event; the null check and catch
     * keep a logging failure from interrupting login.
     */
    public void faceBookCustomeLog(){
        try{
            if(getActivity() != null){
                AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
                logger.logEvent("fb_mobile_complete_registration");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Launches MailAuthActivity with WEB_TYPE 2 and SMART_FLAG "Y". That flag makes
     * MailAuthActivity finish with RESULT_OK when it reaches the smart-login page. The
     * registration-and-approval URL is URL-encoded because it is embedded inside the smart-login
     * email URL together with the access token.
     */
    private void startEmailRegistActivity(String accessToken) {
        try{
            Intent intent = new Intent(getActivity(), MailAuthActivity.class);
            intent.putExtra("WEB_TYPE", 2);
            intent.putExtra("SMART_FLAG", "Y");
            intent.putExtra("WEB_URL",
                    GlobalInfoPath.getSmartLoginEmailRegist(
                            URLEncoder.encode(
                                    GlobalInfoPath.mailRegistAndApprovalURLForStamrt(),
                                    "UTF-8"),
                            accessToken));
            startActivityForResult(intent, 200);
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on view id; ids other than the three handled here are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if( id == R.id.login_button) {
            NClickUtil.nclick("plusCommonApp.Login.mail","","","");
            startLogin();
        } else if( id == R.id.register_mail_text) {
            startRegisterMailActivity();
        } else if( id == R.id.login_error_link) {
			// Calls GlobalInfoUser.guestRetry for the host activity, then closes the login screen.
			GlobalInfoUser.guestRetry(getActivity());
			getActivity().finish();
		}
    }
}
