/*
 * Callbacks a page client forwards to a screen: URL interception, page start and finish, and load
 * errors.
 */
package jp.drasavia.plus.ui.activity.share;

import android.webkit.WebView;

public interface WebViewListener {
	public boolean shouldOverrideUrlLoading(WebView webView, String url);

	void onPageStarted(String url);

	void onPageFinished(String url);

	public void onPageError(final WebView webView, final int errorCode, final String description, final String failingUrl);
}
