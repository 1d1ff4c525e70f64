/*
 * Maps the app's server endpoints and web pages to URL strings for whichever environment
 * serverState selects: local, beta or master, the default. Most methods compare serverState with
 * the three state constants in a nested conditional and return a literal, so changing serverState
 * redirects later calls while strings already handed out keep their old host. When serverState
 * holds none of the three codes, a getter takes its last branch, which is an empty string for
 * many, a mock-server JSON file for some, and a production or outside page for a few. A handful of
 * methods also append caller-supplied numbers or an encoded target, and the two relay builders put
 * an access token into the query string.
 */
package jp.drasavia.plus.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.drasavia.utils.DebugLog;

/**
 * Every member is static, so callers use the class name directly; the only shared values that can
 * change are serverState and APP_SHARE_PARAM, both public and non-final.
 */
public class GlobalInfoPath {
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//	サーバーState設定
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	static public final int server_state_local		= 1;
	static public final int server_state_beta		= 2;
	static public final int server_state_master		= 3;

	/**
	 * Defaults to master, so unless something assigns it, every environment-dependent getter
	 * returns its production branch; it is read afresh on each call, so setting it to
	 * server_state_beta (2) only affects URLs built afterwards.
	 */
	static public int serverState		= server_state_master;

	/**
	 * The domain under which every host of the service lies, whatever the server state.
	 */
	static public final String SERVICE_DOMAIN	= "reader-service.example";

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//クリックトラッキング
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLofLSC(){
		// Click-tracking base ending in the m path; local points at a fixed internal address while
		// beta and master share one host, and an unrecognized state yields an empty string, so
		// anything appended to it has no host.
		return	(serverState == server_state_local)	?	"http://10.32.14.85/m" :
				(serverState == server_state_beta)	?	"http://lcs.reader-service.example/m" :
				(serverState == server_state_master)?	"http://lcs.reader-service.example/m" : "";
	}
	/**
	 * Built like the tracking base above with the cc path; again beta and master resolve to the
	 * same host and the fallback is empty.
	 */
	public static String getURLofNClick(){
		return	(serverState == server_state_local)	?	"http://10.32.14.85/cc" :
				(serverState == server_state_beta)	?	"http://cc.reader-service.example/cc" :
				(serverState == server_state_master)?	"http://cc.reader-service.example/cc" : "";
	}
	/**
	 * Begins with an ampersand, so it only forms a valid parameter when appended to a URL that
	 * already carries a query; being public and non-final, any code may replace it.
	 */
	static public String APP_SHARE_PARAM = "&f=a";
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//デバイストークン登録
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoGCMDeviceToken(){
		// Device-token registration goes over HTTPS to the api host family, alpha-prefixed for
		// local, beta-prefixed for beta and unprefixed for master, and is empty for an
		// unrecognized state.
		return	(serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/device/add.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/device/add.nhn" :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/device/add.nhn" : "";
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//コメント報告WEB
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoCommentReportWEB(final int commentNo){
		// commentNo is concatenated as a decimal int with no encoding, so 105 gives the query
		// commentNo=105 and a negative number keeps its minus sign; the fallback returns an empty
		// string without the number.
		return	(serverState == server_state_local)	?	"http://alpha-plus.reader-service.example/sp/report/index.nhn?commentNo=" + commentNo :
				(serverState == server_state_beta)	?	"http://beta-plus.reader-service.example/sp/report/index.nhn?commentNo=" + commentNo :
				(serverState == server_state_master)?	"http://plus.reader-service.example/sp/report/index.nhn?commentNo=" + commentNo : "";
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//ベストチャレンジ不適切報告WEB
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoBestChallengeReportWEB(final int titleNo,final int articleNo){
		 // The query is assembled once before the branch so all three hosts receive the same
		 // suffix; titleNo 7 and articleNo 2 give ?titleNo=7&articleNo=2.
		 String arg = "?titleNo=" + titleNo + "&articleNo=" + articleNo;
		// The unrecognized-state branch drops the prepared suffix as well and returns just an
		// empty string.
		return	(serverState == server_state_local)	?	"http://alpha-plus.reader-service.example/sp/report/arep.nhn" + arg :
				(serverState == server_state_beta)	?	"http://beta-plus.reader-service.example/sp/report/arep.nhn" + arg :
				(serverState == server_state_master)?	"http://plus.reader-service.example/sp/report/arep.nhn" + arg : "";
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//使い方
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoGuidePage(){
		// Only local differs here, using the alpha static host; beta and master both return the
		// same production static page.
		return	(serverState == server_state_local)	?	"http://alpha-static.reader-service.example/legal/terms_sp.html" :
				(serverState == server_state_beta)	?	"http://static.reader-service.example/legal/terms_sp.html"	:
				(serverState == server_state_master)?	"http://static.reader-service.example/legal/terms_sp.html" : "";
	}
	/**
	 * Follows the same split as the guide page: local gets the alpha static host, beta and master
	 * share the production privacy page.
	 */
	public static String getURLtoPolicyPage(){
		return	(serverState == server_state_local)	?	"http://alpha-static.reader-service.example/legal/privacy_sp.html" :
				(serverState == server_state_beta)	?	"http://static.reader-service.example/legal/privacy_sp.html"	:
				(serverState == server_state_master)?	"http://static.reader-service.example/legal/privacy_sp.html" : "";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//お問い合わせ
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoInquiryPage(){
		// The inquiry form carries a fixed apptype query; unlike most getters, an unrecognized
		// state falls back to an outside portal page over plain HTTP instead of an empty string.
		return	(serverState == server_state_local)	?	"https://alpha-www.reader-service.example/sp/inquiry/entry.nhn?apptype=plus" :
				(serverState == server_state_beta)	?	"https://beta-www.reader-service.example/sp/inquiry/entry.nhn?apptype=plus"	:
				(serverState == server_state_master)?	"https://www.reader-service.example/sp/inquiry/entry.nhn?apptype=plus" : "http://m.naver.com";
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//ライセンス表記
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoLicensePage(){
		// License page for the Android build over plain HTTP; the fallback is the same outside
		// portal page the inquiry getter uses.
		return	(serverState == server_state_local)	?	"http://alpha-plus.reader-service.example/license_android.html" :
				(serverState == server_state_beta)	?	"http://beta-plus.reader-service.example/license_android.html"	:
				(serverState == server_state_master)?	"http://plus.reader-service.example/license_android.html" :  "http://m.naver.com";
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//メタデータ
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoMetaData(){
		// Metadata fetch over HTTPS; an unrecognized state returns a mock-server banner popup JSON
		// file rather than an empty string.
		return	(serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/init/meta.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/init/meta.nhn"	:
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/init/meta.nhn" : "https://mock-server.example/hangame/webtoon/bannerPopup.json";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//ポップアップバナー（内部プロモーション)
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoPopupBanner(){
		// Popup banner list over plain HTTP; its fallback names the same mock-server file as the
		// metadata getter, but over HTTP.
		return	(serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/popup/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/popup/get.nhn"	:
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/popup/get.nhn" : "http://mock-server.example/hangame/webtoon/bannerPopup.json";
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//ポップアップ（アプリ更新告知)
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoPopupUpdateNotice(){
		// Update-notice JSON sits on the images host family; the fallback repeats the production
		// address, so an unrecognized state behaves exactly like master.
		return	(serverState == server_state_local)	?	"http://alpha-images.reader-service.example/app/upinfo/android_updateinfo.json" :
				(serverState == server_state_beta)	?	"http://beta-images.reader-service.example/app/upinfo/android_updateinfo.json"	:
				(serverState == server_state_master)?	"http://images.reader-service.example/app/upinfo/android_updateinfo.json" : "http://images.reader-service.example/app/upinfo/android_updateinfo.json";
	}

	/**	アプリ設定データ		*/
	public static String getURLtoConfig(){
		// versionCode is a local constant, so the query always reads version=1&os=A regardless of
		// the build that calls it.
		int versionCode = 1;
		// The same version and os suffix is concatenated onto each of the three hosts; the
		// fallback is an empty string with no suffix at all.
		return  (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/appinfo/config.nhn?version=" + versionCode + "&os=A" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/appinfo/config.nhn?version=" + versionCode + "&os=A" :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/appinfo/config.nhn?version=" + versionCode + "&os=A" : "";
	}

	/**	アプリ設定データ済		*/
	public static String getURLtoApplicationInfo(){
		// Application info comes from the api host family over HTTP, whereas the getter below
		// reads the same path from the id host family over HTTPS.
		return  (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/appinfo/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/appinfo/get.nhn" :
				(serverState == server_state_master)?	"http://api.reader-service.example/appinfo/get.nhn" : "";
	}
	public static String getURLtoApplicationAndLoginInfo(){
		// Id-host variant of the application info path over HTTPS; empty string when serverState
		// matches none of the three codes.
		return  (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/appinfo/get.nhn" :
				(serverState == server_state_beta)	?	"https://beta-id.reader-service.example/appinfo/get.nhn" :
				(serverState == server_state_master)?	"https://id.reader-service.example/appinfo/get.nhn" : "";
	}

	/**	ゲスト登録	*/
	public static String getURLtoGuestRegist(){
		// Guest registration, conversion and recovery share the id host family and the rpc guest
		// path, differing only in the final segment, so host changes must be made in all three.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/guest/regist.nhn" :
				(serverState == server_state_beta)	?	"https://beta-id.reader-service.example/rpc/guest/regist.nhn" :
				(serverState == server_state_master)?	"https://id.reader-service.example/rpc/guest/regist.nhn" : "";
	}
	/**	ゲストtoユーザ	*/
	public static String getURLtoGuestConvert(){
		// Same host selection as guest registration; the result has no query string, so callers
		// supply parameters separately.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/guest/convert.nhn" :
				(serverState == server_state_beta)	?	"https://beta-id.reader-service.example/rpc/guest/convert.nhn" :
				(serverState == server_state_master)?	"https://id.reader-service.example/rpc/guest/convert.nhn" : "";
	}
	/**	IDメールアドレス報告返信	*/
	public static String getURLtoGuestRecover(){
		// Guest recovery endpoint on the id host over HTTPS; the beta test has extra spacing but
		// is the same == comparison, and the fallback is empty.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/guest/recover.nhn" :
				(serverState == server_state_beta )	?	"https://beta-id.reader-service.example/rpc/guest/recover.nhn" :
				(serverState == server_state_master)?	"https://id.reader-service.example/rpc/guest/recover.nhn" : "";
	}
	/**	ユーザ状態確認	*/
	public static String getURLtoUserStatus(){
		// User status check on the id host's rpc path over HTTPS; empty when serverState is
		// unrecognized.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/status.nhn" :
				(serverState == server_state_beta )	?	"https://beta-id.reader-service.example/rpc/status.nhn" :
				(serverState == server_state_master)?	"https://id.reader-service.example/rpc/status.nhn" : "";
	}

	public static String getPopupRecommendData(){
		// Popup recommendation data under plus appinfo on the api host family; the conditional is
		// split across lines but chooses its branch exactly like the single-line getters.
		return (serverState == server_state_local)
					? "https://alpha-api.reader-service.example/plus/appinfo/popuprecommend/get.nhn"
					: (serverState == server_state_beta)
							? "https://beta-api.reader-service.example/plus/appinfo/popuprecommend/get.nhn"
							: (serverState == server_state_master)
									? "https://api.reader-service.example/plus/appinfo/popuprecommend/get.nhn"
									: "";
	}
	public static String getURLtoUserAttribute(){
		// User attribute lookup over HTTPS on the api host family; an unrecognized state gives an
		// empty string.
		return (serverState == server_state_local)
					? "https://alpha-api.reader-service.example/plus/userattr/get.nhn"
					: (serverState == server_state_beta)
							?	"https://beta-api.reader-service.example/plus/userattr/get.nhn"
							: (serverState == server_state_master)
									? "https://api.reader-service.example/plus/userattr/get.nhn"
									: "";
	}
	/**	レビューポップアップ情報	*/
	public static String getURLtoReviewInfo(){
		// Review popup information over HTTPS; every branch is a separate literal, so a path
		// change has to be repeated in each.
		return (serverState == server_state_local)
					? "https://alpha-api.reader-service.example/plus/popup/review.nhn"
					: (serverState == server_state_beta)
							?	"https://beta-api.reader-service.example/plus/popup/review.nhn"
							: (serverState == server_state_master)
									? "https://api.reader-service.example//plus/popup/review.nhn"
									: "";
	}

	/**	IDメールアドレス登録	*/
	public static String getURLtoRegister(){
		// Account registration on the id host's rpc path; this and the email registration getter
		// below differ only in the last path segment.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/regist.nhn" :
				(serverState == server_state_beta )	?	"https://beta-id.reader-service.example/rpc/regist.nhn" :
				(serverState == server_state_master)?	"https://id.reader-service.example/rpc/regist.nhn" : "";
	}

	/**	IDメールアドレス登録2	*/
	public static String getURLtoRegisterEmail(){
		// Second registration step on the same id host family over HTTPS, empty on an unrecognized
		// state.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/registeremail.nhn" :
				(serverState == server_state_beta )	?	"https://beta-id.reader-service.example/rpc/registeremail.nhn" :
				(serverState == server_state_master)?	"https://id.reader-service.example/rpc/registeremail.nhn" : "";
	}
	/**	ログインAPI	*/
	public static String getURLtoSNSLogin(){
		return (serverState == server_state_local)	?	"alpha-id.reader-service.example/oauth/relay.nhn" :
				(serverState == server_state_beta )	?	"id.reader-service.example/oauth/relay.nhn" :
				(serverState == server_state_master)?	"id.reader-service.example/oauth/relay.nhn" : "";
	}
	/**	FacebookLogin	*/
	public static String getURLtoFacebookLogin(){
		// Starts the Facebook OAuth flow on the id host with clientType=APP already in the query,
		// so any further parameter must be joined with an ampersand.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/oauth/facebookBegin.nhn?clientType=APP" :
				(serverState == server_state_beta )	?	"https://beta-id.reader-service.example/oauth/facebookBegin.nhn?clientType=APP" :
				(serverState == server_state_master)?	"https://id.reader-service.example/oauth/facebookBegin.nhn?clientType=APP" : "";
	}
	/**	TwitterLogin	*/
	public static String getURLtoTwitterLogin(){
		// Twitter counterpart of the Facebook begin URL, with the same host selection and the same
		// fixed clientType query.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/oauth/twitterBegin.nhn?clientType=APP" :
				(serverState == server_state_beta )	?	"https://beta-id.reader-service.example/oauth/twitterBegin.nhn?clientType=APP" :
				(serverState == server_state_master)?	"https://id.reader-service.example/oauth/twitterBegin.nhn?clientType=APP" : "";
	}
	/**	SNSLogin	*/
	public static String getURLtoFacebookMapping(){
		// Adds m=mapping ahead of clientType on the Facebook begin path, which is the only
		// difference from the plain Facebook login getter.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/oauth/facebookBegin.nhn?m=mapping&clientType=APP" :
				(serverState == server_state_beta )	?	"https://beta-id.reader-service.example/oauth/facebookBegin.nhn?m=mapping&clientType=APP" :
				(serverState == server_state_master)?	"https://id.reader-service.example/oauth/facebookBegin.nhn?m=mapping&clientType=APP" : "";
	}
	/**	SNSLogin	*/
	public static String getURLtoTwitterMapping(){
		// Twitter mapping variant, built the same way as the Facebook mapping URL with m=mapping
		// first in the query.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/oauth/twitterBegin.nhn?m=mapping&clientType=APP" :
				(serverState == server_state_beta )	?	"https://beta-id.reader-service.example/oauth/twitterBegin.nhn?m=mapping&clientType=APP" :
				(serverState == server_state_master)?	"https://id.reader-service.example/oauth/twitterBegin.nhn?m=mapping&clientType=APP" : "";
	}
	/**	SNS連携リスト	*/
	public static String getURLtoMappingList(){
		// List of linked social accounts on the id host's rpc path over HTTPS; empty when the
		// state is unrecognized.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/snslist.nhn" :
				(serverState == server_state_beta )	?	"https://beta-id.reader-service.example/rpc/snslist.nhn" :
				(serverState == server_state_master)?	"https://id.reader-service.example/rpc/snslist.nhn" : "";
	}
	/**	SNS連携削除	*/
	public static String getURLtoMappingDelete(){
		// Removal of a social account link, on the same id host family and rpc path prefix as the
		// list above.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/removesns.nhn" :
				(serverState == server_state_beta )	?	"https://beta-id.reader-service.example/rpc/removesns.nhn" :
				(serverState == server_state_master)?	"https://id.reader-service.example/rpc/removesns.nhn" : "";
	}
	/**	プロフィール登録	*/
	public static String getURLtoSetUserInfo(){
		// Profile registration endpoint on the id host over HTTPS; the fallback is an empty
		// string.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/registerprofile.nhn" :
				(serverState == server_state_beta )	?	"https://beta-id.reader-service.example/rpc/registerprofile.nhn"  :
				(serverState == server_state_master)?	"https://id.reader-service.example/rpc/registerprofile.nhn"  : "";
	}

	/**	ログイン	*/
	public static String getURLtoLogin(){
		// Login over HTTPS on the id host; unlike the neighbouring account getters, an
		// unrecognized state returns a mock-server PHP login page instead of an empty string.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/login.nhn" :
				(serverState == server_state_beta )	?	"https://beta-id.reader-service.example/rpc/login.nhn" :
				(serverState == server_state_master)?	"https://id.reader-service.example/rpc/login.nhn" : "http://mock-server.example/hangame/webtoon/login.php";
	}

	/**	IDメールアドレス変更	*/
	public static String getURLtoModifyEmail(){
		// Email change on the id host's rpc path, chosen with the same three-way comparison; empty
		// fallback.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/modifyemail.nhn" :
				(serverState == server_state_beta )	?	"https://beta-id.reader-service.example/rpc/modifyemail.nhn"  :
				(serverState == server_state_master)?	"https://id.reader-service.example/rpc/modifyemail.nhn"  : "";
	}

	/**	IDパスワード変更	*/
	public static String getURLtoModifyPassword(){
		// Posts to the modifycredential rpc path on the id host over HTTPS; an unrecognized state
		// yields an empty string.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/modifycredential.nhn" :
				(serverState == server_state_beta )	?	"https://beta-id.reader-service.example/rpc/modifycredential.nhn"  :
				(serverState == server_state_master)?	"https://id.reader-service.example/rpc/modifycredential.nhn"  : "";

	}
	/**	IDパスワード報告	*/
	public static String getURLtoRemindPassword(){
		// Password reminder rpc path on the id host, over HTTPS in all three environments.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/passwordreminder.nhn" :
				(serverState == server_state_beta )	?	"https://beta-id.reader-service.example/rpc/passwordreminder.nhn"  :
				(serverState == server_state_master)?	"https://id.reader-service.example/rpc/passwordreminder.nhn"  : "";

	}

	/**	ニックネーム変更	*/
	public static String getURLtoModifyNickname(){
		// Nickname change on the id host's rpc path; empty fallback.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/modifynickname.nhn" :
				(serverState == server_state_beta )	?	"https://beta-id.reader-service.example/rpc/modifynickname.nhn"  :
				(serverState == server_state_master)?	"https://id.reader-service.example/rpc/modifynickname.nhn"  : "";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//ラキングタイトル
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoTitleList(){
		// Title list with os=A built into the query; master reads from the static-api host rather
		// than the api host used by local and beta, and the fallback is a mock-server title list
		// JSON.
		return	(serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/title/get.nhn?os=A" :
			(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/title/get.nhn?os=A"	:
			(serverState == server_state_master)?	"http://static-api.reader-service.example/plus/title/get.nhn?os=A" : "http://mock-server.example/hangame/webtoon/titlelist.json";
	}

	public static String getURLtoTitleRankingList(){
		// Ranking list over HTTP; here master uses the regular api host, not static-api, and the
		// fallback is empty.
		return	(serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/ranking/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/ranking/get.nhn"	:
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/ranking/get.nhn" : "";
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//イベントページ
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoEventPageList(){
		// Banner event list over HTTP on the api host family; empty on an unrecognized state.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/bannerevent/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/bannerevent/get.nhn"	  :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/bannerevent/get.nhn" : "";
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//オフィシャル
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoOfficialRanking(){
		 // Official ranking with os=A; master is served from static-api like the title list, and
		 // the fallback is empty.
		 return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/rankingofficial/get.nhn?os=A" :
		 		(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/rankingofficial/get.nhn?os=A"  :
		 		(serverState == server_state_master)?	"http://static-api.reader-service.example/plus/rankingofficial/get.nhn?os=A" : "";
	}

	public static String getURLtoStoreRanking(){
		 // Store-side ranking uses the store path instead of plus, keeps static-api for master and
		 // carries no os parameter.
		 return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/store/ranking/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/store/ranking/get.nhn"  :
				(serverState == server_state_master)?	"http://static-api.reader-service.example/store/ranking/get.nhn" : "";
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//応援ランキング
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoOfficialCheerRanking(){
		 // Cheer ranking mirrors the official ranking getter: os=A in the query and static-api for
		 // master.
		 return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/cheerrankingofficial/get.nhn?os=A" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/cheerrankingofficial/get.nhn?os=A"  :
				(serverState == server_state_master)?	"http://static-api.reader-service.example/plus/cheerrankingofficial/get.nhn?os=A" : "";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//購読済みリスト(本番)
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoPurchaseList(){
		// Purchase history over HTTPS; an unrecognized state returns the mock article list JSON
		// over HTTP.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/history/purchase.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/history/purchase.nhn"	  :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/history/purchase.nhn" : "http://mock-server.example/hangame/webtoon/articleList.json";
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//記事リスト(本番)
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoArticleList(){
		// Article list over HTTP with os=A; the fallback is the same mock article list JSON as the
		// purchase history.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/article/get.nhn?os=A" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/article/get.nhn?os=A"	  :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/article/get.nhn?os=A" : "http://mock-server.example/hangame/webtoon/articleList.json";
	}

	public static String getURLtoStoreArticleList(){
		// Store article list; master reads from static-api while the fallback reuses the mock
		// article list.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/store/article/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/store/article/get.nhn"  :
				(serverState == server_state_master)?	"http://static-api.reader-service.example/store/article/get.nhn" : "http://mock-server.example/hangame/webtoon/articleList.json" ;
	}

	public static String getLoginRewardBonus(){
		// Login bonus request on the plus ad loginbonus path; the cancel getter below shares the
		// path up to its last segment.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/ad/loginbonus/bonus.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/ad/loginbonus/bonus.nhn"  :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/ad/loginbonus/bonus.nhn" : "";
	}
	public static String setLoginRewardCancel(){
		// Despite the set prefix this only returns a URL, selected the same way as the bonus
		// getter; it changes no state.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/ad/loginbonus/cancel.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/ad/loginbonus/cancel.nhn"  :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/ad/loginbonus/cancel.nhn" : "";
	}

	public static String getURLtoArticleStatus(){
		// Article activity status over HTTPS on the api host; the store counterpart below swaps
		// plus for store in the path.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/article/getActivityStatus.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/article/getActivityStatus.nhn"	  :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/article/getActivityStatus.nhn" : "";
	}

	public static String getURLtoStoreArticleStatus(){
		// Store variant of activity status over HTTPS; empty fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/store/article/getActivityStatus.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/store/article/getActivityStatus.nhn"	  :
				(serverState == server_state_master)?	"https://api.reader-service.example/store/article/getActivityStatus.nhn" : "";
	}

	public static String getURLtoArticlePermission(){
		// Article permission check over HTTPS; getAuthUrl further down resolves to identical
		// strings, so a host change belongs in both.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/article/getAuth.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/article/getAuth.nhn"	  :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/article/getAuth.nhn" : "";
	}
	public static String getURLtoStoreArticlePermission(){
		// Store permission check; getStoreAuthUrl further down returns the same strings for each
		// state.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/store/article/getAuth.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/store/article/getAuth.nhn"	  :
				(serverState == server_state_master)?	"https://api.reader-service.example/store/article/getAuth.nhn" : "";
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//コンテンツリスト(本番)
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoContentList(){
		// Article detail with os=A over HTTP; an unrecognized state gives the mock content list
		// JSON.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/article/getDetail.nhn?os=A" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/article/getDetail.nhn?os=A"	  :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/article/getDetail.nhn?os=A" : "http://mock-server.example/hangame/webtoon/contentlist.json";
	}

	public static String getStoreContentList(){
		// Store detail over HTTPS with master reading from static-api; the fallback is empty.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/store/article/getDetail.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/store/article/getDetail.nhn"  :
				(serverState == server_state_master)?	"https://static-api.reader-service.example/store/article/getDetail.nhn" : "";
	}

	public static String getURLtoContentListViewCount(){
		// View-count increment endpoint over HTTP on the api host family; empty string for an
		// unrecognized state.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/article/addViewCount.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/article/addViewCount.nhn"	  :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/article/addViewCount.nhn" : "";
	}
	public static String getURLtoContentAnimationList(boolean isLogin,final int titleNo,final int articleNo){
		String url = isLogin ? "http" : "http";
		// The host part starts with the scheme separator so it joins the scheme chosen above; beta
		// and master both use the production images host.
		url +=	(serverState == server_state_local)	?	"://alpha-images.reader-service.example/event/ugoku/plus_a/" :
				(serverState == server_state_beta)	?	"://images.reader-service.example/event/ugoku/plus_a/" :
				(serverState == server_state_master)?	"://images.reader-service.example/event/ugoku/plus_a/" : "";
		// The file name is built from both numbers, so titleNo 12 and articleNo 3 give
		// effect_12_3.json; with an unrecognized state the host part is empty and the scheme is
		// followed directly by the file name.
		url += "effect_"+ titleNo + "_" + articleNo + ".json";
		return url;
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//コメントリスト(本番)
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoCommentListNewGet(){
		// New-comment list over HTTP; the SSL getter below returns the same paths over HTTPS, and
		// both fall back to the mock article list JSON.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/comment/newget.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/comment/newget.nhn"	  :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/comment/newget.nhn" : "http://mock-server.example/hangame/webtoon/articleList.json";
	}

	public static String getURLtoCommentListNewGetSSL(){
		// HTTPS twin of the new-comment getter; only its fallback stays on plain HTTP.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/comment/newget.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/comment/newget.nhn"	  :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/comment/newget.nhn" : "http://mock-server.example/hangame/webtoon/articleList.json";
	}

	public static String getURLtoCommentGoodCntSortList(){
		// Best comments sorted by good count, over HTTP; the mock article list is the fallback.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/comment/getbest.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/comment/getbest.nhn"	:
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/comment/getbest.nhn" : "http://mock-server.example/hangame/webtoon/articleList.json";
	}

	public static String getURLtoCommentGoodCntSortListSSL(){
		// HTTPS twin of the best-comment getter with the same HTTP mock fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/comment/getbest.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/comment/getbest.nhn"	:
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/comment/getbest.nhn" : "http://mock-server.example/hangame/webtoon/articleList.json";
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//コメント書き込み
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoAddComment(){
		// Comment posting over HTTPS on the plus comment path; empty string if the state is
		// unrecognized.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/comment/write.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/comment/write.nhn"		  :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/comment/write.nhn" : "";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//コメント削除
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoRemoveComment(){
		// Comment deletion on the same plus comment path family over HTTPS; empty fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/comment/delete.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/comment/delete.nhn"	  :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/comment/delete.nhn" : "";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//良かったボタン
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoGoodComment(){
		// Marks a comment good over HTTPS on the api host; empty fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/comment/good.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/comment/good.nhn"	 :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/comment/good.nhn" : "";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//不適切ポプアップ
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoBadComment(){
		// Reporting a comment goes to the plus report path rather than plus comment; empty
		// fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/report/commentCheck.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/report/commentCheck.nhn"	  :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/report/commentCheck.nhn" : "";
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//本棚　お気に入りリスト(本番)
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoFavoriteList(){
		// Favorite list over HTTPS; the mock favorite list JSON is returned when the state is
		// unrecognized.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/favorite/get.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/favorite/get.nhn"	:
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/favorite/get.nhn" : "http://mock-server.example/hangame/webtoon/favoritelist.json";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//連載お気に入り登録
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoAddFavorite(){
		// Adds a favorite under plus; the two store getters that follow return one identical store
		// path between them.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/favorite/add.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/favorite/add.nhn"	:
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/favorite/add.nhn" : "";
	}

	public static String getStoreURLtoAddFavorite(){
		// Same output for every state as getURLtoStoreAddFavorite below.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/store/favorite/add.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/store/favorite/add.nhn"	:
				(serverState == server_state_master)?	"https://api.reader-service.example/store/favorite/add.nhn" : "";
	}

	public static String getURLtoStoreAddFavorite(){
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/store/favorite/add.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/store/favorite/add.nhn"	:
				(serverState == server_state_master)?	"https://api.reader-service.example/store/favorite/add.nhn" : "";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//連載お気に入り　削除
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoRemoveFavorite(){
		// Favorite removal under plus over HTTPS; empty fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/favorite/delete.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/favorite/delete.nhn"	:
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/favorite/delete.nhn" : "";
	}

	/**
	 * Store favorite removal; getURLtoRemoveStoreFavorite further down yields the same strings for
	 * each state.
	 */
	public static String getURLtoStoreRemoveFavorite(){
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/store/favorite/delete.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/store/favorite/delete.nhn"	:
				(serverState == server_state_master)?	"https://api.reader-service.example/store/favorite/delete.nhn" : "";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//お気に入りリスト 連載通知設定
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoFavoritePush(){
		// Push setting for favorites over HTTPS; an unrecognized state gets the mock favorite list
		// JSON rather than an empty string.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/favorite/push.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/favorite/push.nhn"	:
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/favorite/push.nhn" : "http://mock-server.example/hangame/webtoon/favoritelist.json";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//本棚　読み込み履歴リスト(本番)
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoBookmarkList(){
		// Bookmark list over HTTPS, with the mock bookmark list JSON as fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/bookmark/get.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/bookmark/get.nhn"	:
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/bookmark/get.nhn" : "http://mock-server.example/hangame/webtoon/bookmarklist.json";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//ブックマーク登録
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoAddBookmark(){
		// Adds a bookmark under plus; the store variant below swaps only the path prefix.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/bookmark/add.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/bookmark/add.nhn"	:
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/bookmark/add.nhn" : "";
	}

	public static String getStoreURLtoAddBookmark(){
		// Store bookmark add over HTTPS on the api host family; empty fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/store/bookmark/add.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/store/bookmark/add.nhn"	:
				(serverState == server_state_master)?	"https://api.reader-service.example/store/bookmark/add.nhn" : "";
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//ブックマーク　削除
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoRemoveBookmark(){
		// Bookmark deletion under plus over HTTPS; empty fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/bookmark/delete.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/bookmark/delete.nhn"	:
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/bookmark/delete.nhn" : "";
	}

	public static String getStoreURLtoRemoveBookmark(){
		// Store bookmark deletion, same host selection as the plus version above.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/store/bookmark/delete.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/store/bookmark/delete.nhn"	:
				(serverState == server_state_master)?	"https://api.reader-service.example/store/bookmark/delete.nhn" : "";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//お知らせ
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoNoticePageList(){
		// Notice list over HTTP; the mock notice JSON is the fallback.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/notice/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/notice/get.nhn"	  :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/notice/get.nhn" : "http://mock-server.example/hangame/webtoon/notice.json";
	}
	public static String getURLtoNoticeDetailPage(int docno){
		// docno is concatenated as a decimal and app=Y follows it, so docno 8 gives no=8&app=Y;
		// the fallback is empty with neither.
		return (serverState == server_state_local)	?	"http://alpha-plus.reader-service.example/notice/detail.nhn?no=" + docno + "&app=Y" :
				(serverState == server_state_beta)	?	"http://beta-plus.reader-service.example/notice/detail.nhn?no=" + docno + "&app=Y" :
				(serverState == server_state_master)?	"http://plus.reader-service.example/notice/detail.nhn?no=" + docno + "&app=Y" : "";
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//ヘルプページリスト(本番)
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoHelpPageList(){
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/help/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/help/get.nhn"	  :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/help/get.nhn" : "http://mock-server.example/hangame/webtoon/help.json";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//ヘルプ詳細
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoHelpDetailPage(int docno){
		// Local stays on HTTP while beta and master use HTTPS; docno is appended as given, so 4
		// produces no=4, and the fallback is empty.
		return (serverState == server_state_local)	?	"http://alpha-plus.reader-service.example/help/detail.nhn?no=" + docno :
				(serverState == server_state_beta)	?	"https://beta-plus.reader-service.example/help/detail.nhn?no=" + docno :
				(serverState == server_state_master)?	"https://plus.reader-service.example/help/detail.nhn?no=" + docno : "";
	}

	public static String getURLtoAddProfileImage(){
		// Profile image upload on the id host's rpc path; the removal getter below differs only in
		// the last segment.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/profileimageupload.nhn" :
				(serverState == server_state_beta )	?	"https://beta-id.reader-service.example/rpc/profileimageupload.nhn" :
				(serverState == server_state_master)?	"https://id.reader-service.example/rpc/profileimageupload.nhn" : "";
	}

	public static String getURLtoRemoveProfileImage(){
		// Profile image deletion on the id host over HTTPS; empty fallback.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/profileimagedelete.nhn" :
				(serverState == server_state_beta )	?	"https://beta-id.reader-service.example/rpc/profileimagedelete.nhn" :
				(serverState == server_state_master)?	"https://id.reader-service.example/rpc/profileimagedelete.nhn" : "";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//スマートログイン 本番などへのリダイレクト
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoRelayAppToWeb(final String linkURL){
		// Starts empty so an unrecognized state leaves the query parameters with no host in front.
		String url = "";
		// Each host string ends with a question mark, so the first parameter can be appended
		// directly.
		url += (serverState == server_state_local) ? "https://alpha-id.reader-service.example/oauth/relayAppToWeb.nhn?" :
				(serverState == server_state_beta) ? "https://beta-id.reader-service.example/oauth/relayAppToWeb.nhn?" :
				(serverState == server_state_master) ? "https://id.reader-service.example/oauth/relayAppToWeb.nhn?" : "";
		// The token is read from GlobalInfoUser at call time and not encoded; if it is null,
		// string concatenation writes the text null.
		url += "accessToken=" + GlobalInfoUser.accessToken + "&";
		// Each fixed parameter ends with an ampersand so that nxtUrl, added last, needs no
		// separator.
		url += "clientType=APP&";
		url += "isHeader=true&";

		try {
			// The target is percent-encoded as UTF-8 so its own question mark and ampersands stay
			// inside nxtUrl: a/b?c=1&d=2 becomes a%2Fb%3Fc%3D1%26d%3D2, and spaces become plus
			// signs.
			url += "nxtUrl=" + java.net.URLEncoder.encode(linkURL, "UTF-8");
		} catch (final Exception e) {
			// If encoding throws, including the NullPointerException a null linkURL raises, the
			// raw value is appended instead, and a null one becomes the text null.
			url += "nxtUrl=" + linkURL;
		}

		return url;
	}

	public static String getSmartLoginEmailRegist(final String linkURL, final String accessToken){
		// Same parameter layout and order as the relay builder above, but the token is passed in
		// rather than read from GlobalInfoUser.
		String url = "";
		url += (serverState == server_state_local) ? "https://alpha-id.reader-service.example/oauth/relayAppToWeb.nhn?" :
				(serverState == server_state_beta) ? "https://beta-id.reader-service.example/oauth/relayAppToWeb.nhn?" :
				(serverState == server_state_master) ? "https://id.reader-service.example/oauth/relayAppToWeb.nhn?" : "";
		url += "accessToken=" + accessToken + "&";
		url += "clientType=APP&";
		url += "isHeader=true&";
		// linkURL goes in without encoding, so any question mark or ampersand in it becomes part
		// of the outer query; a caller wanting it kept whole must encode it first.
		url += "nxtUrl=" + linkURL;
		// the built URL carries the access token, so only the target is logged
		DebugLog.v("getSmartLoginEmailRegist",linkURL);
		return url;
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//公式ページ(WEB)へのリンク
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoAppRedirectUrl(){
		// Web redirect page over HTTP; an unrecognized state gets the mock title list JSON.
		return (serverState == server_state_local)	?	"http://alpha-plus.reader-service.example/appRedirect.nhn" :
				(serverState == server_state_beta)	?	"http://beta-plus.reader-service.example/appRedirect.nhn"  :
				(serverState == server_state_master)?	"http://plus.reader-service.example/appRedirect.nhn" : "http://mock-server.example/hangame/webtoon/titlelist.json";
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//タイトルマークパス
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getArticleImagePath(final int titleNo,final int articleNo){
		// Both numbers are joined with an underscore before a fixed suffix, so 5 and 9 give
		// 5_9_th312x232.jpg; beta and master share the production images host.
		return (serverState == server_state_local)	?	"http://alpha-images.reader-service.example/up/r01/" + titleNo + "_" + articleNo + "_th312x232.jpg" :
				(serverState == server_state_beta)	?	"http://images.reader-service.example/up/r01/"+ titleNo + "_" + articleNo  + "_th312x232.jpg"  :
				(serverState == server_state_master)?	"http://images.reader-service.example/up/r01/"+ titleNo + "_" + articleNo  + "_th312x232.jpg" : "http://mock-server.example/hangame/webtoon/titlelist.json";
	}

	/** ホーム：バナーURL取得 */
	public static String getURLtoHomeBanner(){
		// Home banner list over HTTP; the fallback is the mock banner list JSON, which many later
		// getters also fall back to.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/banner/home/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/banner/home/get.nhn"  :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/banner/home/get.nhn" : "http://mock-server.example/hangame/webtoon/bannerList.json";
	}

	public static String getURLNoviceCheck(){
		// Novice check over HTTPS under plus appinfo; shares the banner-list mock fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/appinfo/novice.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/appinfo/novice.nhn"  :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/appinfo/novice.nhn" : "http://mock-server.example/hangame/webtoon/bannerList.json";
	}

	public static String getQuestClearCheck(){
		// Quest clear check under plus appinfo over HTTPS, with the same banner-list mock
		// fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/appinfo/quest.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/appinfo/quest.nhn"  :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/appinfo/quest.nhn" : "http://mock-server.example/hangame/webtoon/bannerList.json";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//補助チケット使用
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String purchaseRentedArticle(){
		// Rented-article purchase endpoint over HTTPS; empty fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/purchase/rentedArticle.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/purchase/rentedArticle.nhn"  :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/purchase/rentedArticle.nhn" : "";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//ホーム：MREC（告知コンテンツ）リスト取得
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoHomeRec(){
		// Home list from the plus mrec path over HTTP; the mock banner list is the fallback.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/mrec/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/mrec/get.nhn"  :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/mrec/get.nhn" : "http://mock-server.example/hangame/webtoon/bannerList.json";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//シェアURL：Facebookレボトリンク先
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLFacebookOfficial(){
		// Fixed social page that ignores serverState, so every environment gets the same address.
		return "https://www.facebook.com/readerservice";
		}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//シェアURL：TwitterのレボトリンクURL
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLTwitterOfficial(){
		// Also fixed and independent of serverState.
		return "https://twitter.com/example_account";
		}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//シェアURL：GooglePlusの公式ページ
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLGooglePlusOfficial(){
		// Starts as the raw address so a failed encoding still returns it unchanged.
		String googleUrl ="https://plus.google.com/+ExamplePage/posts";
		try {
			// Encodes the whole address, so the result suits a query-parameter value: the colon,
			// slashes and plus sign become %3A, %2F and %2B.
			googleUrl = URLEncoder.encode("https://plus.google.com/+ExamplePage/posts", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run; if it
			// did, the unencoded address would be returned.
			e.printStackTrace();
		}
		return googleUrl;
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//ショップへ
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLDrasaviaShop(){
		// Shop address is a constant and ignores serverState.
		return  "https://goods-shop.example";
	}
	public static String getURLtoHistoryList(){
		// History list over HTTPS on the api host family; banner-list mock fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/history/get.nhn" :
				(serverState == server_state_beta)  ?	"https://beta-api.reader-service.example/plus/history/get.nhn"  :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/history/get.nhn" : "http://mock-server.example/hangame/webtoon/bannerList.json";
	}
	public static String getURLtoHistoryUpdate(){
		// History update, same host family and fallback as the list above.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/history/update.nhn" :
				(serverState == server_state_beta)  ?	"https://beta-api.reader-service.example/plus/history/update.nhn"  :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/history/update.nhn" : "http://mock-server.example/hangame/webtoon/bannerList.json";
	}

	public static String getURLtoReportTweet(){
		// Reports an SNS share on the plus report path over HTTPS; banner-list mock fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/report/snsShare.nhn" :
				(serverState == server_state_beta)  ?	"https://beta-api.reader-service.example/plus/report/snsShare.nhn"  :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/report/snsShare.nhn" : "http://mock-server.example/hangame/webtoon/bannerList.json";
	}

	public static String getURLtoEventShare(){
		// Event share over HTTP; the fallback repeats the production URL, so an unrecognized state
		// acts like master.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/event/snsShare.nhn" :
			(serverState == server_state_beta)  ?	"http://beta-api.reader-service.example/plus/event/snsShare.nhn"  :
			(serverState == server_state_master)?	"http://api.reader-service.example/plus/event/snsShare.nhn" : "http://api.reader-service.example/plus/event/snsShare.nhn";
	}

	/** コメントブロック */
	public static String getURLtoCommentBlock(){
		// Comment block over HTTPS; banner-list mock on fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/comment/block.nhn" :
				(serverState == server_state_beta)  ?	"https://beta-api.reader-service.example/plus/comment/block.nhn"  :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/comment/block.nhn" : "http://mock-server.example/hangame/webtoon/bannerList.json";
	}
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//ベストチャレンジランキング
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoBestChallengeNew(){
		// New titles on the titlenewbest path over HTTP; banner-list mock fallback.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/titlenewbest/get.nhn" :
				(serverState == server_state_beta)  ?	"http://beta-api.reader-service.example/plus/titlenewbest/get.nhn"  :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/titlenewbest/get.nhn" : "http://mock-server.example/hangame/webtoon/bannerList.json";
	}
	public static String getURLtoBestChallengeRank(){
		// Ranking on the rankingbest path, chosen and falling back like the new-titles getter.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/rankingbest/get.nhn" :
				(serverState == server_state_beta)  ?	"http://beta-api.reader-service.example/plus/rankingbest/get.nhn"  :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/rankingbest/get.nhn" : "http://mock-server.example/hangame/webtoon/bannerList.json";
	}
	public static String getURLtoBestChallengeList(){
		// Title list on the titlebest path over HTTP; banner-list mock fallback.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/titlebest/get.nhn" :
				(serverState == server_state_beta)  ?	"http://beta-api.reader-service.example/plus/titlebest/get.nhn"  :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/titlebest/get.nhn" : "http://mock-server.example/hangame/webtoon/bannerList.json";
	}

	//■■■■■■■■■■■■■■■■■■■■■■■■■
	//本棚リスト(本番)
	//■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoBookshelfList(){
		// Bookshelf list over HTTP; empty fallback.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/bookshelf/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/bookshelf/get.nhn"	:
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/bookshelf/get.nhn" : "";
	}

	//□■■■■■■■■■■■■■■■■■■■■■■■■■
	//良かったボタン
	//□■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoVoteGood(){
		// Votes good on an article over HTTPS; the comment good endpoint lives on plus comment
		// instead.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/article/good.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/article/good.nhn"  :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/article/good.nhn" : "";
	}

	//□■■■■■■■■■■■■■■■■■■■■■■■■■
	//カテゴリー
	//□■■■■■■■■■■■■■■■■■■■■■■■■■
	public static String getURLtoCategory(){
		// Genre list over HTTP; banner-list mock fallback.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/genre/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/genre/get.nhn"   :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/genre/get.nhn" : "http://mock-server.example/hangame/webtoon/bannerList.json";
	}

	public static String getURLtoStoreCategory(){
		// Store genre list over HTTPS, with the mock fallback also on HTTPS.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/store/genre/get.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/store/genre/get.nhn"   :
				(serverState == server_state_master)?	"https://api.reader-service.example/store/genre/get.nhn" : "https://mock-server.example/hangame/webtoon/bannerList.json";
	}

	public static String getURLtoBestChallengeCategory(){
		// Genre list on the genrebest path over HTTP; banner-list mock fallback.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/genrebest/get.nhn" :
			(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/genrebest/get.nhn"   :
			(serverState == server_state_master)?	"http://api.reader-service.example/plus/genrebest/get.nhn" : "http://mock-server.example/hangame/webtoon/bannerList.json";
	}
	public static String loginUsingFacebook(){
		// Ends with a question mark so the caller can append its query directly; empty on an
		// unrecognized state.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/oauth/loginAppToApp.nhn?" :
				(serverState == server_state_beta)	?	"https://beta-id.reader-service.example/oauth/loginAppToApp.nhn?"   :
				(serverState == server_state_master)?	"https://id.reader-service.example/oauth/loginAppToApp.nhn?" : "";
	}

	public static String getURLtoSettingItemList() {
		// Settings item list over HTTP; empty fallback.
		return	(serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/setting/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/setting/get.nhn" :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/setting/get.nhn" : "";
	}

	public static String getURLtoDrwerBanner() {
		// Banner list on the drwerbanner path over HTTP; empty fallback.
		return	(serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/drwerbanner/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/drwerbanner/get.nhn" :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/drwerbanner/get.nhn" : "";
	}

	public static String getURLtoAppItemList() {
		// App item list on the plus setting path, sibling of the settings list above.
		return	(serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/setting/app.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/setting/app.nhn" :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/setting/app.nhn" : "";
	}

	public static String getURLtoBestChallengeFeature(){
		// Feature area on the featurearea path over HTTP; empty fallback.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/featurearea/get.nhn" :
				(serverState == server_state_beta)  ?	"http://beta-api.reader-service.example/plus/featurearea/get.nhn"  :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/featurearea/get.nhn" : "";
	}

	public static String getURLtoBestChallengeFeatureList() {
		// Feature list on the featurelist path, selected the same way.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/featurelist/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/featurelist/get.nhn" :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/featurelist/get.nhn" : "";
	}

	public static String getURLtoBestChallengeSearch(){
		// Title search on the titlebestsearch path over HTTP; empty fallback.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/titlebestsearch/get.nhn" :
				(serverState == server_state_beta)  ?	"http://beta-api.reader-service.example/plus/titlebestsearch/get.nhn"  :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/titlebestsearch/get.nhn" : "";
	}

	public static String getURLtoBestChallengeCategoryList() {
		// Returns the same strings as getURLtoGenreBestChallengeTitleList further down.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/titlebestgenre/get.nhn" :
				(serverState == server_state_beta)  ?	"http://beta-api.reader-service.example/plus/titlebestgenre/get.nhn"  :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/titlebestgenre/get.nhn" : "";
	}

	public static String mailRegistURL(){
		// Mail registration form on the id host's mauth app path; the Sns variants below change
		// only the final segment or the query.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/mauth/app/sendForm.nhn" :
				(serverState == server_state_beta)	?	"https://beta-id.reader-service.example/mauth/app/sendForm.nhn" :
				(serverState == server_state_master)?	"https://id.reader-service.example/mauth/app/sendForm.nhn" : "";
	}
	public static String mailRegistAndApprovalURL() {
		// Sns form on the same mauth app path over HTTPS; empty fallback.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/mauth/app/sendFormSns.nhn" :
				(serverState == server_state_beta)	?	"https://beta-id.reader-service.example/mauth/app/sendFormSns.nhn" :
				(serverState == server_state_master)?	"https://id.reader-service.example/mauth/app/sendFormSns.nhn" : "";
	}
	public static String mailRegistAndApprovalURLForStamrt(){
		// Same Sns form with plus=Y fixed in the query, so added parameters need an ampersand.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/mauth/app/sendFormSns.nhn?plus=Y" :
				(serverState == server_state_beta)	?	"https://beta-id.reader-service.example/mauth/app/sendFormSns.nhn?plus=Y" :
				(serverState == server_state_master)?	"https://id.reader-service.example/mauth/app/sendFormSns.nhn?plus=Y" : "";
	}
	public static String sendMailAppSnsURLForStamrt(){
		// Mail send for the Sns flow, on the same mauth app path over HTTPS.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/mauth/app/sendMailAppSns.nhn" :
			(serverState == server_state_beta)	?	"https://beta-id.reader-service.example/mauth/app/sendMailAppSns.nhn" :
			(serverState == server_state_master)?	"https://id.reader-service.example/mauth/app/sendMailAppSns.nhn" : "";
	}
	public static String mailChangeURL(){
		// Mail change settings page on the id host over HTTPS; empty fallback.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/settings/mailchange/sp/index.nhn" :
				(serverState == server_state_beta)	?	"https://beta-id.reader-service.example/settings/mailchange/sp/index.nhn" :
				(serverState == server_state_master)?	"https://id.reader-service.example/settings/mailchange/sp/index.nhn" : "";
	}

	public static String commentHelp() {
		// Help detail page with a fixed no=35 query over HTTP; the fallback is empty.
		return (serverState == server_state_local)	?	"http://alpha-plus.reader-service.example/help/detail.nhn?no=35" :
				(serverState == server_state_beta)	?	"http://beta-plus.reader-service.example/help/detail.nhn?no=35" :
				(serverState == server_state_master)?	"http://plus.reader-service.example/help/detail.nhn?no=35" : "";
	}
	public static String getURLtoBestChallengeInfo(){
		// Static info page on the secure-static host; beta and master share the production host.
		return (serverState == server_state_local)	?	"https://alpha-secure-static.reader-service.example/about_best_challange/index_app.html" :
				(serverState == server_state_beta)	?	"https://secure-static.reader-service.example/about_best_challange/index_app.html" :
				(serverState == server_state_master)?	"https://secure-static.reader-service.example/about_best_challange/index_app.html" : "";
	}

	public static String getHomeCardInfo() {
	// Home card info with os=A; master reads from static-api.
	return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/home/card/get.nhn?os=A" :
			(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/home/card/get.nhn?os=A" :
			(serverState == server_state_master)?	"http://static-api.reader-service.example/plus/home/card/get.nhn?os=A" : "";
	}

	public static String getStoreCardInfo() {
		// Store card info built like the home card getter, with static-api for master.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/store/home/card/get.nhn?os=A" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/store/home/card/get.nhn?os=A" :
				(serverState == server_state_master)?	"http://static-api.reader-service.example/store/home/card/get.nhn?os=A" : "";
	}

	public static String getOfficialInfo() {
	// Official info list over HTTP; empty fallback.
	return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/cofficial/get.nhn" :
			(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/cofficial/get.nhn" :
			(serverState == server_state_master)?	"http://api.reader-service.example/plus/cofficial/get.nhn" : "";
	}
	public static String getMyCommentHistoryInfo() {
		// Comment history under plus common over HTTP; empty fallback.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/common/comment/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/common/comment/get.nhn" :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/common/comment/get.nhn" : "";
		}

	public static String changeMailSend(){
	// Mail change send rpc on the id host over HTTPS.
	return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/changeMailsendPlus.nhn" :
			(serverState == server_state_beta)	?	"https://beta-id.reader-service.example/rpc/changeMailsendPlus.nhn" :
			(serverState == server_state_master)?	"https://id.reader-service.example/rpc/changeMailsendPlus.nhn" : "";
		}

	public static String getshopItemList() {
		// Shop item list with os=A; master uses static-api.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/shopitem/get.nhn?os=A" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/shopitem/get.nhn?os=A" :
				(serverState == server_state_master)?	"http://static-api.reader-service.example/plus/shopitem/get.nhn?os=A" : "";
		}

	public static String getServiceStatusInfo() {
		// Service status is a script file on the static host family, fetched over HTTP; empty
		// fallback.
		return (serverState == server_state_local)	?	"http://alpha-static.reader-service.example/etc/app/service_status.js" :
				(serverState == server_state_beta)	?	"http://alpha-static.reader-service.example/etc/app/service_status.js" :
				(serverState == server_state_master)?	"http://static.reader-service.example/etc/app/service_status.js" : "";
	}

	public static String getURLtoGenreTitleList(){
		// Genre title list over HTTP; empty fallback.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/titlegenre/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/titlegenre/get.nhn" :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/titlegenre/get.nhn" : "";
	}

	public static String getURLtoStoreGenreTitleList(){
		// Store genre title list, same selection with the store path.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/store/titlegenre/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/store/titlegenre/get.nhn" :
				(serverState == server_state_master)?	"http://api.reader-service.example/store/titlegenre/get.nhn" : "";
	}

	public static String getURLtoSearchTitleList(){
		// Title search over HTTP on the plus path; empty fallback.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/titlesearch/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/titlesearch/get.nhn" :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/titlesearch/get.nhn" : "";
	}

	public static String getURLtoStoreSearchTitleList(){
		// Store title search, same selection with the store path.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/store/titlesearch/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/store/titlesearch/get.nhn" :
				(serverState == server_state_master)?	"http://api.reader-service.example/store/titlesearch/get.nhn" : "";
	}

	public static String getURLtoGenreBestChallengeTitleList(){
		// Resolves to the same strings as getURLtoBestChallengeCategoryList above.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/titlebestgenre/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/titlebestgenre/get.nhn" :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/titlebestgenre/get.nhn" : "";
	}

	public static String getServantPattern(){
		// Tutorial pattern data on the plus tutorial path over HTTP.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/tutorial/aget.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/tutorial/aget.nhn" :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/tutorial/aget.nhn" : "";
	}

	public static String getPurchaseItems() {
		// Coin purchase items under plus coin over HTTP; empty fallback.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/coin/purchase/items/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/coin/purchase/items/get.nhn" :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/coin/purchase/items/get.nhn" : "";
	}

	public static String getPurchasedCoinInfo() {
		// Coin user info sits under the coin path rather than plus, over HTTPS.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/coin/userinfo/get.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/coin/userinfo/get.nhn" :
				(serverState == server_state_master)?	"https://api.reader-service.example/coin/userinfo/get.nhn" : "";
	}

	public static String getPurchasedUserCheck(){
		// Coin purchase check under the coin path over HTTPS.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/coin/purchase/check.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/coin/purchase/check.nhn" :
				(serverState == server_state_master)?	"https://api.reader-service.example/coin/purchase/check.nhn" : "";
	}

	public static String getPurchasedHistoryInfo(){
		// Coin history under the coin path over HTTPS; empty fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/coin/hist/get.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/coin/hist/get.nhn" :
				(serverState == server_state_master)?	"https://api.reader-service.example/coin/hist/get.nhn" : "";
	}
	public static String getURLCheckPurchase(){
		// Bulk purchase check on the plus purchase path over HTTPS.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/purchase/bulk.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/purchase/bulk.nhn" :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/purchase/bulk.nhn" : "";
	}

	public static String getSupportTitleHistInfo(){
		// Good-title history under plus history over HTTPS.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/history/goodTitle.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/history/goodTitle.nhn" :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/history/goodTitle.nhn" : "";
	}

	public static String getSupportArticleHistInfo(){
		// Good-article history, the article-level sibling of the title history above.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/history/goodArticle.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/history/goodArticle.nhn" :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/history/goodArticle.nhn" : "";
	}

	public static String addGoodCharge(){
		// Good charge on the plus article path over HTTPS; empty fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/article/goodCharge.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/article/goodCharge.nhn" :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/article/goodCharge.nhn" : "";
	}

	/**
	 * Good info over plain HTTP, unlike the HTTPS charge endpoint above.
	 */
	public static String getGoodInfo(){
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/article/getGood.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/article/getGood.nhn" :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/article/getGood.nhn" : "";
	}

	public static String getGoodUsers(){
		// Users who marked good, over HTTP on the plus article path.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/article/goodUsers.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/article/goodUsers.nhn" :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/article/goodUsers.nhn" : "";
	}

	public static String getPurchasePublishInfo() {
		// Coin publish endpoint; getCoinTokenUrl further down resolves to the same strings.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/coin/use/publish.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/coin/use/publish.nhn" :
				(serverState == server_state_master)?	"https://api.reader-service.example/coin/use/publish.nhn" : "";
	}

	public static String getLegalSp() {
		// Fixed legal page on the secure-static host, not switched by serverState.
		return "https://secure-static.reader-service.example/legal/legal_sp.html";
	}
	public static String getSettlementSp() {
		// Settlement page, also fixed and independent of serverState.
		return "https://secure-static.reader-service.example/legal/plussettlement_sp.html";
	}
	public static String getDrasaviaBooksUrl() {
		// Web comic root over HTTP; the trailing slash lets a path be appended directly.
		return (serverState == server_state_local)	?	"http://alpha-www.reader-service.example/comic/" :
				(serverState == server_state_beta)	?	"http://beta-www.reader-service.example/comic/" :
				(serverState == server_state_master)?	"http://www.reader-service.example/comic/"   : "";
	}
	public static String getPolicyAgreeUrl() {
		// Policy agreement rpc on the id host over HTTPS; empty fallback.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/policyAgree.nhn" :
				(serverState == server_state_beta)	?	"https://beta-id.reader-service.example/rpc/policyAgree.nhn" :
				(serverState == server_state_master)?	"https://id.reader-service.example/rpc/policyAgree.nhn" : "";
	}

	public static String getPurchaseConsumeUrl() {
		// Consume endpoint with deviceType, serviceId and version fixed in the query, so added
		// parameters must start with an ampersand.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/coin/purchase/consume.nhn?deviceType=A&serviceId=2&version=3" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/coin/purchase/consume.nhn?deviceType=A&serviceId=2&version=3" :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/coin/purchase/consume.nhn?deviceType=A&serviceId=2&version=3" : "";
	}

	public static String getModifyprofileUrl() {
		// Profile modification rpc on the id host over HTTPS.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/rpc/modifyprofile.nhn" :
				(serverState == server_state_beta)	?	"https://beta-id.reader-service.example/rpc/modifyprofile.nhn" :
				(serverState == server_state_master)?	"https://id.reader-service.example/rpc/modifyprofile.nhn" : "";
	}

	public static String getAuthUrl() {
		// Article permission path, identical in output to getURLtoArticlePermission.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/article/getAuth.nhn" :
			(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/article/getAuth.nhn" :
			(serverState == server_state_master)?	"https://api.reader-service.example/plus/article/getAuth.nhn" : "";
	}
	public static String getStoreAuthUrl() {
		// Store permission path, identical in output to getURLtoStoreArticlePermission.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/store/article/getAuth.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/store/article/getAuth.nhn" :
				(serverState == server_state_master)?	"https://api.reader-service.example/store/article/getAuth.nhn" : "";
	}

	public static String useKeyUrl() {
		// Key use on the plus key path over HTTPS; the store and master-key variants follow.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/key/useKey.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/plus/key/useKey.nhn" :
				(serverState == server_state_master)?	"https://api.reader-service.example/plus/key/useKey.nhn" : "";
	}

	public static String useStoreKeyUrl() {
		// Store variant of key use, swapping plus for store.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/store/key/useKey.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/store/key/useKey.nhn" :
				(serverState == server_state_master)?	"https://api.reader-service.example/store/key/useKey.nhn" : "";
	}
	public static String useMasterKeyUrl() {
		// Master-key use on the plus key path over HTTPS; empty fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/key/useMasterKey.nhn" :
			(serverState == server_state_beta)		?	"https://beta-api.reader-service.example/plus/key/useMasterKey.nhn" :
			(serverState == server_state_master)	?	"https://api.reader-service.example/plus/key/useMasterKey.nhn" : "";
	}

	public static String getMasterKeyUrl() {
		// Master-key fetch on the same plus key path family.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/key/getMasterKey.nhn" :
				(serverState == server_state_beta)		?	"https://beta-api.reader-service.example/plus/key/getMasterKey.nhn" :
				(serverState == server_state_master)	?	"https://api.reader-service.example/plus/key/getMasterKey.nhn" : "";
	}
	public static String purchaseArticleUrl() {
		// Article purchase on the plus purchase path over HTTPS.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/purchase/article.nhn" :
			(serverState == server_state_beta)		?	"https://beta-api.reader-service.example/plus/purchase/article.nhn" :
			(serverState == server_state_master)	?	"https://api.reader-service.example/plus/purchase/article.nhn" : "";
	}
	public static String purchaseStoreArticleUrl() {
		// Store article purchase, swapping plus for store.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/store/purchase/article.nhn" :
				(serverState == server_state_beta)		?	"https://beta-api.reader-service.example/store/purchase/article.nhn" :
				(serverState == server_state_master)	?	"https://api.reader-service.example/store/purchase/article.nhn" : "";
	}

	public static String getCoinTokenUrl() {
		// Same strings as getPurchasePublishInfo for each state.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/coin/use/publish.nhn" :
				(serverState == server_state_beta)		?	"https://beta-api.reader-service.example/coin/use/publish.nhn" :
				(serverState == server_state_master)	?	"https://api.reader-service.example/coin/use/publish.nhn" : "";
	}

	/**
	 * Message count; this and the five message getters below share the message path family on the
	 * api host over HTTPS.
	 */
	public static String getMessageCountUrl() {
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/message/count/get.nhn" :
				(serverState == server_state_beta)		?	"https://beta-api.reader-service.example/message/count/get.nhn" :
				(serverState == server_state_master)	?	"https://api.reader-service.example/message/count/get.nhn" : "";
	}
	/**
	 * Message list under the message path; empty fallback.
	 */
	public static String getMessageListUrl() {
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/message/list/get.nhn" :
				(serverState == server_state_beta)		?	"https://beta-api.reader-service.example/message/list/get.nhn" :
				(serverState == server_state_master)	?	"https://api.reader-service.example/message/list/get.nhn" : "";
	}
	/**
	 * Single incentive fetch under the message path.
	 */
	public static String getMessageIncentiveUrl() {
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/message/incentive/get.nhn" :
				(serverState == server_state_beta)		?	"https://beta-api.reader-service.example/message/incentive/get.nhn" :
				(serverState == server_state_master)	?	"https://api.reader-service.example/message/incentive/get.nhn" : "";
	}
	/**
	 * Bulk incentive path, the all variant of the getter above.
	 */
	public static String getMessageIncentiveAllUrl() {
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/message/incentive/all.nhn" :
				(serverState == server_state_beta)		?	"https://beta-api.reader-service.example/message/incentive/all.nhn" :
				(serverState == server_state_master)	?	"https://api.reader-service.example/message/incentive/all.nhn" : "";
	}
	/**
	 * Message deletion under the message path over HTTPS.
	 */
	public static String getMessageDeleteUrl() {
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/message/delete/get.nhn" :
				(serverState == server_state_beta)		?	"https://beta-api.reader-service.example/message/delete/get.nhn" :
				(serverState == server_state_master)	?	"https://api.reader-service.example/message/delete/get.nhn" : "";
	}
	/**
	 * Bulk deletion, the all variant of the delete getter above.
	 */
	public static String getMessageDeleteAllUrl() {
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/message/delete/all.nhn" :
				(serverState == server_state_beta)		?	"https://beta-api.reader-service.example/message/delete/all.nhn" :
				(serverState == server_state_master)	?	"https://api.reader-service.example/message/delete/all.nhn" : "";
	}
	public static String getCoinItems() {
		// Coin list on the id host, with deviceType and serviceId fixed in the query.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/coin/list.nhn?deviceType=A&serviceId=2" :
				(serverState == server_state_beta)		?	"https://beta-id.reader-service.example/coin/list.nhn?deviceType=A&serviceId=2" :
				(serverState == server_state_master)	?	"https://id.reader-service.example/coin/list.nhn?deviceType=A&serviceId=2" : "";
	}

	public static String getWebCoinItems() {
		// Ends with an empty nextUrl parameter, so the caller's value must be appended, encoded,
		// as the last part of the string.
		return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/settings/plus/coin/payment/entry.nhn?deviceType=A&serviceId=2&outbrowser=true&nextUrl=" :
				(serverState == server_state_beta)		?	"https://beta-id.reader-service.example/settings/plus/coin/payment/entry.nhn?deviceType=A&serviceId=2&outbrowser=true&nextUrl=" :
				(serverState == server_state_master)	?	"https://id.reader-service.example/settings/plus/coin/payment/entry.nhn?deviceType=A&serviceId=2&outbrowser=true&nextUrl=" : "";
	}

	public static String getAbountRentalTicket() {
		// Rental ticket info page; beta and master share the production secure-static host.
		return (serverState == server_state_local)	?	"https://alpha-secure-static.reader-service.example/extra/about_rental_ticket/index.v02.html" :
			(serverState == server_state_beta)	?	"https://secure-static.reader-service.example/extra/about_rental_ticket/index.v02.html"   :
			(serverState == server_state_master)?	"https://secure-static.reader-service.example/extra/about_rental_ticket/index.v02.html" : "";
	}

	public static String getURLtoArtistPage(final long userno) {
		// String.format inserts userno through %d, so a long such as 42 becomes the path segment
		// user/42, followed by app=Y and plus=Y.
		return (serverState == server_state_local)	?	String.format("http://alpha-www.reader-service.example/user/%d/article/?app=Y&plus=Y", userno) :
				(serverState == server_state_beta)		?	String.format("http://beta-www.reader-service.example/user/%d/article/?app=Y&plus=Y", userno) :
				(serverState == server_state_master)	?	String.format("http://www.reader-service.example/user/%d/article/?app=Y&plus=Y", userno) : "";
	}
	public static String getMainteInfo() {
		// Reads the plus mainte path over HTTP; empty fallback.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/mainte/get.nhn" :
			(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/plus/mainte/get.nhn" :
			(serverState == server_state_master)?	"http://api.reader-service.example/plus/mainte/get.nhn" : "";
	}
	public static String getURLToTagList(){
		// Tag list over HTTP on the plus path; empty fallback.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/tag/get.nhn" :
				(serverState == server_state_beta)		?	"http://beta-api.reader-service.example/plus/tag/get.nhn" :
				(serverState == server_state_master)	?	"http://api.reader-service.example/plus/tag/get.nhn" : "";
	}
	public static String getURLToStoreTagList(){
		// Store tag list, same selection with the store path.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/store/tag/get.nhn" :
				(serverState == server_state_beta)		?	"http://beta-api.reader-service.example/store/tag/get.nhn" :
				(serverState == server_state_master)	?	"http://api.reader-service.example/store/tag/get.nhn" : "";
	}

	public static String getSpWebMainPage(){
		// Web main page over HTTP; empty fallback.
		return (serverState == server_state_local)	?	"http://alpha-plus.reader-service.example/index.nhn" :
				(serverState == server_state_beta)		?	"http://beta-plus.reader-service.example/index.nhn" :
				(serverState == server_state_master)	?	"http://plus.reader-service.example/index.nhn" : "";
	}
	public static String getURLToGachaImage(){
		// Image list on the plus gacha get path over HTTP.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/gacha/get.nhn" :
				(serverState == server_state_beta)		?	"http://beta-api.reader-service.example/plus/gacha/get.nhn" :
				(serverState == server_state_master)	?	"http://api.reader-service.example/plus/gacha/get.nhn" : "";
	}
	public static String getURLToGachaResult(){
		// Result request on the plus gacha path over HTTPS, unlike the image list above.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/gacha/gacha.nhn" :
				(serverState == server_state_beta)		?	"https://beta-api.reader-service.example/plus/gacha/gacha.nhn" :
				(serverState == server_state_master)	?	"https://api.reader-service.example/plus/gacha/gacha.nhn" : "";
	}
	public static String getURLToInvitedFriend(){
		// Invite event on the plus event path over HTTPS; empty fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/event/evtInvite.nhn" :
				(serverState == server_state_beta)		?	"https://beta-api.reader-service.example/plus/event/evtInvite.nhn" :
				(serverState == server_state_master)	?	"https://api.reader-service.example/plus/event/evtInvite.nhn" : "";
	}
	/**
	 * Advertisement-based key use on the plus key path over HTTPS.
	 */
	public static String useAdvertisement() {
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/plus/key/useAdvertisement.nhn" :
			(serverState == server_state_beta)		?	"https://beta-api.reader-service.example/plus/key/useAdvertisement.nhn" :
			(serverState == server_state_master)	?	"https://api.reader-service.example/plus/key/useAdvertisement.nhn" : "";
	}
	public static String getURLToRegularPurchases(){
	// Settings page with outbrowser, relayfromapp and apptoweblogin fixed in the query; empty
	// fallback.
	return (serverState == server_state_local)	?	"https://alpha-id.reader-service.example/settings/plus/coin/continued/entry.nhn?outbrowser=true&relayfromapp=1&apptoweblogin=Y" :
			(serverState == server_state_beta)	?	"https://beta-id.reader-service.example/settings/plus/coin/continued/entry.nhn?outbrowser=true&relayfromapp=1&apptoweblogin=Y"   :
			(serverState == server_state_master)?	"https://id.reader-service.example/settings/plus/coin/continued/entry.nhn?outbrowser=true&relayfromapp=1&apptoweblogin=Y" : "";
	}
	public static String getURLToFavoriteBookshelf() {

		// Store favorite list over HTTP; empty fallback.
		return	(serverState == server_state_local)	?	"http://alpha-api.reader-service.example/store/favorite/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/store/favorite/get.nhn" :
				(serverState == server_state_master)?	"http://api.reader-service.example/store/favorite/get.nhn" : "";
	}
	public static String getURLToBookmarkBookshelf() {
		// Store bookmark list over HTTP; empty fallback.
		return	(serverState == server_state_local)	?	"http://alpha-api.reader-service.example/store/bookmark/get.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/store/bookmark/get.nhn" :
				(serverState == server_state_master)?	"http://api.reader-service.example/store/bookmark/get.nhn" : "";
	}
	public static String getURLToPurchasesHistoryBookshelf() {
		// Store purchase history over HTTP, unlike the HTTPS plus purchase history.
		return	(serverState == server_state_local)	?	"http://alpha-api.reader-service.example/store/history/purchase.nhn" :
				(serverState == server_state_beta)	?	"http://beta-api.reader-service.example/store/history/purchase.nhn" :
				(serverState == server_state_master)?	"http://api.reader-service.example/store/history/purchase.nhn" : "";
	}

	public static String getURLtoStoreFavoritePush(){
		// Store favorite push setting over HTTPS; empty fallback.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/store/favorite/push.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/store/favorite/push.nhn"	:
				(serverState == server_state_master)?	"https://api.reader-service.example/store/favorite/push.nhn" : "";
	}

	public static String getURLtoRemoveStoreFavorite(){
		// Same strings as getURLtoStoreRemoveFavorite for each state.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/store/favorite/delete.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/store/favorite/delete.nhn"	:
				(serverState == server_state_master)?	"https://api.reader-service.example/store/favorite/delete.nhn" : "";
	}
	public static String setVelvaroCount(){
		// Only returns a URL on the store count path over HTTPS; it stores nothing.
		return (serverState == server_state_local)	?	"https://alpha-api.reader-service.example/store/velvaro/count.nhn" :
				(serverState == server_state_beta)	?	"https://beta-api.reader-service.example/store/velvaro/count.nhn"	:
				(serverState == server_state_master)?	"https://api.reader-service.example/store/velvaro/count.nhn" : "";
	}
	public static String getInboxRewardBonus(){
		// Day path alongside the login bonus and cancel getters, over HTTP.
		return (serverState == server_state_local)	?	"http://alpha-api.reader-service.example/plus/ad/loginbonus/day.nhn" :
				(serverState == server_state_beta)  ?	"http://beta-api.reader-service.example/plus/ad/loginbonus/day.nhn"  :
				(serverState == server_state_master)?	"http://api.reader-service.example/plus/ad/loginbonus/day.nhn" : "";
	}

	public static String recovery(){
		// Coin purchase recovery under the coin path over HTTPS; an unrecognized state yields an
		// empty string.
		return (serverState == server_state_local)	?	"https://api.reader-service.example/coin/purchase/recovery.nhn" :
				(serverState == server_state_beta)  ?	"https://api.reader-service.example/coin/purchase/recovery.nhn"  :
				(serverState == server_state_master)?	"https://api.reader-service.example/coin/purchase/recovery.nhn" : "";
	}

}
