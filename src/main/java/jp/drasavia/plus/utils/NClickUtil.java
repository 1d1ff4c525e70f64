/*
 * Sends two kinds of background analytics hits as HTTP GET requests: LCS page views, built from an
 * LcsParamerter screen definition, and NClick click events, built from area, rank, id, keyword and
 * channel values, where the area is usually one of the string codes declared here. lcs() looks up
 * the advertising id on an io thread and builds a query string. In that string the previous page
 * is the e parameter and the new page is the u parameter, and the new page also becomes the shared
 * referer. Back on the main thread it asks PopupManager about that page and passes the URL to
 * request(). nclick() builds its URL on the calling thread and also goes through request(), which
 * sends each hit on a new thread with the shared cookie and user agent. The static referer and
 * bcookie fields link the two paths: an NClick hit carries the page of the latest LCS hit as its
 * Referer, and the cookie captured from an LCS response is sent with every later hit.
 */
package jp.drasavia.plus.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.manager.PopupManager;
import jp.drasavia.plus.orm.dao.NewItemDAO;
import jp.drasavia.utils.du;

/**
 * Every member is static, so the cookie, referer and user agent below are shared by all callers in
 * the process rather than held per screen.
 */
public class NClickUtil {
    /**
     * Click-area codes passed as the area argument of nclick() and sent as its a parameter. Each
     * is a dot-separated path of app, screen and element, and the text is inserted into the URL
     * exactly as written here.
     */
    public static final String EVENT_ITEM_CLICK = "plusApp.Event.event";
    public static final String BOOKSHELF_BANNER = "plusCommonApp.BSComic.Banner";
    public static final String GUEST_DIALOG_REMINDER_CLOSE = "plusCommonApp.DialogGuestReminder.closeBT";
    public static final String GUEST_DIALOG_REMINDER_DONE = "plusCommonApp.DialogGuestReminder.doneBT";
    public static final String GUEST_DIALOG_REMINDER_CANCEL = "plusCommonApp.DialogGuestReminder.cancelBT";
    public static final String GUEST_DIALOG_LIMIT_CLOSE = "plusCommonApp.DialogGuestLimitation.closeBT";
    public static final String GUEST_DIALOG_LIMIT_DONE = "plusCommonApp.DialogGuestLimitation.doneBT";
    public static final String GUEST_DIALOG_LIMIT_CANCEL = "plusCommonApp.DialogGuestLimitation.cancelBT";
    public static final String GUEST_DIALOG_CHANGE_ACCOUNT_DONE = "plusCommonApp.DialogChangeAccount.doneBT";
    public static final String GUEST_DIALOG_CHANGE_ACCOUNT_CLOSE = "plusCommonApp.DialogChangeAccount.closeBT";
    public static final String GUEST_DIALOG_CHANGE_ACCOUNT_CANCEL = "plusCommonApp.DialogChangeAccount.cancelBT";
    public static final String GUEST_DIALOG_PROFILE_EDIT_DONE = "plusCommonApp.DialogProfileEditConfirm.doneBT";
    public static final String GUEST_DIALOG_PROFILE_EDIT_CLOSE = "plusCommonApp.DialogProfileEditConfirm.closeBT";
    public static final String GUEST_DIALOG_PROFILE_EDIT_LINK = "plusCommonApp.DialogProfileEditConfirm.link";
    public static final String GUEST_DIALOG_CHECK_AGE_OVER = "plusCommonApp.DialogCheckAge.overBT";
    public static final String GUEST_DIALOG_CHECK_AGE_UNDER = "plusCommonApp.DialogCheckAge.underBT";
    public static final String GUEST_DIALOG_CHECK_AGE_CLOSE = "plusCommonApp.DialogCheckAge.closeBT";
    public static final String GUEST_DIALOG_GENDER_MAN = "plusCommonApp.DialogGender.manBT";
    public static final String GUEST_DIALOG_GENDER_WOMAN = "plusCommonApp.DialogGender.womanBT";
    public static final String GUEST_DIALOG_GENDER_CANCEL = "plusCommonApp.DialogGender.cancelBT";
    public static final String GUEST_DIALOG_GENDER_CLOSE = "plusCommonApp.DialogGender.closeBT";
    public static final String GUEST_DIALOG_PURCHASE_CLOSE = "plusCommonApp.DialogPurchase.closeBT";
    public static final String GUEST_DIALOG_PURCHASE_LOGIN = "plusCommonApp.DialogPurchase.loginBT";
    public static final String GUEST_DIALOG_PURCHASE_PURCHASE = "plusCommonApp.DialogPurchase.purchaseBT";
    public static final String HOME_CARD_CONTENT = "plusCommonApp.Home.cardContent";
    public static final String STORE_HOME_CARD_CONTENT = "plusStoreApp.StoreTop.cardContent";
    public static final String DETAIL_HEADER_RELOADBT = "plusApp.Detail.Header.ReloadBT";
    public static final String DETAIL_HEADER_FAVON = "plusApp.Detail.Header.FavoriteON";
    public static final String DETAIL_HEADER_FAVOFF = "plusApp.Detail.Header.FavoriteOFF";
    public static final String DETAIL_HEADER_BKMKON = "plusApp.Detail.Header.BookmarkON";
    public static final String DETAIL_HEADER_BKMKOFF = "plusApp.Detail.Header.BookmarkOFF";
    public static final String DETAIL_HEADER_EPLIST = "plusApp.Detail.Header.EPListBT";
    public static final String DETAIL_HEADER_AUTHORINFO = "plusApp.Detail.AuthorInfoBT";
    public static final String DETAIL_FOOTER_PREVIOUSBT = "plusApp.Detail.Footer.ReviousBT";
    public static final String DETAIL_FOOTER_FORWARDBT = "plusApp.Detail.Footer.ForwardBT";
    public static final String DETAIL_FOOTER_IMAGECUTBT = "plusApp.Detail.Footer.ImageCutBT";
    public static final String DETAIL_FOOTER_COMMENTBT = "plusApp.Detail.Footer.CommentBT";
    public static final String DETAIL_FOOTER_SHAREBT = "plusApp.Detail.Footer.ShareBT";
    public static final String DETAIL_FOOTER_SHAREFB = "plusApp.Detail.Footer.ShareFacebook";
    public static final String DETAIL_FOOTER_SHARETW = "plusApp.Detail.Footer.ShareTwitter";
    public static final String DETAIL_FOOTER_SHARELINE = "plusApp.Detail.Footer.ShareLINE";
    public static final String DETAIL_FOOTER_SHAREURL = "plusApp.Detail.Footer.ShareURL";
    public static final String DETAIL_FOOTER_SHARECANCEL = "plusApp.Detail.Footer.ShareCancell";
    public static final String DETAIL_GO_SCROLLING = "plusApp.Detail.GoScrolling";
    public static final String DETAIL_HEADER_ROTATEON = "plusApp.Detail.Header.RotateON";
    public static final String DETAIL_HEADER_ROTATEOFF = "plusApp.Detail.Header.RotateOFF";
    public static final String DETAIL_HEADER_SCROLLON = "plusApp.Detail.Header.ScrollON";
    public static final String DETAIL_HEADER_SCROLLOFF = "plusApp.Detail.Header.ScrollOFF";
    public static final String ETC_DRASAVIA_APPS = "plusApp.Other.cApps";
    public static final String DETAIL_TIEUP = "plusApp.Detail.Banner";
    public static final String DETAIL_RECOMMEND = "plusApp.Detail.Recommend";
    public static final String DETAIL_TIEUP_SCROLL = "plusApp.Detail.TieupBannerShow";
    public static final String DETAIL_TIEUP_SHOW = "plusApp.Detail.Show";
    public static final String DETAIL_OSUSUME = "plusApp.Detail.OsusumeBT";
    public static final String DETAIL_FAVORITEON = "plusApp.Detail.FavoriteON";
    public static final String DETAIL_SHOP_ITEM = "plusApp.Detail.shopItem";
    public static final String DETAIL_SHOP_MORE = "plusApp.Detail.shopItemMore";
    public static final String APPLIST_DRASAVIA_APPS = "plusCommonApp.Other.drasaviaApps";
    public static final String DETAIL_FORWARD = "plusApp.Detail.ThumbForwardBT";
    /**
     * Login and registration codes. The smart-login code has a lower-case "smart" segment, unlike
     * the capitalised screen names around it, so it has to be matched exactly as written.
     */
    public static final String LOGIN_SMART_LOGIN_BUTTON = "plusCommonApp.smart.loginbtn";
    public static final String LOGIN_MAIL = "plusCommonApp.Login.mail";
    public static final String LOGIN_FB = "plusCommonApp.Login.fb";
    public static final String LOGIN_TW = "plusCommonApp.Login.tw";
    public static final String LOGIN_REGIT = "plusCommonApp.regit";
    /**
     * Ad request codes, one per screen that asks for an ad. Note that AD_REQUEST_COMIC_EPLIST and
     * EPLIST_AD_REQUEST further down hold the same string.
     */
    public static final String AD_REQUEST_HOME = "plusCommonApp.Home.AD.Request";
    public static final String AD_REQUEST_POSTBOX = "plusCommonApp.PostBox.AD.Request";
    public static final String AD_REQUEST_DETAIL = "plusApp.Detail.AD.Request";
    public static final String AD_REQUEST_COMIC_DETAIL_PURCHASE = "plusApp.DetailPurchase.AD.Request";
    public static final String AD_REQUEST_COMIC_EPLIST = "plusApp.EPList.AD.Request";
    public static final String AD_REQUEST_COMIC_WEEKLIST = "plusApp.weekList.AD.Request";
    public static final String AD_REQUEST_COMIC_DETAIL_BT_PURCHASE = "plusApp.DetailPurchase.BT.AD.Request";
    public static final String ARCHIVE_ITEM_TITLE_CLICK = "plusApp.archive.item";
    public static final String AD_REQUEST_STORE_DETAIL_PURCHASE = "plusStoreApp.DetailPurchase.AD.Request";
    public static final String CONFIG_SHARE = "plusApp.Config.ShareBT";
    public static final String CONFIG_SHAREFB = "plusApp.Config.ShareFacebook";
    public static final String CONFIG_SHARETW = "plusApp.Config.ShareTwitter";
    public static final String CONFIG_SHARELINE = "plusApp.Config.ShareLINE";
    public static final String CONFIG_SHAREURL = "plusApp.Config.ShareURL";
    public static final String CONFIG_SHARECANCEL = "plusApp.Config.ShareCancell";
    public static final String ETC_LOGIN = "plusCommonApp.Other.Login";
    public static final String ETC_JOIN = "plusCommonApp.Other.Join";
    public static final String ETC_PROFILE = "plusCommonApp.Other.Profile";
    public static final String ETC_BOOKS = "plusCommonApp.Other.Books";
    public static final String ETC_SHOP = "plusCommonApp.Other.Shop";
    public static final String ETC_INFO = "plusCommonApp.Other.Info";
    public static final String ETC_DOWNLOAD_LIST = "plusCommonApp.Other.DLlist";
    public static final String ETC_COMMENT = "plusCommonApp.Other.comment";
    public static final String ETC_SETTING = "plusCommonApp.Other.Setting";
    public static final String ETC_ABOUT = "plusCommonApp.Other.About";
    public static final String ETC_APPS = "plusCommonApp.Other.cApps";
    public static final String FEATURE_ITEM_TITLE_CLICK = "plusApp.bfeature.slcTitle";
    public static final String FEATURE_ITEM_FEATURE_CLICK = "plusApp.bfeature.slcFeature";
    public static final String CONTEST_ITEM_TITLE_CLICK = "plusApp.bcontest.slcTitle";
    public static final String CONTEST_NOVEL_ITEM_TITLE_CLICK = "drasaviaNovelApp.bcontest.slcTitle";

