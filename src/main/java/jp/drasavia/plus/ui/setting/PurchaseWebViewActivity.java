/*
 * Hosts a full-screen WebView for buying points and runs the native in-app purchase flow that the
 * page can lead into. onCreate wraps the incoming URL with the relay path, loads it with a
 * certification header, then sets up Facebook app-event logging and the auth and in-app purchase
 * providers. The WebViewClient keeps every link inside the app: it sends extraHeaders only to the
 * start URL's origin, opens outbrowser links externally and passes other schemes to UrlSchemeUtil.
 * The purchase steps form a chain (purchaseCheck, adultPopup, verify, getUserCheckInfo, purchase),
 * and each step either waits on a dialog or calls the next. The billing library reports back
 * through the MainEventListener callbacks, where a finished purchase is tracked and the screen
 * either closes or opens an external scheme.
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
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.pridalio.android.analytics.GameAnalytics;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.drasavia.libs.purchase.billing.MainEventListener;
import jp.drasavia.libs.purchase.billing.provider.AuthServiceProvider;
import jp.drasavia.libs.purchase.billing.provider.IAPServiceProvider;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.libs.purchase.billing.exception.IapErrorCodeEnum;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.push.onesignal.OneSignalManager;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.dialog.LoginAlertFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.UrlSchemeUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

/**
 * Implements MainEventListener, so billing results such as onInAppPurchaseException,
 * updateItemStatus and tracePurchase are delivered to this activity.
 */
public class PurchaseWebViewActivity extends BaseActivity implements MainEventListener {

    private WebView mWebView;
    /**
     * Relay-wrapped start URL; shouldOverrideUrlLoading compares each link's origin against it to
     * decide whether extraHeaders go along.
     */
    private String mWebUrl = "";
    /**
     * Read only in onActivityResult for request code 33, where it is reopened in the general
     * webview after a login.
     */
    private String mloginLastWebUrl = "";
    private String mWebTitle = "";
    private String mItemName = "";
    /**
     * Last URL handed to the WebView by shouldOverrideUrlLoading; it starts as the relayed start
     * URL.
     */
    private String mNextUrl = "";
    /**
     * The URL exactly as received in the intent, before relay wrapping, kept as a second accepted
     * origin for header forwarding.
     */
    private String mOriginUrl = "";

    /**
     * Filled by loadURL with the cheader entry and reused for later same-origin navigations, so
     * the certification value set at load time travels with them.
     */
    private Map<String, String> extraHeaders = new HashMap<>();
    /**
     * Read only when building the failure keyword in onInAppPurchaseException; the purchase
     * methods take their own Long itemId parameter, which shadows this field.
     */
    String itemId = "";
    /**
     * When this equals tw, custom-scheme links get isNotAdultCheck=true appended; any other value,
     * including null, gives false.
     */
    private String mVerId = "";
    /**
     * Stays null if creating the logger throws, and trackingPurchase checks for that before
     * logging to Facebook.
     */
    private AppEventsLogger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before loadURL, because loadURL and the client setup both use mWebView.
        initView();

        mWebUrl = getIntent().getStringExtra("WEB_URL");
        mWebTitle = getIntent().getStringExtra("WEB_TITLE");
        mVerId = getIntent().getStringExtra("VERSION_ID");
        getSupportActionBar().setTitle(mWebTitle);

        // The raw URL is kept before wrapping, so links back to either the raw or the relayed host
        // count as the same origin.
        mOriginUrl = mWebUrl;
        mWebUrl = GlobalInfoPath.getURLtoRelayAppToWeb(mWebUrl);
        mNextUrl = mWebUrl;
        // loadURL does not read the WEB_HEADER argument; only cheader is sent.
        loadURL(mWebUrl, getIntent().getStringExtra("WEB_HEADER"));

