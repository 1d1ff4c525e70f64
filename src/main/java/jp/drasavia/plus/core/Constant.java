/*
 * Holds fixed codes shared across the app (link kinds, sort orders, sale flags, mail registration
 * flags, bookshelf tabs and time spans) alongside non-final static fields that serve as
 * process-wide state. Those mutable fields are plain statics with no locking, so any class can
 * read or overwrite them, and they go back to these initial values only when the process starts
 * again.
 */
package jp.drasavia.plus.core;

public class Constant {
	public static final int LINK_TYPE_ARTICLE = 1;
	public static final int LINK_TYPE_CONTENT = 2;
	public static final int LINK_TYPE_WEBVIEW = 3;
	public static final int LINK_TYPE_BROWSER = 4;
	public static final int LINK_TYPE_BESTCHALLENGE = 5;
	public static final int LINK_TYPE_URLSCHEME = 6;
    public static final int SORT_TYPE_DATE = 0;
    public static final int SORT_TYPE_VIEWCOUNT = 1;
	/**
	 * VALUE_REVIEW_VIEW has the same value 2 as SORT_TYPE_STAR below, so a single switch cannot
	 * hold both as separate cases.
	 */
	public static final int VALUE_REVIEW_VIEW = 2;
	public static final int SORT_TYPE_STAR = 2;
	
    public static final int TYPE_OF_IMAGE_DOWNLOAD                  = 0; //通常マンガ
    public static final int TYPE_OF_UGOKU_MANGA_RESOUCE_DOWNLOAD    = 1; //動くマンガ

	public static final String FREE_FLG_FREE = "Y";
	public static final String FREE_FLG_WATE = "W";
	public static final String FREE_FLG_SELL = "N";
	
	public static final String REGIST_MAIL_OK                = "Y";
	public static final String REGIST_MAIL_NG                = "N";
	public static final String REGIST_MAIL_FROM_SNS_KEY      = "SNS";
	public static final String REGIST_MAIL_FROM_SNS_VALUE    = "FROMSNS";

	public static final String STAMP_RALLY_NO_LOGIN_IS_SHOW = "stampRallyNoLogin";
	public static final String PREF_STAMP_RALLY = "StampRally";

	public static final String DIRECT_NEW = "directNew";
	public static final String DIRECT_FIRST = "directFirst";

	public static final String MAKERAMAZON = "Amazon";

	// フラグメント起動リクエストコード
	public static final int FRAGMENT_REQUEST_CODE = 100;
	public static final int BOOKSHELF_FAVORITY = 0;
	public static final int BOOKSHELF_BOOKMARK = 1;
	/**
	 * The int product 24*60*60*10 = 864,000 is widened to long by the 1000L factor, giving
	 * 864,000,000 ms; the seven-day value below works out to 604,800,000 ms.
	 */
	public static final long TIME_MILLIS_10DAY = 24 * 60 * 60 * 10 * 1000L;
	public static final long TIME_MILLIS_7DAY = 24 * 60 * 60 * 7 * 1000L;

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    //アプリID
	public static final String APP_ID = "20021";
    //コンテントタイプ
	public static int contentType = 0;
	//どこにもあてはめずの場合
	public static String tmpUrl = "";
	// ナビゲーション　タイトル
	public static int indexTitle = 0;
	// ナビゲーション　articleid
	public static int indexArticle = 0;
    //ピックアップ おすすめ
	public static int featureNo = 0;
    //アニメーションマンガ flag
	public static boolean isSmartToon = false;
    //アニメーション演出
	public static boolean isAnimationToon = false;
    public static boolean isAnimationNow = false;

    public static int mailProccess = 0;
	/**
	 * Both positions start at -1, below any zero-based list index.
	 */
	public static int currentPosition = -1;
	public static int challengeCurrentPosition = -1;

    public static String adFiveAppID = "YOUR_FIVE_APP_ID";
    public static String adFiveDetailSlotID = "YOUR_FIVE_DETAIL_SLOT_ID";
    public static String adFivePopupSlotID = "YOUR_FIVE_POPUP_SLOT_ID";

	public static String adfurikinInboxRewardID = "YOUR_ADFURIKUN_INBOX_REWARD_ID";

	public static String adfurikinRewardID = "YOUR_ADFURIKUN_REWARD_ID";
	public static String adfurikinLoginRewardID = "YOUR_ADFURIKUN_LOGIN_REWARD_ID";
	public static String adgenerationID = "YOUR_ADGENERATION_ID";

	public static String facebookName = "";

	public static String AES_KEY = "YOUR_AES_KEY_16B";

}
