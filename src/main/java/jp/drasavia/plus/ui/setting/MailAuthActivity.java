/*
 * Hosts a full-screen WebView that loads the URL passed in the starting intent, optionally with an
 * extra request header. On each resume it calls NClickUtil.lcs with a parameter chosen from
 * Constant.mailProccess. The view is built once, while the URL and flags are reread on every
 * onStart; onStop clears history and cache, and onRestart reloads. When started with SMART_FLAG
 * "Y", it finishes with RESULT_OK once a finished page, after cutTargetParam strips its
 * relayfromapp parameter, equals GlobalInfoPath's smart-login target URL.
 */
package jp.drasavia.plus.ui.setting;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.du;

public class MailAuthActivity extends BaseActivity {
	public static final int ACTIVITY_NOTICE = 2;
	private WebView 		mWebView;
	/**
	 * Replaced in onStart by the WEB_TYPE extra, which defaults to 0 when absent.
	 */
	private int 			mCurrentView = 2;
	private String 			mWebUrl = "";
	private String 			mSmartFlag = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		super.onResume();
		NClickUtil.LcsParamerter param =  NClickUtil.LcsParamerter.AccountMailRegist;
		// Values 1, 2 and 3 select the parameter; any other value keeps AccountMailRegist.
		switch(Constant.mailProccess){
		case 1:
			param = NClickUtil.LcsParamerter.AccountMail;
			break;
		case 2:
			param = NClickUtil.LcsParamerter.AccountMailModify;
			break;
		case 3:
			param = NClickUtil.LcsParamerter.AccountMailRegist;
			break;
		}

		NClickUtil.lcs( this.getApplicationContext(), param );
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The null check keeps setContentView and the WebView client from being set up again on
		// later onStart calls.
		if (mWebView == null) {
			initView();
		}
		mCurrentView = getIntent().getIntExtra("WEB_TYPE", 0);
		mWebUrl = getIntent().getStringExtra("WEB_URL");
		mSmartFlag = getIntent().getStringExtra("SMART_FLAG");

		// The header is sent only when the intent carries the WEB_HEADER category; its value comes
		// from the string extra of the same name.
		if(getIntent().hasCategory("WEB_HEADER")){
			loadURL(mWebUrl,  getIntent().getStringExtra("WEB_HEADER"));
		}else{
			loadURL(mWebUrl);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
        // Clears history and cache on every stop, and onRestart then reloads the current URL.
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.clearView();
	}

	@Override
    protected void onRestart() {
		super.onRestart();
		mWebView.reload();
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// The WebView is detached from its parent before destroy so the view tree no longer
			// references it.
			ViewGroup parentView = (ViewGroup)mWebView.getParent();
			if (parentView != null) {
				parentView.removeView(mWebView);
			}

			mWebView.removeAllViews();
			mWebView.destroy();
		}
		super.onDestroy();
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		setActionBarTitle(R.string.pages_mailadress_ajust);
		setContentView(R.layout.webview_fullscreen);
		mWebView = (WebView) findViewById(R.id.drasavia_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);

		String userAgent = mWebView.getSettings().getUserAgentString();
		// Appends " drasaviaUA" to the default user agent on each request from this view.
		mWebView.getSettings().setUserAgentString( userAgent + " drasaviaUA");
		userAgent = mWebView.getSettings().getUserAgentString();

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String URL_Path) {
				du.v("【SMART AUTH】shouldOverrideUrlLoading", URL_Path);
				// Every navigation is loaded in this same WebView, and returning true stops the
				// system from handling the URL itself.
				view.loadUrl(URL_Path);

				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				du.v("【SMART AUTH】onPageFinished",mSmartFlag , cutTargetParam(url, "relayfromapp"));
				// The relayfromapp parameter is removed before comparing, so its value does not
				// affect the match.
				if(TextUtils.equals(mSmartFlag, "Y") && TextUtils.equals(GlobalInfoPath.sendMailAppSnsURLForStamrt(), cutTargetParam(url,"relayfromapp"))){
					setResult(RESULT_OK);
					finish();
				}
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			}
        });
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	public int getCurrentView() {
		return mCurrentView;
	}

	public void loadURL( String url ) {
		mWebView.loadUrl( url );
	}
	public void loadURL( String url , String header) {
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("cheader", header);
		mWebView.loadUrl(url, extraHeaders);
	}

    /**
     * Returns the URL without the cutTarget parameter and without any parameter lacking a value.
     * For example, "/p?a=1&relayfromapp=x&b" becomes "/p?a=1", and "/p?relayfromapp=x" becomes
     * "/p". A URL with no "?", or one that never contains cutTarget, is returned unchanged.
     */
    private String cutTargetParam(String url, String cutTarget){
        String resultUrl = url;
        int pathCome = url.indexOf("?");
        if(pathCome != -1 && url.indexOf(cutTarget) != -1){
            String urlpath = url.substring(0 , pathCome);
            String[] params = url.substring(pathCome + 1).split("&");
            if(params.length != 0){
                StringBuilder sb = new StringBuilder();
                for(int i=0; i < params.length; i++ ){
                    // split drops trailing empty strings, so "a=" yields one element and is
                    // removed like a bare key.
                    String[] keyvalue = params[i].split("=");
                    if(keyvalue.length == 1 || keyvalue[0].equals(cutTarget)){
                        // drop valueless params and the target key
                    }else{
                        sb.append(params[i]).append("&");
                    }
                }
                if((sb.toString() != null) && !sb.toString().equals("") ){
                    // Removes the trailing "&" left by the loop.
                    String sendparams = sb.toString().substring(0,sb.length()-1);
                    resultUrl = urlpath + "?" + sendparams;
                }else{
                    resultUrl = urlpath;
                }
            }
        }
        return resultUrl;
    }
}