    /**
     * Share codes for the detail screen without the Footer segment, kept apart from the
     * DETAIL_FOOTER_SHARE* codes above so the two sets of hits can be told apart.
     */
    public static final String DETAIL_SHARE = "plusApp.Detail.ShareBT";
    public static final String DETAIL_SHAREFB = "plusApp.Detail.ShareFacebook";
    public static final String DETAIL_SHARETW = "plusApp.Detail.ShareTwitter";
    public static final String DETAIL_SHARELINE = "plusApp.Detail.ShareLINE";
    public static final String DETAIL_SHAREURL = "plusApp.Detail.ShareURL";
    public static final String DETAIL_SHARECANCEL = "plusApp.Detail.ShareCancell";

    /**
     * Account error codes use the drasaviaCommonApp prefix instead of plusCommonApp, so a filter
     * on prefix alone would separate them from the other common-app codes.
     */
    public static final String ETC_SETTING_ACCOUNT = "plusCommonApp.Setting.account";
    public static final String ACCOUNT_GUEST_ERROR_RESET = "drasaviaCommonApp.AccountError.GuestError.resetBT";
    public static final String ACCOUNT_GUEST_ERROR_RETRY = "drasaviaCommonApp.AccountError.GuestError.retryBT";
    public static final String ACCOUNT_GUEST_ERROR_RESET_CONFIRM = "drasaviaCommonApp.AccountError.GuestError.resetConfirmBT";
    public static final String ACCOUNT_REGIST_ERROR_RESET = "drasaviaCommonApp.AccountError.ResignError.resetBT";
    public static final String ACCOUNT_REGIST_ERROR_RESET_CONFIRM = "drasaviaCommonApp.AccountError.ResignError.resetConfirmBT";
    public static final String GACHA_PLAY = "plusCommonApp.gacha.gachaBT";
    public static final String GACHA_CONFIRM = "plusCommonApp.gacha.confirmBT";

    /**
     * The trailing 2 is the only difference from DETAIL_SHARETW and the others, which keeps these
     * share actions counted separately.
     */
    public static final String DETAIL_DIRECT_SHARETW = "plusApp.Detail.ShareTwitter2";
    public static final String DETAIL_DIRECT_SHAREFB = "plusApp.Detail.ShareFacebook2";
    public static final String DETAIL_DIRECT_SHARELINE = "plusApp.Detail.ShareLINE2";
    public static final String DETAIL_DIRECT_SHAREURL = "plusApp.Detail.ShareURL2";

