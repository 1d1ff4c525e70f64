/*
 * Menu dialog for one comment number. The constructor builds a window without a title, and
 * onCreate wires the block, report and cancel rows to onClick. onClick closes the dialog and then
 * passes the number to the listener.
 */
package jp.drasavia.plus.ui.comment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.DrasaviaUtil;

/**
 * 他人のコメントのメニューダイアログ
 * 「このユーザーのコメントを非表示」（ブロック）と「違反を報告」を選べる。
 */
public class CommentCustomDialog extends Dialog implements View.OnClickListener {

	private final int mCommentNo;
	private final ICommentClickListener mListener;

	public CommentCustomDialog(BaseActivity activity, int commentNo, ICommentClickListener listener) {
		super(activity);
		mCommentNo = commentNo;
		mListener = listener;
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_custom_dialog);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.comment_dialog_block).setOnClickListener(this);
		findViewById(R.id.comment_dialog_report).setOnClickListener(this);
		findViewById(R.id.comment_dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A second tap that comes too quickly is dropped by the shared fast-click check, before
		// the dialog is even dismissed.
		if (!DrasaviaUtil.enableClickFastCheck()) {
			return;
		}
		// Every row closes the dialog, so cancel needs no branch of its own.
		dismiss();
		final int id = v.getId();
		// Block only acts when the listener is a ContentListFragment; for any other listener this
		// row just closes the dialog.
		if (id == R.id.comment_dialog_block) {
			// 非表示（ブロック）はコメント一覧のFragmentが送る
			if (mListener instanceof ContentListFragment) {
				((ContentListFragment) mListener).addCommnetBlock(mCommentNo);
			}
		} else if (id == R.id.comment_dialog_report) {
			if (mListener != null) {
				mListener.onBadClick(mCommentNo);
			}
		}
	}
}
