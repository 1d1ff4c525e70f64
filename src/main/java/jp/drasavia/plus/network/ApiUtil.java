/*
 * Builds and sends the app's server requests. Each public method picks an endpoint from
 * GlobalInfoPath, attaches parameters (usually the current GlobalInfoUser access token) and
 * listeners, then fires the request through an Api client object. General calls go through api(),
 * which builds fresh headers on every call and hands over one lazily created static bridge
 * listener. Profile image upload and file downloads use separate builders that pass no bridge.
 * Login and app-info calls also register ApiBridge.LoginDataListener or AppDataListener before the
 * caller's listener. Values are read at call time from GlobalInfoUser, DrasaviaState and the
 * "login.dat" and "setting.dat" preferences, and download directories are created on demand.
 */
package jp.drasavia.plus.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.drasavia.data.constant.CommonConstants;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.PreferenceManager.PreferenceObject;
import jp.drasavia.network.Api;
import jp.drasavia.network.Api.AManyDownloadListener;
import jp.drasavia.network.Api.ClientDownloadObj;
import jp.drasavia.network.Api.ClientManyDownloadObj;
import jp.drasavia.network.Api.ClientObj;
import jp.drasavia.network.Api.IBridgeListener;
import jp.drasavia.network.Api.IDownloadListener;
import jp.drasavia.network.Api.IResponseListener;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.constant.DownLoadFileSaveRootType;
import jp.drasavia.plus.manager.PopupManager;
import jp.drasavia.plus.ui.main.home.MainHomeFragment;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.du;

/**
 * Reached through getIns(). The instance has no fields of its own, so all shared state sits in the
 * statics below and in the global info classes. Every request method therefore reads the latest
 * global values at the moment it is called.
 */
public class ApiUtil
{
    /**
     * Sent as the "serviceId" parameter on the coin, purchase history, purchase check, message,
     * reward and recovery calls. It is a mutable static, but no method in this class assigns it.
     */
    private static String PULS_SERVICEID = "2";
	/**
	 * The single instance handed out by getIns(). It stays null until the first call.
	 */
	private static ApiUtil instant = null;

    /**
     * Private so callers cannot construct their own instance and must go through getIns().
     */
    private ApiUtil() {}

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ApiUtil getIns() {
        if (instant == null) {
            instant = new ApiUtil();
        }
        return instant;
    }

	/**
	 * Listener shared by every request built through api(). It is created on the first api() call
	 * and reused afterwards. uploadImage and the download builders never pass it.
	 */
	private static IBridgeListener bridge = null;
	/**
	 * Sent as the "version" parameter by getBookShelfList.
	 */
	private static final int MANGA_BOOKSHELF_API_VERSION = 1;

	/**
	 * 画像のアップロード用Apiの開始処理
	 * @param url
	 * @return
	 */
	private ClientObj uploadImage(String url)
	{
		// Upload headers: keep-alive, UTF-8 charset, a multipart form ENCTYPE and the
		// certification header. Unlike api(), there is no content-type or huserattr header and the
		// bridge argument is null. Responses therefore reach only the listeners that the caller
		// adds.
		ClientObj obj;
		Map<String, String> baseHeader = new HashMap<>();
		baseHeader.put("Connection", "Keep-Alive");
		baseHeader.put("Accept-Charset", "UTF-8");
		baseHeader.put("ENCTYPE", "multipart/form-data");
		baseHeader.put("cheader", DrasaviaUtil.getCertification());
		obj = Api.create(baseHeader, null, url);
		return obj;
	}

	/**
	 * 一般のApi呼び出しの開始処理
	 * @param url
	 * @return
	 */
	private ClientObj api(String url)
	{
		// Lazy creation, so the first general request creates the bridge and all later ones reuse
		// it.
		if (bridge == null) {
			bridge = new ApiBridge();
		}
		ClientObj obj;

		// A new map on each call keeps one request's headers out of any other request. Its values
		// are read now, so a change to GlobalInfoUser.userAttribute or to the certification value
		// takes effect on the next request.
		Map<String, String> baseHeader = new HashMap<>();
		// DrasaviaUtil.isJsonType(url) decides the body encoding. JSON endpoints get
		// application/json, and every other endpoint gets a form-encoded body.
		if (DrasaviaUtil.isJsonType(url)) {
			baseHeader.put("content-type", "application/json");
		} else {
			baseHeader.put("content-type", "application/x-www-form-urlencoded");
		}
		// Both values are taken fresh on each call. Every request built here therefore carries the
		// certification and the user attribute as they are at that moment.
		baseHeader.put("cheader", DrasaviaUtil.getCertification());
		baseHeader.put("huserattr", GlobalInfoUser.userAttribute);
		obj = Api.create(baseHeader, bridge, url);
		return obj;
	}

	/**
	 * ファイルダウンロード用接続の開始処理（DownLoad通信対応）
	 * @param url
	 * @return
	 */
	private ClientDownloadObj download(String url,String localPath)
	{
		// Thin wrapper around Api.createDownload. It sets no headers and no bridge; the caller
		// adds the listener and an optional file name.
		ClientDownloadObj obj;
		obj = Api.createDownload(url,localPath);
		return obj;
	}

	/**
	 * 連続ファイルダウンロード用接続の開始処理（DownLoad通信対応）
	 * @param urls
	 * @return
	 */
	private ClientManyDownloadObj downloadAll(@NonNull ArrayList<String> urls,@NonNull String localPath)
	{
		// Both arguments are annotated non-null. All URLs go into the one directory given by
		// localPath.
		ClientManyDownloadObj obj;
		obj = Api.createManyDownload(urls,localPath);
		return obj;
	}

	/**
	 * 画像ダウンロード処理に通信クラスを呼ぶ際の保存パス指定 (DownLoad通信対応)
	 * @param int saveStorageType
	 * @return String path
	 */
	public String downLoadFileSavePath(int saveStorageType){
		// Resolves the directory for the storage type and creates it, including any missing
		// parents, when it does not exist. A failed mkdirs does not stop the method. The path is
		// returned either way, so a later write into it can still fail.
		String mSdPath = fileSaveLocalStoragePath(saveStorageType);
		File f = new File(mSdPath);
		if(!f.exists()){
			if (!f.mkdirs())
			{
				du.d("Failed downLoadFileSavePath->mkdirs path = "+mSdPath);
			}
		}
		return mSdPath;
	}

	/**
	 * 画像ダウンロード処理に通信クラスを呼ぶ際の保存パス指定 (DownLoad通信対応)
	 * @param saveStorageType
	 * @return
	 */
	private String fileSaveLocalStoragePath(int saveStorageType)
	{
		String path = "";
		// Type 0 maps to PATH_PICTURE_DRASAVIA_ROOT and type 1 to PATH_TMP_DOWNLOAD_ROOT. Any
		// other value leaves path empty, and downLoadFileSavePath then tries to create and returns
		// that empty path.
		switch (saveStorageType) {
			case 0:
				path = DownLoadFileSaveRootType.PATH_PICTURE_DRASAVIA_ROOT;
				break;
			case 1:
				path = DownLoadFileSaveRootType.PATH_TMP_DOWNLOAD_ROOT;
				break;
            default:
                break;
		}
		return path;
	}