    public static final String DETAIL_RECOMMEND_STORE = "plusApp.Detail.StoreRecommend";
    public static final String DETAIL_SHOPITEM = "plusApp.Detail.ShopItem";

    // DETAIL再購入
    public static final String DETAIL_REBUY_BUY = "plusApp.Detail.ReBuy.ToBuy";
    public static final String DETAIL_REBUY_CANCEL = "plusApp.Detail.ReBuy.Cancel";
    public static final String DETAIL_REBUY_PURCHASE = "plusApp.Detail.ReBuy.Purchase";
    public static final String DETAIL_REBUY_BT = "plusApp.Detail.ReBuyBT";

    /**
     * Codes for the purchase view of a manga episode. Their STORE_DETAIL_PURCHASE_* counterparts
     * below differ only in the plusStoreApp prefix and in having no DRentalBT entry.
     */
    public static final String DETAIL_DETAILPURCHASE_BANNER = "plusApp.DetailPurchase.Banner";
    public static final String DETAIL_DETAILPURCHASE_DRENTALBT = "plusApp.DetailPurchase.DRentalBT";
    public static final String DETAIL_DETAILPURCHASE_RENTALBT = "plusApp.DetailPurchase.RentalBT";
    public static final String DETAIL_DETAILPURCHASE_PURCHASEBT = "plusApp.DetailPurchase.PurchaseBT";
    public static final String DETAIL_DETAILPURCHASE_IMPRESSION = "plusApp.DetailPurchase.Reward.Impression";
    public static final String DETAIL_DETAILPURCHASE_PURCHASEDIALOG_TOBUY = "plusApp.DetailPurchase.PurchaseDialog.ToBuy";
    public static final String DETAIL_DETAILPURCHASE_PURCHASEDIALOG_CANCEL = "plusApp.DetailPurchase.PurchaseDialog.Cancel";

    public static final String DETAIL_COMMENT = "plusApp.Detail.CommentBT";


    /**
     * Manga and store episode lists use parallel codes that differ only in the app prefix (plusApp
     * versus plusStoreApp), so a hit records which catalogue the list belonged to.
     */
    public static final String EPLIST_AD_REQUEST = "plusApp.EPList.AD.Request";
    public static final String EPLIST_AUTHORINFO = "plusApp.EPList.AuthorInfo";
    public static final String EPLIST_BANNER = "plusApp.EPList.Banner";
    public static final String EPLIST_BULK = "plusApp.EPList.PurchaseBulkBT";
    public static final String EPLIST_CHANGE_PAGE = "plusApp.EPList.ChangePage";
    public static final String EPLIST_CONTINUEBT = "plusApp.EPList.ContinueArticleBT";
    public static final String EPLIST_FAVOFFBT = "plusApp.EPList.FavOffBT";
    public static final String EPLIST_FAVONBT = "plusApp.EPList.FavOnBT";
    public static final String EPLIST_FIRSTBT = "plusApp.EPList.FirstArticleBT";
    public static final String EPLIST_INFO_GENREBT = "plusApp.EPList.InfoGenreBT";
    public static final String EPLIST_INFO_TAGBT = "plusApp.EPList.InfoTagBT";
    public static final String EPLIST_INFO = "plusApp.EPList.Info";
    public static final String EPLIST_ORDERBT = "plusApp.EPList.OrderBT";
    public static final String EPLIST_OTHER_MENU = "plusApp.EPList.OtherMenuBT";
    public static final String EPLIST_PUSH_SETTING = "plusApp.EPList.PushSettingBT";
    public static final String EPLIST_RELATIONAL_BANNER = "plusApp.EPList.RelationalBanner";
    public static final String EPLIST_SHAREBT = "plusApp.EPList.ShareBT";
    public static final String EPLIST_SHAREFB = "plusApp.EPList.ShareFacebook";
    public static final String EPLIST_SHARETW = "plusApp.EPList.ShareTwitter";
    public static final String EPLIST_SHARELINE = "plusApp.EPList.ShareLINE";
    public static final String EPLIST_SHAREURL = "plusApp.EPList.ShareURL";
    public static final String EPLIST_SHARECANCEL = "plusApp.EPList.ShareCancell";
    public static final String EPLIST_TICKETHELPBT = "plusApp.EPList.TicketHelpBT";
    public static final String EPLIST_TICKETLOGINBT = "plusApp.EPList.TicketLoginBT";
    public static final String EPLIST_WHAT_TICKET = "plusApp.EPList.WhatIsTicketBT";
    public static final String STORE_EPLIST_AUTHORINFO = "plusStoreApp.EPList.AuthorInfo";
    public static final String STORE_EPLIST_BANNER = "plusStoreApp.EPList.Banner";
    public static final String STORE_EPLIST_CHANGE_PAGE = "plusStoreApp.EPList.ChangePage";
    public static final String STORE_EPLIST_CONTINUEBT = "plusStoreApp.EPList.ContinueArticleBT";
    public static final String STORE_EPLIST_FAVOFFBT = "plusStoreApp.EPList.FavOffBT";
    public static final String STORE_EPLIST_FAVONBT = "plusStoreApp.EPList.FavOnBT";
    public static final String STORE_EPLIST_FIRSTBT = "plusStoreApp.EPList.FirstArticleBT";
    public static final String STORE_EPLIST_INFO_GENREBT = "plusStoreApp.EPList.InfoGenreBT";
    public static final String STORE_EPLIST_INFO_TAGBT = "plusStoreApp.EPList.InfoTagBT";
    public static final String STORE_EPLIST_ORDERBT = "plusStoreApp.EPList.OrderBT";
    public static final String STORE_EPLIST_OTHER_MENU = "plusStoreApp.EPList.OtherMenuBT";
    public static final String STORE_EPLIST_PUSH_SETTING = "plusStoreApp.EPList.PushSettingBT";
    public static final String STORE_EPLIST_RELATIONAL_BANNER = "plusStoreApp.EPList.RelationalBanner";
    public static final String STORE_EPLIST_SHAREBT = "plusStoreApp.EPList.ShareBT";
    public static final String STORE_EPLIST_SHAREFB = "plusStoreApp.EPList.ShareFacebook";
    public static final String STORE_EPLIST_SHARETW = "plusStoreApp.EPList.ShareTwitter";
    public static final String STORE_EPLIST_SHARELINE = "plusStoreApp.EPList.ShareLINE";
    public static final String STORE_EPLIST_SHAREURL = "plusStoreApp.EPList.ShareURL";
    public static final String STORE_EPLIST_SHARECANCEL = "plusStoreApp.EPList.ShareCancell";
    public static final String STORE_EPLIST_TICKETHELPBT = "plusStoreApp.EPList.TicketHelpBT";
    public static final String STORE_EPLIST_TICKETLOGINBT = "plusStoreApp.EPList.TicketLoginBT";
    public static final String STORE_EPLIST_WHAT_TICKET = "plusStoreApp.EPList.WhatIsTicketBT";

    /**
     * Prefixes are mixed within this screen: search and continue use drasaviaStoreApp while
     * ranking uses plusStoreApp.
     */
    public static final String STORE_HOME_SEARCH_BTN = "drasaviaStoreApp.StoreTop.searchBT";
    public static final String STORE_HOME_RANKING_BTN = "plusStoreApp.StoreTop.rankingBT";
    public static final String STORE_HOME_CONTINUE_BTN = "drasaviaStoreApp.StoreTop.continueBT";
    public static final String STORE_HOME_CONTINUE_CLOSE_BTN = "drasaviaStoreApp.StoreTop.continueCloseBT";


