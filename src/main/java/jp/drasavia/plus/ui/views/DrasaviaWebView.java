/*
 * A web view that keeps the extra headers from the last loadUrl call that had headers, and
 * re-sends them on in-page navigation to the same host. setting() turns on JavaScript and
 * wide-viewport loading, appends a token to the user agent, and installs a client that routes
 * every link itself. Store links open the market, flagged query parameters and unknown schemes go
 * to an outside handler, LINE links go to that app, and plain http(s) links reload here. setting()
 * has to be called before browsing for this routing to apply.
 */
package jp.drasavia.plus.ui.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.plus.utils.ActivityUtil;

public class DrasaviaWebView extends WebView {

    /**
     * Holds the most recently requested URL, written by both loadUrl overloads and the link
     * router.
     */
    private String mNextUrl = "";
    /**
     * Starts empty and is replaced by the caller's map on each header-carrying load.
     */
    private Map<String, String> extraHeaders = new HashMap<>();
    /**
     * Host and scheme of the URL from the last header-carrying load; null until then, in which
     * case sendsHeadersTo always returns false.
     */
    private String mHeaderHost;
    private String mHeaderScheme;

    public DrasaviaWebView(Context context) {
        super(context);
    }

    public DrasaviaWebView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        // Only this overload records headers, host and scheme; the one-argument load keeps
        // whatever was stored before.
        extraHeaders = additionalHttpHeaders;
        Uri headerUri = Uri.parse(url);
        mHeaderHost = headerUri.getHost();
        mHeaderScheme = headerUri.getScheme();
        mNextUrl = url;
    }

    private boolean sendsHeadersTo(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || !host.equalsIgnoreCase(mHeaderHost)) {
            return false;
        }
        return "https".equalsIgnoreCase(uri.getScheme()) || !"https".equalsIgnoreCase(mHeaderScheme);
    }

    @Override
    public void loadUrl(String url){
        super.loadUrl(url);
        mNextUrl = url;
    }

    public void setting(){

        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setSupportZoom(false);
        this.getSettings().setBuiltInZoomControls(true);
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setUseWideViewPort(true);


        String userAgent = this.getSettings().getUserAgentString();

        // Appends to the current string, so each call to setting() adds the token again.
        this.getSettings().setUserAgentString(userAgent + " drasaviaUA");
        this.getSettings().getUserAgentString();

        //set webviewclient
        this.setWebViewClient(new WebViewClient(){
            // Last URL reported by onPageStarted; the LINE intent branch uses it instead of the
            // clicked URL.
            String startUrl;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                startUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The query checks need the exact lowercase value; a missing parameter returns
                // null and does not match.
                String t_str = "true";

                Uri parsedUri = Uri.parse(url);

                // Exact string match, so the store link with any extra query text falls through to
                // the later branches.
                if (url.equals("https://play.google.com/store/apps/details?id=jp.drasavia.plus")) {
                    //start Intent
                    ActivityUtil.startActivityMarket(getContext());
                } else if (t_str.equals(parsedUri.getQueryParameter("outbrowser")) || t_str.equals(parsedUri.getQueryParameter("shoplogin"))) {
                    // open external browser
                    ActivityUtil.startUrlScheme(getContext(), url);
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    // http and https links load in this view, with the stored headers only when
                    // sendsHeadersTo allows.
                    mNextUrl = url;
                    if (sendsHeadersTo(mNextUrl)) {
                        view.loadUrl(mNextUrl, extraHeaders);
                    } else {
                        view.loadUrl(mNextUrl);
                    }
                } else if (url.startsWith("line://")) {
                    ActivityUtil.startActivityLine(getContext(), url);
                } else if (url.startsWith("intent://") && url.contains("jp.naver.line.android")) {
                    //start Intent
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(startUrl));
                    // Bound to the LINE package and started only when ActivityUtil.isIntentRecieve
                    // returns true; otherwise the tap does nothing.
                    i.setPackage("jp.naver.line.android");
                    if (ActivityUtil.isIntentRecieve(i)) {
                        getContext().startActivity(i);
                    }
                } else {
                    // Any other scheme goes to the outside handler.
                    ActivityUtil.startUrlScheme(getContext(), url);
                }
                // Returning true for every URL means the WebView never loads a link on its own;
                // each load happens only through the branches above.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        this.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });


    }

}
