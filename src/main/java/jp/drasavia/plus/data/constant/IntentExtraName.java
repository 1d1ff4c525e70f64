/*
 * Defines string keys for values passed between screens: notifications, articles and titles,
 * sharing, web views, deep links, main-screen tabs and login actions. Keys are matched exactly and
 * case-sensitively. Their styles are mixed: upper snake case, lower snake case, camelCase and
 * run-together lowercase. So the value, not the field name, decides what a receiver finds. Every
 * value here is distinct, so putting two keys into one set of extras never overwrites either of
 * them.
 */
package jp.drasavia.plus.data.constant;

public class IntentExtraName {

    /** 楽コミ・. NOTIFICATION**/
    public static final String GCM_NOTICE = "NOTIFICATION_NOTICE";
    /** 楽コミ・. GCM**/
	public static final String GCM = "gcm";
    /** 楽コミ・.  ローカルGCM**/
	public static final String LOCAL_GCM = "local_gcm";
	/** 記事No別..**/
	public static final String CURRENT_NO = "currentNo";
	/** GCMメッセージ**/
	public static final String GCM_MESSAGE = "gcmMessage";
	/** 最新記事No**/
	public static final String LAST_ARTICLE_NO = "lastArticleNo";
	/** 記事一覧のチャレンジ判別**/
	public static final String CHALLENGE_FLAG = "CHALLENGE_FLAG";
    /** 楽コミ・. 記事サムネイルのパス**/
	public static final String PATH_THUMBNAIL = "pathThumbnail";
	/** コメントカウント**/
	public static final String COMMENT_COUNT = "commentCount";
	/** コメント書き込み可能フラグ**/
	public static final String ENABLECOMMENT = "ENABLECOMMENT";
	/** コメントタイプ**/
	public static final String COMMENT_TYPE = "commenttype";
    /** 楽コミ・ 共通イントントキー 
     * 
     *  記事No. 複数**/
	public static final String ARTICLE_NO_ARRAY = "articleNoArray";

	/** ユーザーの名前**/
	public static final String USER_NICKNAME = "usernickname";
    /** ユーザーのサムネ**/
	public static final String USER_THUMBNAIL = "userThumbnail";
	
	/** タイトル情報**/
    public final static String TITLE_INFO = "TITLE_INFO";
    /** アプリ版チェック キー**/
    public final static String VERSION_ID = "VERSION_ID";
    /** 楽コミ・ GCM ActionKey**/
	public static final String INTENT_ACTION_KEY = "action_type";

    /** 楽コミ・ GCM ActionKey Bookshelf**/
	public static final String INTENT_BOOKSHELF_ACTION_KEY = "bookshelf_action_type";

	
	/** 楽コミ・ NOTIFICATION_マイ本棚(BOOKMARK)バッジ.NoIndex**/
	public static final String GCM_BOOKMARK = "NOTIFICATION_BOOKMARK";
	
	/** 楽コミ・GCM 記事No**/
	public static final String GCM_ARTICLENO = "gcmArticleNo";
	/** 楽コミ・ NOTIFICATION URL**/
	public static final String GCM_NOTICE_URL = "NOTIFICATION_NOTICE_URL";
	/** 楽コミ・ NOTIFICATION URL**/
	public static final String GCM_PUSH_URL = "NOTIFICATION_PUSH_URL";
	/** 楽コミ・ NOTIFICATION プッシュNo**/
	public static final String GCM_PUSH_NO = "NOTIFICATION_PUSH_NO";
	