    /**
     * Store reader codes mirror the manga DETAIL_HEADER_* and DETAIL_FOOTER_* codes under the
     * plusStoreApp prefix. ChangeDirection has no manga counterpart.
     */
    public static final String STORE_DETAIL_FOOTER_REVIOUS = "plusStoreApp.Detail.Footer.ReviousBT";
    public static final String STORE_DETAIL_FOOTER_FORWARD = "plusStoreApp.Detail.Footer.ForwardBT";
    public static final String STORE_DETAIL_FOOTER_CHANGE_DIRECTION = "plusStoreApp.Detail.Footer.ChangeDirection";
    public static final String STORE_DETAIL_FOOTER_SHARE = "plusStoreApp.Detail.Footer.ShareBT";
    public static final String STORE_DETAIL_FOOTER_SHARE_FACEBOOK = "plusStoreApp.Detail.Footer.ShareFacebook";
    public static final String STORE_DETAIL_FOOTER_SHARE_TWITTER = "plusStoreApp.Detail.Footer.ShareTwitter";
    public static final String STORE_DETAIL_FOOTER_SHARE_LINE = "plusStoreApp.Detail.Footer.ShareLINE";
    public static final String STORE_DETAIL_FOOTER_SHARE_URL = "plusStoreApp.Detail.Footer.ShareURL";
    public static final String STORE_DETAIL_FOOTER_SHARE_CANCEL = "plusStoreApp.Detail.Footer.ShareCancell";
    public static final String STORE_DETAIL_HEADER_RELOAD = "plusStoreApp.Detail.Header.ReloadBT";
    public static final String STORE_DETAIL_HEADER_FAVORITE_ON = "plusStoreApp.Detail.Header.FavoriteON";
    public static final String STORE_DETAIL_HEADER_FAVORITE_OFF = "plusStoreApp.Detail.Header.FavoriteOFF";
    public static final String STORE_DETAIL_HEADER_BOOKMARK_ON = "plusStoreApp.Detail.Header.BookmarkON";
    public static final String STORE_DETAIL_HEADER_BOOKMARK_OFF = "plusStoreApp.Detail.Header.BookmarkOFF";

    public static final String STORE_DETAIL_LAST_PAGE_RECOMMEND = "plusStoreApp.Detail.Recommend";
    public static final String STORE_DETAIL_LAST_PAGE_FAVORITE_ON = "plusStoreApp.Detail.LastPage.FavoriteON";
    public static final String STORE_DETAIL_LAST_PAGE_FORWARD = "plusStoreApp.Detail.LastPage.ForwardBT";
    public static final String STORE_DETAIL_LAST_PAGE_APPEAR = "plusStoreApp.Detail.LastPage.viewDidAppear";

    public static final String STORE_DETAIL_PURCHASE_BANNER = "plusStoreApp.DetailPurchase.Banner";
    public static final String STORE_DETAIL_PURCHASE_RENTALBT = "plusStoreApp.DetailPurchase.RentalBT";
    public static final String STORE_DETAIL_PURCHASE_PURCHASEBT = "plusStoreApp.DetailPurchase.PurchaseBT";
    public static final String STORE_DETAIL_PURCHASE_IMPRESSION = "plusStoreApp.DetailPurchase.Reward.Impression";
    public static final String STORE_DETAIL_PURCHASE_PURCHASEDIALOG_TOBUY = "plusStoreApp.DetailPurchase.PurchaseDialog.ToBuy";
    public static final String STORE_DETAIL_PURCHASE_PURCHASEDIALOG_CANCEL = "plusStoreApp.DetailPurchase.PurchaseDialog.Cancel";

    /**
     * Codes for selecting a title in search, genre and tag results, split by catalogue through the
     * prefix.
     */
    public static final String MANGA_SEARCH_RESULT_TITLE = "plusApp.search.slcTitle";
    public static final String MANGA_GENRE_RESULT_TITLE = "plusApp.genre.slcTitle";
    public static final String MANGA_SEARCH_GENRE = "plusApp.search.genre";
    public static final String STORE_GENRE_RESULT_TITLE = "plusStoreApp.genre.slcTitle";
    public static final String TAG_TITLE = "plusApp.tag.slcTitle";
    public static final String STORE_TAG_TITLE = "plusStoreApp.tag.slcTitle";

    public static final String HOME_DRAWER_INBOX = "plusCommonApp.Home.inBox";
    public static final String HOME_MENU_INBOX = "plusCommonApp.Home.inbox";
    public static final String HOME_NOTIFY = "plusCommonApp.notify";
    public static final String HOME_FBSHAREBUTTON = "plusCommonApp.Home.ShareFacebook";
    public static final String HOME_TWSHAREBUTTON = "plusCommonApp.Home.ShareTwitter";
    public static final String HOME_LINESHAREBUTTON = "plusCommonApp.Home.ShareLINE";
    public static final String HOME_URLSHAREBUTTON = "plusCommonApp.Home.ShareURL";
    public static final String HOME_SHRBUTTON = "plusCommonApp.Home.shrButton";
    public static final String HOME_SHRCANCELL = "plusCommonApp.Home.shrCancell";
    public static final String HOME_OFBBUTTON = "plusCommonApp.Home.ofbButton";
    public static final String HOME_OTWBUTTON = "plusCommonApp.Home.otwButton";
    public static final String HOME_OGPBUTTON = "plusCommonApp.Home.ogpButton";
    public static final String HOME_GACHA_ENABLE = "plusCommonApp.Home.gacha.enabled";
    public static final String HOME_GACHA_DISABLED = "plusCommonApp.Home.gacha.disabled";
    public static final String HOME_MANGA_DATE_TODAY_BANNER = "plusApp.weekList.Banner";
    public static final String HOME_MANGA_DATE_LIST = "plusApp.weekList.slcTitle";
    public static final String HOME_MANGA_DATE_RANKING = "plusApp.weekList.comicRankMore";
    public static final String HOME_MANGA_DATE_SEARCHBUTTON = "plusApp.weekList.SearchButton";
    public static final String HOME_MANGA_BESTCHALLENGE = "plusApp.bHome.Banner";

    public static final String HOME_SHOP_BUTTON = "plusCommonApp.Home.shpButton";

    public static final String EASYLOGIN_PAGE_LOGINBUTTON = "plusCommonApp.Login.plus";
    public static final String EASYLOGIN_PAGE_OTHER = "plusCommonApp.Login.other";
    public static final String EASYLOGIN_POPUP_LOGINBUTTON = "plusCommonApp.Intro.EasyLogin.LoginBT";
    public static final String EASYLOGIN_POPUP_OTHER = "plusCommonApp.Intro.EasyLogin.OtherBT";
    public static final String EASYLOGIN_POPUP_CLOSE = "plusCommonApp.Intro.EasyLogin.CloseBT";


