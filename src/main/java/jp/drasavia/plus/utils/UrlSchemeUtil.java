/*
 * Turns a URL string into a command object and runs it. parse picks a UrlScheme subclass from the
 * URL's scheme and, for PLUS_SCHEME links, from its host; each subclass's schemeProcess then
 * builds an Intent from the query parameters or shows a dialog. The base constructor copies the
 * query parameters into a map once, and the typed getters read from that map without parsing the
 * URI again. Callers call execute, which runs schemeProcess between the beforeProcess and
 * afterProcess hooks and prints any exception instead of throwing it. Handlers that open a screen
 * put their Intent in the shared intent field and may set requestCode, then call startActivity,
 * which uses startActivityForResult or plain startActivity depending on the context type.
 */
package jp.drasavia.plus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.manager.PopupManager;
import jp.drasavia.plus.ui.applist.AppListActivity;
import jp.drasavia.plus.ui.article.ArticleListMainActivity;
import jp.drasavia.plus.ui.article.ArticleListPurchaseActivity;
import jp.drasavia.plus.ui.billing.activity.PurchaseHistActivity;
import jp.drasavia.plus.ui.billing.common.PurchaseCheckProcess;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.dialog.GachaEventFragment;
import jp.drasavia.plus.ui.dialog.WebViewDialogFragment;
import jp.drasavia.plus.ui.inbox.InboxActivity;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.notice.DashboardActivity;
import jp.drasavia.plus.ui.ranking.RankingActivity;
import jp.drasavia.plus.ui.search.ToonGenreResultActivity;
import jp.drasavia.plus.ui.setting.HelpActivity;
import jp.drasavia.plus.ui.setting.LoginActivity;
import jp.drasavia.plus.ui.setting.NoticeActivity;
import jp.drasavia.plus.ui.setting.PurchaseWebViewActivity;
import jp.drasavia.plus.ui.setting.RegistrationActivity;
import jp.drasavia.plus.ui.tag.TagActivity;

public class UrlSchemeUtil {
	/**
	 * Compared case-sensitively by TextUtils.equals in parse; only links with this scheme are
	 * routed by their host.
	 */
	public static final String PLUS_SCHEME = "comicoplus";
	public static final String DRASAVIA_SCHEME = "drasavia";

	/**
	 * Base for every handler. It holds the parsed parts of one URI plus the Intent and request
	 * code that startActivity consumes. A subclass that calls startActivity must assign intent
	 * first, because startActivity calls addFlags on it.
	 */
	public static abstract class UrlScheme {
		Context mContext;
		Uri uri;
		String scheme, host, path;
		String url;
		/**
		 * Values are stored as Object, but the constructor only ever puts the String returned by
		 * getQueryParameter, which the getters cast back.
		 */
		Map<String, Object> params;
		/**
		 * Passed to startActivityForResult. It stays 0 unless a subclass sets it or the
		 * NoticeActivity check in startActivity overwrites it.
		 */
		int requestCode  = 0;
		Intent intent;

		public UrlScheme(Context context, Uri uri){
			this.mContext = context;
			this.uri = uri;
			// Keeps the full original text, so subclasses can parse it again or strip parameters
			// from it.
			this.url    = uri.toString();
			this.scheme = uri.getScheme();
			this.host   = uri.getHost();
			this.path   = uri.getPath();

			params = new HashMap<>();
			// An opaque link (mailto:, tel:) has no query to read.
			Set<String> paramNames = uri.isHierarchical() ? uri.getQueryParameterNames() : Collections.<String>emptySet();
			// Only the first value of a repeated parameter is kept, because getQueryParameter
			// returns the first match: ?a=1&a=2 stores a=1. getQueryParameter already returns
			// decoded values, so the Decode getters below decode a second time.
			for(String paramName : paramNames){
				params.put(paramName, uri.getQueryParameter(paramName));
			}
		}
		/**
		 * The actual work of each subclass. It throws UrlScemeException when a required parameter
		 * is missing or not numeric, and execute catches that.
		 */
		abstract public void schemeProcess() throws UrlScemeException;