	/**
	 * 画像ダウンロード処理に通信クラスを呼ぶ際の保存ファイル名指定 (DownLoad通信対応)
	 * @param filepathurl
	 * @return String fileName
	 */
	private String imageDownLoadFileName(String filepathurl){
		// Takes the text after the last slash of the URL's file part. For a path of
		// "/img/cover/b.png", lastIndexOf gives 10 and the result is "b.png". URL.getFile keeps
		// any query, so "/a/b.png?x=1" yields "b.png?x=1". A malformed URL is caught, and the
		// result stays "".
		String onlyFileName = "";
		try {
			String fileName = new URL(filepathurl).getFile();
			int point = fileName.lastIndexOf("/");
			onlyFileName = fileName.substring(point+1, fileName.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return onlyFileName;
	}

	// ユーザー関連 =========================================================================================


	/**
	 * デバイストークン設定<br><br>
	 * GCMのデバイストークンを設定するAPIを呼び出す
	 */
	public void setGCMDeviceToken(){
		// Sends the push registration id, the advertising id from DrasaviaState and a fixed device
		// type. The request is posted with no listener, so its result is seen only by the bridge.
		ClientObj obj;
		obj = api(GlobalInfoPath.getURLtoGCMDeviceToken())
				.addParams("devicetoken", GlobalInfoUser.registrationId, "devicetype", "A", "adid", DrasaviaState.advertiginID);
		// The access token is added only when it is not the empty string. Without a token the
		// device is still registered, just without a user link.
		if (!"".equals(GlobalInfoUser.accessToken))
		{
			obj.addParams("accessToken", GlobalInfoUser.accessToken);
		}
		obj.post();
	}

	/**
	 * メタデータ取得<br><br>
	 * 最新のメタデータを取得し、ポップアップ情報を初期化する
	 */
	public void getMetaData()
	{
		// On success the raw response body goes straight into PopupManager.initialize. onError
		// does nothing, so a failed fetch leaves the popup data as it was.
		IResponseListener listener = new IResponseListener()
		{
			@Override
			public void onComplete(String ret, @Nullable Object delivery)
			{
				PopupManager.getInstance().initialize(ret);
			}

			@Override
			public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery)
			{
			}
		};
		api(GlobalInfoPath.getURLtoMetaData()).addListener(listener).post();
	}

	/**
	 * お知らせやバナーの取得
	 * @param listener
	 */
	public void getPopupBanner(IResponseListener listener)
	{
		// The app's version code from DrasaviaState is sent as the "version" parameter, so the
		// banners can depend on the installed build.
		api(GlobalInfoPath.getURLtoPopupBanner()).addListener(listener).addParams("version", DrasaviaState.appVersionCode).post();
	}

	/**
	 * アプリアップデート通知ポップアップ
	 * @param listener
	 */
	public void getPopupUpdateNotice(IResponseListener listener)
	{
		api(GlobalInfoPath.getURLtoPopupUpdateNotice()).addListener(listener).post();
	}

	/**
	 * ゲスト登録
	 * @param listener
	 */
	public void registGuest(IResponseListener listener)
	{
		// Sends no access token, only the device type. LoginDataListener is registered before the
		// caller's listener.
		api(GlobalInfoPath.getURLtoGuestRegist())
				.addParams("deviceType", "A")
				.addListener(ApiBridge.LoginDataListener)
				.addListener(listener).post();
	}

	/**
	 * ゲストアカウント引き継ぎ
	 * @param email
	 * @param pw
	 * @param gender
	 * @param birthday
	 * @param nickname
	 * @param mailmagazineFlg
	 * @param listener
	 */
	public void convertGuest(String email, String pw, String gender, String birthday, String nickname, String mailmagazineFlg, IResponseListener listener)
	{
		// Sends the current access token together with the new account fields and the device UUID.
		// The server can then tie the registration to the existing account, and LoginDataListener
		// receives the result.
		api(GlobalInfoPath.getURLtoGuestConvert())
				.addParams("email", email, "password", pw, "gender", gender, "birthday", birthday, "accessToken", GlobalInfoUser.accessToken,
						"nickname", nickname, "mailsendplus", mailmagazineFlg, "uuid", GlobalInfoUser.deviceUUID, "devicetype", "A")
				.addListener(ApiBridge.LoginDataListener)
				.addListener(listener).post();
	}

	/**
	 * ゲストアカウント復旧
	 * @param listener
	 */
	public void recoverGuest(IResponseListener listener)
	{
		// The refresh token goes in an "access-control-drasavia-token" header, not a body
		// parameter. setHeader receives a separate map from the base headers that api() built.
		Map<String, String> header = new HashMap<>();
		header.put("access-control-drasavia-token", GlobalInfoUser.refreshToken);
		api(GlobalInfoPath.getURLtoGuestRecover())
				.setHeader(header)
				.addListener(ApiBridge.LoginDataListener)
				.addListener(listener).post();
	}

	/**
	 * ログイン 情報
	 * @param listener
	 */
	public void getUserStatus(IResponseListener listener)
	{
		api(GlobalInfoPath.getURLtoUserStatus()).addListener(listener).post();
	}

	/**
	 * アプリ情報・ログイン情報を取得
	 * @param listener
	 */
	public void getApplicationInfoAndLoginInfo(IResponseListener listener)
	{
		// Loads the stored id and token into GlobalInfoUser before the request is built. The order
		// matters: the addParams call below reads GlobalInfoUser.accessToken only after
		// setAccessToken has run.
		PreferenceObject pref = PreferenceManager.instance.pref("login.dat");
		GlobalInfoUser.userNeoID = pref.getString("neoid");
		GlobalInfoUser.setAccessToken(pref.getString("token"));

		// The response goes to ApiBridge.AppDataListener first and then to the caller's listener.
		api(GlobalInfoPath.getURLtoApplicationAndLoginInfo())
				.addParams("appid", "20021", "accessToken", GlobalInfoUser.accessToken, "userattr", GlobalInfoUser.userAttribute)
				.addListener(ApiBridge.AppDataListener)
				.addListener(listener)
				.post();
	}

	public void getConfig(IResponseListener listener)
	{
		// Sends no parameters and uses get() instead of post().
		api(GlobalInfoPath.getURLtoConfig()).addListener(listener).get();
	}
	/**
	 * アプリ情報を取得する
	 */
	public void getApplicationInfo()
	{
		// Sends the same app id and user attribute as getApplicationInfoAndLoginInfo, but no
		// token. It takes no caller listener, so the response is handled only by AppDataListener
		// and the bridge.
		api(GlobalInfoPath.getURLtoApplicationInfo())
				.addParams("appid", "20021", "userattr", GlobalInfoUser.userAttribute)
				.addListener(ApiBridge.AppDataListener)
				.post();
	}

	public void getUserAttribute(IResponseListener listener){
		api(GlobalInfoPath.getURLtoUserAttribute())
				.addParams("accessToken",GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	public void getReviewInfo(IResponseListener listener) {
		api(GlobalInfoPath.getURLtoReviewInfo())
				.addParams("accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * アカウント登録
	 * @param listener
	 */
	public void setRegister(String email, String pw, String gender, String birthday, String nickname, String mailmagazineFlg, IResponseListener listener)
	{
		api(GlobalInfoPath.getURLtoRegister())
				.addParams("email", email, "password", pw, "gender", gender, "birthday", birthday,
						"nickname", nickname, "mailsendplus", mailmagazineFlg, "uuid", GlobalInfoUser.deviceUUID, "devicetype", "A")
				.addListener(ApiBridge.LoginDataListener)
				.addListener(listener).post();
	}

	/**
	 * 再ログイン
	 * @param listener
	 */
	public void setLogin(IResponseListener listener)
	{
		// ※ログインデータをセット
		PreferenceObject pref = PreferenceManager.instance.pref("login.dat");
		// Acts only when the stored "islogin" flag is true. Otherwise no request is made and the
		// listener is never called. The token and id are copied into GlobalInfoUser first because
		// the parameters below read them. This uses the same URL as getApplicationInfoAndLoginInfo
		// but registers LoginDataListener instead of AppDataListener.
		if(pref.getBoolean("islogin") == true){
			GlobalInfoUser.accessToken = pref.getString("token");
			GlobalInfoUser.userNeoID = pref.getString("neoid");
			//ApplicationInfoを呼ぶ
			api(GlobalInfoPath.getURLtoApplicationAndLoginInfo())
					.addParams("appid", "20021", "accessToken", GlobalInfoUser.accessToken, "userattr", GlobalInfoUser.userAttribute)
					.addListener(ApiBridge.LoginDataListener)
					.addListener(listener).post();
		}
	}

	/**
	 * ログインサーバAPI通信
	 * @param email :　ログインに使用するメールアドレス
	 * @param pw :　ログインに使用するパスワード
	 * @param listener
	 */
	public void setLogin(String email, String pw, IResponseListener listener)
	{
		// Sends the email as "loginid" together with the password and the device UUID, and no
		// existing access token. LoginDataListener receives the login result before the caller
		// does.
		api(GlobalInfoPath.getURLtoLogin())
				.addParams("loginid", email, "password", pw, "uuid", GlobalInfoUser.deviceUUID, "deviceType", "A")
				.addListener(ApiBridge.LoginDataListener)
				.addListener(listener).post();
	}


	/**
	 * ユーザー情報設定
	 * @param gender
	 * @param birthday
	 * @param nickname
	 * @param listener
	 */
	public void setUserInfo(String gender, String birthday, String nickname, IResponseListener listener)
	{
		// LoginDataListener is registered so that the changed profile fields in the response pass
		// through it before reaching the caller.
		api(GlobalInfoPath.getURLtoSetUserInfo())
				.addParams("gender", gender, "birthday", birthday, "nickname", nickname, "accessToken", GlobalInfoUser.accessToken)
				.addListener(ApiBridge.LoginDataListener)
				.addListener(listener).post();
	}

	/**
	 * パスワード確認及び変更
	 * @param oldPassword
	 * @param newPassword
	 * @param listener
	 */
	public void setModifyPassword(String oldPassword, String newPassword, IResponseListener listener)
	{
		// Unlike the nickname, gender and birthday changes, this call registers no
		// LoginDataListener, so only the caller's listener handles the response.
		api(GlobalInfoPath.getURLtoModifyPassword())
				.addParams("oldPassword", oldPassword, "newPassword", newPassword, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	public void setModifyNickname(String oldNickName, String newNickName, IResponseListener listener)
	{
		api(GlobalInfoPath.getURLtoModifyNickname())
				.addParams("oldNickName", oldNickName, "newNickName", newNickName, "accessToken", GlobalInfoUser.accessToken)
				.addListener(ApiBridge.LoginDataListener)
				.addListener(listener).post();
	}

	/**
	 * パスワード再発行メール
	 * @param email
	 * @param listener
	 */
	public void setRemindPassword(String email, IResponseListener listener)
	{
		// Sends the email and the current access token, which may be the empty string when nobody
		// is logged in.
		api(GlobalInfoPath.getURLtoRemindPassword())
				.addParams("email", email, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}
	
	// コンテンツ情報 =======================================================================================

	/**
	 * タイトルリスト取得
	 * @param listener
	 */
	public void getTitleList(IResponseListener listener)
	{
		// A GET request sent with only the user attribute, so the list can vary by user attribute
		// but not by account.
		api(GlobalInfoPath.getURLtoTitleList())
				.addParams("userattr", GlobalInfoUser.userAttribute)
				.addListener(listener).get();
	}


	/**
	 * 公式ランキング取得
	 * @param listener
	 */
	public void getOfficialRanking(IResponseListener listener)
	{
		// Same request shape as getTitleList: a GET with the user attribute and no token.
		api(GlobalInfoPath.getURLtoOfficialRanking())
				.addParams("userattr", GlobalInfoUser.userAttribute)
				.addListener(listener).get();
	}


	/**
	 * storeランキング取得
	 * @param listener
	 */
	public void getStoreRanking(IResponseListener listener)
	{
		// The platform id is sent as a string through toString(). The store endpoints below send
		// it the same way, except getStoreCategory and getStoreSearchTitleList, which pass the
		// value as returned.
		api(GlobalInfoPath.getURLtoStoreRanking())
				.addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
				.addListener(listener).get();
	}


	/**
	 * おすすめリスト取得
	 * @param listener
	 */
	public void getHomeRecList(IResponseListener listener)
	{
		// Sends no parameters and no token.
		api(GlobalInfoPath.getURLtoHomeRec()).addListener(listener).post();
	}

	/**
	 * イベントリスト取得
	 * @param listener
	 */
	public void getEventPageList(IResponseListener listener)
	{
		// The "version" parameter is fixed at "1".
		api(GlobalInfoPath.getURLtoEventPageList())
				.addParams("version", "1")
				.addListener(listener).post();
	}


	/**
	 * 購入リスト取得
	 * @param listener
	 */
	public void getPurchaseList(IResponseListener listener)
	{
		api(GlobalInfoPath.getURLtoPurchaseList())
				.addParams("accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * 話リスト取得
	 * @param titleNo
	 * @param listener
	 */
	public void getArticleList(int titleNo, IResponseListener listener)
	{
		// A GET starting at position 0 with a count of 1000, so the whole list is asked for in one
		// request rather than page by page.
		api(GlobalInfoPath.getURLtoArticleList())
				.addParams("titleNo", titleNo, "startedNo", 0, "count", 1000, "userattr", GlobalInfoUser.userAttribute)
				.addListener(listener).get();
	}


	/**
	 * storeの話リスト取得
	 * @param titleNo
	 * @param listener
	 */
	public void getStoreArticleList(int titleNo, IResponseListener listener)
	{
		// The store variant sends the platform id instead of the user attribute and uses post()
		// instead of get().
		api(GlobalInfoPath.getURLtoStoreArticleList())
				.addParams("titleNo", titleNo, "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
				.addListener(listener).post();
	}


	/**
	 * 話ステータス
	 * @param titleNo
	 * @param listener
	 */
	public void getArticleStatus(int titleNo, IResponseListener listener)
	{
		// Sends the title, the access token and a fixed "aosVersion" of "1", without an article
		// number. The five-argument overload below adds the article number.
		api(GlobalInfoPath.getURLtoArticleStatus())
				.addParams("titleNo", titleNo, "accessToken", GlobalInfoUser.accessToken, "aosVersion", "1")
				.addListener(listener).post();
	}


	/**
	 * storeの話ステータス
	 * @param titleNo
	 * @param listener
	 */
	public void getStoreArticleStatus(int titleNo, IResponseListener listener)
	{
		api(GlobalInfoPath.getURLtoStoreArticleStatus())
				.addParams("titleNo", titleNo, "accessToken", GlobalInfoUser.accessToken, "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
				.addListener(listener).post();
	}


	/**
	 * 話組み合わせステータス
	 * @param titleNo
	 * @param listener
	 */
	public void getArticlePermission(int titleNo, IResponseListener listener)
	{
		api(GlobalInfoPath.getURLtoArticlePermission())
				.addParams("titleNo", titleNo, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * storeの話組み合わせステータス
	 * @param titleNo
	 * @param listener
	 */
	public void getStoreArticlePermission(int titleNo, IResponseListener listener)
	{
		api(GlobalInfoPath.getURLtoStoreArticlePermission())
				.addParams("titleNo", titleNo, "accessToken", GlobalInfoUser.accessToken, "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
				.addListener(listener).post();
	}


	/**
	 * 話詳細情報リスト取得
	 * @param titleNo
	 * @param articleNo
	 * @param listener
	 */
	public void getArticleStatus(int titleNo, int articleNo, boolean isStoreDetail, boolean saveHistory, IResponseListener listener)
	{
		// With saveHistory set, two extra requests are fired before the status request. Both are
		// posted without listeners, so their results never reach the caller.
		if(saveHistory){
			api(GlobalInfoPath.getURLtoContentListViewCount())
					.addParams("titleNo", titleNo, "articleNo", articleNo, "aosVersion", "1")
					.post();

			// The history update is sent only for a logged-in user. The view count is sent in
			// either case.
			if (DrasaviaState.isLogin) {
				api(GlobalInfoPath.getURLtoHistoryUpdate())
						.addParams("titleNo", titleNo, "articleNo", articleNo, "accessToken", GlobalInfoUser.accessToken)
						.post();
			}
		}

		// Only this last request carries the caller's listener. The store branch sends no platform
		// id here, unlike getStoreArticleStatus(int, listener).
		if (isStoreDetail) {
			api(GlobalInfoPath.getURLtoStoreArticleStatus())
					.addParams("titleNo", titleNo, "articleNo", articleNo, "accessToken", GlobalInfoUser.accessToken)
					.addListener(listener).post();
		}
		else {
			api(GlobalInfoPath.getURLtoArticleStatus())
					.addParams("titleNo", titleNo, "articleNo", articleNo, "accessToken", GlobalInfoUser.accessToken)
					.addListener(listener).post();
		}
	}

	/**
	 * 話コンテンツリスト取得
	 * @param titleNo
	 * @param articleNo
	 * @param listener
	 */
	public void getContentList(int titleNo, int articleNo,boolean isStoreDetail, IResponseListener listener)
	{
		// Both branches are GET requests. The store branch sends the platform id, and the regular
		// branch instead sends "aosVersion" and the user attribute.
		if (isStoreDetail) {
			api(GlobalInfoPath.getStoreContentList())
				.addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString(), "titleNo", titleNo, "articleNo", articleNo)
				.addListener(listener).get();
		}
		else {
			api(GlobalInfoPath.getURLtoContentList())
				.addParams("titleNo", titleNo, "articleNo", articleNo, "aosVersion", "1", "userattr", GlobalInfoUser.userAttribute)
				.addListener(listener).get();
		}
	}

	/**
	 * 作品をレンタル購入する
	 * @param titleNo :　レンタル購入する作品のtitleNo
	 * @param articleNo :　レンタル購入する作品のarticleNo
	 * @param productNo :　レンタル購入する作品のProductNo
	 * @param price :　レンタル購入する作品の値段
	 * @param coinUseToken :　コイン使用トークン
     * @param listener :コールバック用のIResponseListener
     */
	public void getPurchaseRentedContent(int titleNo, int articleNo, int productNo, int price, String coinUseToken, IResponseListener listener)
	{
		// The coin-use token is passed through as given. Callers obtain one beforehand, for
		// example from getCoinTokenUrl.
		api(GlobalInfoPath.purchaseRentedArticle())
				.addParams("titleNo", titleNo, "articleNo", articleNo, "productNo", productNo,
						"price", price, "coinUseToken", coinUseToken, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * アニメーションリスト取得
	 * @param titleNo
	 * @param articleNo
	 * @param listener
	 */
	public void getContentAnimaitonList(int titleNo, int articleNo, IResponseListener listener)
	{
		// The login state and both ids are passed to GlobalInfoPath to build the URL itself, so no
		// body parameters are added.
		api(GlobalInfoPath.getURLtoContentAnimationList(DrasaviaState.isLogin,titleNo,articleNo))
				.addListener(listener).post();
	}

	// ユーザーアクション関連 ==================================================================================

	/**
	 * お気に入りへ追加
	 * @param titleNo
	 * @param listener
	 */
	public void addFavorite(int titleNo, IResponseListener listener)
	{
		// Same request as the non-store branch of addFavorite(int, boolean, listener).
		api(GlobalInfoPath.getURLtoAddFavorite())
				.addParams("titleNo", titleNo, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * お気に入りへ追加（store対応）
	 * @param listener
	 */
	public void addFavorite(int titleNo, boolean isStore, IResponseListener listener)
	{
		// The store branch uses a different URL and adds the platform id; the parameters are
		// otherwise the same.
		if (isStore) {
			api(GlobalInfoPath.getURLtoStoreAddFavorite())
					.addParams("titleNo", titleNo, "accessToken", GlobalInfoUser.accessToken, "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
					.addListener(listener).post();
		}
		else {
			api(GlobalInfoPath.getURLtoAddFavorite())
					.addParams("titleNo", titleNo, "accessToken", GlobalInfoUser.accessToken)
					.addListener(listener).post();

		}
	}


	/**
	 * storeお気に入りへ追加
	 * @param listener
	 */
	public void addStoreFavorite(int titleNo, IResponseListener listener)
	{
		// Uses GlobalInfoPath.getStoreURLtoAddFavorite, a separate getter from the
		// getURLtoStoreAddFavorite used by addFavorite(titleNo, true, listener).
		api(GlobalInfoPath.getStoreURLtoAddFavorite())
				.addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString(), "titleNo", titleNo, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * お気に入りから削除
	 * @param titleNoList
	 * @param listener
	 */
	public void removeFavorite(int[] titleNoList, IResponseListener listener)
	{
		// The id list is joined by DrasaviaUtil.getArrIntToString().
		String titleNo = DrasaviaUtil.getArrIntToString(titleNoList);

		// The joined string is sent as a single "titleNo" parameter.
		api(GlobalInfoPath.getURLtoRemoveFavorite())
				.addParams("titleNo", titleNo, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * お気に入りから削除（store対応）
	 * @param listener
	 */
	public void removeFavorite(int[] titleNoList, boolean isStore, IResponseListener listener)
	{
		// Builds the comma-separated list inline and skips zero entries. For {3, 0, 7} the result
		// is "3,7". An empty array or an array of only zeros gives "", which is still posted.
		String 	titleNo = "";
		boolean firstFlg = true;

		for (int aTitleNoList : titleNoList) {
			if (aTitleNoList != 0) {
				if (firstFlg) {
					titleNo += aTitleNoList;
					firstFlg = false;
				} else {
					titleNo += ',';
					titleNo += aTitleNoList;
				}
			}
		}

		// The store branch adds the platform id; the title string is the same in both branches.
		if (isStore) {
			api(GlobalInfoPath.getURLtoStoreRemoveFavorite())
					.addParams("titleNo", titleNo, "accessToken", GlobalInfoUser.accessToken, "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
					.addListener(listener).post();
		}
		else {
			api(GlobalInfoPath.getURLtoRemoveFavorite())
					.addParams("titleNo", titleNo, "accessToken", GlobalInfoUser.accessToken)
					.addListener(listener).post();
		}
	}

	/**
	 * storeお気に入りから削除
	 * @param listener
	 */
	public void removeStoreFavorite(int[] titleNoList, IResponseListener listener)
	{
		// Joins the ids through DrasaviaUtil.getArrIntToString rather than the inline loop, and
		// sends no platform id.
		String titleNo = DrasaviaUtil.getArrIntToString(titleNoList);

		api(GlobalInfoPath.getURLtoStoreRemoveFavorite())
				.addParams("titleNo", titleNo, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * お気に入りの通知ベルを設定する
	 * @param titleNo
	 * @param notice : N=停止 / Y=通知
	 * @param listener
	 */
	public void setFavoriteBell(int titleNo, String notice, IResponseListener listener)
	{
		// The notice string is passed through as given; the javadoc lists "Y" and "N" as the
		// expected values.
		api(GlobalInfoPath.getURLtoFavoritePush())
				.addParams("titleNo", titleNo, "notice", notice, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * storeお気に入りの通知ベルを設定する
	 * @param titleNo
	 * @param notice : N=停止 / Y=通知
	 * @param listener
	 */
	public void setStoreFavoriteBell(int titleNo, String notice, IResponseListener listener)
	{
		api(GlobalInfoPath.getURLtoStoreFavoritePush())
				.addParams("titleNo", titleNo, "notice", notice, "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString(), "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * ブックマーク追加
	 * @param titleNo
	 * @param articleNo
	 * @param listener
	 */
	public void addBookmark(int titleNo, int articleNo, float position, IResponseListener listener)
	{
		// The regular bookmark sends a float "position", while addStoreBookmark sends an integer
		// "page".
		api(GlobalInfoPath.getURLtoAddBookmark())
				.addParams("titleNo", titleNo, "articleNo", articleNo, "position", position, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * store ブックマーク追加
	 * @param listener
	 */
	public void addStoreBookmark(int titleNo, int articleNo, int page, IResponseListener listener)
	{
		// Sends the platform id together with the title, article, page and token.
		api(GlobalInfoPath.getStoreURLtoAddBookmark())
				.addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString(), "titleNo", titleNo, "articleNo", articleNo, "page", page, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * ブックマーク削除
	 * @param titleNoList
	 * @param articleNoList
	 * @param listener
	 */
	public void removeBookmark(int[] titleNoList, int[] articleNoList, IResponseListener listener)
	{
		// Title and article arrays are paired by DrasaviaUtil.getTitleAndArrticleNoToString(), so
		// they are expected to match by index.
		String targetStr = DrasaviaUtil.getTitleAndArrticleNoToString(titleNoList, articleNoList);

		api(GlobalInfoPath.getURLtoRemoveBookmark())
				.addParams("targetStr", targetStr, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * ブックマーク削除
	 * @param titleNoList
	 * @param articleNoList
	 * @param listener
	 */
	public void removeBookmark(int[] titleNoList, int[] articleNoList, boolean isStore, IResponseListener listener)
	{
		// Only the URL depends on isStore. Both branches send the platform id along with the
		// paired target string.
		String targetStr = DrasaviaUtil.getTitleAndArrticleNoToString(titleNoList, articleNoList);

		ClientObj obj;
		if(isStore){
			obj = api(GlobalInfoPath.getStoreURLtoRemoveBookmark());
		}else {
			obj = api(GlobalInfoPath.getURLtoRemoveBookmark());
		}
		obj.addParams("targetStr", targetStr, "accessToken", GlobalInfoUser.accessToken, "platformId",CommonConstants.PlatformId.PLUS.getPlatformId().toString())
				.addListener(listener).post();
	}

	/**
	 * ブックマーク削除
	 * @param titleNoList
	 * @param articleNoList
	 * @param listener
	 */
	public void removeStoreBookmark(int[] titleNoList, int[] articleNoList, IResponseListener listener)
	{
		// Builds the same paired string as removeBookmark but sends no platform id.
		String targetStr = DrasaviaUtil.getTitleAndArrticleNoToString(titleNoList, articleNoList);

		api(GlobalInfoPath.getStoreURLtoRemoveBookmark())
				.addParams("targetStr", targetStr, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * コメント追加
	 * @param titleNo
	 * @param articleNo
	 * @param comment

	 * @param listener
	 */
	public void addComment(int titleNo, int articleNo, String comment, IResponseListener listener)
	{
		// The comment text goes in as a parameter without any encoding step here, unlike the
		// search and tag calls.
		api(GlobalInfoPath.getURLtoAddComment())
				.addParams("titleNo", titleNo, "articleNo", articleNo, "comment", comment, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * コメント取得
	 * @param titleNo
	 * @param articleNo
	 * @param commentNo
	 * @param listener
	 */
	public void getCommentListNewGet(int titleNo, int articleNo, int commentNo, IResponseListener listener)
	{
		// "commentNo" is passed so the server can return comments relative to that number.
		api(GlobalInfoPath.getURLtoCommentListNewGetSSL())
				.addParams("titleNo", titleNo, "articleNo", articleNo, "commentNo", commentNo, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * コメント取得
	 * @param titleNo
	 * @param articleNo
	 * @param pageNo
	 * @param listener
	 */
	public void getCommentGoodCntSortList(int titleNo, int articleNo, int pageNo, IResponseListener listener)
	{
		// Sends a page number instead of a comment number.
		api(GlobalInfoPath.getURLtoCommentGoodCntSortListSSL())
				.addParams("titleNo", titleNo, "articleNo", articleNo, "page", pageNo, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * コメント削除
	 * @param commentNo
	 * @param listener
	 */
	public void removeComment(int commentNo, IResponseListener listener)
	{
		// Sends the comment number and the token. The remaining comment actions below send the
		// same pair.
		api(GlobalInfoPath.getURLtoRemoveComment())
				.addParams("commentNo", commentNo, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * Goodボタン押下
	 * @param commentNo
	 * @param listener
	 */
	public void goodComment(int commentNo, IResponseListener listener)
	{
		api(GlobalInfoPath.getURLtoGoodComment())
				.addParams("commentNo", commentNo, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}


	/**
	 * Badボタン押下
	 * @param commentNo
	 * @param listener
	 */
	public void badComment(int commentNo, IResponseListener listener)
	{
		api(GlobalInfoPath.getURLtoBadComment())
				.addParams("commentNo", commentNo, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * お気に入り登録Tweet
	 * Listenerが不要なのでリクエストのみ
	 * @param titleNo
	 */
	public void sendReportTweet(int titleNo)
	{
		// Posted with no listener, so the caller gets no result. Any response goes only to the
		// bridge.
		api(GlobalInfoPath.getURLtoReportTweet())
				.addParams("titleNo", titleNo, "accessToken", GlobalInfoUser.accessToken)
				.post();
	}

	/**
	 * イベントShare通知
	 * Listenerが不要なのでリクエストのみ
	 * @param titleNo
	 */
	public void sendEventShare(int titleNo)
	{
		api(GlobalInfoPath.getURLtoEventShare())
				.addParams("titleNo", titleNo, "accessToken", GlobalInfoUser.accessToken)
				.post();
	}

	/**
	 * お知らせリスト
	 * @param lastDocNo
	 * @param listener
	 */
	public void getNoticePageList(String key, int lastDocNo, IResponseListener listener)
	{
		// The category key is always sent. "docno" is added only for a positive lastDocNo, so 0 or
		// a negative number requests the first page.
		ClientObj obj = api(GlobalInfoPath.getURLtoNoticePageList()).addListener(listener);
		obj.addParams("cate", key);
		if (lastDocNo > 0) obj.addParams("docno", lastDocNo);
		obj.post();
	}

	/**
	 * ヘルプリスト
	 * @param listener
	 */
	public void getHelpPageList(IResponseListener listener)
	{
		api(GlobalInfoPath.getURLtoHelpPageList()).addListener(listener).post();
	}

	/**
	 * 設定情報など画像アップロード
	 * @param filePath
	 * @param listener
	 */
	public void addProfileImage(String filePath, IResponseListener listener)
	{
		// Goes through uploadImage, so the request uses multipart headers and no bridge. The file
		// is attached as a File object, and post(false) is used instead of post().
		uploadImage(GlobalInfoPath.getURLtoAddProfileImage())
				.addParams("accessToken", GlobalInfoUser.accessToken, "profilePhoto", new File(filePath))
				.addListener(ApiBridge.LoginDataListener)
				.addListener(listener).post(false);
	}

	/**
	 * 設定プロフィール画像削除
	 * @param listener
	 */
	public void removeProfileImage(IResponseListener listener)
	{
		// Uses the normal api() path with a form body, unlike the multipart upload above.
		api(GlobalInfoPath.getURLtoRemoveProfileImage())
				.addParams("accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * カテゴリ取得
	 * @param listener
	 */
	public void getCategory(IResponseListener listener)
	{
		api(GlobalInfoPath.getURLtoCategory()).addListener(listener).post();
	}

	/**
	 * カテゴリ取得
	 * @param listener
	 */
	public void getStoreCategory(IResponseListener listener)
	{
		// The platform id is passed as returned by getPlatformId(), without toString().
		api(GlobalInfoPath.getURLtoStoreCategory())
			.addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId())
			.addListener(listener).post();
	}

	/**
	 * コメントブロック
	 * @param commentNo
	 * @param listener
	 */
	public void sendCommnetBlock(int commentNo, IResponseListener listener)
	{
		api(GlobalInfoPath.getURLtoCommentBlock())
				.addParams("commentNo", commentNo, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * 作品に対して賛否の投票を行う。
	 */
	public void voteGood(int titleNo, int articleNo, IResponseListener listener)
	{
		api(GlobalInfoPath.getURLtoVoteGood())
				.addParams("titleNo", titleNo, "articleNo", articleNo, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * マイ本棚取得
	 * @param listener
	 */
	public void getBookShelfList(IResponseListener listener)
	{
		// Sends the token and the fixed bookshelf API version.
		api(GlobalInfoPath.getURLtoBookshelfList())
				.addParams("accessToken", GlobalInfoUser.accessToken, "version", MANGA_BOOKSHELF_API_VERSION)
				.addListener(listener).post();
	}

	/**
	 * 設定リスト
	 * @param listener
	 */
	public void getSettingItemList(IResponseListener listener)
	{
		api(GlobalInfoPath.getURLtoSettingItemList())
				.addParams("accessToken", GlobalInfoUser.accessToken, "deviceType", "A")
				.addListener(listener).post();
	}

	/**
	 * アプリヘルプリスト
	 * @param listener
	 */
	public void getAppItemList(IResponseListener listener)
	{
		api(GlobalInfoPath.getURLtoAppItemList())
				.addListener(listener).post();
	}

	/**
	 * feature取得
	 * @param listener
	 */
	public void getChallengeFeature(IResponseListener listener)
	{
		// The "version" parameter is fixed at 2 for this endpoint.
		int version = 2;
		api(GlobalInfoPath.getURLtoBestChallengeFeature())
				.addParams("version", version)
				.addListener(listener).post();
	}

	/**
	 * feature List取得
	 * @param featureNo
	 * @param listener
	 */
	public void getChallengeFeatureList(int featureNo , IResponseListener listener)
	{
		// Version 3 here. Any exception while building or posting is caught and printed, and the
		// listener is then never called.
		int version = 3;
		try {
			api(GlobalInfoPath.getURLtoBestChallengeFeatureList())
					.addParams("featureNo", featureNo, "version", version)
					.addListener(listener).post();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ジャンルランキングリスト取得
	 * @param genreNo
	 * @param order
	 * @param startedNo
	 * @param count
	 * @param listener
	 */
	public void getChallengeCategoryList(int genreNo , int order, int startedNo, int count, IResponseListener listener)
	{
		// Passes the paging window through as given; for example, startedNo 20 and count 20 ask
		// for the next twenty entries.
		api(GlobalInfoPath.getURLtoBestChallengeCategoryList())
				.addParams("genreNo", genreNo, "order", order, "startedNo", startedNo, "count", count)
				.addListener(listener).post();
	}

	/**
	 * 新人ユーザチェック
	 * @param listener
	 */
	public void getNoviceCheck(IResponseListener listener)
	{
		// Sends only the token. The result is delivered to the caller's listener.
		api(GlobalInfoPath.getURLNoviceCheck())
				.addParams("accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * ユーザーのクエストをクリアしていたかのフラグ取得
	 * @param listener
	 */
	public void getQuestClearCheck(IResponseListener listener)
	{
		api(GlobalInfoPath.getQuestClearCheck())
				.addParams("accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	// Home　カード情報　====================================================================================================
	/**
	 * ホーム画面のカード情報取得
	 * @param listener
	 */
	public void getHomeCardInfo(boolean isStore  ,  IResponseListener listener){
		// Reads the screen-class flag from resources and two stored settings. A missing "isnovice"
		// counts as true and a missing "isquest" as false, so a fresh install asks for novice
		// cards without quest-clear cards.
		boolean isSmartphone = DrasaviaApplication.getIns().getResources().getBoolean(R.bool.is_smart_phone);
		boolean isNoviceMode   = PreferenceManager.instance.pref("setting.dat").getBoolean("isnovice", true);
		boolean isQuestClear = PreferenceManager.instance.pref("setting.dat").getBoolean("isquest", false);
		// "cardcnt" is the length of MainHomeFragment.listCardType minus one; a length of 8 sends
		// 7. The store branch always sends novice "N" and no "qstclear", while the regular branch
		// sends both from the stored settings.
		if(isStore) {
			api(GlobalInfoPath.getStoreCardInfo())
					.addParams("platformId",CommonConstants.PlatformId.PLUS.getPlatformId().toString(),"version", 7, "cardcnt", MainHomeFragment.listCardType.length - 1, "novice", "N", "phone", isSmartphone ? "Y" : "N", "userattr", GlobalInfoUser.userAttribute)
					.addListener(listener).get();
		}else{
			api(GlobalInfoPath.getHomeCardInfo())
					.addParams("version", 7, "cardcnt", MainHomeFragment.listCardType.length-1 , "novice", isNoviceMode ?"Y" :"N" , "qstclear",isQuestClear?"Y"  :"N", "phone", isSmartphone ?"Y" :"N", "userattr", GlobalInfoUser.userAttribute)
					.addListener(listener).get();
		}
	}

	/**
	 * 公式マイブク情報取得
	 * @param listener
	 */
	public void getOfficialInfo(IResponseListener listener){
		// Sends no parameters and no token.
		api(GlobalInfoPath.getOfficialInfo())
				.addListener(listener).post();
	}


	// マイブク コメント　====================================================================================================
	/**
	 * 自分の投稿コメント一覧を取得
	 * @param listener
	 */
	public void getMyCommentHistory(int comicCNo , int novelCNo, IResponseListener listener){
		// When both cursors are 0, only the version is sent, which requests the first page. If
		// either cursor is non-zero, both are sent; for comic 0 and novel 15, the zero is still
		// sent.
		ClientObj obj = api(GlobalInfoPath.getMyCommentHistoryInfo()).addListener(listener);
		if(comicCNo == 0 && novelCNo == 0){
			obj.addParams("version", 4);
		}else{
			obj.addParams("comicCNo", comicCNo, "novelCNo", novelCNo, "version" , 4);
		}
		obj.post();
	}
	/**
	 * 指定ユーザーの投稿コメント一覧を取得
	 * @param listener
	 */
	public void getUserCommentHistory(int comicCNo , int novelCNo, long userNo, IResponseListener listener){
		// Same endpoint and cursor rule as getMyCommentHistory, plus "userNo" in both branches.
		ClientObj obj = api(GlobalInfoPath.getMyCommentHistoryInfo()).addListener(listener);
		if(comicCNo == 0 && novelCNo == 0){
			obj.addParams("userNo", userNo, "version", 4);
		}else{
			obj.addParams("comicCNo", comicCNo, "novelCNo", novelCNo, "userNo", userNo, "version" , 4);
		}
		obj.post();
	}

	//メール通知の更新

	/**
	 * 設定
	 * @param mailSend
	 * @param listener
	 */

	public void  changeMailSend(String mailSend, IResponseListener listener){
		// The mail-send flag is passed through as given, together with the token.
		api(GlobalInfoPath.changeMailSend())
				.addParams("mailsend", mailSend , "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	//ジャンルリスト取得API
	/**
	 * ジャンルリスト取得
	 * @param genreNo
	 * @param startedNo
	 * @param count
	 * @param order
	 * @param listener
	 */
	public   void getGenreTitleList(int genreNo, int startedNo, int count,int order,  IResponseListener listener){
		// Paging and order values are passed through as given.
		api(GlobalInfoPath.getURLtoGenreTitleList())
				.addParams("startedNo", startedNo, "genreNo", genreNo, "count", count, "order",order)
				.addListener(listener).post();
	}

	/**
	 * StoreジャンルリストAPI通信
	 * @param genreNo
	 * @param startedNo
	 * @param count
	 * @param listener
	 */
	public   void getStoreGenreTitleList(int genreNo, int startedNo, int count,  IResponseListener listener){
		// The store genre list takes no order parameter but adds the platform id.
		api(GlobalInfoPath.getURLtoStoreGenreTitleList())
				.addParams("startedNo", startedNo, "genreNo", genreNo, "count", count, "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
				.addListener(listener).post();
	}


	//タイトル検索API通信
	/**
	 * タイトル検索サーバAPI通信
	 * @param SearchTxt : 検索にかけるワード
	 * @param listener
	 */
	public void getSearchTitleList(String SearchTxt, IResponseListener listener)
	{
		// The text is URL-encoded as UTF-8 before it is added, so "one piece" is sent as
		// "one+piece". If encoding throws, the raw text is sent instead.
		String SearchTxtEnc;
		try {
			SearchTxtEnc = URLEncoder.encode(SearchTxt, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			SearchTxtEnc = SearchTxt;
		}
		api(GlobalInfoPath.getURLtoSearchTitleList())
				.addParams("SearchTxt",SearchTxtEnc)
				.addListener(listener).post();
	}

	/**
	 * ログインボーナス
	 * @param rewardKey : ログインボーナス
	 * @param listener
	 */
	public void getLoginRewardBonus(String rewardKey, IResponseListener listener)
	{
		// Sends the reward key and the token; the result goes to the caller.
		api(GlobalInfoPath.getLoginRewardBonus())
				.addParams("rewardKey",rewardKey, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * ログインボーナスのキャンセルを通知するAPI
	 * @param rewardKey : ログインボーナスキー
	 */
	public void setLoginRewardCancel(String rewardKey)
	{
		// Posted with no listener, so the cancellation is fire-and-forget.
		api(GlobalInfoPath.setLoginRewardCancel())
				.addParams("rewardKey",rewardKey, "accessToken", GlobalInfoUser.accessToken)
				.post();
	}

	/**
	 * storeタイトル検索サーバAPI通信
	 * @param SearchTxt : 検索にかけるワード
	 * @param listener
	 */
	public void getStoreSearchTitleList(String SearchTxt, IResponseListener listener)
	{
		// Same encoding and fallback as getSearchTitleList. The parameter name here is lower-case
		// "searchTxt", and the platform id is passed without toString().
		String SearchTxtEnc;
		try {
			SearchTxtEnc = URLEncoder.encode(SearchTxt, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			SearchTxtEnc = SearchTxt;
		}
		api(GlobalInfoPath.getURLtoStoreSearchTitleList())
				.addParams("searchTxt",SearchTxtEnc).addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId())
				.addListener(listener).post();
	}
//ジャンルリスト取得API


	/**
	 * ジャンルリスト
	 * @param genreNo
	 * @param startedNo
	 * @param count
	 * @param order
	 * @param listener
	 */
	public   void getGenreBestChallengeTitleList(int genreNo, int startedNo, int count,int order,  IResponseListener listener){
		// Same parameter set as getGenreTitleList, sent to a different URL.
		api(GlobalInfoPath.getURLtoGenreBestChallengeTitleList())
				.addParams("startedNo", startedNo, "genreNo", genreNo, "count", count, "order",order)
				.addListener(listener).post();
	}



	public void getServantPattern(IResponseListener listener)
	{
		// Sends no parameters and no token.
		api(GlobalInfoPath.getServantPattern())
				.addListener(listener).post();
	}

	public void getPurchasedCoinInfo(IResponseListener listener)
	{
		// Sends the fixed device type, the service id and the token.
		api(GlobalInfoPath.getPurchasedCoinInfo())
				.addParams("deviceType", "A",
						"serviceId", PULS_SERVICEID,
						"accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	public void getPurchasedHistoryInfo(int historyType,int startNo,int count, IResponseListener listener)
	{
		// The history type and the start/count window are passed through as given, after the same
		// three common fields.
		api(GlobalInfoPath.getPurchasedHistoryInfo())
				.addParams(
						"deviceType", "A",
						"serviceId", PULS_SERVICEID,
						"accessToken", GlobalInfoUser.accessToken,
						"histType",historyType,
						"start", startNo,
						"count", count)
				.addListener(listener).post();
	}

	public void getPurchaseCheckContent(int titleNo,String purchaseParams,String coinUseToken,IResponseListener listener)
	{
		// purchaseParams and coinUseToken are passed through unchanged.
		api(GlobalInfoPath.getURLCheckPurchase())
				.addParams("titleNo", titleNo,
						"purchaseParams", purchaseParams,
						"accessToken", GlobalInfoUser.accessToken,
						"coinUseToken",coinUseToken)
				.addListener(listener)
				.post();
	}

	public void getPurchasedUserCheck(Long itemSeq,String ver,IResponseListener listener)
	{
		// The stored "adultpopup" preference is sent as "isAdult". A null value is replaced by an
		// empty string, so the parameter is always present.
		String isAdultValue = PreferenceManager.instance.pref("login.dat").getString("adultpopup");
		api(GlobalInfoPath.getPurchasedUserCheck())
				.addParams(
						"deviceType", "A",
						"serviceId", PULS_SERVICEID,
						"accessToken", GlobalInfoUser.accessToken,
						"itemSeq",itemSeq,
						"ver", ver,
						"isAdult",isAdultValue==null?"":isAdultValue)
				.addListener(listener).post();
	}

	public void getPurchasePublishInfo(IResponseListener listener)
	{
		api(GlobalInfoPath.getPurchasePublishInfo())
				.addParams("deviceType", "A",
						"accessToken", GlobalInfoUser.accessToken,
						"serviceId", PULS_SERVICEID)
				.addListener(listener).post();
	}

	/**
	 * 利用規約同意を取得
	 * @param listener
	 */
	public void getPolicyAgreeUrl(IResponseListener listener)
	{
		// LoginDataListener is registered before the caller's listener, so the agreement response
		// passes through it first.
		api(GlobalInfoPath.getPolicyAgreeUrl())
				.addParams("accessToken", GlobalInfoUser.accessToken)
				.addListener(ApiBridge.LoginDataListener)
				.addListener(listener).post();
	}

	/**
	 * 事前認証しているか判定
	 * @param listener
	 */
	public void getPriorAuth(int titleNo, IResponseListener listener)
	{
		// Same URL as the non-store branch of getAuthUrl, but without an article number or the
		// reward flag.
		api(GlobalInfoPath.getAuthUrl())
				.addParams("titleNo", titleNo, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * The old and new gender are both sent. LoginDataListener is registered, as in the other
	 * profile changes.
	 */
	public void getModifyGenderUrl(String oldGender, String gender, IResponseListener listener)
	{
		api(GlobalInfoPath.getModifyprofileUrl())
				.addParams("oldGender", oldGender, "gender", gender, "accessToken", GlobalInfoUser.accessToken)
				.addListener(ApiBridge.LoginDataListener)
				.addListener(listener).post();
	}

	public void getAuthUrl(int titleNo, int articleNo,boolean isStoreDetail, boolean enableRewardAD, IResponseListener listener)
	{
		// The store branch sends the platform id and no reward flag. The regular branch sends
		// "dispReward" as "Y" or "N" from enableRewardAD.
		if(isStoreDetail){
			api(GlobalInfoPath.getStoreAuthUrl())
					.addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString(), "titleNo", titleNo, "articleNo", articleNo, "accessToken", GlobalInfoUser.accessToken)
					.addListener(listener).post();
		}else{
			String s = enableRewardAD ? "Y" : "N";
			api(GlobalInfoPath.getAuthUrl())
					.addParams("titleNo", titleNo, "articleNo", articleNo, "dispReward", s, "accessToken", GlobalInfoUser.accessToken)
					.addListener(listener).post();
		}
	}

	public void useKeyUrl(int titleNo, int articleNo, int productNo, boolean isStore ,IResponseListener listener)
	{
		// The store branch uses a different URL and adds the platform id; the key parameters are
		// otherwise the same.
		if(isStore){
			api(GlobalInfoPath.useStoreKeyUrl())
					.addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString(),  "titleNo", titleNo, "articleNo", articleNo, "productNo", productNo, "accessToken", GlobalInfoUser.accessToken)
					.addListener(listener).post();
		}else {
			api(GlobalInfoPath.useKeyUrl())
					.addParams("titleNo", titleNo, "articleNo", articleNo, "productNo", productNo, "accessToken", GlobalInfoUser.accessToken)
					.addListener(listener).post();
		}
	}

	public void useMasterKeyUrl(int titleNo, int articleNo, int productNo, IResponseListener listener)
	{
		// Sends the same title, article and product fields as the non-store useKeyUrl, to the
		// master-key URL.
		api(GlobalInfoPath.useMasterKeyUrl())
				.addParams("titleNo", titleNo, "articleNo", articleNo, "productNo", productNo, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	public void getMasterKeyUrl(IResponseListener listener){
		// Sends only the token.
		api(GlobalInfoPath.getMasterKeyUrl())
				.addParams("accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	public void purchaseArticleUrl(int titleNo, int articleNo, int productNo, int price, String coinUseToken , boolean isStore, IResponseListener listener)
	{
		// Both branches send the price, the service id and the coin-use token. The store branch
		// also sends the platform id and uses the store URL.
		if(isStore){
			api(GlobalInfoPath.purchaseStoreArticleUrl())
					.addParams("platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString(), "titleNo", titleNo, "articleNo", articleNo, "productNo", productNo,
							"price", price, "serviceId", PULS_SERVICEID, "coinUseToken",coinUseToken, "accessToken", GlobalInfoUser.accessToken)
					.addListener(listener).post();
		}else{
			api(GlobalInfoPath.purchaseArticleUrl())
					.addParams("titleNo", titleNo, "articleNo", articleNo, "productNo", productNo,
							"price", price, "serviceId", PULS_SERVICEID, "coinUseToken",coinUseToken , "accessToken", GlobalInfoUser.accessToken)
					.addListener(listener).post();
		}
	}

	// コイン使用トークン取得
	public void getCoinTokenUrl(IResponseListener listener)
	{
		// The token returned here is what the purchase calls above expect as "coinUseToken".
		api(GlobalInfoPath.getCoinTokenUrl())
				.addParams("deviceType", "A",
						"serviceId",  PULS_SERVICEID,
						"accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	//　メッセージ数取得
	public void getMessageCountUrl(IResponseListener listener)
	{
		// Same three common fields as the other message calls.
		api(GlobalInfoPath.getMessageCountUrl())
				.addParams("deviceType", "A",
						"serviceId", PULS_SERVICEID,
						"accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	// メッセージ履歴取得
	public void getMessageListUrl(boolean isFirstPage,IResponseListener listener)
	{
		// "page" is "1" for the first request and "2" for every later one, with "version" fixed at
		// "2".
		api(GlobalInfoPath.getMessageListUrl())
				.addParams("deviceType", "A",
						"serviceId", PULS_SERVICEID,
						"version", "2",
						"page",isFirstPage?"1":"2" , //初回リクエストは1、次回より2
						"accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	// 報酬の受け取りリクエスト
	public void getMessageIncentiveUrl(int messageId, IResponseListener listener)
	{
		// Receives the reward for a single message, identified by messageId.
		api(GlobalInfoPath.getMessageIncentiveUrl())
				.addParams("messageId",messageId,
						"deviceType", "A",
						"serviceId", PULS_SERVICEID,
						"accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	// 未取得の報酬の受け取りリクエスト
	public void getMessageIncentiveAllUrl( IResponseListener listener)
	{
		// Unlike the single-message version, this registers LoginDataListener before the caller's
		// listener.
		api(GlobalInfoPath.getMessageIncentiveAllUrl())
				.addParams("deviceType", "A",
						"serviceId", PULS_SERVICEID,
						"accessToken", GlobalInfoUser.accessToken)
				.addListener(ApiBridge.LoginDataListener)
				.addListener(listener).post();
	}

	/**
	 * メンテナンス情報の取得
	 * @param listener
	 */
	public void getMainteInfo(IResponseListener listener)
	{
		// Sends no parameters and no token.
		api(GlobalInfoPath.getMainteInfo())
				.addListener(listener).post();
	}

	/**
	 * タグ検索リスト
	 */
	public void getTagList(String tag, IResponseListener listener)
	{
		// tagEnc starts as the raw tag, so if encoding throws, the unencoded tag is sent.
		String tagEnc = tag;
		try {
			tagEnc = URLEncoder.encode(tag, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		api(GlobalInfoPath.getURLToTagList())
				.addParams("tagName", tagEnc)
				.addListener(listener).post();
	}

	/**
	 * タグ検索リスト
	 */
	public void getStoreTagList(String tag, IResponseListener listener)
	{
		// Same encoding fallback as getTagList, with the platform id added.
		String tagEnc = tag;
		try {
			tagEnc = URLEncoder.encode(tag, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		api(GlobalInfoPath.getURLToStoreTagList())
				.addParams("tagName", tagEnc, "platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
				.addListener(listener).post();
	}

	public void getPopupRecommend(IResponseListener listener){
		// Sends only the token.
		api(GlobalInfoPath.getPopupRecommendData())
				.addParams("accessToken",GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	public void getURLToGachaImage(IResponseListener listener)
	{
		// Sends no parameters and no token.
		api(GlobalInfoPath.getURLToGachaImage())
				.addListener(listener).post();
	}

	public void getURLToGachaResult(IResponseListener listener)
	{
		// Sends only the token.
		api(GlobalInfoPath.getURLToGachaResult())
				.addParams("accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	public void getURLToInvitedFriend(String inviteToken ,IResponseListener listener)
	{
		// The invite token is sent as "invite" alongside the access token.
		api(GlobalInfoPath.getURLToInvitedFriend())
				.addParams("accessToken", GlobalInfoUser.accessToken , "invite" , inviteToken)
				.addListener(listener).post();
	}

	/**
	 * InBoxの報酬受け取り
	 * @param rewardKey
	 * @param listener
	 */
	public void getInboxRewardBonus(String rewardKey, IResponseListener listener)
	{
		// Same parameters as getLoginRewardBonus, sent to the inbox endpoint.
		api(GlobalInfoPath.getInboxRewardBonus())
				.addParams("rewardKey",rewardKey, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * 閲覧数統計用API
	 * @param titleNo
	 * @param articleNo
	 */
	public void setVelvaroCount(int titleNo, int articleNo)
	{

		// Posted with no listener. The view count is fire-and-forget and always carries the
		// platform id.
		api(GlobalInfoPath.setVelvaroCount())
			.addParams("titleNo", titleNo, "articleNo", articleNo, "accessToken", GlobalInfoUser.accessToken,"platformId",CommonConstants.PlatformId.PLUS.getPlatformId().toString())
			.post();

	}

	// プロフィール誕生日変更
	public void getModifyBirthdayUrl(String oldBirthday, String birthday, IResponseListener listener)
	{
		// Same URL as getModifyGenderUrl. Only the field pair differs, so the server tells the
		// edits apart by parameter names.
		api(GlobalInfoPath.getModifyprofileUrl())
				.addParams("oldBirthday", oldBirthday, "birthday", birthday, "accessToken", GlobalInfoUser.accessToken)
				.addListener(ApiBridge.LoginDataListener)
				.addListener(listener).post();
	}
	public void useAdvertisement(int titleNo, int articleNo, long productNo, String vodRewardToken, IResponseListener listener)
	{

		// The reward token from the ad view is passed through as given; "productNo" here is a
		// long.
		api(GlobalInfoPath.useAdvertisement())
				.addParams("titleNo", titleNo, "articleNo", articleNo, "productNo", productNo, "vodRewardToken",vodRewardToken, "accessToken", GlobalInfoUser.accessToken)
				.addListener(listener).post();
	}

	/**
	 * メッセージ削除
	 */
	public void getMessageDeleteUrl(int messageId, IResponseListener listener)
	{
		// Identifies the message to delete by messageId, after the same common fields.
		api(GlobalInfoPath.getMessageDeleteUrl())
				.addParams("deviceType", "A",
						"serviceId", PULS_SERVICEID,
						"accessToken", GlobalInfoUser.accessToken,
						"messageId",messageId)
				.addListener(listener).post();
	}

	/**
	 * マイブクストア BookShelf お気に入りリスト取得
	 * */
	public void getStoreFavoriteList(IResponseListener listener) {
		// The bookshelf lists below each send only the token and the platform id.
		api(GlobalInfoPath.getURLToFavoriteBookshelf())
				.addParams("accessToken",GlobalInfoUser.accessToken,
							"platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
				.addListener(listener).post();
	}

	/**
	 * マイブクストア BookShelf ブックマークリスト取得
	 * */
	public void getStoreBookmarkList(IResponseListener listener) {
		api(GlobalInfoPath.getURLToBookmarkBookshelf())
				.addParams(
					"accessToken",GlobalInfoUser.accessToken,
					"platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
				.addListener(listener).post();
	}

	/**
	 * マイブクストア BookShelf 購入済リスト取得
	 *
	 *
	 * @param listener コールバック
	 */
	public void getStorePurchasesHistory(IResponseListener listener) {
		// Same request shape as the favorite and bookmark bookshelf lists.
		api(GlobalInfoPath.getURLToPurchasesHistoryBookshelf())
				.addParams(
						"accessToken",GlobalInfoUser.accessToken,
						"platformId", CommonConstants.PlatformId.PLUS.getPlatformId().toString())
				.addListener(listener).post();
	}





	/**
	 * カード動画ダウンロード
	 * @param path
	 * @param listener
	 */
	public void downloadCardMovie(String path, IDownloadListener listener)
	{
		// Saves into the type-1 directory, creating it if needed. No file name is set, so the
		// downloader chooses one.
		String localSaveRoot = downLoadFileSavePath(1);
		download(path,localSaveRoot).setListener(listener).post();
	}

	/**
	 * 画像ダウンロード
	 * @param path
	 * @param listener
	 */
	public void downloadImage(String path, IDownloadListener listener)
	{
		// The file name is taken from the URL's last path segment, and the file goes into the
		// type-0 directory. If the URL is malformed, the name passed on is "".
		String fileName = imageDownLoadFileName(path);
		String localSaveRoot = downLoadFileSavePath(0);
		download(path,localSaveRoot).setListener(listener).setAppointedName(fileName).post();
	}

	/**
	 * アニメーションの連続ダウンロード
	 * @param paths
	 * @param listener
	 */
	public void downloadAnimation(ArrayList<String> paths, AManyDownloadListener listener)
	{
		// All frames go into the type-1 directory through one ClientManyDownloadObj. They are
		// started with start(true) rather than post().
		String localSaveRoot = downLoadFileSavePath(1);
		downloadAll(paths,localSaveRoot).setListener(listener).start(true);
	}

	/**
	 * リカバリーリクエスト
	 */
	public void requestRecovery(){
		// Posted with no listener, so the request is fire-and-forget. Three addParams calls build
		// the same parameter set that other calls pass in one.
		api(GlobalInfoPath.recovery())
				.addParams("deviceType", "A").addParams("serviceId", PULS_SERVICEID)
				.addParams("accessToken", GlobalInfoUser.accessToken)
				.post();
	}

}