    /**
     * Purchase screen codes. PURCHASE_FAILED uses the drasaviaCommonApp prefix while the others
     * use plusCommonApp.
     */
    public static final String SETTLEMENT_SELECTED = "plusCommonApp.Purchase.act_on_settlement";
    public static final String SPECIFIED_SELECTED = "plusCommonApp.Purchase.act_on_specified_commercial_transaction";
    public static final String PURCHASE_ITEM_SELECTED = "plusCommonApp.Purchase.slcPoint";
    public static final String PURCHASE_FAILED = "drasaviaCommonApp.Purchase.iap.fail";

    /**
     * Bulk purchase flow codes, from opening the screen through confirm, cancel and completion.
     */
    public static final String PURCHASEBULK = "plusApp.PurchaseBulk.purchaseBulk";
    public static final String PURCHASEBULK_ORDER_BT = "plusApp.PurchaseBulk.orderBT";
    public static final String PURCHASEBULK_TO_PURCHASE = "plusApp.PurchaseBulk.toPurchase";
    public static final String PURCHASEBULK_TO_PURCHASE_CANCEL = "plusApp.PurchaseBulk.toPurchaseCancel";
    public static final String PURCHASEBULK_CANCLE = "plusApp.PurchaseBulk.purchaseBulkCancel";
    public static final String PURCHASEBULK_COMPLETE = "plusApp.PurchaseBulk.complete";
    public static final String PURCHASEBULK_BANNER = "plusApp.PurchaseBulk.banner";


    public static final int SPECIFIED_COMMERCIAL_TRANSACTION_DIALOG = 2;
    public static final int SETTLEMENT_DIALOG = 3;
    public static final int TERMS_DIALOG = 1;
    /**
     * Store search codes, with the drasaviaStoreApp prefix like the store search button code
     * above.
     */
    public static final String SEARCH_STORE_TITLE = "drasaviaStoreApp.search.slcTitle";
    public static final String SEARCH_STORE_GENRE = "drasaviaStoreApp.search.genre";

    public static final String ETC_PURCHASE = "plusCommonApp.Other.Purchase";
    public static final String ETC_PURCHASEHISTORY = "plusCommonApp.Other.PurchaseHistory";
    public static final String ETC_CHEERHISTORY = "plusCommonApp.Other.CheerHistory";

    /**
     * Ranking codes for title selection and the search button, one pair per catalogue.
     */
    public static final String RANKING_MANGA_CLICK_TITLE = "plusApp.ranking.slcTitle";
    public static final String RANKING_MANGA_SEARCHBUTTON = "plusApp.ranking.SearchButton";
    public static final String RANKING_STORE_CLICK_TITLE = "plusStoreApp.ranking.slcTitle";
    public static final String RANKING_STORE_SEARCHBUTTON = "plusStoreApp.ranking.SearchButton";


    /**
     * Bookshelf and launch codes. The NCLICK_ prefix is part of the Java name only and does not
     * appear in the sent value.
     */
    public static final String NCLICK_BOOKSHELF_MAIN = "plusCommonApp.BookshelfMain";

    public static final String NCLICK_LAUNCH_PUSHNOTIFY = "plusCommonApp.Launch.PushNotify";

    public static final String NCLICK_MANGA_BOOKSHELF_LOGIN = "plusCommonApp.BSLogin.loginBT";
    public static final String NCLICK_MANGA_HS_CLICK_ARTICLE = "plusCommonApp.BSComicHis.slcArticle";
    public static final String NCLICK_NOVEL_HS_CLICK_ARTICLE = "plusCommonApp.BSNovelHis.slcArticle";
    public static final String NCLICK_STORE_HS_CLICK_ARTICLE = "plusStoreApp.BSComicHis.slcTitle";

    public static final String NCLICK_MANGA_PUR_CLICK_TITLE = "plusCommonApp.BSComicPurchased.slcTitle";
    public static final String NCLICK_STORE_PUR_CLICK_TITLE = "plusStoreApp.BSComicPurchased.slcTitle";

    /**
     * Favourite-shelf codes, including the pushOn and pushOff toggles, again split by catalogue
     * prefix.
     */
    public static final String NCLICK_MANGA_FAV_CLICK_TITLE = "plusCommonApp.BSComicFav.slcTitle";
    public static final String NCLICK_MANGA_FAV_ON = "plusCommonApp.BSComicFav.pushOn";
    public static final String NCLICK_MANGA_FAV_OFF = "plusCommonApp.BSComicFav.pushOff";
    public static final String NCLICK_STORE_FAV_CLICK_TITLE = "plusStoreApp.BSComicFav.slcTitle";
    public static final String NCLICK_STORE_FAV_ON = "plusStoreApp.BSComicFav.pushOn";
    public static final String NCLICK_STORE_FAV_OFF = "plusStoreApp.BSComicFav.pushOff";

    public static final String NCLICK_MANGA_BM_CLICK_ARTICLE = "plusCommonApp.BSComicBM.slcArticle";
    public static final String NCLICK_STORE_BM_CLICK_ARTICLE = "plusStoreApp.BSComicBM.slcArticle";

    //ブックシェルフ編集モード
    public static final String NCLICK_MANGA_BM_EDIT = "plusCommonApp.BSComicBM.editBT";
    public static final String NCLICK_MANGA_BM_EDIT_DEL = "plusCommonApp.BSComicBM.deleteBT";
    public static final String NCLICK_MANGA_BM_EDIT_CANCEL = "plusCommonApp.BSComicFav.cancelBT";
    public static final String NCLICK_MANGA_FAV_EDIT = "plusCommonApp.BSComicFav.editBT";
    public static final String NCLICK_MANGA_FAV_EDIT_DEL = "plusCommonApp.BSComicFav.deleteBT";
    public static final String NCLICK_MANGA_FAV_EDIT_CANCEL = "plusCommonApp.BSComicFav.cancelBT";

    /**
     * Share tag prefixes are plain words, not click codes, and nothing in this class sends them.
     * They are not final, so any code can reassign them while the app runs.
     */
    public static String SHARE_TAG_PREFIX_HOME = "home";
    public static String SHARE_TAG_PREFIX_HOME_BUNNER = "homebunner";
    public static String SHARE_TAG_PREFIX_SETTING = "setting";
    public static String SHARE_TAG_PREFIX_ARTICLE = "articleList";
    public static String SHARE_TAG_PREFIX_DETAILMENU = "detailmenu";
    public static String SHARE_TAG_PREFIX_DETAILBUTTON = "detailbutton";
    public static String SHARE_TAG_PREFIX_DETAILPOPUP = "detailpopup";
    public static String SHARE_TAG_PREFIX_WEBVIEW = "webview";


    /**
     * Post box (inbox) codes. Unlike most codes above these are not final and can be reassigned.
     */
    public static String INBOX_GET_BT = "plusCommonApp.PostBox.getBT";
    public static String INBOX_ALL_GET_BT = "plusCommonApp.PostBox.allgetBT";
    public static String INBOX_MESSAGE = "plusCommonApp.PostBox.message";
    public static String INBOX_BANNER = "plusCommonApp.PostBox.Banner";
    public static String INBOX_ALGO_READ_BT = "plusCommonApp.PostBox.goRead";

    // おすすめポップアップ
    public static String RECOMMEND_POPUP_CLICK = "plusApp.RecommendPopup.slcTitle";

