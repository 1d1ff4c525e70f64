/*
 * Lets a user request a password reminder by email. The typed address is checked first: an empty
 * or malformed entry shows a dialog, and closing that dialog puts the cursor and keyboard back on
 * the field. A valid address is URL-encoded and sent through the shared API helper while a loading
 * overlay is visible. On success a long toast appears, the keyboard is hidden and the screen
 * closes; on failure the overlay is hidden and the server's message is shown as a toast. A second
 * button opens the inquiry page in a web view.
 */
package jp.drasavia.plus.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.activity.validate.EmailValidater;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.utils.SystemUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

public class PasswordConfirmActivity extends BaseActivity implements View.OnClickListener
{
	private EditText mEmailEdit;
	private InputMethodManager imm;
	private TextView mRegisterButton;
	/**
	 * Overlay shown while the reminder request is pending; it is hidden again only on error,
	 * because success closes the screen.
	 */
	private RelativeLayout mLodingBar;
	private TextView mWebViewButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, not only on first creation, so each return to this screen reports
		// the AccountPasswordForget parameter.
		NClickUtil.lcs(this.getApplicationContext(), NClickUtil.LcsParamerter.AccountPasswordForget);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	public void hideSoftInput()
	{
		du.v("hideSoftInput");
		// Both the application window token and the view's own token are passed, so the keyboard
		// is closed whichever of the two windows holds it.
		imm.hideSoftInputFromWindow(mEmailEdit.getApplicationWindowToken(), 0);
		imm.hideSoftInputFromWindow(mEmailEdit.getWindowToken(), 0);
	}


	private void initView()
	{
		setActionBarTitle(R.string.pages_passwordmail);
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.setting_password_confirm);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		mEmailEdit = (EditText)findViewById(R.id.register_email_edit);
		mEmailEdit.addTextChangedListener(new EmailValidater.EmailTextWatcher());
		mEmailEdit.setFilters(EmailValidater.inputfilters);
		mRegisterButton = (TextView)findViewById(R.id.register_button);
		mRegisterButton.setOnClickListener(this);
		mLodingBar = (RelativeLayout) findViewById(R.id.register_ProgressBar);
		mWebViewButton = (TextView)findViewById(R.id.password_confirm_web);
		mWebViewButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.register_button)
		{
			registerEmail();
		}
		else if(v.getId() == R.id.password_confirm_web)
		{
			startWebView();
		}
	}

	private void registerEmail()
	{
		String emailString = mEmailEdit.getText().toString();

		// The empty check comes before the format check so that an empty field gets its own
		// message instead of the invalid-address one.
		if(Utility.isEmpty(emailString))
		{
			PopupDialog dialog = PopupDialog.create(this)
			.setEnableCancel(true, true, false)
			.setContentText(R.string.temp_empty_email)
			.setButton(R.string.ok)
			.setDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// Returns focus to the field and forces the keyboard open so the user can
					// retype straight away.
					mEmailEdit.requestFocus();
					imm.showSoftInput(mEmailEdit, InputMethodManager.SHOW_FORCED);
					imm.showSoftInputFromInputMethod(mEmailEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
				}
			});
			dialog.show();
		}
		else if(!SystemUtil.emailValidator(emailString))
		{
			PopupDialog dialog = PopupDialog.create(this)
			.setEnableCancel(true, true, false)
			.setContentText(R.string.temp_invalid_email)
			.setButton(R.string.ok)
			.setDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					mEmailEdit.requestFocus();
					imm.showSoftInput(mEmailEdit, InputMethodManager.SHOW_FORCED);
					imm.showSoftInputFromInputMethod(mEmailEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
				}
			});
			dialog.show();
		}
		else
		{
			try
			{
				emailString = URLEncoder.encode(emailString, "utf-8");
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			if(mLodingBar != null)
			{
				mLodingBar.setVisibility(View.VISIBLE);
			}

			ApiUtil.getIns().setRemindPassword(emailString, new Api.IResponseListener() {

							@Override
							public void onComplete(String js, @Nullable Object obj) {
								ToastUtil.show(
										R.string.toast_password_remind_complete,
										Toast.LENGTH_LONG);
								imm.hideSoftInputFromWindow(
										mEmailEdit.getApplicationWindowToken(),
										0);
								PasswordConfirmActivity.this.finish();
							}

							@Override
							public void onError(ConnectState state,
									final String errorMessage, String js,
									@Nullable Object obj) {
								// Posted to the UI thread so that the view change and the toast
								// run on the main thread, whatever thread delivers the error.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mLodingBar.setVisibility(View.GONE);
										ToastUtil.show(errorMessage);
									}
								});
							}
						});
		}
	}

	private void startWebView()
	{
		ActivityUtil.startActivityWebview(this, GlobalInfoPath.getURLtoInquiryPage(), "");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// A click that arrives too soon after the previous one is consumed by returning true, and
		// nothing else happens.
		if(!DrasaviaUtil.enableClickFastCheck())
			return true;
		switch(item.getItemId())
		{
		case android.R.id.home:
			hideSoftInput();
			finish();
			break;
		}

		// The superclass still receives every item, including home, after the local handling.
		super.onOptionsItemSelected(item);
		return true;
	}
}
