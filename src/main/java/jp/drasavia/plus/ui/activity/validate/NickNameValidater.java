/*
 * Builds a cleaned copy of the whole text after each committed edit and writes it back only when
 * it differs from the field. The write-back calls this watcher again, and that second pass finds
 * nothing left to change.
 */
package jp.drasavia.plus.ui.activity.validate;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.BaseInputConnection;

import jp.drasavia.plus.utils.EmojiUtil;

/**
 * ニックネーム入力欄のチェック
 * 改行は取り除き、絵文字はコメントと同じく「?」に置き換え、最大文字数を超えた分は切り捨てる。
 */
public class NickNameValidater {

	/** ニックネームの最大文字数 */
	public static final int MAX_LENGTH = 20;

	public static class NickNameTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// IMEの変換中は書き換えない
			if (BaseInputConnection.getComposingSpanStart(s) != -1) {
				return;
			}
			final String text = s.toString();
			String checked = EmojiUtil.emojiReplaceQuestion(text.replaceAll("[\\r\\n]", ""));
			if (checked.length() > MAX_LENGTH) {
				// サロゲートペアの途中では切らない
				final int end = Character.isHighSurrogate(checked.charAt(MAX_LENGTH - 1)) ? MAX_LENGTH - 1 : MAX_LENGTH;
				checked = checked.substring(0, end);
			}
			if (!checked.equals(text)) {
				s.replace(0, s.length(), checked);
			}
		}
	}
}
