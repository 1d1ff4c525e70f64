/*
 * Keeps the signed-in account in step across three places: the GlobalInfoUser and DrasaviaState
 * statics, the login.dat and uuid.dat preferences, and an encrypted JSON file on external storage.
 * initLogin runs first. It reads preferences, then falls back to this app's own file and finally
 * to the jp.drasavia app's file, and copies whatever it recovers into the statics and preferences.
 * Writers such as registGuestLogin and upGradeAccount save preferences first and then call
 * makeEncryptLoginFile, which rebuilds the file from preferences, so that order is what keeps the
 * file current. The file holds top-level KEY_ANDROID_UUID and refreshtoken plus a nested userinfo
 * object.
 */
package jp.drasavia.plus.manager;

import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.core.LocalPushReceive;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.security.MD5;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.du;

import org.json.JSONObject;

/**
 * LoginManager
 */
public class LoginManager {

    /**
     * Single shared instance, created eagerly; the constructor is private, so every caller goes
     * through this field.
     */
    public static LoginManager instance = new LoginManager();
    
    private LoginManager() {}

    /**
     * Package whose login file initLogin reads as a second source and deleteAllLoginFile removes.
     */
    public static String PACKAGE_NAME_DRASAVIA = "jp.drasavia";

    /**
     * Decides the startup login state. When nothing can be recovered, isLogin is left as it is and
     * DrasaviaState.isGuestRegist is set, which is the only path that asks for a new guest
     * registration.
     */
    public void initLogin()
    {
        // Preferenceからログイン情報を読み込む
        GlobalInfoUser.getLoginInfoFromPreference();

        // Already logged in with a token: the file is regenerated from preferences so that it
        // matches the current session.
        if (DrasaviaState.isLogin == true && !TextUtils.isEmpty(GlobalInfoUser.accessToken)) {
            // 既にログインしている
            makeEncryptLoginFile();
        } else {
            JSONObject objItemMain;
            // drasaviaPlus にあるこのアプリのログイン履歴を読み込む
            if (hasLoginFile())
            {
                // getDecryptLoginJson returns null when the file can't be read, decrypted or
                // parsed, and convertLoginInfo returns null when any required key is missing; in
                // either case the own file is deleted below before the fallback.
                objItemMain = getDecryptLoginJson();
                LoginFileInfo fi = objItemMain != null ? convertLoginInfo(objItemMain) : null;
                if (fi != null)
                {
                    GlobalInfoUser.userNeoID = fi.neoId;
                    GlobalInfoUser.isGuest = fi.isGuest;
                    GlobalInfoUser.accessToken = fi.accessToken;
                    GlobalInfoUser.refreshToken = fi.refreshToken;

                    // Preferences are overwritten with the file's values, so the next start takes
                    // the first branch.
                    setLoginFileInfoToPreference(fi);
                    DrasaviaState.isLogin = true;
                    // A usable own file wins, and the jp.drasavia file is not consulted.
                    return;
                }

                // ログインファイルの削除
                deleteLoginFile();
            }

            // jp.drasavia の履歴を取得
            if (hasLoginFile(PACKAGE_NAME_DRASAVIA)) {
                // An unreadable jp.drasavia file is deleted and a guest registration is requested.
                objItemMain = getDecryptLoginJson(PACKAGE_NAME_DRASAVIA);
                if (objItemMain == null)
                {
                    DrasaviaState.isGuestRegist = true;
                    deleteLoginFile(PACKAGE_NAME_DRASAVIA);
                }
				else
				{
					LoginFileInfo fi = convertLoginInfo(objItemMain);
					// Only a guest account is adopted from the other app. A non-guest entry is
					// left on disk but ignored, and a new guest is registered instead.
					if(fi != null && fi.isGuest)
					{
						GlobalInfoUser.userNeoID = fi.neoId;
						GlobalInfoUser.isGuest = fi.isGuest;
						GlobalInfoUser.accessToken = fi.accessToken;
						GlobalInfoUser.refreshToken = fi.refreshToken;

						setLoginFileInfoToPreference(fi);
						DrasaviaState.isLogin = true;
						return;
					}
					else {
						DrasaviaState.isGuestRegist = true;
					}
				}
            } else {
                DrasaviaState.isGuestRegist = true;
            }
        }
    }

    // ログインファイルからゲストのログイン情報を復旧
    public void recoverGuestLoginFromFile(){
        // ログインファイルからもう一度ログイン情報を復旧
        JSONObject objItemMain = getDecryptLoginJson();
        // convertLoginInfo catches the NullPointerException raised for a null object and returns
        // null, so a missing or unreadable file returns here without touching any state.
        LoginFileInfo fi = convertLoginInfo(objItemMain);
        if (fi == null) {
            return;
        }
        GlobalInfoUser.userNeoID = fi.neoId;
        GlobalInfoUser.isGuest = fi.isGuest;
        GlobalInfoUser.accessToken = fi.accessToken;
        setLoginFileInfoToPreference(fi);
        // The session is marked logged in before the application and login info are requested
        // again.
        DrasaviaState.isLogin = true;

        // もう一度データの取得を試みる
        ApiUtil.getIns().getApplicationInfoAndLoginInfo(null);
    }