    /**
     * Code for tapping the launch popup banner.
     */
    public static final String POPUP = "plusCommonApp.Launch.PopupBanner";

    /**
     * Cookie header value sent on every hit. It starts empty. request() reloads it from
     * setting.dat when it is null or empty, and the first LCS response that sets a cookie fills it
     * and stores it. It is public, so other code can also read or replace it.
     */
    public static String bcookie = "";
    static String adId = "";
    /**
     * Full address of the page named by the most recent lcs() call, that is baseReferer plus
     * referer. lcs() sends the old value as e and the new value as u, and NClick hits send the
     * current value as the Referer header.
     */
    public static String referer = "";
    /**
     * Only appears in the LCS log line inside request(). In this class it keeps its empty default.
     */
    private static String tmpName = "";
    /**
     * Cache for getUserAgent(), built on first use.
     */
    private static String userAgent = "";

    private static final String OS = "A";
    /**
     * Endpoint bases are read once, when the class is initialised, so these fields keep the
     * addresses GlobalInfoPath returned at that moment.
     */
    private static final String URL_LCS = GlobalInfoPath.getURLofLSC();
    private static final String URL_NCLICK = GlobalInfoPath.getURLofNClick();
    private static final String LCS_PRIFIX_STORE = "client://plusStoreApp/";
    private static final String LCS_PRIFIX_MANGA = "client://plusApp/";
    private static final String LCS_PRIFIX_COMMON = "client://plusCommonApp/";

    /**
     * Builds the User-Agent once from the app version, the Android release and the device model.
     * For example, version 1.2.3, release 12 and model ABC-1 give "plusApp/1.2.3 (Android
     * 12:ABC-1)". Later calls return the cached text, so a change to DrasaviaState.appVersion
     * after the first hit is not reflected.
     */
    private static String getUserAgent() {
        if (userAgent == "") {
            userAgent = "plusApp/" + DrasaviaState.appVersion + " (Android " + Build.VERSION.RELEASE + ":" + Build.MODEL + ")";
        }
        return userAgent;
    }