		/**
		 * Returns "" rather than null for an absent key, so callers can test the result with
		 * TextUtils.isEmpty or equals without a null check.
		 */
		public String getParamString(String key){
			return params.containsKey(key) ? (String)params.get(key) : "";
		}
		/**
		 * URL-decodes the stored value once more, and an absent key decodes to "". URLDecoder also
		 * turns '+' into a space and throws IllegalArgumentException on a malformed '%' escape.
		 * That exception is not caught here, so it reaches execute.
		 */
		public String getParamStringDecode(String key){
			String s = "";
			try {
				s = URLDecoder.decode(getParamString(key), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				ThrowableExtension.printStackTrace(e);
			}
			return s;
		}
		/**
		 * Falls back to defaultint when the key is absent or the value holds a non-digit. For
		 * example, "12" gives 12, while "-3" or "1a" gives the default, because isDigitsOnly
		 * rejects the minus sign.
		 */
		public int getParamInt(String key, int defaultint){
			int i = defaultint;
			if(params.containsKey(key) && TextUtils.isDigitsOnly((String)params.get(key))){
				i =  Integer.valueOf((String)params.get(key));
			}
			return i;
		}
		/**
		 * Checks only that the key is present. A key given with an empty value, as in ?keyword=,
		 * passes and returns "".
		 */
		public String getMustParamString(String key) throws UrlScemeException{
			if(!params.containsKey(key)){
				throw new UrlScemeException();
			}
			return (String)params.get(key);
		}
		/**
		 * A missing key throws UrlScemeException from getMustParamString before any decoding.
		 * Otherwise this behaves like getParamStringDecode.
		 */
		public String getMustParamStringDecode(String key) throws UrlScemeException{
			String s = "";
			try {
				s = URLDecoder.decode(getMustParamString(key), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				ThrowableExtension.printStackTrace(e);
			}
			return s;
		}
		/**
		 * Throws UrlScemeException when the key is missing or the value has a non-digit, so
		 * negative numbers are rejected. For example, titleno=42 returns 42.
		 */
		public int getMustParamInt(String key) throws UrlScemeException{
			if(!params.containsKey(key) || !TextUtils.isDigitsOnly((String)params.get(key))){
				throw new UrlScemeException();
			}
			return Integer.valueOf((String)params.get(key));
		}
		/**
		 * Same rule as getMustParamInt, but parses to a boxed Long; UrlSchemeDirectPurchase reads
		 * its item id with it.
		 */
		public Long getMustParamLong(String key) throws UrlScemeException{
			if(!params.containsKey(key) || !TextUtils.isDigitsOnly((String)params.get(key))){
				throw new UrlScemeException();
			}
			return Long.valueOf((String)params.get(key));
		}
		/**
		 * Gives the same result as getParamStringDecode.
		 */
		public String getDecodeParamString(String key){
			String s = "";
			try {
				s = URLDecoder.decode(getParamString(key), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				ThrowableExtension.printStackTrace(e);
			}
			return s;
		}
		public boolean containsKey(String key){
			return params.containsKey(key);
		}

		/**
		 * Runs the three steps in order. Any exception stops the sequence, skips afterProcess and
		 * is only printed: UrlScemeException, parse errors, cast errors and decode errors alike.
		 */
		public void execute(){
			try{
				beforeProcess();
				schemeProcess();
				afterProcess();
			}catch(Exception e){
				ThrowableExtension.printStackTrace(e);
			}
		}

		/**
		 * Empty hooks; none of the subclasses here overrides them.
		 */
		public void beforeProcess(){}
		public void afterProcess(){}

		/**
		 * Launches intent with FLAG_ACTIVITY_NEW_TASK. From an Activity it uses
		 * startActivityForResult, so requestCode reaches that Activity's result callback; from any
		 * other Context it uses plain startActivity and requestCode is dropped.
		 */
		public void startActivity(){
			// When the link is handled from a NoticeActivity, requestCode is overwritten with 9
			// unless push=Y is present. With ?push=Y the subclass's code is kept; any other or
			// missing value gives 9.
			if(mContext instanceof NoticeActivity ){
				String push = getParamString("push");
				if(push == null || !"Y".equals(push)){
					requestCode = 9;
				}
			}
			// addFlags keeps any flags the subclass set earlier with setFlags or addFlags.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(mContext instanceof Activity){
				((Activity) mContext).startActivityForResult(intent, requestCode);
			}
			else{
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Only builds the handler; nothing runs until the caller invokes execute. Links with other
	 * schemes go to UrlSchemeDrasavia or UrlSchemeOther without the host being checked.
	 * PLUS_SCHEME hosts are matched case-sensitively, and an unknown host gets UrlSchemeNotFound.
	 */
	public static UrlScheme parse(Context context, String url){
		Uri uri = Uri.parse(url);
		UrlScheme scheme;

		if(TextUtils.equals(uri.getScheme(), PLUS_SCHEME)){
			switch(uri.getHost()){
				// Both execute and an empty host produce a handler whose schemeProcess does
				// nothing, so execute on it runs only the empty hooks.
				case "execute":
				case "":
					scheme = new UrlScheme(context, uri) {
						public void schemeProcess() throws UrlScemeException {
						}
					};
					break;
				case "home":
					scheme = new UrlSchemeHome(context, uri);
					break;
				case "titlelist":
					scheme = new UrlSchemeTitleList(context, uri);
					break;
				case "rankinglist":
					scheme = new UrlSchemeRankingList(context, uri);
					break;
				case "bestchallenge":
					scheme = new UrlSchemeBestChallenge(context, uri);
					break;
				case "articlelist":
					scheme = new UrlSchemeArticleList(context, uri);
					break;
				case "article":
					scheme = new UrlSchemeArticle(context, uri);
					break;
				case "storearticlelist":
					scheme = new UrlSchemeStoreArticleList(context, uri);
					break;
				case "storebookviewer":
					scheme = new UrlSchemeStoreArticle(context, uri);
					break;
				case "storetop":
					scheme = new UrlSchemeStoreHome(context, uri);
					break;
				case "storeranking":
					scheme = new UrlSchemeStoreRankingList(context, uri);
					break;
				case "login":
					scheme = new UrlSchemeLogin(context, uri);
					break;
				case "appslist":
					scheme = new UrlSchemeAppsList(context, uri);
					break;
				case "webbrowser":
					scheme = new UrlSchemeWebbrowser(context, uri);
					break;
				case "genre":
					scheme = new UrlSchemeGenre(context, uri);
					break;
				case "noticelist":
					scheme = new UrlSchemeNoticeList(context, uri);
					break;
				case "dispShare":
					scheme = new UrlSchemeDispShare(context, uri);
					break;
				case "shop":
					scheme = new UrlSchemeShop(context, uri);
					break;
				case "bookshelf":
					scheme = new UrlSchemeBookShelf(context, uri);
					break;
				case "postbox":
					scheme = new UrlSchemePostBox(context, uri);
					break;
				case "purchaselist":
					scheme = new UrlSchemePurchaseList(context, uri);
					break;
				case "smarttoonviewer":
					scheme = new UrlSchemeSmartToonViewer(context, uri);
					break;
				case "authorinfo":
					scheme = new UrlSchemeAuthorinfo(context, uri);
					break;
				case "tagsearch":
					scheme = new UrlSchemeTagSearch(context, uri);
					break;
				case "help":
					scheme = new UrlSchemeHelp(context, uri);
					break;
				case "purchasebulk":
					scheme = new UrlSchemePurchaseBulk(context, uri);
					break;
				case "gacha":
					scheme = new UrlSchemeGacha(context, uri);
					break;
				case "purchase":
					scheme = new UrlSchemeDirectPurchase(context, uri);
					break;
				case "limiteditemlist":
					scheme = new UrlSchemeLimitItemsList(context, uri);
					break;
				case "showpopup":
					scheme = new UrlSchemeShowPopup(context, uri);
					break;
				default:
					scheme = new UrlSchemeNotFound(context, uri);
					break;
			}
		}
		else if(TextUtils.equals(uri.getScheme(), DRASAVIA_SCHEME)){
			scheme = new UrlSchemeDrasavia(context, uri);
		}
		else{
			scheme = new UrlSchemeOther(context, uri);
		}
		return scheme;
	}

	/**
	 * Thrown by the getMustParam methods and declared by schemeProcess; it carries no message.
	 */
	public static class UrlScemeException extends Exception{
	}

	/**
	 * Handles any URL whose scheme matches neither constant by handing it to an ACTION_VIEW
	 * Intent.
	 */
	public static class UrlSchemeOther extends UrlScheme{
		public UrlSchemeOther(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// With outbrowser=true, the URL is viewed with that one parameter removed by
			// cutTargetParam. With shoplogin=true, that parameter is removed and the rest is
			// wrapped by getURLtoRelayAppToWeb. Otherwise the untouched uri is viewed. outbrowser
			// is checked first, so a URL carrying both flags takes the first branch.
			if(TextUtils.equals(getParamString("outbrowser"), "true")){
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityUtil.cutTargetParam(url, "outbrowser")));
			}
			else if(TextUtils.equals(getParamString("shoplogin"), "true")){
				Uri loginuri = Uri.parse(GlobalInfoPath.getURLtoRelayAppToWeb(ActivityUtil.cutTargetParam(url, "shoplogin")));
				intent = new Intent(Intent.ACTION_VIEW, loginuri);
			}
			else{
				intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startActivity();
		}
	}
	/**
	 * Opens a DRASAVIA_SCHEME link in an installed app that can receive it, or offers the store
	 * page instead. When launcher is present, it lets the user choose between that and a web page.
	 */
	public static class UrlSchemeDrasavia extends UrlScheme{
		public UrlSchemeDrasavia(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			final String launcher = getParamStringDecode("launcher");
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// flg reports whether some installed activity can handle the ACTION_VIEW intent, as
			// answered by ActivityUtil.isIntentRecieve. It decides between launching the link and
			// offering the store.
			boolean flg = ActivityUtil.isIntentRecieve(intent);

			// Without launcher there is no web fallback: a handler is launched directly, or else a
			// popup offers only the store download.
			if(TextUtils.isEmpty(launcher)){
				if(flg){
					startActivity();
				}
				else{
					PopupDialog.create(mContext)
						.setContentText(R.string.drasavia_title_popup)
						.setButton(R.string.drasavia_title_popup_dl, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ActivityUtil.startActivityMarket(mContext, "https://play.google.com/store/apps/details?id=jp.drasavia");
							}
						})
						.show();
				}
			} else{
				// With launcher, a list dialog offers two rows. The first row opens the app or the
				// store depending on flg; the second opens launcher in a browser through the relay
				// URL.
				final PopupDialog dialog = PopupDialog.create(mContext);
				dialog.setContent(mContext.getString(R.string.drasavia_execute_dialog_title));
				String text1;
				View.OnClickListener listner;
				if(flg){
					text1 = mContext.getString(R.string.drasavia_execute_dialog_app);
					listner = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Goes through the base startActivity, so the NEW_TASK flag and the
							// requestCode rules apply to this launch.
							startActivity();
							dialog.dismiss();
						}
					};
				}
				else{
					text1 = mContext.getString(R.string.drasavia_execute_dialog_store);
					listner = new View.OnClickListener() {
						@Override
							public void onClick(View v) {
							ActivityUtil.startActivityMarket(mContext, "https://play.google.com/store/apps/details?id=jp.drasavia");
							dialog.dismiss();
						}
					};
				}
				View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_list_text, null);
				TextView text = (TextView)view.findViewById(R.id.dialog_list_text1);
				text.setText(text1);
				text.setOnClickListener(listner);
				text = (TextView)view.findViewById(R.id.dialog_list_text2);
				text.setText(mContext.getString(R.string.drasavia_execute_dialog_web));
				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// launcher was already decoded by getParamStringDecode before it is
						// wrapped in the relay URL. This row calls mContext.startActivity
						// directly, so neither NEW_TASK nor requestCode is applied.
						Intent intentDrasavia = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalInfoPath.getURLtoRelayAppToWeb(launcher)));
						mContext.startActivity(intentDrasavia);
						dialog.dismiss();
					}
				});
				dialog.setContent(view);
				dialog.show();
			}
		}
	}
	public static class UrlSchemeHome extends UrlScheme{
		public UrlSchemeHome(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			intent = new Intent(mContext, MainActivity.class);
			// maincurrentpage selects the MainActivity page: 0 here, 1 for titlelist and
			// bestchallenge, 2 for storetop and storeranking, 3 for bookshelf.
			intent.putExtra("maincurrentpage", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity();
		}
	}
	public static class UrlSchemeTitleList extends UrlScheme{
		public UrlSchemeTitleList(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("maincurrentpage", 1);
			String strTabPosition = getParamString("weekday");
			// weekday becomes tabposition only when it is non-empty digits. For example, weekday=3
			// puts 3, while weekday=mon leaves the extra unset.
			if(!TextUtils.isEmpty(strTabPosition) && TextUtils.isDigitsOnly(strTabPosition)){
				int tabPosition = Integer.valueOf(strTabPosition);
				intent.putExtra("tabposition", tabPosition);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity();
		}
	}
	public static class UrlSchemeRankingList extends UrlScheme{
		public UrlSchemeRankingList(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			intent = new Intent(mContext, RankingActivity.class);
			// title is decoded a second time after getQueryParameter's own decoding, and it is
			// passed only when non-empty.
			String title = getParamStringDecode("title");
			if(!TextUtils.isEmpty(title)){
				intent.putExtra(RankingActivity.PARAM_KEY_TITLE, title);
			}

			startActivity();
		}
	}
	public static class UrlSchemeBestChallenge extends UrlScheme{
		public UrlSchemeBestChallenge(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("maincurrentpage", 1);
			// Unlike the ranking handlers, title is passed here without the extra decode step.
			String title = getParamString("title");
			if(title != null && !"".equals(title)){
				intent.putExtra("tabtitle", title);
			}
			intent.putExtra("ischallenge", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity();
		}
	}
	public static class UrlSchemeArticle extends UrlScheme{
		public UrlSchemeArticle(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// Both numbers are required. A missing or non-numeric one throws before any Intent is
			// built, so nothing opens.
			int titleNo = getMustParamInt("titleno");
			int articleNo = getMustParamInt("articleno");
			int stack = getParamInt("stack", 0);
			String challengeFlg = getParamString("cf");
			intent = new Intent();
			// stack>0 opens the article list with viewtype BestChallenge when cf=Y and Official
			// otherwise. A stack that is absent, zero or non-numeric opens DetailMainActivity
			// directly. For example, titleno=5&articleno=2&stack=1&cf=Y opens the list in
			// BestChallenge view, and both screens receive titleNo and articleNo.
			if(stack > 0){
				intent.setClass(mContext, ArticleListMainActivity.class);
				intent.putExtra("viewtype", (challengeFlg != null && TextUtils.equals(challengeFlg, "Y")) ? ArticleListMainActivity.ViewType.BestChallenge.toString() : ArticleListMainActivity.ViewType.Official.toString());
			}
			else{
				intent.setClass(mContext, DetailMainActivity.class);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("titleNo", titleNo);
			intent.putExtra("articleNo", articleNo);
			startActivity();
		}
	}
	public static class UrlSchemeStoreArticle extends UrlScheme{
		public UrlSchemeStoreArticle(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// Same stack rule as UrlSchemeArticle, but the list always uses the Store view type.
			// Either screen also gets detailpsition 0 and isstoredetail true.
			int titleNo = getMustParamInt("titleno");
			int articleNo = getMustParamInt("articleno");
			int stack = getParamInt("stack", 0);
			intent = new Intent();
			if(stack > 0){
				intent.setClass(mContext, ArticleListMainActivity.class);
				intent.putExtra("viewtype", ArticleListMainActivity.ViewType.Store.toString());
			}
			else{
				intent.setClass(mContext, DetailMainActivity.class);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("titleNo", titleNo);
			intent.putExtra("articleNo", articleNo);
			intent.putExtra("detailpsition", 0);
			intent.putExtra("isstoredetail", true);
			startActivity();
		}
	}
	public static class UrlSchemeArticleList extends UrlScheme{
		public UrlSchemeArticleList(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// titleno is required. cf=Y selects BestChallenge; anything else, including an absent
			// cf, gives Official.
			int titleNo = getMustParamInt("titleno");
			String challengeFlg = getParamString("cf");
			intent = new Intent(mContext, ArticleListMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("titleNo", titleNo);
			intent.putExtra("viewtype", (challengeFlg != null && TextUtils.equals(challengeFlg, "Y")) ? ArticleListMainActivity.ViewType.BestChallenge.toString() : ArticleListMainActivity.ViewType.Official.toString());
			startActivity();
		}
	}

	public static class UrlSchemeStoreArticleList extends UrlScheme{
		public UrlSchemeStoreArticleList(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// Store variant of the list: viewtype is fixed to Store and cf is ignored.
			int titleNo = getMustParamInt("titleno");
			intent = new Intent(mContext, ArticleListMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("titleNo", titleNo);
			intent.putExtra("viewtype", ArticleListMainActivity.ViewType.Store.toString());
			startActivity();
		}
	}
	public static class UrlSchemeLogin extends UrlScheme{
		public UrlSchemeLogin(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// needregist=Y opens registration only for a guest, so a non-guest with needregist=Y
			// gets no screen at all. Any other value opens LoginActivity in for-result mode with
			// request code 1.
			if(TextUtils.equals(getParamString("needregist") , "Y")){
				if(GlobalInfoUser.isGuest){
					intent = new Intent(mContext, RegistrationActivity.class);
					requestCode = RequestResultCode.REGRISTRATION;
					startActivity();
				}
			}
			else{
				intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("ACTIVATE_MODE", LoginActivity.ACTIVITY_START_FORRESULT);
				requestCode = 1;
				startActivity();
			}
		}
	}
	public static class UrlSchemeAppsList extends UrlScheme{
		public UrlSchemeAppsList(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			intent = new Intent(mContext, AppListActivity.class);
			startActivity();
		}
	}
	public static class UrlSchemeWebbrowser extends UrlScheme{
		public UrlSchemeWebbrowser(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// url is required. scheme, outbrowser, apptoweblogin and popup are optional and decide
			// where it opens.
			String scheme = getParamStringDecode("scheme");
			String jumpURL = getMustParamStringDecode("url");
			String outbrowser = getParamString("outbrowser");
			String apptoweblogin = getParamString("apptoweblogin");
			String isPopup = getParamString("popup");

			// Without scheme, popup=Y shows url in a WebView dialog over the top activity.
			// outbrowser=true opens an external viewer, wrapped in the relay URL when
			// apptoweblogin=Y. Otherwise NoticeActivity shows the page in-app with the
			// certification header.
			if(TextUtils.isEmpty(scheme)){
				if(TextUtils.equals("Y", isPopup)){
					DialogActivity.startActivity(BaseActivity.getTopActivity(), WebViewDialogFragment.newInstance(jumpURL, true), false, true);
				}
				else if(!TextUtils.isEmpty(outbrowser) && TextUtils.equals(outbrowser, "true")){
					String s = !TextUtils.isEmpty(apptoweblogin) && TextUtils.equals(apptoweblogin, "Y") ? GlobalInfoPath.getURLtoRelayAppToWeb(jumpURL) : jumpURL;
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
				}
				else{
					intent = new Intent(mContext, NoticeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("WEB_TYPE", NoticeActivity.TYPE_DEFAULT);
					intent.putExtra("WEB_URL", jumpURL);
					intent.putExtra("WEB_HEADER", DrasaviaUtil.getCertification());
				}
			}else{
				// With scheme, that deep link opens if some activity can handle it; otherwise url
				// is viewed instead.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
				if(ActivityUtil.isIntentRecieve(intent)){
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}else{
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpURL));
				}
			}
			startActivity();
		}
	}
	public static class UrlSchemeGenre extends UrlScheme{
		public UrlSchemeGenre(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			String genrename = getParamString("genrename");
			String genreno = getParamString("genreno");
			String tab = getParamString("tab");
			intent = new Intent(mContext, ToonGenreResultActivity.class);
			if(!TextUtils.isEmpty(genrename)) {
				intent.putExtra("genrename", genrename);
			}
			if(!TextUtils.isEmpty(genreno)) {
				// genreno is parsed without a digit check. A non-numeric value throws
				// NumberFormatException, which execute catches, so nothing opens.
				intent.putExtra("genreno", Integer.valueOf(genreno));
			}
			// OFFICIAL, UCC and STORE map to the three initial tabs and are compared
			// case-sensitively. Any other value leaves inittab unset.
			if(TextUtils.equals(tab, "OFFICIAL")){
				intent.putExtra("inittab", ToonGenreResultActivity.INIT_TAB_OFFICIAL);
			}
			else if(TextUtils.equals(tab, "UCC")){
				intent.putExtra("inittab", ToonGenreResultActivity.INIT_TAB_CHALLENGE);
			}
			else if(TextUtils.equals(tab, "STORE")){
				intent.putExtra("inittab", ToonGenreResultActivity.INIT_TAB_STORE);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity();
		}
	}
	public static class UrlSchemeNoticeList extends UrlScheme{
		public UrlSchemeNoticeList(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// category is passed even when absent, in which case notice_genre is the empty string.
			String category = getParamString("category");
			intent = new Intent(mContext, DashboardActivity.class);
			intent.putExtra("notice_genre", category );
			startActivity();
		}
	}
	public static class UrlSchemeDispShare extends UrlScheme{
		public UrlSchemeDispShare(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// type picks the share target: 0 share dialog, 1 startActivityFacebook, 2 Twitter
			// intent, 3 LINE intent, 4 clipboard. Any other value only records the click. The base
			// intent field is not used here, and startActivity is not called.
			String type = getParamString("type");
			String shareURLEnc = getParamString("url");
			String textEnc = getParamString("text");
			String location = getParamString("location");
			String shareURL = "";
			String text = "";

			// url and text are decoded only when non-empty. A failure while decoding url also
			// skips decoding text, leaving both as "".
			try {
				if(shareURLEnc != null && ! "".equals(shareURLEnc)) {
					shareURL = URLDecoder.decode(shareURLEnc, "UTF-8");
				}
				if(textEnc != null && ! "".equals(textEnc)) {
					text = URLDecoder.decode(textEnc, "UTF-8");
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
			// The click is recorded with location before dispatch, for every type including
			// unknown ones.
			NClickUtil.nclick(location, "" ,"", "");
			if("0".equals(type)){
				// APP_SHARE_PARAM is appended only when the URL already contains '?'; a URL
				// without '?' is shared unchanged. Types 2 to 4 never get it.
				if (shareURL.contains("?")){
					shareURL = shareURL + GlobalInfoPath.APP_SHARE_PARAM;
				}
				DrasaviaUtil.showSimpleShareDialogFragment(mContext, shareURL, text);
			}else if("1".equals(type)){
				if (shareURL.contains("?")){
					shareURL = shareURL + GlobalInfoPath.APP_SHARE_PARAM;
				}
				// Types 1 to 4 use the application instance from DrasaviaApplication.getIns rather
				// than mContext.
				ActivityUtil.startActivityFacebook(DrasaviaApplication.getIns(), shareURL, false);
			}else if("2".equals(type)){
				Intent inte = DrasaviaUtil.makeTwitterIntent(text, DrasaviaApplication.getIns(), shareURL, "", DrasaviaUtil.ShareType.WEBVIEW);
				DrasaviaApplication.getIns().startActivity(inte);
			}else if("3".equals(type)){
				DrasaviaApplication.getIns().startActivity(DrasaviaUtil.makeLineShareIntent(DrasaviaApplication.getIns(), text, shareURL, DrasaviaUtil.ShareType.WEBVIEW));
			}else if("4".equals(type)){
				DrasaviaUtil.setClipBoardURL(DrasaviaApplication.getIns(), shareURL);
			}
		}
	}
	public static class UrlSchemeShop extends UrlScheme{
		public UrlSchemeShop(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// Ignores every query parameter and views the shop URL from GlobalInfoPath.
			Uri loginuri = Uri.parse(GlobalInfoPath.getURLDrasaviaShop());
			intent = new Intent(Intent.ACTION_VIEW, loginuri);
			startActivity();
		}
	}
	public static class UrlSchemeBookShelf extends UrlScheme{
		public UrlSchemeBookShelf(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("maincurrentpage", 3);
			String type = getParamString("type");
			boolean cf = TextUtils.equals(getParamString("cf"), "Y");
			boolean sf = TextUtils.equals(getParamString("sf"), "Y");

			// sf takes priority over cf: sf=Y gives tab 2 even with cf=Y, cf=Y alone gives 1, and
			// neither gives 0.
			int tabPosition = sf ? 2 :
				cf ? 1 :
				0 ;
			// the challenge shelf has one type tab fewer, so bookmark and history move up by one
			int typePosition = TextUtils.equals(type, "favorite") ? 0 :
				TextUtils.equals(type, "purchased") ? 1 :
				TextUtils.equals(type, "bookmark") ? (cf ? 1 : 2) :
				TextUtils.equals(type, "history") ? (cf? 2 : 3) :
					0;
			// For example, cf=Y&type=history gives tabposition 1 and typeposition 2. type=history
			// alone gives 0 and 3, and an unknown or missing type gives typeposition 0.
			intent.putExtra("tabposition", tabPosition );
			intent.putExtra("typeposition", typePosition );
			startActivity();
		}
	}
	public static class UrlSchemePostBox extends UrlScheme{
		public UrlSchemePostBox(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			intent = new Intent(mContext, InboxActivity.class);
			startActivity();
		}
	}
	public static class UrlSchemePurchaseList extends UrlScheme{
		public UrlSchemePurchaseList(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// url falls back to the coin items page when it is absent or empty after decoding.
			String jumpURL = getParamStringDecode("url");
			if(TextUtils.isEmpty(jumpURL)){
				jumpURL = GlobalInfoPath.getCoinItems();
			}
			intent = new Intent(mContext, PurchaseWebViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("WEB_TITLE", mContext.getResources().getString(R.string.drawer_menu_purchase));
			intent.putExtra("WEB_URL", jumpURL);
			startActivity();
		}
	}
	public static class UrlSchemeSmartToonViewer extends UrlScheme{
		public UrlSchemeSmartToonViewer(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// Both numbers are required. Unlike UrlSchemeArticle there is no stack or cf handling,
			// and the NEW_TASK flag comes only from the base startActivity.
			int titleNo = getMustParamInt("titleno");
			int articleNo = getMustParamInt("articleno");
			intent = new Intent(mContext, DetailMainActivity.class);
			intent.putExtra("titleNo", titleNo);
			intent.putExtra("articleNo", articleNo);
			startActivity();
		}
	}
	public static class UrlSchemeAuthorinfo extends UrlScheme{
		public UrlSchemeAuthorinfo(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// userno must be present, or UrlScemeException is thrown. A present but empty or
			// non-numeric value is skipped without throwing; a valid one is parsed as long for
			// getURLtoArtistPage.
			String usernoStr = getMustParamStringDecode("userno");
			if(!TextUtils.isEmpty(usernoStr) && TextUtils.isDigitsOnly(usernoStr)){
				intent = new Intent(mContext, NoticeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("WEB_TYPE", NoticeActivity.TYPE_DEFAULT);
				intent.putExtra("WEB_TITLE", mContext.getString(R.string.author_page_title));
				intent.putExtra("WEB_URL", GlobalInfoPath.getURLtoArtistPage(Long.parseLong(usernoStr)));
				intent.putExtra("WEB_HEADER", DrasaviaUtil.getCertification());
				startActivity();
			}
		}
	}
	public static class UrlSchemeTagSearch extends UrlScheme{
		public UrlSchemeTagSearch(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// keyword only has to exist, and an empty keyword passes that check but then opens
			// nothing. tab is forwarded as given, possibly "".
			String tag = getMustParamString("keyword");
			String tab = getParamString("tab");
			if(!TextUtils.isEmpty(tag)){
				intent = new Intent(mContext, TagActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(TagActivity.PARAM_KEY_TAG, tag);
				intent.putExtra(TagActivity.PARAM_KEY_TAB, tab);
				startActivity();
			}
		}
	}
	public static class UrlSchemeHelp extends UrlScheme{
		public UrlSchemeHelp(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// Delegates to ActivityUtil.startActivity, so the base startActivity rules
			// (NoticeActivity request code, for-result launch) do not apply.
			ActivityUtil.startActivity(mContext, HelpActivity.class);
		}
	}
	public static class UrlSchemePurchaseBulk extends UrlScheme{
		public UrlSchemePurchaseBulk(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			int titleno = getMustParamInt("titleno");
			// articleno is optional and becomes -1 when absent or non-numeric. A missing nf yields
			// "", so equals has a non-null receiver, and nf=Y sets is_form_comic_list to false.
			int articleno = getParamInt("articleno", -1);
			boolean isNovel = getParamString("nf").equals("Y");
			intent = new Intent(mContext, ArticleListPurchaseActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("titleNo", titleno);
			intent.putExtra("articleNo", articleno);
			intent.putExtra("is_form_comic_list", !isNovel);
			// This code reaches the caller's result callback only when mContext is an Activity,
			// per startActivity.
			requestCode = ArticleListMainActivity.REQUEST_CODE_PURCHASE;
			startActivity();
		}
	}
	public static class UrlSchemeGacha extends UrlScheme{
		public UrlSchemeGacha(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// Shown over BaseActivity.getTopActivity rather than mContext, so the context that
			// parsed the link does not matter.
			DialogActivity.startActivity(BaseActivity.getTopActivity(), new GachaEventFragment(), true, false);
		}
	}
	public static class UrlSchemeDirectPurchase extends UrlScheme{
		Activity currentActivity;
		public UrlSchemeDirectPurchase(Context context, Uri uri) {
			super(context, uri);
			// parse must be given an Activity for a purchase link, because this cast runs in the
			// constructor, before execute can catch anything.
			currentActivity = (Activity)context;
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			try {
				// A missing or non-numeric item, or any failure in the purchase check, is caught
				// and printed here, so execute never sees it.
				Long itemId = getMustParamLong("item");
				String isNotAdultCheck	= getParamString("isNotAdultCheck");
				NClickUtil.nclick("plusCommonApp.Purchase.slcPoint", "", "", itemId+"");
				PurchaseCheckProcess.checkProcess(currentActivity, isNotAdultCheck, itemId);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	public static class UrlSchemeStoreHome extends UrlScheme{
		public UrlSchemeStoreHome(Context context, Uri uri) {
			super(context, uri);
		}
		@Override
		public void schemeProcess() throws UrlScemeException {
			intent = new Intent(mContext, MainActivity.class);
			// Page 2 of MainActivity, the same page storeranking uses.
			intent.putExtra("maincurrentpage", 2);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity();
		}
	}
	public static class UrlSchemeStoreRankingList extends UrlScheme{
		public UrlSchemeStoreRankingList(Context context, Uri uri) {
			super(context, uri);
		}
		@Override
		public void schemeProcess() throws UrlScemeException {
			intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("maincurrentpage", 2);
			// Same page as storetop, plus tabtitle when the decoded title is non-empty.
			String title = getParamStringDecode("title");
			if(!TextUtils.isEmpty(title)){
				intent.putExtra("tabtitle", title);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity();
		}
	}
	public static class UrlSchemeLimitItemsList extends UrlScheme{
		public UrlSchemeLimitItemsList(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			intent = new Intent(mContext, PurchaseHistActivity.class);
			// viewtype is a boolean for this screen, whereas the article screens pass a String
			// under the same key.
			intent.putExtra( "viewtype" , true);
			startActivity();
		}
	}

	public static class UrlSchemeShowPopup extends UrlScheme{
		public UrlSchemeShowPopup(Context context, Uri uri) {
			super(context, uri);
		}
		@Override
		public void schemeProcess() throws UrlScemeException {
			// sno defaults to -1 when absent or non-numeric and is passed to visiblePopup as is.
			int sno = getParamInt("sno", -1);
			PopupManager.getInstance().visiblePopup(sno);
		}
	}
	public static class UrlSchemeNotFound extends UrlScheme{
		public UrlSchemeNotFound(Context context, Uri uri) {
			super(context, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// Every PLUS_SCHEME host not listed in parse ends here and shows the version-up alert.
			ActivityUtil.showVersionUpAlert(mContext);
		}
	}
}
