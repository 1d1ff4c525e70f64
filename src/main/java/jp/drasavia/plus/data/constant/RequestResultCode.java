/*
 * Defines int codes for screen requests, returned results and display types. They are compile-time
 * constants, so their numbers are copied into the classes that use them, and received codes are
 * compared against them by value.
 */
package jp.drasavia.plus.data.constant;

public class RequestResultCode {
	// disp type
	public static final int LIBRARY							= 0;

	public static final int REGISTRATION					= 1;
	public static final int BANNER							= 1;
	public static final int FAVORITY						= 2;
	public static final int BOOKMARK						= 5;
	public static final int SETTING							= 3;
	public static final int MAINMENU						= 4;
	public static final int MARK_BOX						= 11;
	// link request code
	public static final int SHARE_IMAGE						= 10;
	public static final int BAD_COMMENT						= 9;
	public static final int WRITE_COMMENT					= 8;
	public static final int REMOVE_COMMENT					= 7;
	public static final int GOOD							= 6;
	/**
	 * The three list-purchase codes are consecutive, 72 to 74, just above PUCHASE_COME_BACK at 70
	 * and PUCHASE_REQUEST_CODE at 71.
	 */
	public static final int REQUEST_LIST_PURCHASE					= 72;
	public static final int REQUEST_LIST_PURCHASE_CONTENT			= 73;
	public static final int REQUEST_LIST_PURCHASE_COIN				= 74;

	/**
	 * This is 1000, not the -1 of android.app.Activity.RESULT_OK, so a result set with one of the
	 * two never equals the other; RESULT_RELOAD follows at 1001.
	 */
	public static final int RESULT_OK						= 1000;
	public static final int DETAIL_LOGIN					= 300;
	// surface return code
	public static final int RESULT_RELOAD					= 1001;

	public static final int ACCOUNT_SETTING_REQUEST_CODE_LOGIN			= 401;

	public static final int SMART_LOGIN_REQUEST_CODE		= 200;

	// ドロワーメニューに対しての定数
	public static final int DRAWER_REQUEST_CODE				= 100;		// ReturnCode
	public static final int DRAWER_REQUEST_CODE_TO_SETTING	= 101;

	public static final int DETAIL_VIEW						= 20;

	public static final int REGRISTRATION					= 30;
	public static final int	SNS_REGRISTRATION					= 31;
	public static final int	WRITE_NICKNAME						= 32;

	public static final int	WEBVIEW								= 33;

	public static final int	PUCHASE_REQUEST_CODE				= 71;
	public static final int PUCHASE_COME_BACK					= 70;

	// 楽コミ・
	public static final int SCORE_BOX						= 13;
	public static final int COMMENT_LIST					= 12;

	/** 楽コミ・. 本棚削除ビュー. **/
	public static final int BOOKSHELF_DELETE_VIEW			= 99;

	/** TUTORIAL**/
	public static final int TUTORIAL						= 88;

	public static final int TUTORIAL_STORE					= 500;

	/** 広告報酬バナー **/
	public static final int AD_REWARD_POPUP					= 2001;

}
