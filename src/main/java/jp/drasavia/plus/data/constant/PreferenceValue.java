/*
 * Defines names and keys for saved settings, adding to those inherited from BasePreferenceValue.
 * Constants whose values end in '.dat' name separate stores, such as card, tutorial, login,
 * device, push, setting and review. KEY_ constants name entries inside those stores, and VALUE_
 * constants name stored values. Keys that end in an underscore become complete only after text is
 * appended where they are used. Changing any value makes lookups use a new string, so entries
 * saved under the old string are no longer found.
 */
package jp.drasavia.plus.data.constant;

import jp.drasavia.data.constant.BasePreferenceValue;

/**
 * Static fields declared in BasePreferenceValue can also be reached through this class; a field
 * declared here with the same name would hide the inherited one.
 */
public class PreferenceValue extends BasePreferenceValue {
	// Card
	public static final String	NAME_CARD								= "card.dat";
	public static final String	NAME_BANNER								= "banner.dat";
	public static final String	NAME_VIEW_INDEX							= "viewindex.dat";		// subIndex等の保存用
	/**
	 * The main key and the sub key are separate, so a main index and a sub index are saved side by
	 * side and neither overwrites the other.
	 */
	public static final String	KEY_VIEW_INDEX_MAIN						= "viewindexMain";
	public static final String	KEY_VIEW_INDEX_SUB						= "viewindexSub";
	public static final String	KEY_CARD_MAILBOX						= "mailbox";
	public static final String	KEY_CARD_UPDATE							= "update";

	// Tutorial
	public static final String	NAME_TUTORIAL							= "tutorial.dat";
	/**
	 * The value contains digits; keep it exactly as it is, because any other string is a different
	 * entry and whatever was saved under this one would stop being read.
	 */
	public static final String	KEY_TUTORIAL_FIRST_TUTORIAL				= "viewTotorial321";
	public static final String	KEY_TUTORIAL_WISH_EVENT_TUTORIAL		= "wishviewTotorial";
	public static final String	KEY_TUTORIAL_CHALLENGE_INFO				= "challengeInfo";
	public static final String	KEY_TUTORIAL_ARTICLE_LIST				= "tutorialarticlelist";
	public static final String	KEY_TUTORIAL_SUPPORT_MODE				= "supportmode";
	public static final String	KEY_TUTORIAL_TICKET_HELP				= "tickethelp";
	public static final String	KEY_TUTORIAL_MAIN_DATE					= "maindateView";
	public static final String	KEY_TUTORIAL_MAIN_BOOKSHELF			= "boomarkView";

	// Login
	public static final String	KEY_ANDROID_UUID						= "KEY_ANDROID_UUID";
	public static final String	NAME_LOGIN								= "login.dat";
	public static final String	KEY_NEOID								= "neoid";
	public static final String	KEY_TOKEN								= "token";
	public static final String	KEY_REFRESH_TOKEN						= "refreshtoken";
	public static final String	KEY_USERNO								= "userno";

	public static final String	KEY_USERID								= "userid";
	public static final String	KEY_BIRTHDAY							= "birthday";
	public static final String	KEY_SEX									= "sex";
	public static final String	KEY_SEX_CHAR							= "sexchar";
	public static final String	KEY_NICKNAME							= "nickname";
	public static final String	KEY_PROFILEURL							= "profileurl";
	public static final String	KEY_ATTRIBUTE							= "userattribute";
	public static final String	KEY_TWITTERNAME							= "twitterName";
	public static final String	KEY_FACEBOOKNAME						= "facebookName";

	// Device
	public static final String	NAME_DEVICE								= "device.dat";
	/**
	 * The three VALUE_DEVICE_ strings below are distinct from each other, so a saved value equal
	 * to one of them matches only that one.
	 */
	public static final String	KEY_DEVICE_ISTABLET						= "tablet";
	public static final String	VALUE_DEVICE_PHONE						= "phone";
	public static final String	VALUE_DEVICE_TABLET_7					= "tablet7";
	public static final String	VALUE_DEVICE_TABLET_10					= "tablet10";

	// Push
	public static final String	NAME_PUSH								= "push.dat";
	public static final String	KEY_PUSH_NO								= "pushno";

	/**
	 * This key sits apart from the Push group's store name; which store it is written to is
	 * decided where it is used, not here.
	 */
	public static final String		KEY_SETTING_INIT_INSTALL			= "initInstall";

	// Setting
	public static final String	NAME_SETTING							= "setting.dat";
	/* ETCのカード更新用... */
	public static final String	KEY_SETTING_ETC_APPS_DATE				= "drawerapps";
	public static final String	KEY_SETTING_ETC_NOTICE_DATE				= "drawernotice";			// 楽コミ・お知らせ更新
	public static final String	KEY_SETTING_ETC_SHOP_DATE				= "drawershop";
	public static final String	KEY_SETTING_ETC_INBOX_DATE				= "drawernotice";			// 楽コミ・受信箱更新

