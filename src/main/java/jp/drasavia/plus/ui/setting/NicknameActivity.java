/*
 * Lets the user change their nickname. initView wires both the register button and the keyboard's
 * Go action to registerNickname. registerNickname rejects an empty entry with a popup; otherwise
 * it URL-encodes the current global nickname and the new one and calls ApiUtil.setModifyNickname.
 * On success it shows a toast, re-registers the account for non-guest users and returns RESULT_OK.
 * On error it shows the server message and clears the field. onResume calls NClickUtil.lcs with
 * the NickName parameter each time the screen comes back.
 */
package jp.drasavia.plus.ui.setting;

import android.app.Activity;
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
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.activity.validate.NickNameValidater;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.utils.ToastUtil;

public class NicknameActivity extends BaseActivity implements View.OnClickListener{
	private EditText				mNickNameEdit;
	private InputMethodManager 		imm;
	private TextView				mActionButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.NickName);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideSoftInput();
	}
	
	public void hideSoftInput(){
		// Uses the edit field's window token. It is called from onDestroy and also right after
		// finish on success.
		imm.hideSoftInputFromWindow(mNickNameEdit.getWindowToken(), 0);
	}
	
	private void initView(){
		setActionBarTitle(R.string.pages_nickname);
		imm	= (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		setContentView(R.layout.setting_nickname_modify_layout);
		mNickNameEdit	= (EditText) findViewById(R.id.nick_name_edit);
		mNickNameEdit.addTextChangedListener(new NickNameValidater.NickNameTextWatcher());
		
		mNickNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the keyboard's own handling of the action in place after
				// the request has started.
				if(actionId == EditorInfo.IME_ACTION_GO){
					registerNickname();
				}
				return false;
			}
		});
		
		mActionButton	= (TextView) findViewById(R.id.register_button);
		mActionButton.setOnClickListener(this);
	}
	
	public void registerNickname() {
		// The current nickname is sent along with the new one, both URL-encoded.
		String 	oldNickName	= GlobalInfoUser.userNickname;
    	String 	nickName	= mNickNameEdit.getText().toString();
    	
    	if(Utility.isEmpty(nickName)){
    		PopupDialog.create(this)
    				.setEnableCancel(true, true, false)
    				.setContentText(R.string.temp_empty_nickname)
    				.setButton(R.string.ok)
    				.setDismissListener(new DialogInterface.OnDismissListener() {
    					@Override
    					public void onDismiss(DialogInterface dialog) {
    						mNickNameEdit.requestFocus();
    						imm.showSoftInput(mNickNameEdit, InputMethodManager.SHOW_FORCED);
    						imm.showSoftInputFromInputMethod (mNickNameEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
    					}
    				})
    				.show();
    	}else{
    		try {
    			// Java requires UTF-8 support, so the catch only logs and the names stay encoded.
    			oldNickName	= URLEncoder.encode(oldNickName, "utf-8");
    			nickName	= URLEncoder.encode(nickName, "utf-8");
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}
    		
			ApiUtil.getIns().setModifyNickname(oldNickName, nickName, new Api.IResponseListener() {
				@Override
				public void onComplete(String ret, @Nullable Object delivery) {
					ToastUtil.show(R.string.nickname_change_ok_message);
					// Guest users skip DrasaviaAccountManager.registAccount; only signed-in
					// accounts are registered again with the new name.
					if (!GlobalInfoUser.isGuest){
						DrasaviaAccountManager.getInstance(getApplicationContext()).registAccount();
					}
					setResult(RESULT_OK);
					finish();
					hideSoftInput();
				}
				
				@Override
				public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
					// The toast shows the server's error text; the field is then cleared on the UI
					// thread so the user can type another name.
					ToastUtil.showShort(errorMessage);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mNickNameEdit.setText("");
						}
					});
				}
			});
    	}
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.register_button:
			registerNickname();
			break;
		}
	}

}
