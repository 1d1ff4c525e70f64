/*
 * Builds a dialog from the auth_mail_chk_dialog layout that confirms mail authentication has
 * finished. Its button closes the dialog, finishes the host activity with RESULT_OK and then shows
 * a completion toast.
 */
package jp.drasavia.plus.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.utils.ToastUtil;

/**
 * 認証完了ダイアログ
 *
 */
public class AuthMailChkDialogFragment extends DialogFragment implements View.OnClickListener{
	TextView	mTitleView		= null;
	TextView	mPref1View		= null;
	TextView	mPref2View		= null;

	Button		mConfirm		= null;

	public static AuthMailChkDialogFragment newInstance(){
		AuthMailChkDialogFragment f = new AuthMailChkDialogFragment();
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The view is inflated with a null parent because the AlertDialog builder provides the
		// container when setView is applied.
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.auth_mail_chk_dialog, null);

		mTitleView = (TextView)view.findViewById(R.id.auth_mail_chk_title);
		mPref1View = (TextView)view.findViewById(R.id.auth_mail_chk_pref1);
		mPref2View = (TextView)view.findViewById(R.id.auth_mail_chk_pref2);
		mConfirm = (Button)view.findViewById(R.id.auth_mail_chk_button);
		mConfirm.setOnClickListener(this);

		builder.setView(view);

		return builder.create();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.auth_mail_chk_button :
			// Order matters: the result must be set before finish, or the host activity's caller
			// would not get RESULT_OK; the toast is shown while the activity is already finishing.
			dismiss();
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
			ToastUtil.show(R.string.register_alert_complete);
			break;
		default :
			dismiss();
			break;
		}
	}
}
