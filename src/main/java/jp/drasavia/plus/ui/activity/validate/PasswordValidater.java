/*
 * Caps a password field at MAX_LENGTH characters through inputfilters. Once IME composition has
 * ended, PasswordTextWatcher deletes each character outside the range isValidChar accepts.
 */
package jp.drasavia.plus.ui.activity.validate;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.inputmethod.BaseInputConnection;

/**
 * パスワード入力欄のチェック
 * 文字数は入力フィルターで、半角英数字・記号以外の文字は入力後にTextWatcherで取り除く。
 * 最小文字数（8文字）は各画面の送信前チェックで見る。
 */
public class PasswordValidater {

	/** パスワードの最大文字数 */
	public static final int MAX_LENGTH = 20;

	public static final InputFilter[] inputfilters = new InputFilter[]{ new InputFilter.LengthFilter(MAX_LENGTH) };

	/**
	 * パスワードに使える文字（空白以外の半角英数字・記号）
	 */
	public static boolean isValidChar(char c) {
		// Printable ASCII without space, so spaces, control characters and all non-ASCII input
		// such as full-width letters are rejected.
		return c >= 0x21 && c <= 0x7e;
	}

	public static class PasswordTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (BaseInputConnection.getComposingSpanStart(s) != -1) {
				return;
			}
			// Same backward walk as the email watcher: unchecked indices stay put after a delete,
			// and the length check covers the watcher being called again by the delete.
			for (int i = s.length() - 1; i >= 0; i--) {
				if (i < s.length() && !isValidChar(s.charAt(i))) {
					s.delete(i, i + 1);
				}
			}
		}
	}
}
