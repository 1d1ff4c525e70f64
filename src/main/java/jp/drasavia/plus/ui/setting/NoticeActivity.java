/*
 * Shows one web page in a full-screen WebView, taking its URL and title from the launching
 * intent's extras and sometimes rewriting the URL through a relay address before the first load.
 * Every link the page follows passes through a WebViewClient that either hands it to the app's
 * URL-scheme and store helpers or reloads it in place. The certification header goes only to the
 * service's own hosts. The last in-place URL is kept in mNextUrl so it can be reloaded after a
 * login screen returns. A registered event listener closes the activity once a purchase-complete
 * event arrives, and onDestroy tears down the WebView and clears all cookies.
 */
package jp.drasavia.plus.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.libs.purchase.billing.provider.IAPServiceProvider;
import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.du;

public class NoticeActivity extends BaseActivity implements EventManager.IEventListener
{
	/**
	 * TYPE_LOGIN and TYPE_FROM_GCM are matched as request codes in onActivityResult, and
	 * TYPE_DEFAULT is the fallback for the WEB_TYPE extra.
	 */
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_FROM_GCM = 9;

	private WebView mWebView;
	private int type = TYPE_DEFAULT;
	private String mTitle = "";
	private String mWebUrl = "";
	/**
	 * Last http or https URL sent to the WebView, starting as the first URL. After a login result
	 * it is reloaded so the user lands back where they were.
	 */
	private String mNextUrl = "";
	/**
	 * Holds only the "cheader" certification entry, filled in onCreate before the first load and
	 * reused for every later load to a service host.
	 */
	private Map<String, String> extraHeaders = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initView must run first because it creates mWebView, which the load below uses.
		initView();
		Intent intent = getIntent();
		type = intent.getIntExtra("WEB_TYPE", TYPE_DEFAULT);
		mNextUrl = mWebUrl = intent.getStringExtra("WEB_URL");
		mTitle = intent.getStringExtra("WEB_TITLE");
		getSupportActionBar().setTitle(mTitle);

		// Relays unless apptoweblogin is exactly "N"; a URL without that parameter gives null,
		// which is not equal to "N", so it is relayed too.
		if(!TextUtils.equals(Uri.parse(mWebUrl).getQueryParameter("apptoweblogin"), "N"))
		{
			mNextUrl = mWebUrl = GlobalInfoPath.getURLtoRelayAppToWeb(mWebUrl);
		}

		extraHeaders.put("cheader", DrasaviaUtil.getCertification());
		// The header map is attached only when the host is the service domain or one of its
		// subdomains; other hosts get a plain load.
		if(isCertificationHost(mWebUrl)){
			mWebView.loadUrl(mWebUrl, extraHeaders);
		}else{
			mWebView.loadUrl(mWebUrl);
		}
		// Removed again in onDestroy so the event manager stops calling this activity after it is
		// gone.
		EventManager.instance.addEventListener("responsepurchasecoincomplete", this, false);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			if(mWebView != null)
			{
				// The WebView is detached from its parent before destroy() so the layout no longer
				// holds a destroyed view.
				ViewGroup parent = (ViewGroup) mWebView.getParent();
				if(parent != null)
				{
					parent.removeView(mWebView);
				}
				mWebView.removeAllViews();
				mWebView.clearCache(true);
				mWebView.destroy();
			}

			EventManager.instance.removeEventListener("responsepurchasecoincomplete", this);

