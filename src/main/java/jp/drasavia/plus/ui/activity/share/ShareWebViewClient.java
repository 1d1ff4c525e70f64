/*
 * A WebViewClient that forwards page start, finish, error and navigation events to an optional
 * WebViewListener. It closes the owning WebViewActivity when a finished URL is a Facebook story
 * page or the Twitter tweet-complete page. On a load error it shows the activity's error view,
 * clears the WebView and then notifies the listener. With a listener set, the listener decides URL
 * overriding.
 */
package jp.drasavia.plus.ui.activity.share;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ShareWebViewClient extends WebViewClient
{
    private boolean isShowWaitingProgress = true;
    private WebViewActivity mWebViewActivity;
    /**
     * Optional; set through setSearchWebViewListener. Every callback checks it for null before
     * use.
     */
    private WebViewListener mWebViewListener;

    public ShareWebViewClient(WebViewActivity webViewActivity)
    {
        mWebViewActivity = webViewActivity;
    }

    public void setSearchWebViewListener(WebViewListener webViewListener)
    {
        mWebViewListener = webViewListener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        if (isShowWaitingProgress && mWebViewActivity != null)
        {
            // TODO 프로그레스바
        }
        if (mWebViewListener != null)
        {
            mWebViewListener.onPageStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        if (mWebViewActivity != null)
        {
            // TODO 프로그레스바
        }
        if (mWebViewListener != null)
        {
            mWebViewListener.onPageFinished(url);
        }
        if (url.indexOf("m.facebook.com/story.php") > -1)
        {
            mWebViewActivity.finish();
        }
        // 트윗 완료 페이지 주소 캐쳐.
        else if (url.indexOf("twitter.com/intent/tweet/complete") > -1)
        {
            mWebViewActivity.finish();
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
    {
        if (mWebViewActivity != null)
        {
            mWebViewActivity.showError(webView, errorCode, description, failingUrl);
        }
        // The page is cleared after the error view is shown and before the listener runs, so the
        // failed content is not left visible.
        webView.clearView();
        if (mWebViewListener != null)
        {
            mWebViewListener.onPageError(webView, errorCode, description, failingUrl);
        }
    }
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // With a listener, its return value decides whether the WebView skips its own loading;
        // without one, the default WebViewClient behaviour applies.
        return (mWebViewListener != null) ? mWebViewListener.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    public boolean isShowWaitingProgress()
    {
        return isShowWaitingProgress;
    }

    public void setShowWaitingProgress(boolean isShowWaitingProgress)
    {
        this.isShowWaitingProgress = isShowWaitingProgress;
    }
}