    /**
     * Turns a guest into a regular account. It clears the guest flag and refresh token in memory
     * and in login.dat, marks the user as novice in setting.dat, clears scheduled local pushes and
     * re-sends the device token. Last, it rewrites the login file from preferences, so the file
     * records isguest false.
     */
    public void upGradeAccount()
    {
        // ゲストへ解除
        GlobalInfoUser.isGuest = false;
        GlobalInfoUser.refreshToken = "";
        PreferenceManager.instance
                    .pref("login.dat")
                    .setBoolean("isguest", GlobalInfoUser.isGuest)
                    .save();
            PreferenceManager.instance
                    .pref("login.dat")
                    .setString("refreshtoken", GlobalInfoUser.refreshToken)
                    .save();
            PreferenceManager.instance
                    .pref("setting.dat")
                    .setBoolean("isnovice", true)
                    .save();
            LocalPushReceive.removeAll();
            ApiUtil.getIns().setGCMDeviceToken();
            makeEncryptLoginFile();
    }

    /**
     * Resets the guest flag and refresh token the same way as upGradeAccount, but deletes the own
     * login file instead of rewriting it, and leaves setting.dat and the device token alone.
     */
    public void destroyGuest() {
        // ゲストへ解除
        GlobalInfoUser.isGuest = false;
        GlobalInfoUser.refreshToken = "";
        PreferenceManager.instance
                .pref("login.dat")
                .setBoolean("isguest", GlobalInfoUser.isGuest)
                .save();
        PreferenceManager.instance
                .pref("login.dat")
                .setString("refreshtoken", GlobalInfoUser.refreshToken)
                .save();
        LocalPushReceive.removeAll();
        LoginManager.instance.deleteLoginFile();
    }

    /**
     * Stores the current time; isShowRemainderPopupTime measures its seven-day wait from this
     * value.
     */
    public void registRemainderPopupTime(){
        PreferenceManager.instance
                .pref("login.dat")
                .setLong("remainderpopuptime", System.currentTimeMillis())
                .save();
    }

    public boolean isExistsRegistRemainderPopupTime(){
        return PreferenceManager.instance
                .pref("login.dat")
                .contains("remainderpopuptime");
    }

    /**
     * Example: for a time saved at T, this returns true once the clock passes T + 604800000, that
     * is after seven full days; before that it returns false.
     */
    public boolean isShowRemainderPopupTime(){
        long time = PreferenceManager.instance
                .pref("login.dat")
                .getLong("remainderpopuptime");

        final long term = 604800000;    // 7日間 * 24時間 * 60分 * 60秒 * 1000ミリ秒
        du.d("-----ShowRemainderPopupTime time : term : time + term", time, term, time + term);
        du.d("-----ShowRemainderPopupTime currentTimeMillis", System.currentTimeMillis());

        return (time + term < System.currentTimeMillis()) ? true : false;
    }

    /**
     * Outcome of registGuestLogin; onError receives the message from the failed API call.
     */
    public interface RegistCallBackListener {
        public void onComplete();
        public void onError(String msg);
    }

