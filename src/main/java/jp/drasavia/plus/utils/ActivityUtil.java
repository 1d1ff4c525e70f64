package jp.drasavia.plus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.URLEncoder;

import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.data.BannerVOAware;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.activity.share.ShareActivity;
import jp.drasavia.plus.ui.article.ArticleListMainActivity;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.ranking.RankingActivity;
import jp.drasavia.plus.ui.search.ToonSearchActivity;
import jp.drasavia.plus.ui.setting.LoginActivity;
import jp.drasavia.plus.ui.setting.MailAuthActivity;
import jp.drasavia.plus.ui.setting.NoticeActivity;
import jp.drasavia.plus.ui.setting.PurchaseWebViewActivity;
import jp.drasavia.plus.ui.setting.RegistrationActivity;
import jp.drasavia.plus.ui.setting.SmartLoginActivity;
import jp.drasavia.ui.common.fragment.MaintenanceFragment;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

/**
 * 画面遷移のまとめ。Every start from a context that is not an Activity gets NEW_TASK, so
 * callers may pass the application context.
 */
public class ActivityUtil {

	/** Banner status: 1 episode list, 2 episode, 3 webview, 4 browser, 5 best challenge, 6 URL scheme */
	private static final int BANNER_ARTICLE = 1;
	private static final int BANNER_CONTENT = 2;
	private static final int BANNER_WEBVIEW = 3;
	private static final int BANNER_BROWSER = 4;
	private static final int BANNER_BESTCHALLENGE = 5;
	private static final int BANNER_URLSCHEME = 6;

