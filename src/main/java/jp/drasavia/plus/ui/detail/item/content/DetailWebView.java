package jp.drasavia.plus.ui.detail.item.content;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import jp.drasavia.plus.ui.views.DrasaviaWebView;

/**
 * タッチ漫画のWebページ（type 4 のコンテンツ）
 *
 * A page-sized web view with the app's settings (DrasaviaWebView.setting): links follow the app's
 * rules and its URL scheme. Nothing is loaded once the hosting activity is finishing.
 */
public class DetailWebView extends DrasaviaWebView {

	private Activity mActivity;

	public DetailWebView(Context context, Activity activity) {
		super(context);
		mActivity = activity;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setBackgroundColor(Color.BLACK);
		setting();
	}

	@Override
	public void loadUrl(String url) {
		// With no activity, or one that is finishing, the load is dropped, so nothing starts
		// loading in a screen that is closing.
		if (mActivity == null || mActivity.isFinishing()) return;
		super.loadUrl(url);
	}
}
