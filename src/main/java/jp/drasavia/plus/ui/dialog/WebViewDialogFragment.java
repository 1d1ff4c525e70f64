/*
 * Hosts a DrasaviaWebView that fills a FrameLayout. It loads the URL from the arguments once, when
 * the view is created, and takes the web view down in onDestroyView. The view is rebuilt from the
 * arguments each time it is created.
 */
package jp.drasavia.plus.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.views.DrasaviaWebView;
import jp.drasavia.plus.utils.DrasaviaUtil;

/**
 * DialogActivity / PopupActivity の中でWebページを表示する。
 * isAuth が true ならログインを中継するURLで開き、認証ヘッダー(cheader)を付ける。
 */
public class WebViewDialogFragment extends BaseFragment {

	private static final String KEY_URL = "url";
	private static final String KEY_IS_AUTH = "is_auth";

	private DrasaviaWebView mWebView;

	public static WebViewDialogFragment newInstance(String url, boolean isAuth) {
		WebViewDialogFragment fragment = new WebViewDialogFragment();
		Bundle args = new Bundle();
		args.putString(KEY_URL, url);
		args.putBoolean(KEY_IS_AUTH, isAuth);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The web view is wrapped in a parent so that onDestroyView can detach it.
		FrameLayout layout = new FrameLayout(getActivity());
		mWebView = new DrasaviaWebView(getActivity());
		// Applied before any load, so the page opens with these settings.
		mWebView.setting();
		layout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		String url = getArguments().getString(KEY_URL);
		// A null URL leaves the page blank.
		if (url != null) {
			if (getArguments().getBoolean(KEY_IS_AUTH)) {
				Map<String, String> headers = new HashMap<>();
				// Read at load time, so the header reflects the state when the view is created.
				headers.put("cheader", DrasaviaUtil.getCertification());
				mWebView.loadUrl(GlobalInfoPath.getURLtoRelayAppToWeb(url), headers);
			} else {
				mWebView.loadUrl(url);
			}
		}
		return layout;
	}

	@Override
	public void onDestroyView() {
		if (mWebView != null) {
			// The view is removed from its parent before destroy, so the destroyed web view is no
			// longer in the layout. Clearing the field afterwards makes a second call a no-op.
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			if (parent != null) {
				parent.removeView(mWebView);
			}
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroyView();
	}
}