	/** Return target of the outside coin shop: the app's own scheme, which just brings the app back. */
	private static final String PURCHASE_RETURN_URL = UrlSchemeUtil.PLUS_SCHEME + "://execute";

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	// 共通
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, new Intent(context, cls));
	}

	public static void startActivity(Context context, Intent intent) {
		du.v("ActivityUtil startActivity", intent);
		// Starting an activity from a non-Activity context without NEW_TASK throws, which is what
		// lets callers pass the application context.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		du.v("ActivityUtil startActivityForResult", intent, requestCode);
		// No NEW_TASK here: a result is only delivered back to an Activity in its own task.
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * True when an installed activity can receive the intent (an app scheme, a share target ...).
	 */
	public static boolean isIntentRecieve(Intent intent) {
		return DrasaviaUtil.isIntentRecieve(intent);
	}

	/**
	 * Removes the query parameter cutTarget, e.g. ("http://a/b?x=1&outbrowser=true", "outbrowser")
	 * gives "http://a/b?x=1". Parameters without a value are dropped too.
	 */
	public static String cutTargetParam(String url, String cutTarget) {
		String resultUrl = url;
		int pathCome = url.indexOf("?");
		// The substring check is only a quick test and also matches inside values; the loop below
		// compares keys exactly. When it fails, the URL comes back unchanged, valueless parameters
		// included.
		if (pathCome != -1 && url.indexOf(cutTarget) != -1) {
			String urlpath = url.substring(0, pathCome);
			// split drops trailing empty strings, so "a=1&" gives one parameter, and an empty
			// piece from "&&" splits to [""] and is skipped below.
			String[] params = url.substring(pathCome + 1).split("&");
			StringBuilder sb = new StringBuilder();
			for (String param : params) {
				String[] keyvalue = param.split("=");
				// Length 1 covers both "flag" and "key=", since the empty value after "=" is
				// dropped by split.
				if (keyvalue.length == 1 || keyvalue[0].equals(cutTarget)) {
					continue;
				}
				sb.append(param).append("&");
			}
			resultUrl = sb.length() > 0 ? urlpath + "?" + sb.substring(0, sb.length() - 1) : urlpath;
		}
		return resultUrl;
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	// メイン
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	/**
	 * Opens the main screen on page 0 home, 1 official, 2 store or 3 bookshelf; a running main
	 * screen is brought back to the front and switched there.
	 */
	public static void startActivityMain(Context context, int page) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("maincurrentpage", page);
		// An existing main screen gets the intent through onNewIntent, and every screen above it
		// is finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(context, intent);
	}

	/**
	 * メンテナンス画面: the maintenance fragment in a full-size dialog screen without a close
	 * button, opened over the screen on top.
	 */
	public static void startActivityMainteScreen(String message) {
		// No context is passed in, so the dialog needs the top screen. A finishing screen is
		// skipped because a dialog started from it would go away with it.
		Activity activity = BaseActivity.getTopActivity();
		if (activity == null || activity.isFinishing()) {
			du.v("ActivityUtil startActivityMainteScreen no activity", message);
			return;
		}
		// getName must be decimal text, or parseInt throws here.
		DialogActivity.startActivity(activity,
				MaintenanceFragment.newInstance(message, Integer.parseInt(MaintenanceFragment.DivisionType.COMICOPLUS.getName())),
				true, false, true);
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	// 作品
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static void startActivityArticleList(Context context, int titleNo) {
		startActivityArticleList(context, titleNo, true);
	}

	public static void startActivityArticleList(Context context, TitleVO vo) {
		// challengeFlg is inverted: a challenge title opens the BestChallenge view type.
		startActivityArticleList(context, vo.titleID, !vo.challengeFlg);
	}

	/**
	 * Episode list of an official title, or of a challenge title when isOfficial is false.
	 */
	public static void startActivityArticleList(Context context, int titleNo, boolean isOfficial) {
		Intent intent = new Intent(context, ArticleListMainActivity.class);
		intent.putExtra("titleNo", titleNo);
		// The view type is passed as the enum's name string, not as the enum.
		intent.putExtra("viewtype", isOfficial ? ArticleListMainActivity.ViewType.Official.toString() : ArticleListMainActivity.ViewType.BestChallenge.toString());
		startActivity(context, intent);
	}

	public static void startActivityStoreArticleList(Context context, int titleNo) {
		Intent intent = new Intent(context, ArticleListMainActivity.class);
		intent.putExtra("titleNo", titleNo);
		intent.putExtra("viewtype", ArticleListMainActivity.ViewType.Store.toString());
		startActivity(context, intent);
	}

	public static void startActivityDetailMain(Context context, int titleNo, int articleNo) {
		startActivityDetailMain(context, titleNo, articleNo, 0);
	}

	public static void startActivityDetailMain(Context context, int titleNo, int articleNo, float position) {
		startActivity(context, makeDetailIntent(context, titleNo, articleNo, position, false));
	}

	public static void startActivityDetailMain(Activity activity, int requestCode, int titleNo, int articleNo, float position) {
		startActivityForResult(activity, makeDetailIntent(activity, titleNo, articleNo, position, false), requestCode);
	}

	/**
	 * Store viewer opened at the given page.
	 */
	public static void startActivityStoreDetailMain(Activity activity, int requestCode, int titleNo, int articleNo, int page) {
		// The int page is widened to float and travels in the same extra as the scroll position of
		// the normal viewer.
		startActivityForResult(activity, makeDetailIntent(activity, titleNo, articleNo, page, true), requestCode);
	}

	private static Intent makeDetailIntent(Context context, int titleNo, int articleNo, float position, boolean isStore) {
		Intent intent = new Intent(context, DetailMainActivity.class);
		intent.putExtra("titleNo", titleNo);
		intent.putExtra("articleNo", articleNo);
		intent.putExtra("detailpsition", position);
		intent.putExtra("isstoredetail", isStore);
		return intent;
	}

	public static void startActivityRanking(Context context) {
		startActivity(context, RankingActivity.class);
	}

	public static void startActivityToonSearch(Context context) {
		startActivity(context, ToonSearchActivity.class);
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	// アカウント
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	/**
	 * Login screen that returns RESULT_OK to the caller once logged in: the one-tap login
	 * (SmartLoginActivity) when the device keeps an account, else the mail login, which the one-tap
	 * screen also links to.
	 */
	public static void startActivityLoginForResult(Activity activity, int requestCode) {
		Intent intent;
		// Non-null user data means the device keeps an account, so the one-tap login can be
		// offered.
		if (DrasaviaAccountManager.getInstance(activity).getUserData() != null) {
			intent = new Intent(activity, SmartLoginActivity.class);
		} else {
			intent = new Intent(activity, LoginActivity.class);
			// Only the mail login is told it was started for a result.
			intent.putExtra("ACTIVATE_MODE", LoginActivity.ACTIVITY_START_FORRESULT);
		}
		startActivityForResult(activity, intent, requestCode);
	}

	public static void startActivityRegistrationForResult(Activity activity, int requestCode) {
		startActivityForResult(activity, new Intent(activity, RegistrationActivity.class), requestCode);
	}

	/**
	 * Mail authentication page, reached through the web login relay.
	 */
	public static void startActivityMailAuth(Activity activity, String url, int webType) {
		Intent intent = new Intent(activity, MailAuthActivity.class);
		intent.putExtra("WEB_TYPE", webType);
		intent.putExtra("WEB_URL", GlobalInfoPath.getURLtoRelayAppToWeb(url));
		startActivity(activity, intent);
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	// WEB
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	/**
	 * In-app web page; the page is opened through the web login relay.
	 */
	public static void startActivityWebview(Context context, String url, String title) {
		Intent intent = new Intent(context, NoticeActivity.class);
		intent.putExtra("WEB_TYPE", NoticeActivity.TYPE_DEFAULT);
		intent.putExtra("WEB_URL", url);
		intent.putExtra("WEB_TITLE", title);
		intent.putExtra("WEB_HEADER", DrasaviaUtil.getCertification());
		startActivity(context, intent);
	}

	/**
	 * In-app web page without the login relay (apptoweblogin=N).
	 */
	public static void startActivityWebviewNoAuth(Context context, String url, String title) {
		startActivityWebview(context, Uri.parse(url).buildUpon().appendQueryParameter("apptoweblogin", "N").build().toString(), title);
	}

	/**
	 * Like startActivityWebviewNoAuth, but a link marked outbrowser=true goes to the outside
	 * browser.
	 */
	public static void startActivityWebviewNoAuthOutBrowser(Context context, String url) {
		// getQueryParameter returns null when the parameter is missing; TextUtils.equals treats
		// that as not equal.
		if (TextUtils.equals(Uri.parse(url).getQueryParameter("outbrowser"), "true")) {
			// The marker is removed before leaving the app. cutTargetParam also drops parameters
			// that have no value.
			startActivityBrowserNoAuth(context, cutTargetParam(url, "outbrowser"));
		} else {
			startActivityWebviewNoAuth(context, url, "");
		}
	}

	/**
	 * Coin shop in the purchase web page.
	 */
	public static void startActivityWebviewForPurchase(Context context) {
		Intent intent = new Intent(context, PurchaseWebViewActivity.class);
		intent.putExtra("WEB_TITLE", context.getResources().getString(R.string.drawer_menu_purchase));
		intent.putExtra("WEB_URL", GlobalInfoPath.getCoinItems());
		startActivity(context, intent);
	}

	/**
	 * Coin payment in the outside browser, logged in through the relay; it returns to the app.
	 */
	public static void startActivityOuterBrowserForPurchase(Context context) {
		String url = GlobalInfoPath.getWebCoinItems();
		try {
			// The return URL holds "://", so it is encoded as a query value. It is appended
			// directly, so getWebCoinItems has to end where that value goes.
			url += URLEncoder.encode(PURCHASE_RETURN_URL, "UTF-8");
		} catch (Exception e) {
			// UTF-8 is always supported, so in practice this branch only keeps the method free of
			// a checked exception.
			url += PURCHASE_RETURN_URL;
		}
		startActivityBrowser(context, url, true);
	}

	public static void startActivityBrowser(Context context, String url) {
		startActivityBrowser(context, url, true);
	}

	/**
	 * Outside browser. With isRedirect the page is opened through the web login relay.
	 */
	public static void startActivityBrowser(Context context, String url, boolean isRedirect) {
		startActivityBrowserNoAuth(context, isRedirect ? GlobalInfoPath.getURLtoRelayAppToWeb(url) : url);
	}

	public static void startActivityBrowserNoAuth(Context context, String url) {
		// Unlike startActivityLine, this makes no receiver check before starting.
		startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * The app's store page (the download URL the server gives).
	 */
	public static void startActivityMarket(Context context) {
		startActivityMarket(context, DrasaviaState.appDownloadURL);
	}

	public static void startActivityMarket(Context context, String url) {
		startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	// シェア
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	/**
	 * Facebook share of url: the sharer page in the Facebook app or browser, or with isInApp in the
	 * app's own share screen.
	 */
	public static void startActivityFacebook(Context context, String url, boolean isInApp) {
		Intent intent;
		if (isInApp) {
			intent = new Intent(context, ShareActivity.class);
			intent.putExtra("shareType", "FACEBOOK");
			intent.putExtra("shareUrl", url);
		} else {
			String encoded = url;
			try {
				encoded = URLEncoder.encode(url, "UTF-8");
			} catch (Exception e) {
			}
			// The shared URL is encoded so its own "?" and "&" stay inside the u value and are not
			// read as sharer parameters.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/sharer.php?u=" + encoded));
		}
		startActivity(context, intent);
	}

	/**
	 * A line:// link; without LINE installed its store page opens instead.
	 */
	public static void startActivityLine(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Checked first because starting an ACTION_VIEW that no app can receive throws.
		if (isIntentRecieve(intent)) {
			startActivity(context, intent);
		} else {
			startActivityMarket(context, "https://play.google.com/store/apps/details?id=jp.naver.line.android");
		}
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	// リンク
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	/**
	 * Runs an app link (comicoplus://..., drasavia://...) or opens any other URL outside.
	 */
	public static void startUrlScheme(Context context, String url) {
		du.v("ActivityUtil startUrlScheme", url);
		// Null and empty links are ignored here, before parsing.
		if (TextUtils.isEmpty(url)) return;
		UrlSchemeUtil.parse(context, url).execute();
	}

	/**
	 * Same as startUrlScheme(context, url); isBanner only marks a tap on a banner, the link itself
	 * decides where it goes.
	 */
	public static void startUrlScheme(Context context, String url, boolean isBanner) {
		startUrlScheme(context, url);
	}

	/**
	 * Opens a banner's target by its status, as BannerImageView does.
	 */
	public static void startBannerLink(Context context, BannerVOAware vo) {
		// A null banner is ignored.
		if (vo == null) return;
		switch (vo.getStatus()) {
			case BANNER_ARTICLE:
				startActivityArticleList(context, vo.getTitleNo());
				break;
			case BANNER_CONTENT:
				startActivityDetailMain(context, vo.getTitleNo(), vo.getArticleNo());
				break;
			case BANNER_WEBVIEW:
				startActivityWebview(context, vo.getWebUrl(), vo.getTitle());
				break;
			case BANNER_BROWSER:
				// d_id=na を広告IDに置き換えてブラウザーでオープンする
				String url = vo.getWebUrl();
				boolean isRedirect = true;
				// Every occurrence is replaced, e.g. "...?d_id=na" becomes "...?d_id=" plus the
				// advertising ID. Such a URL is then opened directly, without the relay.
				if (url.contains("d_id=na")) {
					url = url.replace("d_id=na", "d_id=" + DrasaviaState.advertiginID);
					isRedirect = false;
				}
				startActivityBrowser(context, url, isRedirect);
				break;
			case BANNER_BESTCHALLENGE:
				break;
			case BANNER_URLSCHEME:
				startUrlScheme(context, vo.getWebUrl(), true);
				break;
			// Any status not listed above is taken as one this version does not know.
			default:
				showVersionUpAlert(context);
				break;
		}
	}

	/**
	 * Shown for a link or banner this version does not know: offers the store page.
	 */
	public static void showVersionUpAlert(Context context) {
		// A dialog needs an Activity, so any other context falls back to the top screen; when
		// there is none, nothing is shown.
		final Context ctx = context instanceof Activity ? context : BaseActivity.getTopActivity();
		if (ctx == null) return;
		PopupDialog.create(ctx)
			.setTitle(ctx.getString(R.string.popup_updates_title))
			.setContent(ctx.getString(R.string.popup_updates_available))
			.setButton(R.string.yes, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityMarket(ctx);
				}
			}, R.string.no, null)
			.show();
	}

	/**
	 * Saves the image at imageUrl (a web page's download link) into the pictures folder.
	 */
	public static void webViewImageSave(final Context context, String imageUrl) {
		if (TextUtils.isEmpty(imageUrl)) return;
		EmptyImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A save error is caught so the user still gets the failure toast instead of
				// silence.
				try {
					DrasaviaUtil.saveBitmapToExternalDir(loadedImage, context);
					ToastUtil.show(R.string.image_save_complete);
				} catch (Exception e) {
					du.e("ActivityUtil webViewImageSave", e);
					ToastUtil.show(R.string.image_save_failed);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ToastUtil.show(R.string.image_save_failed);
			}
		});
	}
}
