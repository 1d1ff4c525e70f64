/*
 * Runs the sign-up screen, which collects an email, password, nickname, sex, birth date and
 * newsletter opt-in, pre-filling what it can from GlobalInfoUser. The register button leads to
 * startRegistration, which checks the fields in a fixed order and shows a popup for the first one
 * that fails. When all pass, it URL-encodes the text, may ask users under 20 to confirm, and calls
 * regist. regist sends either a guest-conversion request or a fresh registration, depending on
 * GlobalInfoUser.isGuest. The fields mUserBirth, birthedit and mSexSelection are shared: the
 * pre-fill, the date picker and the sex dialog write them, and startRegistration reads them.
 */
package jp.drasavia.plus.ui.setting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tune.Tune;
import com.tune.TuneGender;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.activity.validate.EmailValidater;
import jp.drasavia.plus.ui.activity.validate.NickNameValidater;
import jp.drasavia.plus.ui.activity.validate.PasswordValidater;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.view.DrasaviaCheckBox;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.SystemUtil;
import jp.drasavia.utils.du;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Id passed to showDialog from onClick and matched in onCreateDialog to build the date picker.
	 */
	private static final int DATE_DIALOG_ID = 0;
	/**
	 * Codes held in mSexSelection: NONE blocks registration, while MALE and FEMALE are mapped to
	 * "M" and "F" in startRegistration.
	 */
	private static final int SEX_SELECTION_NONE = 0;
	private static final int SEX_SELECTION_MALE = 1;
	private static final int SEX_SELECTION_FEMALE = 2;

	private EditText mEmailEditBox;
	private EditText mNickNameEditBox;
	private TextView mPasswordEditCation;
	private TextView mEmailEditCation;
	private TextView mNickNameEditCation;
	private TextView mSexEditBox;
	private TextView mBirthEditBox;
	private RelativeLayout mSwitchLayout;
	private DrasaviaCheckBox mCheck;
	private EditText mPasswordEditBox;
	private ImageView mRegButton;
	private InputMethodManager imm;
	private RelativeLayout mSexLayout;
	private RelativeLayout mBirthLayout;
	private AlertDialog mSexDialog;
	private String[] mSexMenu;
	/**
	 * Slash-separated birth date, shown in the birth box and parsed with the yyyy/MM/dd pattern to
	 * compute the age; stays empty until the pre-fill or the date picker sets it.
	 */
	String mUserBirth = "";
	private TextView mGuideButton;
	private TextView mPolicyButton;
	/**
	 * Birth date with no separators, which is the value sent to the server; it stays null until
	 * the pre-fill or the date picker assigns it, and startCheckBirth gates registration on it.
	 */
	private String birthedit;
	private int mSexSelection = SEX_SELECTION_NONE;

	/**
	 * Builds today's date from year, month and day, then parses it back so the time of day is
	 * dropped. It subtracts birth year from current year and takes one off if this year's birthday
	 * hasn't come yet. Example: year difference 20, same month, today's day 14 and birth day 15
	 * gives 19.
	 */
	public static int getAge(Date birthDay) {
		Calendar specified = Calendar.getInstance();
		Date specifiedDay = null;
		try {
			Calendar calendar = Calendar.getInstance();
			int yyyy = calendar.get(Calendar.YEAR);
			int MM = calendar.get(Calendar.MONTH) + 1;
			int dd = calendar.get(Calendar.DATE);
			String today_date = yyyy + "/" + DisplayUtil.pad(MM) + "/" + DisplayUtil.pad(dd);
			specifiedDay = new SimpleDateFormat("yyyy/MM/dd").parse(today_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		specified.setTime(specifiedDay);

		Calendar birth = Calendar.getInstance();
		birth.setTime(birthDay);

		int age = specified.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// Only when months match does the day decide; an earlier current month always means the
		// birthday is still ahead.
		if (specified.get(Calendar.MONTH) == birth.get(Calendar.MONTH)) {
			if (specified.get(Calendar.DATE) < birth.get(Calendar.DATE)) {
				age -= 1;
			}
		} else if (specified.get(Calendar.MONTH) < birth.get(Calendar.MONTH)) {
			age -= 1;
		}

		return age;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so it fires again each time the screen comes back to the
		// foreground.
		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.RegistMember);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard when leaving the screen, using the token of whichever view holds
		// focus.
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus() returns null when no view in the window holds focus, and then no
		// window token is passed.
		View focused = this.getCurrentFocus();
		if (focused != null) {
			mgr.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the keyboard again as the Activity is torn down.
		hideSoftInput();
	}

	public void hideSoftInput() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		inputManager.hideSoftInputFromWindow((new View(RegistrationActivity.this)).getWindowToken(), 0);
	}

	/**
	 * Inflates the layout first, since every findViewById below depends on it, then wires
	 * listeners and pre-fills fields from GlobalInfoUser.
	 */
	private void initView() {
		setContentView(R.layout.setting_registration);
		ActionBar ab = getSupportActionBar();
		ab.setHomeAsUpIndicator(R.drawable.ic_ab_back_white);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle(R.string.pages_regist);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mEmailEditCation = (TextView) findViewById(R.id.email_input_caption);
		mEmailEditBox = (EditText) findViewById(R.id.email_input_box);
		// Input filters and the text watcher come from the validator classes and limit what can be
		// typed into the box.
		mEmailEditBox.setFilters(EmailValidater.inputfilters);
		mEmailEditBox.addTextChangedListener(new EmailValidater.EmailTextWatcher());
		// Tints the caption with the accent color while its box has focus and gray otherwise; the
		// password and nickname boxes repeat this pattern.
		mEmailEditBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mEmailEditCation.setTextColor(getResources().getColor(R.color.drasavia));
				} else {
					mEmailEditCation.setTextColor(getResources().getColor(R.color.g_70));
				}

			}
		});

		mPasswordEditCation = (TextView) findViewById(R.id.password_input_caption);
		mPasswordEditBox = (EditText) findViewById(R.id.password_input_box);
		mPasswordEditBox.setFilters(PasswordValidater.inputfilters);
		mPasswordEditBox.addTextChangedListener(new PasswordValidater.PasswordTextWatcher());
		mPasswordEditBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mPasswordEditCation.setTextColor(getResources().getColor(R.color.drasavia));

				} else {
					mPasswordEditCation.setTextColor(getResources().getColor(R.color.g_70));
				}

			}
		});
		mNickNameEditCation = (TextView) findViewById(R.id.nickname_input_caption);
		mNickNameEditBox = (EditText) findViewById(R.id.nickname_input_box);

		mNickNameEditBox.addTextChangedListener(new NickNameValidater.NickNameTextWatcher());
		mNickNameEditBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mNickNameEditCation.setTextColor(getResources().getColor(R.color.drasavia));
				} else {
					mNickNameEditCation.setTextColor(getResources().getColor(R.color.g_70));
				}

			}
		});
		// Pre-fills the nickname unless the stored one equals the fixed guest placeholder literal.
		if (!TextUtils.equals(GlobalInfoUser.userNickname, "ゲスト")) {
			mNickNameEditBox.setText(GlobalInfoUser.userNickname);
		}

		mSexEditBox = (TextView) findViewById(R.id.sex_input_box);
		mSexLayout = (RelativeLayout) findViewById(R.id.sex_input_layout);
		mSexEditBox.setOnClickListener(this);

		// Order matters: index 0 is treated as male and index 1 as female, both by the pre-fill
		// below and by the selection dialog.
		mSexMenu = getResources().getStringArray(R.array.sex_item_array);

		// An empty value or the "unset" literal leaves the selection at NONE. The male literal
		// selects MALE, and any other non-empty value selects FEMALE.
		if (!TextUtils.isEmpty(GlobalInfoUser.userSex) && !TextUtils.equals(GlobalInfoUser.userSex, "未設定")) {
			if (TextUtils.equals(GlobalInfoUser.userSex, "男")) {
				mSexSelection = SEX_SELECTION_MALE;
				mSexEditBox.setText(mSexMenu[0]);
			} else {
				mSexSelection = SEX_SELECTION_FEMALE;
				mSexEditBox.setText(mSexMenu[1]);
			}
		}
		mSwitchLayout = (RelativeLayout) findViewById(R.id.mailmagazine_layout);
		mCheck = (DrasaviaCheckBox) findViewById(R.id.mailmagazine_checkbox);
		// The newsletter box starts checked, and a tap anywhere on its row toggles it through
		// onClick.
		mCheck.setChecked(true);
		mSwitchLayout.setOnClickListener(this);
		// The sex dialog is built once here and reused on every tap of the sex box.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(mSexMenu, new DialogInterface.OnClickListener() {
			@Override

			public void onClick(DialogInterface dialog, int pos) {
				// Only positions 0 and 1 change the selection; any other position leaves it as it
				// was.
				switch (pos) {
				case 0: // 男
					mSexSelection = SEX_SELECTION_MALE;
					mSexEditBox.setText(mSexMenu[pos]);
					break;
				case 1: // 女
					mSexSelection = SEX_SELECTION_FEMALE;
					mSexEditBox.setText(mSexMenu[pos]);
					break;

				default:
					break;
				}
			}

		});

		mSexDialog = builder.create();

		mBirthLayout = (RelativeLayout) findViewById(R.id.birth_input_layout);
		mBirthEditBox = (TextView) findViewById(R.id.birth_input_box);
		mBirthEditBox.setOnClickListener(this);
		du.d("＠＠＠＠＠＠＠＠", GlobalInfoUser.userBirth);
		// The stored birth date uses dots. It is turned into the slash form for display and age
		// parsing, and into the separator-free form that is sent to the server.
		if (!TextUtils.isEmpty(GlobalInfoUser.userBirth) && !TextUtils.equals(GlobalInfoUser.userBirth, "未設定")) {

			mUserBirth = GlobalInfoUser.userBirth.replaceAll("\\.", "/");
			mBirthEditBox.setText(mUserBirth);
			birthedit = GlobalInfoUser.userBirth.replaceAll("\\.", "");
		}
		mRegButton = (ImageView) findViewById(R.id.reg_button);
		mRegButton.setOnClickListener(this);

		mGuideButton = (TextView) findViewById(R.id.btn_guide);
		mGuideButton.setOnClickListener(this);
		mPolicyButton = (TextView) findViewById(R.id.btn_policy);
		mPolicyButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; all listeners set in initView route here.
		switch (v.getId()) {
		case R.id.reg_button:
			startRegistration();
			break;
		case R.id.sex_input_box:
			mSexDialog.show();
			break;
		case R.id.birth_input_box:
			// Uses the Activity-managed dialog mechanism, so onCreateDialog builds the picker on
			// first use.
			showDialog(DATE_DIALOG_ID);
			break;

		case R.id.btn_guide:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Closes the keyboard before opening the guide page in a web view; the policy case
			// does the same.
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			ActivityUtil.startActivityWebviewNoAuth(this, GlobalInfoPath.getURLtoGuidePage(), getResources()
					.getString(R.string.terms_and_conditions));
			break;

		case R.id.btn_policy:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			ActivityUtil.startActivityWebviewNoAuth(this, GlobalInfoPath.getURLtoPolicyPage(), getResources()
					.getString(R.string.privacy_policy));
			break;
		case R.id.mailmagazine_layout:
			// Toggles the newsletter box, whose state becomes the Y/N flag at registration.
			mCheck.toggle();
			break;
		}
	}

	/**
	 * Returns true only for a non-empty address that passes SystemUtil.emailValidator. Otherwise
	 * it shows a popup and returns false at once, since the popup doesn't block. When the popup
	 * closes, focus goes back to the email box and the keyboard is forced open.
	 */
	private boolean startCheckEmail(String email) {
		if (Utility.isEmpty(email)) {
			PopupDialog
					.create(this)
					.setEnableCancel(true, true, false)
					.setContentText(R.string.temp_empty_email)
					.setButton(R.string.ok)
					.setDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							mEmailEditBox.requestFocus();
							imm.showSoftInput(mEmailEditBox, InputMethodManager.SHOW_FORCED);
							imm.showSoftInputFromInputMethod(mEmailEditBox.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);

						}
					}).show();
			return false;
		} else if (SystemUtil.emailValidator(email)) {
			return true;
		} else {
			PopupDialog
					.create(this)
					.setEnableCancel(true, true, false)
					.setContentText(R.string.temp_invalid_email)
					.setButton(R.string.ok)
					.setDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							mEmailEditBox.requestFocus();
							imm.showSoftInput(mEmailEditBox, InputMethodManager.SHOW_FORCED);
							imm.showSoftInputFromInputMethod(mEmailEditBox.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);

						}
					}).show();
			return false;
		}
	}

	/**
	 * Checks only that the password is non-empty; other limits come from the filters and watcher
	 * set in initView.
	 */
	private boolean startCheckPassword(String password) {
		if (Utility.isEmpty(password)) {
			PopupDialog
					.create(this)
					.setEnableCancel(true, true, false)
					.setContentText(R.string.temp_empty_password)
					.setButton(R.string.ok)
					.setDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							mPasswordEditBox.requestFocus();
							mBirthEditBox.setCursorVisible(true);
							imm.showSoftInput(mPasswordEditBox, InputMethodManager.SHOW_FORCED);
							imm.showSoftInputFromInputMethod(mPasswordEditBox.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
						}
					}).show();
			return false;
		}
		return true;
	}

	/**
	 * Checks only that the nickname is non-empty.
	 */
	private boolean startCheckNickName(String nickName) {
		if (Utility.isEmpty(nickName)) {
			PopupDialog
					.create(this)
					.setEnableCancel(true, true, false)
					.setContentText(R.string.temp_empty_nickname)
					.setButton(R.string.ok)
					.setDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							mNickNameEditBox.requestFocus();
							imm.showSoftInput(mNickNameEditBox, InputMethodManager.SHOW_FORCED);
							imm.showSoftInputFromInputMethod(mNickNameEditBox.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);

						}
					}).show();
			return false;
		}
		return true;
	}

	/**
	 * Receives birthedit, the separator-free form, so it fails until a date has been pre-filled or
	 * picked.
	 */
	private boolean startCheckBirth(String birth) {
		if (Utility.isEmpty(birth)) {
			PopupDialog
					.create(this)
					.setEnableCancel(true, true, false)
					.setContentText(R.string.temp_empty_birth)
					.setButton(R.string.ok)
					.setDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							mBirthEditBox.requestFocus();
							imm.showSoftInput(mBirthEditBox, InputMethodManager.SHOW_FORCED);
							imm.showSoftInputFromInputMethod(mBirthEditBox.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);

						}
					}).show();
			return false;
		}
		return true;
	}

	/**
	 * Shown when the other checks pass but no sex has been chosen.
	 */
	private void startErrorSex() {
		PopupDialog
				.create(this)
				.setEnableCancel(true, true, false)
				.setContentText(R.string.temp_empty_sex)
				.setButton(R.string.ok)
				.setDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						mBirthEditBox.requestFocus();
						imm.showSoftInput(mBirthEditBox, InputMethodManager.SHOW_FORCED);
						imm.showSoftInputFromInputMethod(mBirthEditBox.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);

					}
				}).show();
	}

	/**
	 * Reads the three text boxes and the shared birth and sex fields, validates them, encodes
	 * them, and hands them to regist.
	 */
	private void startRegistration() {

		String email = mEmailEditBox.getText().toString();
		String password = mPasswordEditBox.getText().toString();
		String nickName = mNickNameEditBox.getText().toString();
		String birth = birthedit;
		String sex = "";

		// check all...

		if (startCheckEmail(email) && startCheckPassword(password) && startCheckNickName(nickName)

		&& startCheckBirth(birth)) {
			// Reaching here means the email, password, nickname and birth checks all passed; &&
			// short-circuits, so only the first failing field shows a popup.
			if (mSexSelection == SEX_SELECTION_NONE) {
				startErrorSex();
			} else {
				// Maps the selection code to the one-letter value the request uses.
				if (mSexSelection == SEX_SELECTION_MALE) {
					sex = "M";
				} else if (mSexSelection == SEX_SELECTION_FEMALE) {
					sex = "F";
				}

				try {
					// Encodes each value for use in a request; UTF-8 is a charset every Java
					// platform must support, so the catch is not expected to run.
					email = URLEncoder.encode(email, "utf-8");
					password = URLEncoder.encode(password, "utf-8");
					nickName = URLEncoder.encode(nickName, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String mailmagazineFlg;
				// The newsletter checkbox becomes a "Y" or "N" flag.
				if (mCheck.isChecked()) {
					mailmagazineFlg = "Y";
				} else {
					mailmagazineFlg = "N";
				}

				// Copies to final locals so the anonymous click listener below can capture them.
				final String finalEmail = email;
				final String finalPassword = password;
				final String finalSex = sex;
				try {
					final String finalNickName = nickName;
					// Parses the slash form, not birthedit, to get the age.
					final Date userBirthDate = new SimpleDateFormat("yyyy/MM/dd").parse(mUserBirth);
					int age = getAge(userBirthDate);
					String s = mailmagazineFlg;
					// Under 20, registration waits for the user to press the send button on a
					// confirmation popup. At 20 or over it runs at once; an age of exactly 20
					// counts as adult.
					if (age < 20) {

						PopupDialog.create(this).setContent(getResources().getString(R.string.regist_birth_caption))
								.setButton(getResources().getString(R.string.regist_send), new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										regist(finalEmail, finalPassword, finalSex, birth, finalNickName, s);
									}

								}).show();
					} else {
						regist(finalEmail, finalPassword, finalSex, birth, finalNickName, mailmagazineFlg);
					}

				} catch (ParseException e) {
					// If mUserBirth doesn't parse as yyyy/MM/dd, the flow stops here with no
					// request and no popup.
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Sends a guest-conversion request when the current user is a guest and a new registration
	 * otherwise; both paths show the auth-mail dialog on success and the server's message on
	 * error.
	 */
	public void regist(String finalEmail, String finalPassword, final String finalSex, String birth,
			String finalNickName, final String mailmagazineFlg) {
		if (GlobalInfoUser.isGuest) {
			ApiUtil.getIns().convertGuest(finalEmail, finalPassword, finalSex, birth, finalNickName, mailmagazineFlg, new Api.IResponseListener() {

				@Override
				public void onComplete(String msg, @Nullable Object delivery) {
                    // Posted with runOnUiThread so the dialog and account calls run on the main
                    // thread whichever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AuthMailChkDialogFragment dialog = AuthMailChkDialogFragment.newInstance();
                            // Records the account, shows the auth-mail dialog, then upgrades the
                            // login state; only the guest path does the upgrade.
                            DrasaviaAccountManager.getInstance(getApplicationContext()).registAccount();
                            dialog.show(getSupportFragmentManager(), "");
                            LoginManager.instance.upGradeAccount();
                            try {

                                // Re-parses the birth date to report the age to the Tune instance.
                                // Any sex value other than "M" is reported as female; the user id
                                // and a registration event are also recorded.
                                final Date userBirthDate = new SimpleDateFormat("yyyy/MM/dd").parse(mUserBirth);
                                Tune tune = Tune.getInstance();
                                tune.setAge(getAge(userBirthDate));
                                tune.setGender(TextUtils.equals("M", finalSex) ? TuneGender.MALE : TuneGender.FEMALE);
                                tune.setUserId(String.valueOf(GlobalInfoUser.userNo));
                                tune.measureEvent("registration");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    });
				}

				@Override
				public void onError(ConnectState state, String errorMessage, String msg,
						@Nullable Object delivery) {
					// Shows the server's error message in a popup with no cancel button; the OK
					// button's click listener is empty.
					PopupDialog.create(RegistrationActivity.this).setContent(errorMessage)
							.enableCancleButton(false).setButton(PopupDialog.BUTTON_OK, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
				}
			});
		} else {
			// On success this path only records the account and shows the auth-mail dialog, with
			// no login upgrade or Tune reporting.
			ApiUtil.getIns().setRegister(finalEmail, finalPassword, finalSex, birth, finalNickName, mailmagazineFlg,new Api.IResponseListener() {

				@Override
				public void onComplete(String ret, @Nullable Object delivery) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AuthMailChkDialogFragment dialog = AuthMailChkDialogFragment.newInstance();
                            DrasaviaAccountManager.getInstance(getApplicationContext()).registAccount();
                            dialog.show(getSupportFragmentManager(), "");
                        }
                    });
				}

				@Override
				public void onError(ConnectState state, String errorMessage, String ret,
						@Nullable Object delivery) {
                    PopupDialog.create(RegistrationActivity.this).setContent(errorMessage)
                            .enableCancleButton(false).setButton(PopupDialog.BUTTON_OK, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();

				}

			
			});
		}

	}

	/**
	 * Receives the picked date and writes both the slash form and the separator-free form, keeping
	 * them in step.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picker's month is zero-based, so 1 is added; for example, monthOfYear 2 becomes
			// month 3.
			mUserBirth = year + "/" + DisplayUtil.pad((monthOfYear + 1)) + "/" + DisplayUtil.pad(dayOfMonth);
			mBirthEditBox.setText(mUserBirth);
			birthedit = year + DisplayUtil.pad((monthOfYear + 1)) + DisplayUtil.pad(dayOfMonth);

		}
	};

	/**
	 * Builds the date picker for DATE_DIALOG_ID and returns null for any other id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar c = Calendar.getInstance();
		// Opens the picker on January 1 of the year twenty years before the current one; cmonth 0
		// is January because Calendar months start at zero.
		final int cyear = c.get(Calendar.YEAR) - 20;
		final int cmonth = 0;
		final int cdate = 1;
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, cyear, cmonth, cdate);
		default:
			return null;
		}
	}
}