	/** 楽コミ・ WEB×××**/
	public static final String WEBVIEW_TYPE = "WEB_TYPE";
	/**
	 * Each WEBVIEW_ key is 'WEB_' followed by an upper-case suffix, so the type, address, title
	 * and the other web settings can travel side by side under separate keys.
	 */
	public static final String WEBVIEW_URL = "WEB_URL";
	public static final String WEBVIEW_LCS = "WEB_LCS";
	public static final String WEBVIEW_EVENT = "WEB_EVENT";
	public static final String WEBVIEW_HEADER = "WEB_HEADER";
	public static final String WEBVIEW_AUTH = "WEB_AUTH";
	public static final String WEBVIEW_TITLE = "WEB_TITLE";
	
	
	/** 楽コミ・ 記事No**/
	public static final String ARTICLE_NO = "articleNo";
	/** 楽コミ・ タイトルNo**/
	public static final String TITLE_NO = "titleNo";
	/** 楽コミ・ シェアタイプ**/
	public static final String SHARE_TYPE = "shareType";
	/** 楽コミ・ シェアするテキスト**/
	public static final String SHARE_TEXT = "shareText";
	/** 楽コミ・ シェアするUrl**/
	public static final String SHARE_URL = "shareUrl";
	/** 楽コミ・ ファボを判別するフラグ**/
	public static final String IS_FAVOR = "articleFav";
	/** 楽コミ・ 初回起動の判別**/
	public static final String IS_FIRST = "isfirst";
	
	/**
	 * These main-screen keys use run-together lowercase values, except IS_FORM_COMIC_LIST, whose
	 * value 'is_form_comic_list' keeps its underscores.
	 */
	public static final String MAIN_OPEN_NAVIGATION_DRAWER = "mainopennavigationdrawer";
	public static final String MAIN_CURRENT_PAGE = "maincurrentpage";
	public static final String IS_STORE_DETAIL = "isstoredetail";
	public static final String IS_FORM_COMIC_LIST = "is_form_comic_list";
	public static final String DIRECT_SHOW = "directShow";
	/**
	 * IS_BESTCHALLENGE's value 'bestchallenge' has no 'is' prefix, unlike IS_CHALLENGE's
	 * 'ischallenge'; use the constants so that sender and receiver use the same literal.
	 */
	public static final String IS_BESTCHALLENGE = "bestchallenge";
	public static final String IS_CHALLENGE = "ischallenge";

	/** Deeplink**/
	public static final String DEEPLINK_URL = "deeplinkurl";
	/**
	 * This key is separate from DEEPLINK_URL, so the link address and this marker can be carried
	 * together or each on its own.
	 */
	public static final String FROM_DEEPLINK = "fromdeeplink";

	/** PagerView SetPosition**/
	public static final String DETAIL_POSITION = "detailpsition";

	/************************ Main******************************/
	public static final String TAB_POSITION = "tabposition";
	public static final String TYPE_POSITION = "typeposition";
	public static final String TAB_TITLE = "tabtitle";
	/**
	 * Its value 'SUPPORT_MODE' is upper case while its neighbours are lowercase; because keys are
	 * case-sensitive, 'support_mode' would not match it.
	 */
	public static final String IS_SUPPORT_ARTICLE_HIST_MODE_INTENT = "SUPPORT_MODE";

	/****************** マイページ履歴  *********************/
	public static final String COMMENT_HISTORY_USERID = "comment_history_userid";

	public static final String NOTICE_GENRE = "notice_genre";

	/** Login **/
	public static final String INTENT_LOGIN_ACTION = "LOGIN_ACTION";
	public static final String INTENT_LOGOUT_ACTION = "LOGOUT_ACTION";
	public static final String INTENT_MANGA_COMMENT_ACTION = "MANGA_COMMENT_ACTION";
	public static final String INTENT_NOVEL_COMMENT_ACTION = "NOVEL_COMMENT_ACTION";
	/**
	 * 'bookshelf_page_index' and 'bookshelf_index' are two separate keys, so a sender must set the
	 * one that the receiving screen reads.
	 */
	public static final String INTENT_BOOKSHELF_PAGE_INDEX = "bookshelf_page_index";
	public static final String INTENT_BOOKSHELF_INDEX = "bookshelf_index";
	public static final String HISTTYPE = "histtype";

	public static final String RANK_IGNORE				= "rankIgnore";
	/**
	 * Its value is 'rogin_redirect_url'; since only the exact string is matched, write and read it
	 * through this constant.
	 */
	public static final String LOGIN_REDIRECT_URL		= "rogin_redirect_url";

	public static final String VIEW_TYPE				= "viewtype";

	public static final String ACTIVATE_MODE			= "ACTIVATE_MODE";
}