        // facebook appevents
        try {
            // SDK setup and logging behaviour run only when isInitialized reports true, and any
            // exception here is caught, so the page and billing still start.
            if (FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }
            logger = AppEventsLogger.newLogger(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // IAP
        AuthServiceProvider.initialize(this);
        // Both providers are set up in onCreate, before any later purchase step calls
        // registerUserId or purchase.
        IAPServiceProvider.initialize(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the PointPurchase page event each time the screen returns to the foreground,
        // including after dialogs or the external browser.
        NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.PointPurchase);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Uses the userno stored under login.dat only when logged in while the in-memory number is
     * still 0. Example: isLogin true, userNo 0, stored 1234 gives "1234"; logged out with userNo 0
     * gives "0".
     */
    private String getUserNo() {
        long tempUserNo = 0;
        if (DrasaviaState.isLogin && GlobalInfoUser.userNo == 0) {
            tempUserNo = PreferenceManager.instance.pref("login.dat").getInt("userno");
        } else {
            tempUserNo = GlobalInfoUser.userNo;
        }
        return String.valueOf(tempUserNo);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before it is destroyed, so the layout no longer
        // holds a destroyed view; its cache is cleared as well.
        if (null != mWebView) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.clearCache(true);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        // CookieManager is app-wide, so this removes every WebView cookie the app holds, not just
        // this page's. Lollipop and later remove and flush directly, while older versions push the
        // removal through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getApplicationContext());
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        setContentView(R.layout.webview_fullscreen);
        mWebView = (WebView) findViewById(R.id.drasavia_webview);
        mWebView.getSettings().setJavaScriptEnabled(true); // JavaScript有効化
        mWebView.getSettings().setSupportZoom(false);      // ピンチイン、アウト無効化
        mWebView.getSettings().setBuiltInZoomControls(true);

        // viewPortの設定
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, lets HTTPS pages load HTTP subresources, matching the default
            // behaviour of older versions.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // UA末尾に「drasaviaUA」を追加する
        String useragent = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(useragent + " drasaviaUA");
        mWebView.getSettings().getUserAgentString();

        mWebView.setWebViewClient(new WebViewClient() {
            String startUrl;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                startUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String URL_Path) {
                // Always returns true, so the WebView never follows a link on its own; each
                // navigation goes through one of the three branches below.
                Uri parseUri = Uri.parse(URL_Path);
                if (URL_Path.startsWith("http://") || URL_Path.startsWith("https://")) {
                    String outbrowser = parseUri.getQueryParameter("outbrowser");
                    parseUri.getQueryParameter("apptoweblogin");
                    // Only the exact value true sends the relay-wrapped link to an external
                    // activity with request code 789; onActivityResult handles only code 33, so
                    // the return is ignored.
                    if (!TextUtils.isEmpty(outbrowser) && TextUtils.equals(outbrowser, "true")) {
                        URL_Path = GlobalInfoPath.getURLtoRelayAppToWeb(URL_Path);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_Path));
                        startActivityForResult(intent, 789);
                    } else {
                        mNextUrl = URL_Path;
                        // Scheme, host and port must match either the relayed or the raw start
                        // URL. A link to another host is still loaded, but without the
                        // certification header.
                        if (isSameOrigin(parseUri, mWebUrl) || isSameOrigin(parseUri, mOriginUrl)) {
                            view.loadUrl(mNextUrl, extraHeaders);
                        } else {
                            view.loadUrl(mNextUrl);
                        }
                    }
                } else if (URL_Path.startsWith("comicoplus://webpurchase")) {
                    // This scheme opens the outer-browser purchase flow instead of loading
                    // anything in the view.
                    ActivityUtil.startActivityOuterBrowserForPurchase(getActivity());
                } else {
                    // Any other scheme goes to UrlSchemeUtil with isNotAdultCheck appended.
                    // Example: with mVerId tw, the suffix is &isNotAdultCheck=true.
                    URL_Path = URL_Path + "&isNotAdultCheck=" + TextUtils.equals(mVerId, "tw");
                    UrlSchemeUtil.parse(PurchaseWebViewActivity.this, URL_Path).execute();
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String fallingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                // The title follows the URL pattern: coin list pages restore the intent title,
                // inquiry entry pages show the inquiry string, and other pages keep whatever title
                // was last set.
                if (url.matches(".*coin/list.*")) {
                    getSupportActionBar().setTitle(mWebTitle);
                } else if (url.matches(".*inquiry/entry.*")) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.inquiry));
                }
                checkButtonState();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Last step of the chain. When userNo is 0, only an info popup appears. Otherwise userNo is
     * nonzero, so getUserNo returns it unchanged and it is registered before purchase starts with
     * the consume URL, certification and access token.
     */
    private void purchase(final Long itemId) {
        try {
            // Logs the point selection with the item id as the keyword, even when the purchase is
            // then refused.
            NClickUtil.nclick("plusCommonApp.Purchase.slcPoint", "", "", "" + itemId);
            if (GlobalInfoUser.userNo == 0) {
                PopupDialog.create(this)
                        .setContent(getResources().getString(R.string.userkey_invalid))
                        .setButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            } else {
                IAPServiceProvider.registerUserId(getUserNo());
                IAPServiceProvider.purchase(this, GlobalInfoPath.getPurchaseConsumeUrl(), itemId, DrasaviaUtil.getCertification(), GlobalInfoUser.accessToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void purchaseCheck(final Long itemId) {
        // Guests see the purchase alert until they choose to buy once; that choice saves
        // purchasepopup, so later calls go straight to adultPopup. Cancel and the third button
        // stop the chain. The login button starts login with request code 100, which
        // onActivityResult does not act on.
        if (GlobalInfoUser.isGuest && !PreferenceManager.instance.pref("login.dat").getBoolean("purchasepopup", false)) {
            DialogActivity.startActivity(PurchaseWebViewActivity.this, LoginAlertFragment.newInstance("purchaseAlert").setCallbackListener(new LoginAlertFragment.CallbackListener() {
                @Override
                public void onCancel() {
                    NClickUtil.nclick("plusCommonApp.DialogPurchase.closeBT", "", "", "");
                }

                @Override
                public void onBtn1() {
                    NClickUtil.nclick("plusCommonApp.DialogPurchase.purchaseBT", "", "", "");
                    PreferenceManager.instance.pref("login.dat").setBoolean("purchasepopup", true).save();
                    adultPopup(itemId);
                }

                @Override
                public void onBtn2() {
                    NClickUtil.nclick("plusCommonApp.DialogPurchase.loginBT", "", "", "");
                    ActivityUtil.startActivityLoginForResult(getActivity(), 100);
                }

                @Override
                public void onBtn3() {
                }
            }), false, false, 9);
        } else {
            adultPopup(itemId);
        }
    }

    /**
     * A set birth date, meaning non-empty and not the unset marker, skips the age question
     * entirely.
     */
    private void adultPopup(final Long itemId) {
        // userbirthがある場合　または　adultpopup設定がY　の場合
        if (!TextUtils.isEmpty(GlobalInfoUser.userBirth) && !TextUtils.equals(GlobalInfoUser.userBirth, "未設定")) {
            verify(itemId);
        } else {
            String isAdultValue = PreferenceManager.instance.pref("login.dat").getString("adultpopup");
            // A stored Y, or any other non-empty value except N, proceeds. An empty value or N
            // shows the age dialog again, so a user who answered "under 18" is asked on every
            // purchase.
            if (!TextUtils.isEmpty(isAdultValue) && !TextUtils.equals(isAdultValue, "N")) {
                verify(itemId);
            } else {
                // 18歳未満か確認
                DialogActivity.startActivity(PurchaseWebViewActivity.this, LoginAlertFragment.newInstance("adultAlert").setCallbackListener(new LoginAlertFragment.CallbackListener() {
                    @Override
                    public void onCancel() {
                        NClickUtil.nclick("plusCommonApp.DialogCheckAge.closeBT", "", "", "");
                    }

                    @Override
                    public void onBtn1() {
                        // Both age answers save the choice and continue to verify; only the stored
                        // value differs, and only Y suppresses the dialog next time.
                        NClickUtil.nclick("plusCommonApp.DialogCheckAge.underBT", "", "", "");
                        PreferenceManager.instance.pref("login.dat").setString("adultpopup", "N").save();
                        verify(itemId);
                    }

                    @Override
                    public void onBtn2() {
                        NClickUtil.nclick("plusCommonApp.DialogCheckAge.overBT", "", "", "");
                        PreferenceManager.instance.pref("login.dat").setString("adultpopup", "Y").save();
                        verify(itemId);
                    }

                    @Override
                    public void onBtn3() {
                    }
                }), false, false, 9);
            }
        }
    }

    /**
     * Any exception in this step is swallowed, so the chain simply stops with no message.
     */
    private void verify(final Long itemId) {
        try {
            // 有効ユーザの時だけ同意書表示
            if (!GlobalInfoUser.isGuest && !DrasaviaState.isPolicyAgree) {
                // Only non-guests who have not agreed see the terms, shown in a fresh WebView
                // inside the popup. Agreement is recorded only after the policy API succeeds, and
                // then the chain continues; on an API error nothing further happens.
                WebView mContentWebView = new WebView(this);
                mContentWebView.loadUrl(GlobalInfoPath.getURLtoGuidePage());
                PopupDialog.create(this)
                        .setContent(mContentWebView)
                        .setTitleText(R.string.terms_and_conditions)
                        .setButton(getResources().getString(R.string.consent),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 規約同意
                                        NClickUtil.nclick("drasaviaCommonApp.TermsDialog.agree", "", "", "");
                                        ToastUtil.show(R.string.agree_terms);
                                        ApiUtil.getIns().getPolicyAgreeUrl(new Api.IResponseListener() {
                                            @Override
                                            public void onComplete(String ret, @Nullable Object delivery) {
                                                DrasaviaState.isPolicyAgree = true;
                                                getUserCheckInfo(itemId);
                                            }

                                            @Override
                                            public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
                                            }
                                        });
                                    }
                                })
                        .show();
                // The terms-dialog page event is sent once, right after the popup is shown.
                NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.TermsDialog);
            } else {
                // Guests and users who already agreed skip the terms and go straight to the server
                // check.
                getUserCheckInfo(itemId);
            }
        } catch (Exception ignore) {
        }
    }

    private void getUserCheckInfo(final Long itemId) {
        // Only a successful server check reaches purchase. An error shows the server message in a
        // popup without a cancel button, and the chain ends there.
        ApiUtil.getIns().getPurchasedUserCheck(itemId, "2", new Api.IResponseListener() {
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                try {
                    purchase(itemId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
                PopupDialog.create(PurchaseWebViewActivity.this)
                        .setContent(errorMessage)
                        .enableCancleButton(false)
                        .setButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            }
        });
    }

    @SuppressLint("NewApi")
    private void checkButtonState() {
    }

    /**
     * Scheme and host are compared case-insensitively and the port exactly. Uri.getPort returns -1
     * when no port is written, so an explicit :443 does not match an https URL that leaves the
     * port out. A null target or an empty base gives false.
     */
    private static boolean isSameOrigin(Uri target, String baseUrl) {
        if (target == null || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the WebView history. Returning false after goBack skips super, so
            // the activity stays open; only with no history does it finish.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                checkButtonState();
                return false;
            } else {
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The header parameter is not read. cheader is refreshed from the current certification on
     * every call and stays in extraHeaders for later same-origin links.
     */
    public void loadURL(String url, String header) {
        extraHeaders.put("cheader", DrasaviaUtil.getCertification());
        mWebView.loadUrl(url, extraHeaders);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK or cancelled results with request code 33 matter. If the user is logged in,
        // mloginLastWebUrl is reopened in the general webview and this screen closes.
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 33:
                    if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                        if (DrasaviaState.isLogin) {
                            ActivityUtil.startActivityWebview(getApplicationContext(), mloginLastWebUrl, "");
                            PurchaseWebViewActivity.this.finish();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Lets the anonymous listeners and clients reach the activity without
     * PurchaseWebViewActivity.this.
     */
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onInAppPurchaseException(int code) {
        Log.d(TAG, "【onInAppPurchaseException 】> " + code);

        try {
            // Every code except user cancel is logged as a failure. Example: itemId "" and code 3
            // give the keyword &itemid=&errorcode=3&domain=.
            if (IapErrorCodeEnum.USER_CANCEL.getErrorCode() != code) {
                String keyword = "&itemid=" + itemId + "&errorcode=" + code + "&domain=";
                NClickUtil.nclick("drasaviaCommonApp.Purchase.iap.fail", "", "", keyword);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The message toast is shown for every code, user cancel included.
        String message = IapErrorCodeEnum.getEnum(code).getMessage();
        ToastUtil.show(message);
    }

    @Override
    public void successPurchase() {
        // Only logs here; this class handles completion in updateItemStatus and tracePurchase.
        du.v("【successPurchase】");
    }

    @Override
    public void updateItemStatus(int itemCount, int freeItemCount) {
        // Dispatches paid plus free counts as one total. Example: 100 paid and 20 free send 120
        // under responsepurchasecoincomplete.
        EventManager.instance.dispatcher("responsepurchasecoincomplete", itemCount + freeItemCount);
    }

    @Override
    public void tracePurchase(HashMap<String, String> traceDataMap) {
        try {
            // Catches anything trackingPurchase throws, such as a missing or non-numeric price, so
            // it does not reach the billing library; the close-or-redirect step is then skipped.
            trackingPurchase(traceDataMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAuth(String userId) {
        du.v("【onAuth】userId = ", userId);
        // Registers the id supplied by the auth provider with the purchase provider, replacing any
        // id set earlier by purchase.
        IAPServiceProvider.registerUserId(userId);
    }

    // 課金完了計測
    private void trackingPurchase(HashMap<String, String> data) {
        try {
            // The last-purchase tag is a 14-digit local timestamp in yyyyMMddHHmmss form, sent to
            // OneSignal.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
            String lastPurchaseData = sdf.format(new Date());
            if (null != lastPurchaseData) {
                OneSignalManager.sendTag("last_purchase_date", lastPurchaseData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parsed outside any try. A null or non-numeric price throws up to tracePurchase and skips
        // all tracking and navigation after this point.
        float iapPriceF = Float.valueOf(data.get("price"));
        // The same float is passed as both price arguments, together with the item id and currency
        // from the map.
        GameAnalytics.tracePurchase(data.get("itemId"), iapPriceF, iapPriceF, data.get("currency"), 0);

        // Tune Mobile Measurement
        try {
            // One Tune item with quantity 1 and the unit price from the map, tagged with the
            // user's sex character.
            TuneEventItem eventItem = new TuneEventItem(data.get("itemId"))
                    .withQuantity(1)
                    .withUnitPrice(Float.valueOf(data.get("price")))
                    .withAttribute1(GlobalInfoUser.userSexChar);
            List<TuneEventItem> eventItemList = new ArrayList<>();
            eventItemList.add(eventItem);

            Tune tuneInstance = Tune.getInstance();
            tuneInstance.setUserId(String.valueOf(GlobalInfoUser.userNo));
            // Revenue is sent as 0 while the item carries the price; the currency comes from the
            // map, and the advertiser reference is the analytics device id.
            TuneEvent tuneEvent = new TuneEvent("purchase")
                    .withEventItems(eventItemList)
                    .withRevenue(0)
                    .withCurrencyCode(data.get("currency"))
                    .withAdvertiserRefId(GameAnalytics.getDeviceInfo("deviceId"));
            tuneInstance.measureEvent(tuneEvent);

            // Facebook App Event
            if (logger != null) {
                BigDecimal price = BigDecimal.valueOf(iapPriceF);
                // The Facebook purchase is always logged in JPY, using the parsed price whatever
                // currency the map reports.
                logger.logPurchase(price, Currency.getInstance("JPY"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String external = data.get("external");
            // An empty external value or the literal text null closes the screen. Otherwise the
            // scheme is opened and this activity stays; if opening it throws, the screen closes
            // instead.
            if (TextUtils.isEmpty(external) || TextUtils.equals(external, "null")) {
                finish();
            } else {
                ActivityUtil.startUrlScheme(this, external);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }
}
