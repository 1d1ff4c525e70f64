/*
 * Inflates whatever layout id it is given into itself. Each layout holds only some of the known
 * controls, so every lookup skips ids that are absent.
 */
package jp.drasavia.plus.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import jp.drasavia.plus.R;

/**
 * ログイン関連ダイアログ（LoginAlertFragment / LoginErrorFragment）の中身
 * 種類ごとのレイアウトを読み込み、ボタン・リンクの押下を1つのリスナーに渡す。
 */
public class LoginAlertView extends FrameLayout {

	/**
	 * One list serves every layout: an id a layout lacks gives null from findViewById and is
	 * skipped.
	 */
	private static final int[] CLICKABLE_IDS = {
			R.id.login_alert_close,
			R.id.login_alert_btn1,
			R.id.login_alert_btn2,
			R.id.login_alert_btn3,
			R.id.login_alert_link1,
			R.id.login_alert_link2
	};

	public LoginAlertView(Context context, int layoutId) {
		super(context);
		LayoutInflater.from(context).inflate(layoutId, this, true);
	}

	/**
	 * レイアウトにあるボタン・リンクすべてにリスナーを設定する
	 */
	public void setOnButtonClickListener(View.OnClickListener listener) {
		for (int id : CLICKABLE_IDS) {
			final View view = findViewById(id);
			if (view != null) {
				view.setOnClickListener(listener);
			}
		}
	}

	/**
	 * 復旧に失敗した後の表示に切り替える
	 * 最初の案内とボタン1を隠し、再試行の案内・ボタン2（もう一度）・ボタン3（リセット）を出す。
	 */
	public void changeUI(boolean isRetryFailed) {
		// changeUI(false) restores the first state. Ids missing from the layout are ignored, as in
		// setVisible.
		setVisible(R.id.login_alert_content, !isRetryFailed);
		setVisible(R.id.login_alert_btn1, !isRetryFailed);
		setVisible(R.id.login_alert_retry_content, isRetryFailed);
		setVisible(R.id.login_alert_btn2, isRetryFailed);
		setVisible(R.id.login_alert_btn3, isRetryFailed);
	}

	private void setVisible(int id, boolean visible) {
		final View view = findViewById(id);
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