    // ゲストID登録
    public void registGuestLogin(final RegistCallBackListener listener) {
        ApiUtil.getIns().registGuest(new Api.IResponseListener() {

            @Override
            public void onError(ConnectState state, String msg, String body, @Nullable Object delivery) {
                listener.onError(msg);
            }

            @Override
            public void onComplete(String response, @Nullable Object delivery) {
                // On success the guest flag is true only when data.guest equals Y, and the rtoken
                // value becomes the refresh token. Both are saved to login.dat before the file is
                // rebuilt from preferences, so the file reflects the new guest.
                try {
                    JSONObject response_obj = new JSONObject(response);
                    JSONObject data = JSONUtil.getJSONObject(response_obj, "data");
                    if (data != null) {
                        GlobalInfoUser.isGuest = TextUtils.equals(data.optString("guest"),"Y");
                        GlobalInfoUser.refreshToken = data.optString("rtoken");
                        PreferenceManager.instance
                                .pref("login.dat")
                                .setBoolean("isguest", GlobalInfoUser.isGuest)
                                .save();
                        PreferenceManager.instance
                                .pref("login.dat")
                                .setString("refreshtoken", GlobalInfoUser.refreshToken)
                                .save();
                    }
                    
                    /*
                     * ゲストファイルを生成する
                     */
                    makeEncryptLoginFile();

                    // Called only after the file write. A response without data still rewrites the
                    // file from existing preferences and reports completion. If the body isn't
                    // valid JSON, the exception is printed and neither listener method runs.
                    listener.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads a top-level key from this app's login file. Keys nested under userinfo, missing keys
     * and an unreadable file all yield null.
     */
    public String getString(String key){
        try {
            JSONObject j = getDecryptLoginJson();
            if (j != null) {
                return j.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getString(String packageName, String key){
        try {
            JSONObject j = getDecryptLoginJson(packageName);
            if (j != null) {
                return j.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a boolean from the userinfo object of the given package's file, for example isguest;
     * any failure yields false.
     */
    public boolean getLoginInfoBoolean(String packageName, String key){
        try {
            JSONObject j = getDecryptLoginJson(packageName);
            if (j != null) {
                j = j.getJSONObject("userinfo");
                return j.getBoolean(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes both this app's file and the jp.drasavia file; files that don't exist are skipped.
     */
    public void deleteAllLoginFile(){
        // ログインファイルの削除
        deleteLoginFile();
        deleteLoginFile(PACKAGE_NAME_DRASAVIA);
    }

    // ------------------------------------------------------------------------

    // 保存してある全てのログイン情報
    public static class LoginFileInfo {
        public LoginFileInfo (){}
        /**
         * Fills every field, but guestNo and cuuid stay in memory only, because neither
         * convertLoginJsonObject nor convertLoginInfo reads or writes them.
         */
        public LoginFileInfo (String uuid,
                               String cuuid,
                               String refreshToken,
                               Integer guestNo,
                               boolean isGuest,
                               String nickName,
                               String neoId,
                               String accessToken) {
            this.uuid = uuid;
            this.cuuid = cuuid;
            this.refreshToken = refreshToken;
            this.guestNo = guestNo;
            this.isGuest = isGuest;
            this.nickName = nickName;
            this.neoId = neoId;
            this.accessToken = accessToken;
        }

        public String uuid;             // KEY_ANDROID_UUID
        public String cuuid;            // KEY_ANDROID_UUID
        public String refreshToken;
        public Integer guestNo;
        public boolean isGuest;         // userinfo
        public String nickName;         // userinfo
        public String neoId;            // userinfo
        public String accessToken;      // userinfo
    }

    // PreferenceManagerに保存してあるデータを取得
    public LoginFileInfo getLoginFileInfoFromPreference() {

        LoginFileInfo loginFileInfo = new LoginFileInfo();

        loginFileInfo.uuid = PreferenceManager.instance.pref("uuid.dat")
                .getString("KEY_ANDROID_UUID");

        // cuuid always mirrors the stored UUID here, and guestNo stays null.
        loginFileInfo.cuuid = loginFileInfo.uuid;

        PreferenceManager.PreferenceObject p = PreferenceManager.instance.pref("login.dat");

        loginFileInfo.refreshToken = p.getString("refreshtoken");
        loginFileInfo.isGuest = p.getBoolean("isguest");
        loginFileInfo.nickName = p.getString("nickname");
        loginFileInfo.neoId = p.getString("neoid");
        loginFileInfo.accessToken = p.getString("token");

        return loginFileInfo;
    }


    // ------------------------------------------------------------------------
    // Preference更新

    // 指定したログインファイルの内容をPreferenceManagerに反映する
    public void setLoginFileInfoToPreference(LoginFileInfo info) {

        // UUID
        PreferenceManager.instance.pref("uuid.dat").setString("KEY_ANDROID_UUID", info.uuid).save();
        
        // login.dat上書きされた場合
        PreferenceManager.instance.pref("login.dat").setString("neoid", info.neoId).save();
        PreferenceManager.instance.pref("login.dat").setString("token", info.accessToken).save();
        PreferenceManager.instance.pref("login.dat").setString("refreshtoken", info.refreshToken).save();
        // Each key is saved on its own; cuuid and guestNo are not stored.
        PreferenceManager.instance.pref("login.dat").setBoolean("isguest", info.isGuest).save();
        PreferenceManager.instance.pref("login.dat").setString("nickname", info.nickName).save();
    }


    // ------------------------------------------------------------------------

    /**
     * ログインファイルが保存されているディレクトリパス取得
     *
     * @return ログインファイルのディレクトリパス
     */
    public String getLoginDirPath() {
        // The directory is named after this app's package and sits directly under the external
        // storage root; makeEncryptLoginFile creates it when absent.
        return Environment.getExternalStorageDirectory() + "/" + DrasaviaApplication.getIns().getPackageName();
    }

    public String getLoginDirPath(String pakageName) {
        return Environment.getExternalStorageDirectory() + "/" + pakageName;
    }

    /**
     * ログインファイルのパス取得
     *
     * @return ログインファイルのパス
     */
    public String getLoginFilePath() {
        // The file name is a dot followed by the MD5 hash of the package name, which makes it a
        // hidden file. The package-name overload builds the same layout for another app, so this
        // app can find the jp.drasavia file.
        return getLoginDirPath() + "/." + MD5.getHash(DrasaviaApplication.getIns().getPackageName());
    }

    public String getLoginFilePath(String packageName) {
        return getLoginDirPath(packageName) + "/." + MD5.getHash(packageName);
    }

    /**
     * ログインファイルがあるか無いかの確認
     *
     * @return ログインファイルがある場合 = true、無い場合 = false
     */
    public boolean hasLoginFile() {
        File loginFile = new File(getLoginFilePath());
        return loginFile.exists();
    }

    public boolean hasLoginFile(String packageName) {
        File loginFile = new File(getLoginFilePath(packageName));
        return loginFile.exists();
    }


    /**
     * 保存してあるログイン情報を暗号化して生成します
     * login.dat に保存されているデータを暗号化して保存する
     * 
     */
    public void makeEncryptLoginFile() {
        // Rebuilds the file purely from preferences, so preferences must be written before this is
        // called.
        makeEncryptLoginFile(getLoginFileInfoFromPreference());
    }


    public void makeEncryptLoginFile(LoginFileInfo loginInfo) {
        JSONObject json = convertLoginJsonObject( loginInfo );
        makeEncryptLoginFile(json);
    }

    public void makeEncryptLoginFile(JSONObject json) {
        try {
            // mkdir creates only this last directory; its parent is the external storage root.
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + DrasaviaApplication.getIns().getPackageName());
            if (!dir.exists()) {
                dir.mkdir();
            }
            File file = new File(getLoginFilePath());
            // FileOutputStream truncates any existing file, so the whole JSON is replaced each
            // time; any failure is printed and ignored.
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter out = new OutputStreamWriter(fos);
            // The JSON text is encrypted by DrasaviaUtil and written with the platform default
            // charset.
            out.write(DrasaviaUtil.encrypt(json.toString()));
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ログインファイルを削除します
     */
    public void deleteLoginFile() {
        File file = new File(getLoginFilePath());
        if(file.exists())
        {
            file.delete();
        }
    }

    public void deleteLoginFile(String packageName) {
        File file = new File(getLoginFilePath(packageName));
        if(file.exists())
        {
            file.delete();
        }
    }

    /**
     * ログイン情報取得
     *
     * @return ログインJSONデータ
     */
    public JSONObject getDecryptLoginJson() {
        JSONObject o = null;

        try {
            // The file is read in one call with a buffer sized by available(). A missing file,
            // failed decryption or invalid JSON leaves o null.
            InputStream is = new FileInputStream(getLoginFilePath());
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String decripString = new String(buffer);
            o = new JSONObject(DrasaviaUtil.decrypt(decripString));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return o;
    }

    /**
     * Same as getDecryptLoginJson, but reads the named package's file.
     */
    public JSONObject getDecryptLoginJson(String packageName) {
        JSONObject o = null;

        try {
            InputStream is = new FileInputStream(getLoginFilePath(packageName));
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String decripString = new String(buffer);
            o = new JSONObject(DrasaviaUtil.decrypt(decripString));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return o;
    }

    // JSONObjectをLoginInfoへ変換
    public LoginFileInfo convertLoginInfo(JSONObject json) {
        LoginFileInfo loginInfo = null;
        try {
            loginInfo = new LoginFileInfo();
            loginInfo.uuid = json.getString("KEY_ANDROID_UUID");
            loginInfo.refreshToken = json.getString("refreshtoken");
            // The four account fields come from the nested userinfo object. Any missing key
            // throws, is caught, and turns the whole result into null rather than a partly filled
            // object.
            loginInfo.isGuest = json.getJSONObject("userinfo").getBoolean("isguest");
            loginInfo.nickName = json.getJSONObject("userinfo").getString("nickname");
            loginInfo.neoId = json.getJSONObject("userinfo").getString("neoid");
            loginInfo.accessToken = json.getJSONObject("userinfo").getString("token");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            loginInfo = null;
        }
        return loginInfo;
    }

    /**
     * Builds the layout that convertLoginInfo reads back: UUID and refresh token at the top level,
     * the other fields under userinfo.
     */
    private JSONObject convertLoginJsonObject(LoginFileInfo loginInfo) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("KEY_ANDROID_UUID", loginInfo.uuid);
            json.put("refreshtoken", loginInfo.refreshToken);

            JSONObject userinfo = new JSONObject();
            userinfo.put("isguest", loginInfo.isGuest);
            userinfo.put("nickname", loginInfo.nickName);
            userinfo.put("neoid", loginInfo.neoId);
            userinfo.put("token", loginInfo.accessToken);

            json.put("userinfo", userinfo);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            json = null;
        }
        return json;
    }
}