			// From Lollipop on, CookieManager clears cookies itself; older releases need the
			// CookieSyncManager start, clear, stop and sync sequence to write the removal.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				CookieManager.getInstance().removeAllCookies(null);
				CookieManager.getInstance().flush();
			}
			else
			{
				CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getApplicationContext());
				cookieSyncMngr.startSync();
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				cookieManager.removeSessionCookie();
				cookieSyncMngr.stopSync();
				cookieSyncMngr.sync();
			}
		}
		catch(Exception e)
		{
			// Exceptions are swallowed here so that super.onDestroy below still runs.
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView()
	{
		setContentView(R.layout.webview_fullscreen);
		mWebView = (WebView) findViewById(R.id.drasavia_webview);

		/*--------------------------------------------------------------/
		* WebSettingsセット
		*---------------------------------------------------------------*/
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		//タッチして画像を拡大縮小させるUI(ズームコントロールスライダー)を表示
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setAppCacheEnabled(false);

		/*--------------------------------------------------------------/
		* User-Agentを変更する
		*---------------------------------------------------------------*/
		String userAgent = mWebView.getSettings().getUserAgentString();
		// Appends a marker with the app version to the default user agent so pages can tell they
		// are running inside the app.
		mWebView.getSettings().setUserAgentString(userAgent + " drasaviaUA/" + DrasaviaState.appVersion);
		mWebView.getSettings().getUserAgentString();



		/*--------------------------------------------------------------/
		* WebViewClientセット
		*---------------------------------------------------------------*/
		mWebView.setWebViewClient(new WebViewClient(){
			String startUrl;
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				startUrl = url;
			}


			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// Always returns true, so the WebView never follows a link on its own; each URL is
				// either dispatched elsewhere or reloaded by hand so that headers can be added.
				Uri uri = Uri.parse(url);
				String relayFlg = "true";

				if(url.startsWith("comicoplus://imagedownload")){
					String imageFullPath = uri.getQueryParameter("url");
					ActivityUtil.webViewImageSave(getApplicationContext(), imageFullPath);
				}else if(url.startsWith("comicoplus://webbrowserReload")){
					mWebView.reload();
				}else if(url.startsWith("comicoplus://dispalert") || url.startsWith("drasavia://dispalert")) {

					String messageEnc = uri.getQueryParameter("message");
					PopupDialog dialog = PopupDialog.create(NoticeActivity.this)
					.setContent(messageEnc)
					.setButton(R.string.web_limited_title_popup_button)
					.setEnableCancel(true, true, false);
					dialog.show();
				}else if(url.startsWith("comicoplus://") || url.startsWith("drasavia://")){
					ActivityUtil.startUrlScheme(getActivity(), url);
				}
				else if(url.equals("https://play.google.com/store/apps/details?id=jp.drasavia.plus")){
					ActivityUtil.startActivityMarket(getApplicationContext());
				}
				//shoplogin
				//outbrowser
				else if(relayFlg.equals(uri.getQueryParameter("outbrowser")) || relayFlg.equals(uri.getQueryParameter("shoplogin"))){
					ActivityUtil.startUrlScheme(getActivity(), url);
				}else if(url.startsWith("http://") || url.startsWith("https://")){
					// Recorded before loading so that onActivityResult can return to this page
					// after login.
					mNextUrl = url;
					if(isCertificationHost(url)){
						view.loadUrl(mNextUrl,extraHeaders);
					}else{
						view.loadUrl(mNextUrl);
					}
				}
				else if(url.startsWith("line://")){
					ActivityUtil.startActivityLine(getApplicationContext(), url);
				}else if(url.startsWith("intent://") && url.contains("jp.naver.line.android")){
					// Opens the page URL with the intent restricted to the package named here, and
					// only if some activity can receive it.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(startUrl));
					intent.setPackage("jp.naver.line.android");
					if(ActivityUtil.isIntentRecieve(intent)){
						startActivity(intent);
					}
				}else{
					ActivityUtil.startUrlScheme(getActivity(), url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				// A title from the WEB_TITLE extra wins; the page's own title is used only when no
				// non-empty title was passed in.
				if(TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(view.getTitle()))
				{
					getSupportActionBar().setTitle(view.getTitle());
				}
			}


		    @Override
		    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		    {
		    }
		    
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String fallingUrl)
			{
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}

    /**
     * Logs and reports the click first. A userNo of 0 gets an invalid-user popup whose button does
     * nothing. Any other userNo starts the in-app purchase with the consume URL, certification and
     * access token. The event listener registered in onCreate closes the activity when a
     * "responsepurchasecoincomplete" event arrives.
     */
    private void purchase(Long itemId)
    {
    	du.e("[purchase\u3000purchase]" , itemId);
        try {
        	NClickUtil.nclick("plusCommonApp.Purchase.slcPoint", "", "", itemId+"");

        	if(GlobalInfoUser.userNo == 0)
        	{
        		PopupDialog.create(this)
	        	.setContent(getResources().getString(R.string.userkey_invalid))
	        	.setButton(getResources().getString(R.string.confirm), new View.OnClickListener()
	        	{
					@Override
					public void onClick(View v)
					{
					}
				}).show();
        	}else{
        		IAPServiceProvider.purchase(this, GlobalInfoPath.getPurchaseConsumeUrl(), itemId, DrasaviaUtil.getCertification(), GlobalInfoUser.accessToken);
        	}
        } catch (Exception e)
        {
        	du.e("[onEventListene\u3000purchase]" , itemId);
            e.printStackTrace();
        }
    }

	/**
	 * ダウンロードイベントのURL文字列変換
	 */
	private String getDownloadEventOverrideUrl(String url)
	{
		Uri uri = Uri.parse(url);
		String dlflg = uri.getQueryParameter("comicoapps_dl_flag");
		boolean isDownloadEvent = "true".equals(dlflg);
		if(isDownloadEvent)
		{
			// ダウンロードイベントの場合は、URLを加工し、アプリの実行有無フラグを連想配列に格納し、末尾にuuidをつけて暗号化する。
			int index = url.indexOf("?");
			if(index != -1)
			{
				String tmp = url.substring(index);
				String[] arr = tmp.split("&");
				if(arr.length >= 2)
				{
					Map<String, String> map = new HashMap<String, String>();
					for(int i = 0; i < arr.length; i++)
					{
						String[] keyvalue = arr[i].split("=");
						map.put(keyvalue[0], keyvalue[1]);
					}
					String dllsitstr = map.get("comicoapps_dl_list");
					if(dllsitstr != null) {
						// apps_dl_listに対する処理
						String[] dlarray = dllsitstr.split("#");
						if(dlarray == null || dlarray.length == 0) {
						} else {
							int dlar_length = dlarray.length;
							// リスト分ループし、アプリの実行確認を行う
							StringBuilder sb = new StringBuilder();
							for(int i = 0; i < dlar_length; i++) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dlarray[i] + "://" + "execute"));
								if(ActivityUtil.isIntentRecieve(intent)) {
									sb.append("Y");
								} else {
									sb.append("N");
								}
								if(i < dlar_length - 1) {
									sb.append("#");
								}
							}
							// uuidをつける
							sb.append(";" + GlobalInfoUser.deviceUUID);
							// 暗号化
							String encryptStr = DrasaviaUtil.encrypt(sb.toString());

							StringBuilder urlsb = new StringBuilder();
							urlsb.append(uri.getScheme() + "://");
							urlsb.append(uri.getHost() + uri.getPath() + "?");
							urlsb.append("comicoapps_dl_flag=false");
							urlsb.append("&comicoapps_dl_list=" + encryptStr);
							String path = urlsb.toString();
							du.d("download event path", path);

							url = path;
						}
					} else {
						// dllsitstrがnullの場合、何もしない
					}
				}
			}
		}
		return url;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back steps through the WebView history first. When there is no history left, the
			// activity is finished and the key still goes on to the superclass.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return false;
			}
			finish();// すでにWebViewでBackした場合はActivityを閉じる。
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled result is handled like a success, so returning from the login screen acts
		// the same whichever way it closed. The page is reloaded only if the user is now logged
		// in.
		if(resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)
		{
			switch(requestCode)
			{
			case TYPE_LOGIN:
				if(DrasaviaState.isLogin)
				{
					// With no remembered URL there is nothing to return to, so the activity
					// closes.
					if(!TextUtils.isEmpty(mNextUrl))
					{
						if(isCertificationHost(mNextUrl)){
							mWebView.loadUrl(mNextUrl,extraHeaders);
						}else{
							mWebView.loadUrl(mNextUrl);
						}
					}
					else
					{
						finish();
					}
				}
				break;
			case TYPE_FROM_GCM:
				finish();
				break;
			}
		}

	}

	public Activity getActivity()
	{
		return NoticeActivity.this;
	}

	/**
	 * The certification header goes to the service's own hosts only, not to a site that a link names.
	 */
	private boolean isCertificationHost(String url)
	{
		// A URL without a host, such as a custom scheme, gets null here and is refused. A host
		// matches when it equals the domain or ends with a dot plus the domain, so a subdomain
		// passes but a host that merely ends with the same letters does not.
		String host = Uri.parse(url).getHost();
		return host != null && (host.equalsIgnoreCase(GlobalInfoPath.SERVICE_DOMAIN)
				|| host.toLowerCase().endsWith("." + GlobalInfoPath.SERVICE_DOMAIN));
	}
	@Override
	public void onEventListener(String type, Object data)
	{
		du.v("NOTICE", type);
		// Only the purchase-complete event type closes the activity; other types are just logged.
		if("responsepurchasecoincomplete".equals(type))
			finish();
	}
}
