/*
 * Collects a nickname, sex and birth date after a social-account sign-in and sends them to the
 * server. onCreate finds the linked account name, either in Constant.facebookName or in a "json"
 * intent extra whose snsList picks Facebook or Twitter, and then initView builds the form. Tapping
 * the sex and birth fields opens a list dialog and a date picker, which fill mSexSelection and
 * birthinput. The register button checks nickname, birth and sex in that order, then calls
 * ApiUtil.setUserInfo. The back key is swallowed, so only a successful registration calls finish
 * here.
 */
package jp.drasavia.plus.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.activity.validate.NickNameValidater;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPersonInfoActivity extends BaseActivity implements View.OnClickListener{
	private TextView						mBirthInput;
	private TextView						mSexInput;
	private EditText						mNickNameEdit;
	private TextView						mRegButton;
	/**
	 * Birth date as year, month and day run together with no separators, written by
	 * mDateSetListener. It stays null until a date is picked, and startCheckBirth then reports it
	 * as missing.
	 */
	private String							birthinput;

	private static final int 				SEX_SELECTION_NONE	= 0;
	private static final int 				SEX_SELECTION_MALE	= 1;
	private static final int 				SEX_SELECTION_FEMALE= 2;
	/**
	 * Stays SEX_SELECTION_NONE until the sex dialog sets it; startUpdateToServer maps MALE to "M"
	 * and FEMALE to "F" for the request.
	 */
	private int								mSexSelection = SEX_SELECTION_NONE;
	private String							mSexMenu[];
	private AlertDialog						mSexDialog;
	private TextView						mGuideButton;
	private TextView						mPolicyButton;
	private InputMethodManager				imm;
	private RelativeLayout 					mProgress;
	/**
	 * Filled from the "common.accessToken" of the json extra, or from GlobalInfoUser.accessToken
	 * when there is no extra.
	 */
	private String							tempAccess;
	private LinearLayout 					mTwitterBox;
	private LinearLayout					mFacebookBox;
	private TextView 						mTwitterName;
	private TextView 						mFacebookName;
	/**
	 * Account name shown in both the Twitter and Facebook name views; isFacebook decides which of
	 * the two boxes is visible, and Facebook is the default when no json is given.
	 */
	private String							name	= "";
	private boolean							isFacebook 	= true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.pages_snsregist);
		try {
			// The name is copied and then reset to "", so a value set by the sign-in step is used
			// by one screen only.
			if (!"".equals(Constant.facebookName)) {
				name	= Constant.facebookName;
				Constant.facebookName	= "";
			}
			// Each connected snsList entry overwrites name and isFacebook, so the last connected
			// facebook or twitter entry wins. Other providers are skipped. For example, with
			// [facebook connected, twitter connected], the Twitter box is shown with the Twitter
			// screenName.
			if (this.getIntent().getStringExtra("json") != null) {
				
				JSONObject jsonobject = new JSONObject(this.getIntent().getStringExtra("json"));

				GlobalInfoUser.userNeoID = jsonobject.getJSONObject("data").getString("neoIdNo");
				tempAccess = jsonobject.getJSONObject("common").getString("accessToken");
				JSONArray jsonarray = jsonobject.getJSONObject("data").getJSONArray("snsList");
				for (int i = 0; i < jsonarray.length(); i++) {
					jsonobject = jsonarray.getJSONObject(i);
					if (jsonobject.getString("connect").equals("true")) {
						if (jsonobject.getString("provider").equals("facebook")) {
							isFacebook = true;
							name	= jsonobject.getString("screenName");
						}
						else if (jsonobject.getString("provider").equals("twitter")) {
							isFacebook = false;
							name	= jsonobject.getString("screenName");
						}
					} 
				}
			} else {
				tempAccess = GlobalInfoUser.accessToken;
				// The token itself is masked in the log.
				du.v("accessToken: ***");
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideSoftInput();
	}
	
	public void hideSoftInput(){
		final InputMethodManager inputManager = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow((new View(this)).getWindowToken(), 0);
	}
	

	private void initView(){
		imm	= (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		setContentView(R.layout.setting_modify_personal_info);
		mNickNameEdit	= (EditText) findViewById(R.id.nickname_input_box);
		mNickNameEdit.addTextChangedListener(new NickNameValidater.NickNameTextWatcher());
		mSexInput	= (TextView) findViewById(R.id.sex_input_box);
		mSexInput.setOnClickListener(this);
		mBirthInput	= (TextView) findViewById(R.id.birth_input_box);
		mBirthInput.setOnClickListener(this);
		mRegButton	= (TextView) findViewById(R.id.reg_button);
		mRegButton.setOnClickListener(this);
		
		mSexMenu	= getResources().getStringArray(R.array.sex_item_array);
		mGuideButton = (TextView) findViewById(R.id.btn_guide);
		mGuideButton.setOnClickListener(this);
		mPolicyButton = (TextView) findViewById(R.id.btn_policy);
		mPolicyButton.setOnClickListener(this);
		mTwitterBox		= (LinearLayout) findViewById(R.id.twitter_main_layout);
		mFacebookBox	= (LinearLayout) findViewById(R.id.facebook_main_layout);
		mTwitterName	= (TextView) findViewById(R.id.twitter_id_text);
		mFacebookName	= (TextView) findViewById(R.id.facebook_id_text);
		mTwitterName.setText(name);
		mFacebookName.setText(name);
		
		// Exactly one of the two account boxes is visible, chosen by isFacebook.
		mTwitterBox.setVisibility(isFacebook ? View.GONE : View.VISIBLE);
		mFacebookBox.setVisibility(isFacebook ? View.VISIBLE : View.GONE);
		
		// Sex選択用ダイアログ
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(mSexMenu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int pos) {
				// Position 0 is male and position 1 is female, following the order of
				// sex_item_array. Any other position leaves the selection and the field unchanged.
				switch(pos){
				case 0:		// Male
					mSexSelection	= SEX_SELECTION_MALE;
					mSexInput.setText(mSexMenu[pos]);
					// The field text switches to the g_30 colour once a real value has been
					// chosen.
					mSexInput.setTextColor(getResources().getColor(R.color.g_30));
					break;
				case 1:		// Female
					mSexSelection	= SEX_SELECTION_FEMALE;
					mSexInput.setText(mSexMenu[pos]);
					mSexInput.setTextColor(getResources().getColor(R.color.g_30));
					break;
				default:
					break;
				}
			}
		});
		mSexDialog = builder.create();
		mProgress	= (RelativeLayout) findViewById(R.id.login_ProgressBar);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.reg_button:
			startUpdateToServer();
			break;
		case R.id.sex_input_box:
			mSexDialog.show();
			break;
		case R.id.birth_input_box:
			// Handled by onCreateDialog below; showDialog reuses the dialog after it is first
			// created, so the picker keeps the last chosen date.
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.btn_guide:
			ActivityUtil.startActivityWebview(this,GlobalInfoPath.getURLtoGuidePage(), "");
			break;
		case R.id.btn_policy:
			ActivityUtil.startActivityWebview(this,GlobalInfoPath.getURLtoPolicyPage(), "");
			break;
		}
	}

	/**
	 * The checks run nickname, then birth, then sex. The first failure shows its popup and
	 * returns, so the user sees one error at a time and nothing is sent.
	 */
	private void startUpdateToServer(){
		String name		= mNickNameEdit.getText().toString();
		String birth	= birthinput;
		String sex	= "";
		if (!startCheckNickName(name)) {
			return;
		}
		
		if (!startCheckBirth(birth)) {
			return;
		}
		if (mSexSelection == SEX_SELECTION_NONE) {
			startErrorSex();
			return;
		} else if (mSexSelection == SEX_SELECTION_MALE) {
			sex	= "M";
		} else if (mSexSelection == SEX_SELECTION_FEMALE) {
			sex	= "F";
		}
		try {
			// Only the nickname is URL-encoded; sex is "M" or "F" and birth is digits. Java
			// requires UTF-8 support, so the catch only logs.
			name	= URLEncoder.encode(name, "utf-8");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The progress overlay is hidden again only in onError; on success the activity finishes
		// instead.
		mProgress.setVisibility(View.VISIBLE);
		ApiUtil.getIns().setUserInfo(sex, birth, name, new Api.IResponseListener() {
			@Override
			public void onComplete(String ret, @Nullable Object delivery) {
				// Both callbacks move their work to the UI thread with runOnUiThread before
				// touching views or calling finish.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show(R.string.register_alert_complete);
						setResult(RESULT_OK);
						finish();
					}
				});
			}
			@Override
			public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// No message is shown on failure; hiding the overlay lets the user press
						// register again.
						setResult(RESULT_CANCELED);
						mProgress.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	/**
	 * Returns false and shows a popup for an empty nickname. When the popup is dismissed, focus
	 * returns to the field and the keyboard is forced open so the user can type right away.
	 */
	private boolean startCheckNickName(String name) {
		if (Utility.isEmpty(name)) {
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
			return false;
		}
		return true;
	}
	
	/**
	 * Same pattern as startCheckNickName, but nothing is refocused when the popup is dismissed.
	 */
	private boolean startCheckBirth(String birth) {
		if (Utility.isEmpty(birth)) {
			PopupDialog.create(this)
					.setEnableCancel(true, true, false)
					.setContentText(R.string.temp_empty_birth)
					.setButton(R.string.ok)
					.setDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					})
					.show();
			return false;
		}
		return true;
	}
	
	private void startErrorSex() {
		PopupDialog.create(this)
				.setEnableCancel(true, true, false)
				.setContentText(R.string.temp_empty_sex)
				.setButton(R.string.ok)
				.setDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				})
				.show();
	}
	
	private static final int DATE_DIALOG_ID = 1;
    /**
     * Writes the date twice: a slash-separated form for display and a compact form into birthinput
     * for the request. Month and day go through DisplayUtil.pad; March arrives as monthOfYear 2
     * and is sent as 3.
     */
    private DatePickerDialog.OnDateSetListener   mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mBirthInput.setText(new StringBuilder()
                                    // Month is 0 based so add 1
                                    .append(year).append("/")
                                    .append(DisplayUtil.pad(monthOfYear + 1)).append("/")
                                    .append(DisplayUtil.pad(dayOfMonth))
                    );
                    mBirthInput.setTextColor(getResources().getColor(R.color.g_30));
                    birthinput	= 
                    			new StringBuilder()
	                            .append(year)
	                            .append(DisplayUtil.pad(monthOfYear + 1))
	                            .append(DisplayUtil.pad(dayOfMonth)).toString();
                }
            };
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Ids other than DATE_DIALOG_ID fall through and return null.
    	Dialog dialog = null;
        switch (id) {
        case DATE_DIALOG_ID:
            // Default selection: January 1st, twenty years ago
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 20);
            dialog = new DatePickerDialog(this,
                        mDateSetListener,
                        c.get(Calendar.YEAR),
                        0,
                        1);
            break;
        }
        return dialog;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event, both down and up, is consumed, so the key never reaches the
        // default handling that would close the screen.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK?true:super.dispatchKeyEvent(event);
    }
}
