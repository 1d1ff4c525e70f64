/*
 * Runs a social login or account-mapping flow inside a WebView and turns the server's final JSON
 * page into an activity result. onCreate picks the mode from the ACTIVITY_TYPE extra, presets
 * RESULT_PAGE_CANCLE, builds the WebView and loads the matching start page. When a page under the
 * SNS-login result URL finishes, the view is hidden and a script logs the page markup with a JSON
 * prefix. onConsoleMessage catches that log and hands it to parse, which strips tags, reads the
 * result code, sets the activity result and finishes.
 */
package jp.drasavia.plus.ui.setting;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSLoginActivity extends BaseActivity{

	/**
	 * Bridge object that initView registers under the name HTMLOUT; showHTML treats its argument
	 * as page markup and sends it through the same parse path as the console capture.
	 */
	@SuppressLint("JavascriptInterface")
	@SuppressWarnings("deprecation")
	class LoginCheckJavaScript {
		public void showHTML(String html) {
			DebugLog.v("LoginCheckJavaScript showHTML ", html);
			parse(html, true);
		}
	}

	/**
	 * Custom result codes: RESULT_PAGE_CANCLE is the default set in onCreate, and RESULT_PAGE_FAIL
	 * is set at the start of parse and stays unless a later branch overrides it.
	 */
	public static final int	RESULT_PAGE_CANCLE = 100;
	public static final int	RESULT_PAGE_FAIL = 101;

	public static final int	LOGIN_FACEBOOK = 0;
	public static final int	LOGIN_TWITTER = 1;
	public static final int	MAPPING_FACEBOOK = 2;
	public static final int	MAPPING_TWITTER = 3;

	private int mCurrentView = LOGIN_FACEBOOK;

	private WebView mWebView;

	private boolean isPageLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCurrentView = getIntent().getIntExtra("ACTIVITY_TYPE", LOGIN_FACEBOOK); // 소셜로그인 요청에 따른 페이지 처리

		// Presetting the result means that backing out before any response is parsed reports
		// RESULT_PAGE_CANCLE to the caller.
		setResult(RESULT_PAGE_CANCLE);

		initView();
		loadUrl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.SNSRegistMember);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initView(){
		setContentView(R.layout.webview_fullscreen);
		mWebView = (WebView)findViewById(R.id.drasavia_webview);

		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setWebViewClient(new WebViewClient()); // 화면전환 안되도록
		mWebView.addJavascriptInterface(new LoginCheckJavaScript(), "HTMLOUT");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onConsoleMessage(ConsoleMessage cmsg) {
				boolean resof = false;
				String pageUrl = mWebView.getUrl();
				// Only messages that start with JSON and come from a page whose URL contains the
				// SNS-login result URL are consumed. substring(4) drops that four-letter prefix,
				// and returning true marks the message as handled.
				if(cmsg.message().startsWith("JSON") && pageUrl != null
						&& pageUrl.indexOf(GlobalInfoPath.getURLtoSNSLogin()) >= 0) {
					parse(cmsg.message().substring(4),true);
					resof = true;
				}
				return resof;
			}
		});

		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading every navigation in this same WebView keeps the login redirects inside
				// the activity, so onPageFinished sees the result page.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				isPageLoaded = true;
				if(url.indexOf(GlobalInfoPath.getURLtoSNSLogin()) >= 0){ // 데이터를 가져와야 할 페이지
					// The result page is hidden because its raw JSON text is only read, not shown;
					// the injected script logs 'JSON' plus the html element's innerHTML for
					// onConsoleMessage.
					view.setVisibility(View.GONE);
					view.loadUrl("javascript:console.log('JSON'+document.getElementsByTagName('html')[0].innerHTML);");
				}else if(url.equals("https://m.facebook.com/dialog/oauth/read")){
				}else if(url.equals("https://api.twitter.com/oauth/authenticate")){
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
			}
		});
	}

	private void loadUrl(){
		if(mCurrentView == LOGIN_FACEBOOK){
			mWebView.loadUrl(GlobalInfoPath.getURLtoFacebookLogin());
		}else if(mCurrentView == LOGIN_TWITTER){
			mWebView.loadUrl(GlobalInfoPath.getURLtoTwitterLogin());
		}else if(mCurrentView == MAPPING_FACEBOOK){
			// The mapping modes append the current accessToken to the mapping URL and send the
			// certification value as an extra cheader request header.
			Map<String, String> certification = new HashMap<String, String>();
			certification.put("cheader", DrasaviaUtil.getCertification());
			mWebView.loadUrl(GlobalInfoPath.getURLtoFacebookMapping() + "&accessToken=" + GlobalInfoUser.accessToken, certification);
		}else if(mCurrentView == MAPPING_TWITTER){
			Map<String, String> certification = new HashMap<String, String>();
			certification.put("cheader", DrasaviaUtil.getCertification());
			mWebView.loadUrl(GlobalInfoPath.getURLtoTwitterMapping() + "&accessToken=" + GlobalInfoUser.accessToken, certification);
		}
	}

	/** json 데이터 처리 **/
	private void parse(String json,Boolean isHTML){
		if(isHTML){
			// Removes anything shaped like a tag, so <body>{"result":200}</body> becomes
			// {"result":200} before JSON parsing.
			String regex = "<[^<]+?>";
			json = json.replaceAll(regex, "");
		}

		setResult(RESULT_PAGE_FAIL);
		try {
			DebugLog.v("parse ", json);
			JSONObject jsonobject = new JSONObject(json);
			// A response with no result key leaves the result at RESULT_PAGE_FAIL and does not
			// finish the activity.
			if(jsonobject.has("result")){
				if(jsonobject.getInt("result") == 200){
					// A pre-registered account returns RESULT_CANCELED and passes the whole JSON
					// text back in the json extra.
					if(jsonobject.getJSONObject("data").getString("isPreRegisted").equals("true")){
						Intent intent = new Intent();
						intent.putExtra("json", json);
						setResult(RESULT_CANCELED, intent);
					}else{
						if(jsonobject.has("common") && jsonobject.getJSONObject("common").has("accessToken")){
							GlobalInfoUser.setAccessToken(jsonobject.getJSONObject("common").getString("accessToken"));
						}

						if(jsonobject.has("data")){
							GlobalInfoUser.setLoginInfo(jsonobject);
						}
						setResult(RESULT_OK);


						if(mCurrentView == LOGIN_FACEBOOK || mCurrentView == LOGIN_TWITTER){
							ToastUtil.show(R.string.toast_login);
							DrasaviaAccountManager.getInstance(getApplicationContext()).registAccount();
						}
					}
					finish();
				}else{

					// Any non-200 result shows the server message, and the activity finishes only
					// when the dialog is dismissed, still with RESULT_PAGE_FAIL.
					PopupDialog.create(this)
							.setEnableCancel(true, true, false)
							.setContent(jsonobject.getString("message"))
							.setButton(R.string.ok)
							.setDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					}).show();
				}
			}
		} catch (JSONException e) {
			// Malformed JSON, or a 200 response that lacks data or isPreRegisted, ends here and
			// finishes with RESULT_PAGE_FAIL.
			DebugLog.v("ERROR ", e.getMessage());
			e.printStackTrace();
			finish();
		}
	}
}
