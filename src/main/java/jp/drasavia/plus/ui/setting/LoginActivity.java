/*
 * Signs in with an email address and password, and also leads to registration, mail registration
 * and Facebook or Twitter sign-in screens. The intent's ACTIVATE_MODE sets how the screen ends: in
 * cancel mode it only shows a notice and closes; in for-result mode a successful sign-in returns
 * RESULT_OK with an action_type extra. startLogin checks the input in a fixed order, URL-encodes
 * it and calls login(), but for a guest it first shows an alert and checks purchase history.
 * login() sends the credentials and, in for-result mode, asks for agreement to the terms when that
 * is not yet recorded before returning. onActivityResult passes successful results from the child
 * screens back to the caller in the same way.
 */
package jp.drasavia.plus.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsConstants;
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
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.dialog.LoginAlertFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.utils.SystemUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener
    {
    /**
     * Set in initView; hideSoftInput and the dismiss listeners in startLogin rely on it being set.
     */
    private InputMethodManager imm;

    /**
     * These hold the raw input at first and are overwritten with the URL-encoded values that
     * login() sends.
     */
    private String mEmailString;
    private String mPassString;

    private EditText mEmailEditText;
    private EditText mPassEditText;

    private TextView mLoginButton;
    private ImageView mRegButton;
    private LinearLayout mRegButtonArea;
    private TextView mRegisterMailButton;

    /**
     * Only for-result mode produces a result after login; cancel mode closes the screen from
     * initView.
     */
    private int mActiveMode = ACTIVITY_START_NORESPONSE;
    public static final int ACTIVITY_START_NORESPONSE = 0;
    public static final int ACTIVITY_START_FORRESULT = 1;
    public static final int ACTIVITY_START_CANCEL = 2;

    /**
     * 99 is the "not given" value: CURRENT_POSITION is echoed back in the result only when it
     * differs from 99.
     */
    private int mCurrentPosition = 99;
    private boolean onceFlg = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);
        // Read before initView, which checks the mode to decide on the cancel notice.
        mActiveMode = getIntent().getIntExtra("ACTIVATE_MODE", ACTIVITY_START_NORESPONSE);
        mCurrentPosition = getIntent().getIntExtra("CURRENT_POSITION", 99);
        initView();
        }

    @Override
    protected void onResume()
        {
        super.onResume();
        NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.LoginMail);
        }

    @Override
    protected void onDestroy()
        {
        super.onDestroy();
        // Runs after super.onDestroy, so imm and both fields from initView are still referenced
        // here.
        hideSoftInput();
        }

    public void hideSoftInput()
        {
        imm.hideSoftInputFromWindow(mEmailEditText.getWindowToken(), 0); //ソフトキーボードを隠す
        imm.hideSoftInputFromWindow(mPassEditText.getWindowToken(), 0); //ソフトキーボードを隠す
        }

    private void initView()
        {
        setContentView(R.layout.setting_login);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_ab_back_white);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(R.string.pages_login);

        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        mEmailEditText = (EditText)findViewById(R.id.login_email_edit);
        mEmailEditText.addTextChangedListener(new EmailValidater.EmailTextWatcher());
        mEmailEditText.setFilters(EmailValidater.inputfilters);
        mPassEditText = (EditText)findViewById(R.id.login_password_edit);
        mPassEditText.setFilters(PasswordValidater.inputfilters);
        mPassEditText.addTextChangedListener(new PasswordValidater.PasswordTextWatcher());

        mLoginButton = (TextView)findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(this);
        mRegButton = (ImageView)findViewById(R.id.reg_button);
        mRegButton.setOnClickListener(this);
        mRegButtonArea = (LinearLayout)findViewById(R.id.reg_button_area);

        // The registration entry is shown only to guests; onClick checks isGuest again before
        // starting registration.
        mRegButtonArea.setVisibility((GlobalInfoUser.isGuest ? View.VISIBLE : View.GONE));
        mRegisterMailButton = (TextView)findViewById(R.id.register_mail_text);
        mRegisterMailButton.setOnClickListener(this);
        findViewById(R.id.sns_facebook_button).setOnClickListener(this);
        findViewById(R.id.sns_twitter_button).setOnClickListener(this);
        mPassEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                // The keyboard's Go action on the password field starts the same flow as the login
                // button; returning false leaves the default IME handling in place.
                if(actionId == EditorInfo.IME_ACTION_GO)
                    {
                    startLogin();
                    }
                return false;
                }
            });

        // Cancel mode shows only a notice: its OK button and any dismissal both call finish(), so
        // the screen closes without a login.
        if(mActiveMode == LoginActivity.ACTIVITY_START_CANCEL)
            {
            PopupDialog.create(this).setContentText(R.string.popup_add_account_cancel).enableCancleButton(false)
                    .setButton(R.string.ok, new View.OnClickListener()
                        {
                        @Override
                        public void onClick(View v)
                            {
                            finish();
                            }
                        }).setDismissListener(new DialogInterface.OnDismissListener(){
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        }).show();
            }
        }

    /**
     * Checks run in this order and stop at the first failure: empty email, empty password,
     * password under 8 characters, invalid email format. Each failure shows a popup whose
     * dismissal moves focus back to the field at fault and forces the keyboard open. Example:
     * email "abc" with a 10-character password passes the length check and stops at the format
     * check.
     */
    private void startLogin()
        {
        mEmailString = mEmailEditText.getText().toString();
        mPassString = mPassEditText.getText().toString();

        if(Utility.isEmpty(mEmailString))
            {
            PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_empty_email).setButton(R.string.ok)
                    .setDismissListener(new DialogInterface.OnDismissListener()
                        {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                            {
                            mEmailEditText.requestFocus();
                            imm.showSoftInput(mEmailEditText, InputMethodManager.SHOW_FORCED);
                            imm.showSoftInputFromInputMethod(mEmailEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                            }
                        }).show();
            }
        else if(Utility.isEmpty(mPassString))
            {
            PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_empty_password).setButton(R.string.ok)
                    .setDismissListener(new DialogInterface.OnDismissListener()
                        {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                            {
                            mPassEditText.requestFocus();
                            imm.showSoftInput(mPassEditText, InputMethodManager.SHOW_FORCED);

                            imm.showSoftInputFromInputMethod(mPassEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                            }
                        }).show();
            }
        else if(mPassString.length() < 8)
            {
            PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.short_password).setButton(R.string.ok)
                    .setDismissListener(new DialogInterface.OnDismissListener()
                        {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                            {
                            mPassEditText.requestFocus();
                            imm.showSoftInput(mPassEditText, InputMethodManager.SHOW_FORCED);
                            imm.showSoftInputFromInputMethod(mPassEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                            }
                        }).show();
            }
        else if(!SystemUtil.emailValidator(mEmailString))
            {
            PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_invalid_email).setButton(R.string.ok)
                    .setDismissListener(new DialogInterface.OnDismissListener()
                        {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                            {
                            mEmailEditText.requestFocus();
                            imm.showSoftInput(mEmailEditText, InputMethodManager.SHOW_FORCED);
                            imm.showSoftInputFromInputMethod(mEmailEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                            }
                        }).show();
            }
        else
            {
            try
                {
                mEmailString = URLEncoder.encode(mEmailString, "utf-8");
                mPassString = URLEncoder.encode(mPassString, "utf-8");
                }
            catch(UnsupportedEncodingException e)
                {
                // If encoding throws, the stack trace is printed and whatever the fields hold at
                // that point is still sent.
                e.printStackTrace();
                }
            // A guest must go through the account-change alert; other users log in at once.
            if(GlobalInfoUser.isGuest)
                {
                DialogActivity.startActivity(LoginActivity.this, LoginAlertFragment.newInstance("loginAlert")
                        .setCallbackListener(new LoginAlertFragment.CallbackListener()
                            {
                            @Override
                            public void onCancel()
                                {
                                // Closing the alert only logs the tap; no login follows.
                                NClickUtil.nclick("plusCommonApp.DialogChangeAccount.closeBT", "", "", "");
                                }

                            @Override
                            public void onBtn3()
                                {
                                }

                            @Override
                            public void onBtn2()
                                {
                                // The second button also only logs the tap and does not log in.
                                NClickUtil.nclick("plusCommonApp.DialogChangeAccount.cancelBT", "", "", "");
                                }

                            @Override
                            public void onBtn1()
                                {
                                NClickUtil.nclick("plusCommonApp.DialogChangeAccount.doneBT", "", "", "");
                                // Before switching a guest account, its purchase history is
                                // fetched; a failed request goes straight on to login().
                                ApiUtil.getIns().getPurchasedHistoryInfo(1,0,1, new Api.IResponseListener()
                                    {
                                    @Override
                                    public void onError(ConnectState state, String errorMessage, String ret,
                                            @Nullable Object delivery)
                                        {
                                        login();
                                        }

                                    @Override
                                    public void onComplete(String ret, @Nullable Object delivery)
                                        {
                                        JSONObject jsonobject;
                                        try
                                            {
                                            jsonobject = new JSONObject(ret);

                                            //正常処理nさrた場合
                                            if(jsonobject.has("result") && jsonobject.getInt("result") == 200)
                                                {
                                                // If "data" is missing, optJSONObject returns null
                                                // and the call throws inside the try, so the catch
                                                // below logs in anyway.
                                                int total =  jsonobject.optJSONObject("data").optInt("total");

                                                // a guest with purchases confirms before switching account
                                                if(total > 0)
                                                    {
                                                    // Login happens only from the confirm button;
                                                    // dismissing this popup leaves the user on the
                                                    // screen.
                                                    PopupDialog.create(LoginActivity.this).setContentText(R.string.login_alert_login_confirm).
                                                    setButton(R.string.confirm, new View.OnClickListener(){
                                                        @Override
                                                        public void onClick(View v){
                                                            login();
                                                        }
                                                    }).show();
                                                    }
                                                else
                                                    {
                                                    login();
                                                    }
                                                }
                                            }
                                        catch(Exception e)
                                            {
                                            // Any parse error falls back to login(), so a bad
                                            // response does not block sign-in.
                                            e.printStackTrace();
                                            login();
                                            }
                                        }
                                    });
                                }
                            }), false, false, 9);
                }else{
                    login();
                    }
                }
        }
    /**
     * Sends the stored, already-encoded credentials. onError does nothing, and in any mode other
     * than for-result a completed call changes nothing here either. The result work is posted to
     * the UI thread because it shows dialogs and toasts and finishes the activity.
     */
    private void login() {
        ApiUtil.getIns().setLogin(mEmailString, mPassString, new Api.IResponseListener(){
            @Override
            public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
            }
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mActiveMode == ACTIVITY_START_FORRESULT)
                            {
                            // When the terms are not yet agreed, the result is held back until the
                            // user consents in a dialog showing the guide page in a web view.
                            if(!DrasaviaState.isPolicyAgree){
                            WebView mContentWebView = new WebView(LoginActivity.this);
                            mContentWebView.loadUrl(GlobalInfoPath.getURLtoGuidePage());
                            PopupDialog.create(LoginActivity.this)
                                       .setContent(mContentWebView)
                                       .setTitleText(R.string.terms_and_conditions)
                                       .setEnableCancel(true, true, true)
                                       .setButton(getResources().getString(R.string.consent), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v){
                                            // Consent is sent to the server first; the flag,
                                            // toast, account registration and result are set only
                                            // when that call completes.
                                            ApiUtil.getIns().getPolicyAgreeUrl(new Api.IResponseListener(){
                                                @Override
                                                public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
                                                }
                                                @Override
                                                public void onComplete(String ret, @Nullable Object delivery) {
                                                    DrasaviaState.isPolicyAgree = true;
                                                    ToastUtil.show(R.string.toast_login);

                                                    DrasaviaAccountManager.getInstance(getApplicationContext()).registAccount();
                                                    // The position is echoed back only when the caller
                                                    // supplied one.
                                                    if(mCurrentPosition != 99)
                                                        {
                                                        // Extras are put on this activity's own intent, which
                                                        // is then returned as the result data.
                                                        getIntent().putExtra("CURRENT_POSITION", mCurrentPosition);
                                                        }
                                                    getIntent().putExtra("action_type", "LOGIN_ACTION");
                                                    // The activity's own intent, carrying the extras
                                                    // just added, is returned as the result data.
                                                    setResult(Activity.RESULT_OK, getIntent());
                                                    finish();
                                                    // finish() only schedules the close, so these
                                                    // follow-up calls still run in this callback.
                                                    ApiUtil.getIns().getMessageCountUrl(null);
                                                    LoginManager.instance.upGradeAccount();
                                                }
                                            });


                                            }
                                        })
                                        .setButtonCancle(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        })
                                        .setDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if(!DrasaviaState.isPolicyAgree){
                                                    }
                                            }
                                        })
                                        .show();
                            }else{

                                // Already-agreed branch: the same result steps as the consent
                                // path, plus the Facebook event, run at once.
                                ToastUtil.show(R.string.toast_login);

                                DrasaviaAccountManager.getInstance(getApplicationContext()).registAccount();
                                if(mCurrentPosition != 99)
                                    {
                                    getIntent().putExtra("CURRENT_POSITION", mCurrentPosition);
                                    }
                                getIntent().putExtra("action_type", "LOGIN_ACTION");
                                setResult(Activity.RESULT_OK, getIntent());
                                // upGradeAccount is called before finish() here, whereas the
                                // consent path calls it after.
                                LoginManager.instance.upGradeAccount();

                                // loggingToFacebook
                                faceBookCustomeLog();
                                finish();
                            }
                        }
                        }
                    });
            }
        });
    }

    // coutomeEvent Log
    public void faceBookCustomeLog(){
        // Any logger failure is caught and printed, so login still finishes.
        try
            {
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
            }
        catch(Exception e){
            e.printStackTrace();
            }
    }

    private void startRegistration()
        {
        Intent intent = new Intent(this, RegistrationActivity.class);
        // Its answer arrives in onActivityResult under REGRISTRATION.
        startActivityForResult(intent, RequestResultCode.REGRISTRATION);
        }

    private void startRegisterMailActivity()
        {
        ActivityUtil.startActivity(this, PasswordConfirmActivity.class);
        }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
        {
        super.onActivityResult(requestCode, resultCode, data);

        du.v("【onActivityResult】", requestCode, resultCode, mActiveMode);
        if(resultCode == Activity.RESULT_OK)
            {
            // A success from registration, SNS sign-in, nickname entry or request 3 closes this
            // screen only when the user is now logged in and the caller asked for a result.
            if(requestCode == RequestResultCode.REGRISTRATION || requestCode == RequestResultCode.SNS_REGRISTRATION || requestCode == RequestResultCode.WRITE_NICKNAME ||
               requestCode == 3) {
                if(DrasaviaState.isLogin == true && mActiveMode == ACTIVITY_START_FORRESULT)
                    {
                    // A fresh intent is returned here, so CURRENT_POSITION is not echoed on this
                    // path, unlike in login().
                    Intent intent = new Intent();
                    intent.putExtra("action_type", "LOGIN_ACTION");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    }
                }
            }
        else if(resultCode == Activity.RESULT_CANCELED)
            {
            // A cancelled SNS sign-in that returned data is sent on to ModifyPersonInfoActivity
            // with the same extras; its answer comes back as WRITE_NICKNAME and, when OK, ends the
            // flow through the branch above.
            if(requestCode == RequestResultCode.SNS_REGRISTRATION)
                {
                if(data != null)
                    {
                    data.setClass(this, ModifyPersonInfoActivity.class);
                    startActivityForResult(data, RequestResultCode.WRITE_NICKNAME);
                    }
                }
            }
        }

    private void startEmailRegistActivity(String accessToken)
        {
        try
            {
            Intent intent = new Intent(this, MailAuthActivity.class);
            intent.putExtra("WEB_TYPE", 2);
            intent.putExtra("SMART_FLAG", "Y");
            // The return URL is URL-encoded in UTF-8 before it is placed inside the outer URL
            // together with the access token.
            intent.putExtra("WEB_URL", GlobalInfoPath.getSmartLoginEmailRegist(URLEncoder.encode(GlobalInfoPath.mailRegistAndApprovalURLForStamrt(), "UTF-8"), accessToken));
            // Request code 200 matches none of the codes onActivityResult checks, so its answer
            // changes nothing there.
            startActivityForResult(intent, 200);
            }
        catch(UnsupportedEncodingException e)
            {
            e.printStackTrace();
            }
        }

    @Override
    public void onClick(View v)
        {
        // Every click is ignored unless DrasaviaUtil.enableClickFastCheck() returns true.
        if(DrasaviaUtil.enableClickFastCheck())
            {
            int id = v.getId();
            if(id == R.id.login_button)
                {
                NClickUtil.nclick("plusCommonApp.Login.mail", "", "", "");
                startLogin();
                }
            else if(id == R.id.reg_button)
                {
                // Registration opens only for guests, matching the visibility set in initView.
                if(GlobalInfoUser.isGuest)
                    {
                    NClickUtil.nclick("plusCommonApp.regit", "", "", "");
                    startRegistration();
                    }
                }
            else if(id == R.id.register_mail_text)
                {
                startRegisterMailActivity();
                }
            else if(id == R.id.sns_facebook_button || id == R.id.sns_twitter_button)
                {
                // SNS sign-in in a web view; its answer comes back as request 31
                Intent intent = new Intent(this, SNSLoginActivity.class);
                // Both SNS buttons open the same activity; the button id decides which service it
                // uses.
                intent.putExtra("ACTIVITY_TYPE", id == R.id.sns_facebook_button ? SNSLoginActivity.LOGIN_FACEBOOK : SNSLoginActivity.LOGIN_TWITTER);
                startActivityForResult(intent, RequestResultCode.SNS_REGRISTRATION);
                }
            }
        }
    }