    /**
     * Sends one GET to path, which must already be a complete URL with its query string. isNclick
     * selects the NClick behaviour: a Referer header is sent and no cookie is captured. Otherwise
     * the call is an LCS hit, which may capture the cookie. The method returns before the request
     * is made.
     */
    private static void request(final String path, final boolean isNclick) {
        // Hits made while offline are dropped rather than queued, and nothing retries them later.
        if (!NetworkState.getIns().isNetworkConnected()) {
            return;
        }
        if (isNclick) {
            du.v("#Nclick###request ", path);
        } else {
            du.v("#LCS###request ", tmpName, referer, path);
        }
        // Each hit runs on its own new thread, so the caller is never blocked, and two hits sent
        // close together may reach the server in either order.
        Thread t = new Thread(new Runnable() {
            String temp = "";

            @Override
            public void run() {
                try {
                    temp = "";
                    URL url = new URL(path);
                    HttpURLConnection http = (HttpURLConnection) url.openConnection();
                    http.setRequestMethod("GET");
                    // Only NClick hits carry a Referer header. LCS hits already carry the current
                    // and previous pages in their u and e parameters.
                    if (isNclick) {
                        http.setRequestProperty("Referer", referer);
                    }
                    http.setRequestProperty("User-Agent", getUserAgent());
                    http.setRequestProperty("content-type", "application/x-www-form-urlencoded;charset=UTF-8");

                    // When no cookie is held in memory, the value saved by an earlier process in
                    // setting.dat is used. If nothing is saved, the current value is passed as the
                    // default, so the header stays as it was.
                    if (bcookie == null || bcookie.equals("")) {
                        PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref("setting.dat");
                        NClickUtil.bcookie = pref.getString("bcookie", bcookie);
                    }
                    du.v("bcookie: " + NClickUtil.bcookie);
                    // The Cookie header is set even when bcookie is still empty, so the first hit
                    // of a fresh install goes out with an empty cookie.
                    http.setRequestProperty("Cookie", bcookie);

                    // getInputStream() is where the request is actually made. For an HTTP error
                    // status it throws IOException, which is caught below, so an error response
                    // also skips cookie capture.
                    InputStreamReader tmp = new InputStreamReader(http.getInputStream(), "UTF-8");
                    BufferedReader reader = new BufferedReader(tmp);
                    StringBuilder builder = new StringBuilder();
                    String str;
                    // The whole body is read line by line before the headers are examined, which
                    // also completes the exchange with the server.
                    while ((str = reader.readLine()) != null) {
                        builder.append(str + "\n");
                    }
                    temp = builder.toString();
                    // Cookieをセットする。
                    if ((bcookie != null && !bcookie.equals("")) || isNclick) {
                        return;
                    }
                    // Keeps only the name=value part before the first ';'; for example, "k=v;
                    // Path=/" becomes "k=v". If the response has no Set-Cookie header,
                    // getHeaderField returns null and split throws a NullPointerException, which
                    // is caught below. No cookie is stored in that case, so the next LCS hit tries
                    // again.
                    String[] strs = http.getHeaderField("Set-Cookie").split(";");
                    if (strs.length > 0) {
                        NClickUtil.bcookie = strs[0];

                        //PreferenceManagerに保存しとく
                        PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref("setting.dat");
                        // Saving to setting.dat is what lets the empty-cookie lookup above find
                        // the value again after the app restarts.
                        pref.setString("bcookie", NClickUtil.bcookie).save();

                        //バックアップをDBに保存しとく
                        NewItemDAO.getIns(DrasaviaApplication.getIns().getApplicationContext()).saveBcookei(NClickUtil.bcookie);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Appends one key=value pair followed by '&'. For example, createPath("u=a&", "e", "b") gives
     * "u=a&e=b&". The key and value are inserted exactly as given, so any URL escaping must be
     * done by the caller.
     */
    private static String createPath(String url, String key, String value) {
        return url + key + "=" + value + "&";
    }

    /**
     * Page view with no extra parameters. It delegates with an empty key and value, which the
     * filter in the map-based overload drops.
     */
    public static void lcs(final Context context, final LcsParamerter domain) {
        lcs(context, domain, "", "");
    }

    /**
     * Wraps one extra parameter in a map. A blank key or value is skipped later, so lcs(ctx, Home,
     * "k", "") sends only the base parameters.
     */
    public static void lcs(final Context context, final LcsParamerter domain, String optionKey, String optionValue) {
        Map<String, String> map = new HashMap<>();
        map.put(optionKey, optionValue);
        lcs(context, domain, map);
    }

    /**
     * Sends one LCS page view for domain. Entries of optionKeymap with a blank key or value are
     * skipped, and a null map is allowed. The parameters are built on an io thread, then the popup
     * check and the send happen on the main thread. Because the shared referer is updated here,
     * calls must follow the order in which the user actually moves between screens, or the e
     * parameter will name the wrong previous page.
     */
    public static void lcs(final Context context, final LcsParamerter domain, final Map<String, String> optionKeymap) {
        // Single.just(1) only supplies an item so that the work inside map runs on the io
        // scheduler. The value 1 itself is ignored.
        Single.just(1)
                .subscribeOn(Schedulers.io())
                .map(v -> {
                    du.v("-------------LCS map-----------------");
                    try {
                        // The advertising id is fetched only once and then kept in DrasaviaState.
                        // This runs on the io scheduler because the Play services lookup must not
                        // be made on the main thread. If the lookup throws, the id keeps its
                        // previous value and the hit is still sent.
                        if (TextUtils.isEmpty(DrasaviaState.advertiginID)) {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                            DrasaviaState.advertiginID = adInfo.getId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String param = "";
                    String temp = referer;
                    referer = domain.baseReferer + domain.referer;
                    param = createBaseParam(referer, temp, domain.tid, domain.arId, domain.atId);
                    // Extra parameters follow the base ones. The caller's map decides their order,
                    // and a HashMap gives no fixed order.
                    if (optionKeymap != null && !optionKeymap.isEmpty()) {
                        for (Map.Entry<String, String> entry : optionKeymap.entrySet()) {
                            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                                param = createPath(param, entry.getKey(), entry.getValue());
                            }
                        }
                    }
                    // The returned query string always ends with '&', because createPath appends
                    // one after every pair. The subscriber relies on this to append EOU directly.
                    return param;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(param -> {
                    du.v("-------------LCS subscribe-----------------");
                    //POPUP処理を呼び出し
                    PopupManager.getInstance().visiblePopup(referer);

                    // EOU is appended as the last query token, for example "...usertype=&EOU" for
                    // a non-guest user.
                    request(URL_LCS + "?" + param + "EOU", false);
                    du.v("【LCS】 ", URL_LCS + "?" + param + "EOU");
                }, (throwable) -> {
                    // Errors from the io step reach here and are only printed, so no hit is sent
                    // for them.
                    throwable.printStackTrace();
                });
    }

    /**
     * Builds the fixed part of every LCS query, in this order: u, e, TID, ArID, AtID, a constant
     * DID of "app", user number, device UUID, os, push id, advertising id and user type. The user
     * number is always sent, even for guests. usertype is "guest" for a guest and empty otherwise.
     * An empty id is still sent as an empty value, for example "adid=&".
     */
    private static String createBaseParam(String _u, String _e, String _tid, String _arId, String _atId) {
        String param = "";
        param = createPath(param, "u", _u);
        param = createPath(param, "e", _e);
        param = createPath(param, "TID", _tid);
        param = createPath(param, "ArID", _arId);
        param = createPath(param, "AtID", _atId);
        param = createPath(param, "DID", "app");
        param = createPath(param, "UID", GlobalInfoUser.userNo + "");
        param = createPath(param, "UUID", GlobalInfoUser.deviceUUID);
        param = createPath(param, "os", "Android");
        param = createPath(param, "pushid", DrasaviaState.androidID);
        param = createPath(param, "adid", DrasaviaState.advertiginID);
        param = createPath(param, "usertype", GlobalInfoUser.isGuest ? "guest" : ""); // guestの場合のみguest
        return param;
    }

    /**
     * LCSの画面定義（baseReferer, referer, TID, ArID, AtID）
     */
    public enum LcsParamerter {

        /**
         * Every constant starts with "na" for TID, ArID and AtID. These are only replaced through
         * the setters below.
         */
        Splash(LCS_PRIFIX_COMMON, "splash", "na", "na", "na"),
        Intro(LCS_PRIFIX_COMMON, "intro", "na", "na", "na"),
        Home(LCS_PRIFIX_COMMON, "home", "na", "na", "na"),
        WeekListManga(LCS_PRIFIX_MANGA, "weekList", "na", "na", "na"),
        BestChallengeManga(LCS_PRIFIX_MANGA, "bhome", "na", "na", "na"),
        Search(LCS_PRIFIX_COMMON, "search", "na", "na", "na"),
        GenreManga(LCS_PRIFIX_MANGA, "genre", "na", "na", "na"),
        TagManga(LCS_PRIFIX_MANGA, "tag", "na", "na", "na"),

        StoreTop(LCS_PRIFIX_STORE, "storetop", "na", "na", "na"),
        StoreSearch(LCS_PRIFIX_STORE, "search", "na", "na", "na"),
        BookShelfManga_Fav(LCS_PRIFIX_COMMON, "bookshelfComic_fav", "na", "na", "na"),
        BookShelfManga_Pur(LCS_PRIFIX_COMMON, "bookshelfComic_purchased", "na", "na", "na"),
        BookShelfManga_Bm(LCS_PRIFIX_COMMON, "bookshelfComic_bm", "na", "na", "na"),
        BookShelfManga_His(LCS_PRIFIX_COMMON, "bookshelfComic_his", "na", "na", "na"),
        RankingManga(LCS_PRIFIX_MANGA, "ranking", "na", "na", "na"),
        RankingStore(LCS_PRIFIX_STORE, "ranking", "na", "na", "na"),
        ArticleListManga(LCS_PRIFIX_MANGA, "plist", "na", "na", "na"),
        DetailMangaPurchase(LCS_PRIFIX_MANGA, "pdtil_Purchase", "na", "na", "na"),
        DetailManga(LCS_PRIFIX_MANGA, "pdtil", "na", "na", "na"),
        DetailMangaComment(LCS_PRIFIX_MANGA, "pdtil_Cmnt", "na", "na", "na"),
        DetailMangaCommentInput(LCS_PRIFIX_MANGA, "pdtil_Cmnt_inp", "na", "na", "na"),
        ArticleListStore(LCS_PRIFIX_STORE, "plist", "na", "na", "na"),
        DetailStore(LCS_PRIFIX_STORE, "pdtil", "na", "na", "na"),
        DetailStorePurchase(LCS_PRIFIX_STORE, "pdtil_Purchase", "na", "na", "na"),
        CommentHistory(LCS_PRIFIX_COMMON, "pdtil_Cmnt_history", "na", "na", "na"),
        Setting(LCS_PRIFIX_COMMON, "Settings", "na", "na", "na"),
        RegistMember(LCS_PRIFIX_COMMON, "Regist_m", "na", "na", "na"),
        SNSRegistMember(LCS_PRIFIX_COMMON, "Regist_s", "na", "na", "na"),
        AccountMail(LCS_PRIFIX_COMMON, "account_ma", "na", "na", "na"),
        AccountMailRegist(LCS_PRIFIX_COMMON, "account_mr", "na", "na", "na"),
        AccountMailModify(LCS_PRIFIX_COMMON, "account_mc", "na", "na", "na"),
        EasyLogin(LCS_PRIFIX_COMMON, "Login", "na", "na", "na"),
        LoginMail(LCS_PRIFIX_COMMON, "LoginMail", "na", "na", "na"),
        AccountPasswordForget(LCS_PRIFIX_COMMON, "account_pwr", "na", "na", "na"),
        Setting_ios(LCS_PRIFIX_COMMON, "Settings_ist", "na", "na", "na"),
        Account(LCS_PRIFIX_COMMON, "account", "na", "na", "na"),
        AccountPassword(LCS_PRIFIX_COMMON, "account_pw", "na", "na", "na"),
        AccountProfile(LCS_PRIFIX_COMMON, "account_profile", "na", "na", "na"),
        CommentHistoryMine(LCS_PRIFIX_COMMON, "Settings_Cmnt_history", "na", "na", "na"),
        NoticeList(LCS_PRIFIX_COMMON, "info_lst", "na", "na", "na"),
        NoticeDetail(LCS_PRIFIX_COMMON, "Info_dtil_", "na", "na", "na"),
        AppList(LCS_PRIFIX_COMMON, "applst", "na", "na", "na"),
        About(LCS_PRIFIX_COMMON, "about", "na", "na", "na"),
        Inquiry(LCS_PRIFIX_COMMON, "inquiry_inp", "na", "na", "na"),
        Terms(LCS_PRIFIX_COMMON, "terms", "na", "na", "na"),
        Privacy(LCS_PRIFIX_COMMON, "privacy", "na", "na", "na"),
        SpecifiedCommercial(LCS_PRIFIX_COMMON, "act_on_specified_commercial_transaction", "na", "na", "na"),
        Settlement(LCS_PRIFIX_COMMON, "act_on_settlement", "na", "na", "na"),
        License(LCS_PRIFIX_COMMON, "license", "na", "na", "na"),
        HelpList(LCS_PRIFIX_COMMON, "help_lst", "na", "na", "na"),
        HelpDetail(LCS_PRIFIX_COMMON, "help_dtl_", "na", "na", "na"),
        Webview(LCS_PRIFIX_COMMON, "webview", "na", "na", "na"),
        PointPurchase(LCS_PRIFIX_COMMON, "purchase", "na", "na", "na"),
        PointPurchaseHistory(LCS_PRIFIX_COMMON, "purchase_history", "na", "na", "na"),
        PostBox(LCS_PRIFIX_COMMON, "postbox", "na", "na", "na"),
        AuthorInfo(LCS_PRIFIX_COMMON, "authorInfo", "na", "na", "na"),
        AccountInfoError(LCS_PRIFIX_COMMON, "accounterror", "na", "na", "na"),
        RecommendPopup(LCS_PRIFIX_COMMON, "recommendpopup", "na", "na", "na"),
        OtherAccountWarning(LCS_PRIFIX_COMMON, "dialog_changeAccount", "na", "na", "na"),
        CheckAgeDialog(LCS_PRIFIX_COMMON, "dialog_checkAge", "na", "na", "na"),
        GuestFunctionLimitDialog(LCS_PRIFIX_COMMON, "dialog_guestLimitation", "na", "na", "na"),
        PrfileEditDialog(LCS_PRIFIX_COMMON, "dialog_profileEditConfirm", "na", "na", "na"),
        GenderDialog(LCS_PRIFIX_COMMON, "dialog_gender", "na", "na", "na"),
        GuestCoinAlertDialog(LCS_PRIFIX_COMMON, "dialog_purchase_alert", "na", "na", "na"),
        Gacha(LCS_PRIFIX_COMMON, "gacha", "na", "na", "na"),
        Purchasebulk(LCS_PRIFIX_MANGA, "purchasebulk", "na", "na", "na"),

        TermsDialog(LCS_PRIFIX_COMMON, "terms_dialog", "na", "na", "na"),
        NickName(LCS_PRIFIX_COMMON, "nicknameedit", "na", "na", "na"),
        BestChallengeFeature(LCS_PRIFIX_COMMON, "bfeature", "na", "na", "na"),
        BestChallengeFeatureList(LCS_PRIFIX_COMMON, "bfeature_lst", "na", "na", "na"),
        BestChallengeContestList(LCS_PRIFIX_COMMON, "bcontest_lst", "na", "na", "na");

        /**
         * The fields are public and mutable on shared enum constants, so a value written here by
         * one screen is also seen by every later use of the same constant.
         */
        public String baseReferer;
        public String referer;
        // TID
        public String tid;
        // ArID
        public String arId;
        // AtID
        public String atId;

        /**
         * Enum constructors are implicitly private. The arguments come from the table above in the
         * order baseReferer, referer, TID, ArID, AtID.
         */
        private LcsParamerter(String baseReferer, String referer, String tid, String arId, String atId) {
            this.baseReferer = baseReferer;
            this.referer = referer;
            this.tid = tid;
            this.arId = arId;
            this.atId = atId;
        }

        /**
         * Changes the shared constant itself rather than a copy. The new value stays for every
         * later lcs() call that uses this constant until it is set again. Each setter returns the
         * constant so calls can be chained, for example DetailManga.setTid(t).setArId(a).
         */
        public LcsParamerter setReferer(String _referer) {
            this.referer = _referer;
            return this;
        }

        public LcsParamerter setTid(String _tid) {
            this.tid = _tid;
            return this;
        }

        public LcsParamerter setArId(String _arId) {

            this.arId = _arId;
            return this;
        }

        public LcsParamerter setAtId(String _atId) {

            this.atId = _atId;
            return this;
        }
    }

    /**
     * Create NclickURL only. Need to call nclick(String area, String rank, String
     * gdid, String keyword)
     *
     * @param area    a
     * @param rank    r
     * @param gdid    i
     * @param keyword k
     * @param channel c
     */
    public static String createNclickURL(String area, String rank, String gdid, String keyword, String channel) {
        String param = "";
        param = createPath(param, "a", area);
        param = createPath(param, "r", rank);
        param = createPath(param, "i", gdid);
        param = createPath(param, "k", keyword);
        param = createPath(param, "c", channel);
        // NClick decides on login state, not guest state: a user who is not logged in is sent
        // UID=na. LCS hits send the user number in every case.
        if (DrasaviaState.isLogin) {
            param = createPath(param, "UID", GlobalInfoUser.userNo + "");
        } else {
            param = createPath(param, "UID", "na");
        }
        param = createPath(param, "pushid", DrasaviaState.androidID);
        param = createPath(param, "adid", DrasaviaState.advertiginID);
        // usertype is empty for a logged-in user and "na" otherwise, whereas LCS hits use "guest".
        param = createPath(param, "usertype", DrasaviaState.isLogin ? "" : "na");
        // The query ends with fixed m and u pairs. For example, area X, rank 1, id 100, empty
        // keyword and channel, not logged in, push id P and advertising id A give
        // "?a=X&r=1&i=100&k=&c=&UID=na&pushid=P&adid=A&usertype=na&m=0&u=about%3Ablank".
        return URL_NCLICK + "?" + param + "m=0&u=about%3Ablank";
    }

    /**
     * Call nclick with a,r,i,k members
     *
     * @param area    a
     * @param rank    r
     * @param gdid    i
     * @param keyword k
     */
    public static void nclick(String area, String rank, String gdid, String keyword) {
        // An empty channel is still sent, as "c=".
        nclick(area, rank, gdid, keyword, "");
    }

    /**
     * Builds the URL on the calling thread, then sends it in the background through
     * nclick(String).
     */
    public static void nclick(String area, String rank, String gdid, String keyword, String channel) {
        nclick(createNclickURL(area, rank, gdid, keyword, channel));
    }

    /**
     * Sends a prebuilt URL, such as one from createNclickURL, as an NClick hit. The current
     * referer goes in the Referer header, and no cookie is captured from the response.
     */
    public static void nclick(String nclick) {
        du.v("【nclick】 ", nclick);
        request(nclick, true);
    }
}
