/*
 * Base activity for screens that show a page in a WebView handed in by a subclass, with helpers
 * for navigation, visibility and cookies. onCreate builds a ShareWebViewClient, and initBrowser
 * later stores the subclass's view, applies the settings and attaches that client, so onCreate
 * must run first; the navigation methods then need initBrowser to have set mWebView. Cookies go
 * from CookieManager into the "comic_share" preference file encrypted with the app seed, and are
 * read back and pushed into CookieManager through the matching pair of methods. Each onResume
 * reports an NClickUtil.LcsParamerter value through NClickUtil.lcs.
 */
package jp.drasavia.plus.ui.activity.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.HashMap;

import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.ui.activity.share.data.PreferenceWrapper;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.security.CryptoUtils;

public class WebViewActivity extends BaseActivity {
	protected Context mContext = this;
	protected WebView mWebView;
	private ShareWebViewClient mSearchWebViewClient;
	/**
	 * Preference file shared by saveCookieToLocal and getCookiesFromLocal; both must open the same
	 * name for a saved cookie to be found again.
	 */
	private String PREFERENCE_NAME = "comic_share";
	private HashMap<String, String> headers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// This sets FLAG_HARDWARE_ACCELERATED in the
			// window; the guard keeps the call off releases older than Honeycomb.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// The client exists from here on, but initBrowser is what attaches it to a view;
		// setSearchWebViewListener forwards to it, so it also needs onCreate to have run.
		mSearchWebViewClient = new ShareWebViewClient(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lcs();
	}

