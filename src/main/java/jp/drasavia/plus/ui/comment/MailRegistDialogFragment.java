/*
 * Shows a dialog that asks the user to confirm a mail step and, on confirm, opens MailAuthActivity
 * on a relayed web URL. The single argument stored under "SNS" chooses the case. A non-empty key
 * selects the mail_approval_and_regist texts and the register-and-approval URL, while a null or
 * empty key selects the mail_approval texts and the mail registration URL. Both onCreateDialog and
 * show read that argument, and both fill the texts through setButtonAndText.
 */
package jp.drasavia.plus.ui.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.ui.setting.MailAuthActivity;
import jp.drasavia.utils.du;

public class MailRegistDialogFragment extends DialogFragment implements OnClickListener{
	String snsKey = "";
	TextView mTextView = null;
	TextView mQuestionTextView = null;
	Button mRegistOk = null;
	Button mRegistNg = null;

	/**
	 * Use this factory rather than the constructor so the key survives re-creation through the
	 * fragment arguments.
	 */
	public static MailRegistDialogFragment newInstance(String snsKey){
		MailRegistDialogFragment fragment = new MailRegistDialogFragment();
		Bundle args = new Bundle();
		args.putString("SNS", snsKey);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mLayout = inflater.inflate(R.layout.mail_regist_dialog, null);

		mTextView = (TextView)mLayout.findViewById(R.id.mail_regist_pref);
		mQuestionTextView = (TextView)mLayout.findViewById(R.id.mail_regist_question);
		mRegistOk = (Button)mLayout.findViewById(R.id.regist_mail_ok);
		mRegistNg = (Button)mLayout.findViewById(R.id.regist_mail_cancel);

		mRegistOk.setOnClickListener(this);
		mRegistNg.setOnClickListener(this);

		Bundle args = getArguments();
		if(args != null){
			snsKey = args.getString("SNS");
		}else{
			du.v("bundle is null");
		}
		// Must follow the view lookups above, since setButtonAndText writes straight into those
		// views.
		setButtonAndText();
		builder.setView(mLayout);
		return builder.create();
	}
	@Override
	public void show(FragmentManager manager, String tag) {
		Bundle args = getArguments();
		if(args != null){
			snsKey = args.getString("SNS");
		}else{
			du.v("bundle is null");
		}
		// On a first show the dialog views do not exist yet, because onCreateDialog runs after
		// show. The guard lets an already-created instance refresh its texts without touching null
		// views.
		if(mTextView != null && mRegistOk != null){
			setButtonAndText();
		}
		super.show(manager, tag);
	}
	private void setButtonAndText(){
		// A null key and an empty key are treated the same here and in onClick.
		if(snsKey != null && !"".equals(snsKey)){
			du.v("settext snskey");
			mTextView.setText(getActivity().getResources().getString(R.string.mail_approval_and_regist_pref));
			mQuestionTextView.setText(getActivity().getResources().getString(R.string.mail_regist_question));
			mRegistOk.setText(getActivity().getResources().getString(R.string.mail_regist_ok));
		}else{
			du.v("settext not snskey");
			mTextView.setText(getActivity().getResources().getString(R.string.mail_approval_pref));
			mQuestionTextView.setText(getActivity().getResources().getString(R.string.mail_approval_question));
			mRegistOk.setText(getActivity().getResources().getString(R.string.mail_approval_ok));
		}
	}
	@Override
	public void onClick(View v) {
		// Any other button, the cancel button included, just closes the dialog.
		switch (v.getId()) {
		case R.id.regist_mail_ok:
			if(snsKey != null && !"".equals(snsKey)){
				moveRegistActivity();
			}else{
				moveApprovalingActivity();
			}
			dismiss();
			break;
		default:
			dismiss();
			break;
		}
	}
	private void moveRegistActivity(){
		Intent i = new Intent(getActivity() , MailAuthActivity.class);
		// Both routes send WEB_TYPE 2 and differ only in the URL they wrap with
		// getURLtoRelayAppToWeb.
		i.putExtra("WEB_TYPE", 2);
		i.putExtra("WEB_URL", GlobalInfoPath.getURLtoRelayAppToWeb(GlobalInfoPath.mailRegistAndApprovalURL()));
		startActivity(i);
	}
	private void moveApprovalingActivity(){
		Intent i = new Intent(getActivity() , MailAuthActivity.class);
		i.putExtra("WEB_TYPE", 2);
		i.putExtra("WEB_URL", GlobalInfoPath.getURLtoRelayAppToWeb(GlobalInfoPath.mailRegistURL()));
		startActivity(i);
	}
}
