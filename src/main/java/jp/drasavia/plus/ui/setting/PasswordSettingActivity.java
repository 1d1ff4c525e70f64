/*
 * Lets the user change their account password from three text fields: the current password, a new
 * one and a repeat of the new one. initView binds the fields, and both the button and the GO key
 * on the repeat field call changePassword. That method checks the fields in a fixed order, shows a
 * popup for the first problem and puts focus and the keyboard back on the field concerned. When
 * every check passes, the old and new passwords are URL-encoded and sent through ApiUtil. Success
 * shows a toast and closes the screen; an error clears all three fields.
 */
package jp.drasavia.plus.ui.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.activity.validate.PasswordValidater;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.utils.ToastUtil;

public class PasswordSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The three password fields are copied from the edit texts on each changePassword call. The
     * old and new values are then overwritten with their URL-encoded form just before the request
     * is sent.
     */
    private String mOldPasword;
    private String mNewPassword;
    private String mCheckPasword;

    private TextView mActionButton;
    private EditText mPrvPassEditText;
    private EditText mNewPassEditText;
    private EditText mNewCheckPassEditText;
    /**
     * Fetched in initView and used by the popup dismiss listeners to reopen the keyboard on the
     * field that failed a check.
     */
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on first creation.
        NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.AccountPassword);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the input method manager to hide the keyboard as the screen is torn down.
        hideSoftInput();
    }

    public void hideSoftInput() {
        final InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(new View(this).getWindowToken(), 0);
    }

    private void initView() {
        setActionBarTitle(R.string.pages_password);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The layout has to be in place before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.setting_password_activity);
        mPrvPassEditText = (EditText) findViewById(R.id.privious_pass_edit);
        // Each field gets its own watcher instance but shares the same input filter array.
        mPrvPassEditText.addTextChangedListener(new PasswordValidater.PasswordTextWatcher());
        mPrvPassEditText.setFilters(PasswordValidater.inputfilters);

        mNewPassEditText = (EditText) findViewById(R.id.new_pass_edit);
        mNewPassEditText.addTextChangedListener(new PasswordValidater.PasswordTextWatcher());
        mNewPassEditText.setFilters(PasswordValidater.inputfilters);

        mNewCheckPassEditText = (EditText) findViewById(R.id.check_pass_edit);
        mNewCheckPassEditText.addTextChangedListener(new PasswordValidater.PasswordTextWatcher());
        mNewCheckPassEditText.setFilters(PasswordValidater.inputfilters);
        mNewCheckPassEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the GO action submits. Returning false leaves the action unconsumed, so the
                // editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    changePassword();
                }
                return false;
            }
        });
        // The view with id logout_button acts as this screen's submit button; onClick routes it to
        // changePassword.
        mActionButton = (TextView) findViewById(R.id.logout_button);
        mActionButton.setOnClickListener(this);
    }

    public void changePassword() {
        mOldPasword = mPrvPassEditText.getText().toString();
        mNewPassword = mNewPassEditText.getText().toString();
        mCheckPasword = mNewCheckPassEditText.getText().toString();

        // Checks run in order: old empty, new empty, repeat empty, then mismatch, and only the
        // first failure is reported. For example, old "abc", new empty and repeat "xyz" shows the
        // new-password-empty popup and refocuses the new field.
        if (Utility.isEmpty(mOldPasword)) {
            // The dismiss listener runs however the popup closes. It requests focus on the field
            // first, so the forced keyboard opens on that field.
            PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_old_password_empty).setButton(R.string.ok).setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mPrvPassEditText.requestFocus();
                    imm.showSoftInput(mPrvPassEditText, InputMethodManager.SHOW_FORCED);
                    imm.showSoftInputFromInputMethod(mPrvPassEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                }
            }).show();
        } else if (Utility.isEmpty(mNewPassword)) {
            PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_new_password_empty).setButton(R.string.ok).setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mNewPassEditText.requestFocus();
                    imm.showSoftInput(mNewPassEditText, InputMethodManager.SHOW_FORCED);
                    imm.showSoftInputFromInputMethod(mNewPassEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                }
            }).show();
        } else if (Utility.isEmpty(mCheckPasword)) {
            PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_check_password_empty).setButton(R.string.ok).setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mNewCheckPassEditText.requestFocus();
                    imm.showSoftInput(mNewCheckPassEditText, InputMethodManager.SHOW_FORCED);
                    imm.showSoftInputFromInputMethod(mNewCheckPassEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                }
            }).show();
        } else if (!mNewPassword.equals(mCheckPasword)) {
            PopupDialog.create(this).setEnableCancel(true, true, false).setContentText(R.string.temp_not_match_password).setButton(R.string.ok).setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mNewCheckPassEditText.requestFocus();
                    imm.showSoftInput(mNewCheckPassEditText, InputMethodManager.SHOW_FORCED);
                    imm.showSoftInputFromInputMethod(mNewCheckPassEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                }
            }).show();
        } else {
            // Only the old and new values are encoded, since the repeat value is not sent. For
            // example, "a b&c" becomes "a+b%26c".
            try {
                mOldPasword = URLEncoder.encode(mOldPasword, "utf-8");
                mNewPassword = URLEncoder.encode(mNewPassword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ApiUtil.getIns().setModifyPassword(mOldPasword, mNewPassword, new Api.IResponseListener() {
                @Override
                public void onComplete(String ret, @Nullable Object delivery) {
                    // The response text is not inspected; any completion counts as success and
                    // closes the activity.
                    ToastUtil.show(R.string.password_change_ok_message);
                    finish();
                }

                @Override
                public void onError(ConnectState state, String error, String desc, @Nullable Object delivery) {
                    // The fields are cleared through runOnUiThread, so the EditText updates happen
                    // on the main thread whatever thread delivers the error.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPrvPassEditText.setText("");
                            mNewPassEditText.setText("");
                            mNewCheckPassEditText.setText("");
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The submit button is the only id this listener handles; clicks from any other view
            // do nothing.
            case R.id.logout_button: {
                changePassword();
            }
            break;
            default:
                break;
        }
    }

}