	/**
	 * A "WEB_LCS" extra of type LcsParamerter wins (instanceof also rules out null). Otherwise
	 * Constant.mailProccess values 1 or 3 choose AccountMailModify and any other value keeps
	 * Webview. The flag is reset to 0 only on this path, so an explicit extra leaves it as it was.
	 */
	private void lcs() {
		NClickUtil.LcsParamerter param = NClickUtil.LcsParamerter.Webview;
		Serializable obj = getIntent().getSerializableExtra("WEB_LCS");
		if(obj != null && obj instanceof NClickUtil.LcsParamerter) {
			param = (NClickUtil.LcsParamerter)obj;
		} else {
			if(Constant.mailProccess == 3 || Constant.mailProccess == 1) {
				param = NClickUtil.LcsParamerter.AccountMailModify;
			} else if(Constant.mailProccess == 1) {
				param = NClickUtil.LcsParamerter.AccountMail;
			}
			Constant.mailProccess = 0;
		}
		NClickUtil.lcs(getApplicationContext(), param);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The client is detached before destroy so that teardown does not call back into it.
		// mWebView is then nulled, and getSavedStateBundle, which checks for null, afterwards
		// returns an empty bundle.
		if (mWebView != null) {
			mWebView.setWebViewClient(null);
			mWebView.clearCache(true);
			mWebView.destroyDrawingCache();
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void initBrowser(WebView webView) {
		mWebView = webView;
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSavePassword(false);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setSupportMultipleWindows(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setDatabaseEnabled(true);
		// The database, app cache and geolocation paths are all built from the package name under
		// the app's own data directory.
		settings.setDatabasePath("/data/data/" + getPackageName() + "/database");
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes, that is 8 MiB.
		settings.setAppCacheMaxSize(1024 * 1024 * 8);
		settings.setAppCachePath("/data/data/" + getPackageName() + "/cache");
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath("/data/data/" + getPackageName());
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setDefaultTextEncodingName("UTF-8");
		String mode = android.os.Build.MODEL;
		// Light touch is turned off only for model "Galaxy Nexus" (any case) on API 14 or 15. A
		// Galaxy Nexus on API 16 still gets it, because the third term is then true.
		if (TextUtils.isEmpty(mode) || !mode.equalsIgnoreCase("Galaxy Nexus")
				|| (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
			settings.setLightTouchEnabled(true);
		}
		settings.setNeedInitialFocus(false);
		setBuiltInZoom(webView);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollbarOverlay(true);
		mWebView.setWebViewClient(mSearchWebViewClient);
	}

	/**
	 * Keeps pinch zoom but hides the on-screen buttons. API 11+ uses
	 * setDisplayZoomControls(false), and older releases set the private field mBuiltInZoomControls
	 * by reflection. If either path throws, built-in zoom is turned off entirely.
	 */
	protected void setBuiltInZoom(WebView webView) {
		final WebSettings set = webView.getSettings();
		set.setBuiltInZoomControls(true);
		set.setSupportZoom(true);

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				set.setDisplayZoomControls(false);
			} else {
				Field mBuiltInZoomControls = set.getClass().getDeclaredField("mBuiltInZoomControls");
				mBuiltInZoomControls.setAccessible(true);
				mBuiltInZoomControls.set(set, false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			set.setBuiltInZoomControls(false);
		}
	}


	protected String getText() {
		return mWebView.getTitle();
	}

	protected HashMap<String, String> getHttpHeaders() {
		return headers;
	}

	public void showError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
	}

	/**
	 * Null and any URL starting with "file:" are ignored without notice.
	 */
	public void loadUrl(final String url) {
		if (url != null && !url.startsWith("file:")) {
			mWebView.loadUrl(url);
		}
	}

	public void showWebView() {
		mWebView.setVisibility(View.VISIBLE);
	}

	public void hideWebView() {
		mWebView.setVisibility(View.INVISIBLE);
	}

	public void setSearchWebViewListener(WebViewListener webViewListener) {
		mSearchWebViewClient.setSearchWebViewListener(webViewListener);
	}

	public boolean isCanGoBack() {
		return mWebView.canGoBack();
	}

	public boolean isCanGoFront() {
		return mWebView.canGoForward();
	}

	public void goBack() {
		mWebView.goBack();
	}

	public void goFront() {
		mWebView.goForward();
	}

	public void reload() {
		mWebView.reload();
	}

	/**
	 * pageUp(true) jumps to the top of the page rather than moving one screen.
	 */
	public void goTop() {
		mWebView.pageUp(true);
	}

	public Bundle getSavedStateBundle() {
		Bundle bundle = new Bundle();
		if (mWebView != null) {
			mWebView.saveState(bundle);
		}
		return bundle;
	}


	/**
	 * When CookieManager holds no cookie for url, the stored value under cookieKey is kept.
	 * Otherwise the old entry is removed before encrypting, so an encryption failure leaves
	 * nothing stored for that key.
	 */
	protected void saveCookieToLocal(final String url, final String cookieKey) {
		CookieManager mgr = CookieManager.getInstance();
		String cookie_string = mgr.getCookie(url);
		if (!TextUtils.isEmpty(cookie_string)) {
			PreferenceWrapper preference = new PreferenceWrapper();
			preference.init(mContext, PREFERENCE_NAME);
			if (preference.contains(cookieKey)) {
				preference.remove(cookieKey);
			}
			try {
				// getCookiesFromLocal can reverse this only with the same seed from
				// CryptoUtils.getAppSeed.
				String cookieHex = CryptoUtils.encrypt(CryptoUtils.getAppSeed(this), cookie_string);
				preference.add(cookieKey, cookieHex);
			} catch (Exception e) {
			}
		}
	}


	/**
	 * A null or empty url or cookie string returns with nothing changed, and any exception while
	 * setting is swallowed.
	 */
	protected void setCookiesToCookieManager(final String url, final String cookieStr) {
		if (url == null || url.equals("") || cookieStr == null || cookieStr.equals(""))
			return;
		try {
			// CookieSyncManager.getInstance needs createInstance to have run first; sync then
			// pushes the new cookie to storage.
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setCookie(url, cookieStr);
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
		}
	}

	/**
	 * Any exception from decryption makes this return null.
	 */
	protected String getCookiesFromLocal(final String key) {
		PreferenceWrapper preference = new PreferenceWrapper();
		preference.init(mContext, PREFERENCE_NAME);
		String cookieHex = preference.getString(key);
		String cookieStr = null;
		try {
			cookieStr = CryptoUtils.decrypt(CryptoUtils.getAppSeed(this), cookieHex);
		} catch (Exception e) {
		}
		return cookieStr;
	}

	/**
	 * Each byte is masked to 0–255 and padded to two digits. For example, {0x0A, -1} gives "a"
	 * padded to "0a", then "ff", so the result is "0AFF".
	 */
	protected String byte2hex(byte[] b) {
		StringBuilder builder = new StringBuilder();
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1) {
				builder.append("0" + stmp);
			} else {
				builder.append(stmp);
			}
		}
		return builder.toString().toUpperCase();
	}

	/**
	 * Reads two characters per byte, so "0AFF" gives a two-byte buffer holding 10 and -1 (255
	 * narrowed by byteValue). For an odd-length string such as "ABC", substring(2, 4) throws on
	 * the last character.
	 */
	protected byte[] hex2byte(String hex) {
		int len = (hex.length() / 2);
		ByteBuffer result = ByteBuffer.allocate(len);
		char[] chars = hex.toCharArray();
		for (int i = 0; i < chars.length; i += 2) {
			Byte b = Integer.valueOf(hex.substring(i, i + 2), 16).byteValue();
			result.put(b);
		}
		return result.array();
	}

	/**
	 * Builds wrap-content, non-focusable, transparent window parameters at the given gravity.
	 */
	private WindowManager.LayoutParams getWinLayoutParams(int gravity) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING,
				PixelFormat.TRANSPARENT);

		params.gravity = gravity;
		return params;
	}
}
