/*
 * EditText that registers itself as its own TextWatcher in each constructor, so every edit
 * rewrites the counter view. setMaxLength both caps the input and sets the number after the slash.
 * setCountOfField and setMaxLength each redraw the counter at once, so they can be called in
 * either order.
 */
package jp.drasavia.plus.ui.comment;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * コメント入力欄
 * 最大文字数を入力制限にし、入力済み文字数を「n/最大」で別のTextViewに表示する。
 */
public class CommentInputView extends EditText implements TextWatcher {

	private TextView mCountOfField;
	/**
	 * Stays 0 until setMaxLength is called, so until then the counter reads "n/0".
	 */
	private int mMaxLength = 0;

	public CommentInputView(Context context) {
		super(context);
		addTextChangedListener(this);
	}

	public CommentInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(this);
	}

	public CommentInputView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		addTextChangedListener(this);
	}

	/**
	 * 文字数を表示するTextView
	 */
	public void setCountOfField(TextView countOfField) {
		mCountOfField = countOfField;
		updateCount();
	}

	public void setMaxLength(int maxLength) {
		mMaxLength = maxLength;
		// setFilters replaces every filter set before, including a length limit given in the
		// layout XML.
		setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength) });
		updateCount();
	}

	private void updateCount() {
		if (mCountOfField != null) {
			// length() and LengthFilter both count UTF-16 chars, so with a limit of 140 the
			// counter never goes past "140/140".
			mCountOfField.setText(length() + "/" + mMaxLength);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateCount();
	}

	/**
	 * 画面終了時の後片付け
	 */
	public void destory() {
		// After this call the text can still be edited, but the counter is no longer updated.
		removeTextChangedListener(this);
		mCountOfField = null;
	}
}