	public static final String	KEY_SETTING_DETAIL_JOYSTICK				= "modeJoystick";
	public static final String	KEY_SETTING_RENTAL_PUSH					= "modelocalpush";
	/**
	 * The popup interval, the popup count and the plain reward interval are three separate keys,
	 * so each value is saved and read on its own.
	 */
	public static final String	KEY_SETTING_REWARD_POPUP_INTERVAL		= "rewardpopupinterval";
	public static final String	KEY_SETTING_REWARD_POPUP_COUNT			= "rewardpopupcount";
	public static final String	KEY_SETTING_REWARD_INTERVAL				= "rewardinterval";
	public static final String	KEY_SETTING_IS_NOVICE					= "isnovice";
	public static final String	KEY_SETTING_IS_QUEST					= "isquest";
	public static final String	KEY_SETTING_HOME_AD_INTERVAL			= "homeadinterval";

	public static final String	KEY_SETTING_PUBLIC_PUSH					= "publicpush";

	/** 小説詳細設定 **/
	public static final String	KEY_NOVEL_TEXT_SIZE						= "noveltextsize";
	public static final String	KEY_NOVEL_BRIGHTNESS_PROGRESS			= "novelblightnessprogress";

	/** 新規設定 **/
	public static final String	KEY_SETTING_UPDATE_NOTICE				= "updatenotice";

	public static final String	KEY_POPUP_RECOMMEND_DATE					= "popupreceommenddate";
	public static final String	KEY_POPUP_RECOMMEND_INTERVAL				= "popupreceommendinterval";

	public static final String	KEY_SETTING_BCOOKIE						= "bcookie";
	public static final String	NAME_POPUP_RECOMMEND					= "popuprecommend.dat";

	public static final String	NAME_OLD_CACHE							= "old_cache.dat";
	public static final String	KEY_OLD_CACHE_CLEAN_FLG					= "oldcache";

	public static final String	KEY_PROFILE_POPUP						= "profilepopup";
	public static final String	KEY_ADULT_POPUP							= "adultpopup";
	public static final String	KEY_SMARTLOGIN_POPUP					= "smartloginpopup";
	public static final String	KEY_REMAINDER_POPUP_SEX					= "remainderpopupsex";
	public static final String	KEY_REMAINDER_POPUP_TIME				= "remainderpopuptime";

	/**
	 * The login-state values mix lowercase and camelCase; keys are case-sensitive, so 'islogin'
	 * and 'isLogin' would be two different entries.
	 */
	public static final String	KEY_IS_LOGIN							= "islogin";
	public static final String	KEY_IS_LOGIN_FROMCOMICO					= "isLoginFromDrasavia";
	public static final String	KEY_IS_LOGIN_FROMTWITTER				= "isLoginFromTwitter";
	public static final String	KEY_IS_LOGIN_FROMFACEBOOK				= "isLoginFromFacebook";
	public static final String	KEY_IS_GUEST							= "isguest";
	public static final String	KEY_IS_POLICYAGREE						= "isPolicyAgree";

	// DateStore
	public static final String	KEY_APPINFO_STORE_DATE					= "keyappinfostoredate";
	public static final String	KEY_POPUP_REVIEW_BANNER_VERSION			= "popupreviewbannerversion";
	/**
	 * The value ends in an underscore, so appending text where it is used gives one entry per
	 * suffix: for example, 'popupbanner_' plus '7' gives 'popupbanner_7'.
	 */
	public static final String	KEY_POPUP_BANNER_DATE_PREFIX			= "popupbanner_";

	// Review
	public static final String	NAME_REVIEW								= "review.dat";
	public static final String	KEY_REVIEW_IS_COMPLETE					= "initComplete";
	public static final String	KEY_REVIEW_IS_INIT						= "initReview";
	public static final String	KEY_REVIEW_COUNT_VIEW					= "countView";

	// Drasavia Message
	public static final String	NAME_DRASAVIA_MESSAGE						= "comicomessage.dat";			// 楽コミ・のmessageを保存するデータ

	// Ticket
	public static final String	KEY_PREFIX_TICKETPOPUP					= "ticketpopup_";

	/**
	 * Like KEY_PREFIX_TICKETPOPUP, these prefixes form full keys only after a suffix is appended.
	 * The five underscore-ended prefixes in this class each start with a different letter, so
	 * suffixed keys built from different prefixes never coincide.
	 */
	public static final String	KEY_PREFIX_TOOLTIP						= "favtooltip_";
	public static final String	KEY_ARTICLELIST_SORT_ORDER_PREFIX		= "articlelistsortorder_";
	public static final String	KEY_PREFIX_SORT_TOOLTIP					= "sorttooltip_";
	public static final String	KEY_PURCHASE_POPUP						= "purchasepopup";

	public final static String	KEY_USERINFO							= "userinfo";

	public final static String	KET_STORE_DETAIL_ORIENTATION			= "keystoredetailorientation";

	/**
	 * These are three more store names, each with its own distinct '.dat' value, separate from
	 * every store named above.
	 */
	public final static String	NAME_ARTICLELIST						= "articlelist.dat";
	public final static String	NAME_NOVEL_DETAIL						= "noveldetail.dat";
	public final static String	NAME_UUID								= "uuid.dat";

	public final static String	KEY_MAILOUTH							= "mailAuth";
	public final static String	KEY_MAILSEND							= "mailSend";

}
