/*
 * Opens a social share page for Twitter or Facebook inside a WebView and keeps that service's
 * login cookies between visits. onCreate reads the share type and URL from the intent extras, and
 * getShareUrl builds the share page address. Before loading, getShareUrl puts previously stored
 * cookies into the cookie manager. Page callbacks arrive through the WebViewListener methods. When
 * a finished URL matches the chosen service's share page, saveCookieToLocal stores that page's
 * cookies again. A page error only sets a flag, and the next onPageFinished swaps the page for the
 * error view.
 */
package jp.drasavia.plus.ui.activity.share;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.activity.share.data.IShareConstant;

public class ShareActivity extends WebViewActivity implements WebViewListener, IShareConstant
{
    private static final String TAG = "ShareActivity";
    
    /**
     * Set by getShareUrl and read by saveCookieToLocal to choose the success URL and cookie key;
     * an int field starts at 0, the same value as TWITTER_FLAG.
     */
    private int mFlag;
    private final int TWITTER_FLAG = 0;
    private final int FACEBOOK_FLAG = 1;
    private final int MIXI_FLAG = 2;
    
    private String mShareUrl;
    /**
     * Written by onPageError and consumed by the next onPageFinished.
     */
    private boolean isError;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /*********************************************
         * 
         * [ShareActivity.java]
         * 
         *  SNS 공유( twitter / facebook) 를 위한 액티비티
         * 
         **********************************************/

        setContentView(R.layout.share_layout);
        isError = false;
        mWebView = (WebView) findViewById(R.id.share_wb);

        // getExtras() returns null when the intent carries no extras, so the launching intent must
        // supply them.
        String type = getIntent().getExtras().getString("shareType");
        String postUrl = getIntent().getExtras().getString("shareUrl");

        initBrowser(mWebView);
        // initBrowser runs before the URL is built and loaded, so the WebView is configured before
        // the first request.
        mShareUrl = getShareUrl(type, postUrl);

        loadUrl(mShareUrl);
        setSearchWebViewListener(this);
    }

    /**
     * URL-encodes the share text and post URL, fills the chosen service's share address, and seeds
     * the cookie manager with that service's stored cookies; an unknown type yields an empty URL
     * and empty cookies.
     */
    private String getShareUrl(String type, String postUrl)
    {
        String url = "";
        String cookies = "";
        String title = getIntent().getStringExtra("shareText");

        if (title == null) title = "";
        if (postUrl == null) postUrl = "http://drasavia.jp";

        try
        {
            // For example, "Hello world!" becomes "Hello+world%21", so spaces and reserved
            // characters cannot break the query string.
            title = URLEncoder.encode(title, "utf-8");
            postUrl = URLEncoder.encode(postUrl, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {}
        if ("TWITTER".equals(type))
        {
            mFlag = TWITTER_FLAG;
            url = String.format("https://twitter.com/share?url=%s&text=%s", "", title);
            cookies = getCookiesFromLocal("twitter_cookie");
        }
        else if("FACEBOOK".equals(type))
        {
            mFlag = FACEBOOK_FLAG;
            url = String.format("https://m.facebook.com/sharer.php?u=%s", postUrl);
            cookies = getCookiesFromLocal("facebook_cookie");
        }
        // Cookies are set for the URL before returning, so they are already in place when onCreate
        // loads it.
        setCookiesToCookieManager(url, cookies);
        return url;
    }

    @Override
    public void onPageStarted(String url)
    {
    }

    @Override
    public void onPageFinished(String url)
    {
        // isError is set by onPageError and cleared once the error view is shown, so only the
        // failed page shows the error view.
        if(isError)
        {
            isError = false;
            hideWebView();
            showError(mWebView, WebViewClient.ERROR_UNKNOWN, null, url);
        }else
        {
            mWebView.setVisibility(View.VISIBLE);
            saveCookieToLocal(url);
        }
    }

    private void saveCookieToLocal(String url)
    {
        String success_url;
        int success = -1;
        String cookieType = "";
        switch(mFlag)
        {
        case TWITTER_FLAG:
            success_url = "twitter.com/intent/tweet?";
            success = url.indexOf(success_url);
            cookieType = "twitter_cookie";
            break;
        case FACEBOOK_FLAG:
            success_url = "m.facebook.com/sharer.php?";
            success = url.indexOf(success_url);
            cookieType = "facebook_cookie";
            break;
        case MIXI_FLAG:
            success_url = "mixi.jp/share.pl?";
            success = url.indexOf(success_url);
            cookieType = "mixi_cookie";
            break;
        }
        // indexOf returns -1 when the path is absent, and success also stays -1 when mFlag matches
        // no case.
        if(success > -1)
        {
            saveCookieToLocal(url, cookieType);
        }
    }

    @Override
    public void onPageError(WebView view, int errorCode, String description, String failingUrl)
    {
        isError = true;
    }

    /**
     * Every navigation is loaded in this same WebView, and returning true stops the WebView from
     * handling the URL a second time.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url)
    {
        loadUrl(url);
        return true;
    }
}
