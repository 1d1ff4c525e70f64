/*
 * Caps an email field at MAX_LENGTH characters through inputfilters, which callers set on the
 * field. Once IME composition has ended, EmailTextWatcher deletes every character that isValidChar
 * rejects.
 */
package jp.drasavia.plus.ui.activity.validate;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.inputmethod.BaseInputConnection;

/**
 * メールアドレス入力欄のチェック
 * 文字数は入力フィルターで、使えない文字は入力後にTextWatcherで取り除く。
 * （IMEの変換中に文字を書き換えないよう、変換が確定してから取り除く）
 */
public class EmailValidater {

	/** メールアドレスの最大文字数 */
	public static final int MAX_LENGTH = 256;

	public static final InputFilter[] inputfilters = new InputFilter[]{ new InputFilter.LengthFilter(MAX_LENGTH) };

	/**
	 * メールアドレスに使える文字（半角英数字と @ + . _ % -）
	 */
	public static boolean isValidChar(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
				|| c == '@' || c == '+' || c == '.' || c == '_' || c == '%' || c == '-';
	}

	public static class EmailTextWatcher implements TextWatcher {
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
			// Walking from the end keeps the indices of unchecked characters stable after a
			// delete. The i < s.length() check keeps charAt in range if a delete calls this
			// watcher again and shortens the text further.
			for (int i = s.length() - 1; i >= 0; i--) {
				if (i < s.length() && !isValidChar(s.charAt(i))) {
					s.delete(i, i + 1);
				}
			}
		}
	}
}
