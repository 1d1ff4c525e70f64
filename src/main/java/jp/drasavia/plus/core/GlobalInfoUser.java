/*
 * Holds the signed-in user's profile, tokens, point counts and device UUID in static fields that
 * the rest of the app reads directly, backed by the "login.dat" preference file. setLoginInfo
 * parses a login response and writes each field through small helpers that store the JSON value,
 * or fall back to the stored value when the key is missing. getLoginInfoFromPreference restores
 * the same fields without a network call. createUUID resolves the device UUID, and reset plus
 * resetUUID clear the state. accountInfoError asks the server for the account status and routes to
 * a login screen, a guest recovery dialog (guestRetry) or a reset dialog (leaveReset).
 */
package jp.drasavia.plus.core;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import jp.drasavia.debug.DebugNotification;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.manager.LoginEventManager;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.push.onesignal.OneSignalManager;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.dialog.LoginErrorFragment;
import jp.drasavia.plus.ui.setting.LoginFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share one process-wide copy of this state, and no method
 * here synchronizes access to it.
 */
public class GlobalInfoUser {
    /**
     * Zero stands for no logged-in user; reset sets it back to 0.
     */
    public static long	userNo = 0;
    /**
     * Empty until createUUID runs; guest recovery may swap it temporarily.
     */
    public static String deviceUUID = "";
    public static String	userNeoID = "";
    public static String registrationId = "";
    /**
     * Only ever filled from the stored "refreshtoken" in getLoginInfoFromPreference; setLoginInfo
     * does not touch it.
     */
    public static String refreshToken = "";
    public static String fireBaserefreshedToken = "";
    public static boolean	isGuest = false;
    public static String	accessToken = "";
    public static String	userID = "";
    public static String	userNickname = "";
    public static String	userSex = "";
    public static String	userSexChar = "";
    public static String	userBirth = "";
    public static String	registMail = "";
    public static String	mailSend = "";
    public static String	facebookName = "";
    public static String	twitterName = "";
    public static int		freePointCnt = 0;
    public static int		purchasePointCnt = 0;
    /**
     * Always derived in setPointCnt as free plus purchased points.
     */
    public static int		totalPointCnt = 0;
    public static String userProfileImageURL = "";
    public static String	userAttribute = "";
    /**
     * Comma-separated tag keys paired by position with the "_"-separated parts of userAttribute;
     * unlike userAttribute it is never persisted.
     */
    public static String	userAttributeKey = "";
    /**
     * Shared by every helper below; each helper saves right after its own write, so a crash midway
     * through setLoginInfo leaves the earlier fields stored.
     */
    private static PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref("login.dat");

    /**
     * Only a freshly generated UUID is written to uuid.dat here. A UUID borrowed from a login file
     * is used in memory only, so the lookup repeats on the next call until something saves it.
     */
    public static void createUUID(){
        String existUUID = PreferenceManager.instance.pref("uuid.dat").getString("KEY_ANDROID_UUID");
        String lastedUUID = "";

        // The UUID is looked up in a fixed order: uuid.dat first, then this app's login file, then
        // the drasavia package's login file. A freshly generated UUID is the last resort.
        if(!TextUtils.isEmpty(existUUID)) {
            deviceUUID = existUUID;
        } else {
            if(LoginManager.instance.hasLoginFile()) {
                lastedUUID = LoginManager.instance.getString("KEY_ANDROID_UUID");
            } else if (LoginManager.instance.hasLoginFile(LoginManager.PACKAGE_NAME_DRASAVIA)) {
                // A UUID from the drasavia package is taken only when that login is a guest login.
                if (LoginManager.instance.getLoginInfoBoolean(LoginManager.PACKAGE_NAME_DRASAVIA, "isguest")) {
                    lastedUUID = LoginManager.instance.getString(LoginManager.PACKAGE_NAME_DRASAVIA, "KEY_ANDROID_UUID");
                }
            }

            if (!TextUtils.isEmpty(lastedUUID)) {
                deviceUUID = lastedUUID;
            } else {
                // Reached when no source holds a UUID, e.g. on a first install; the random value
                // is saved at once so later calls take the first branch.
                deviceUUID = UUID.randomUUID().toString();
                PreferenceManager.instance.pref("uuid.dat").setString("KEY_ANDROID_UUID", deviceUUID).save();
            }
        }
    }
    /**
     * Marks the login as stored in preferences but leaves DrasaviaState.isLogin unchanged; only
     * the token is kept in memory.
     */
    public static void setAccessToken(String token) {
        accessToken = token;

        pref.setBoolean("islogin", true);
        pref.setString("token", accessToken);
        pref.save();
    }

    /**
     * A present key overwrites the stored copy and is returned. A missing key throws
     * JSONException, and the previously stored value is returned instead, so a partial response
     * keeps older data.
     */
    private static String getLoginStringInfo(JSONObject jsonobject, String key, String PreferenceKey) {
        String result;
        try {
            result = jsonobject.getString(key);
            pref.setString(PreferenceKey, result);
            pref.save();
        } catch (JSONException e) {
            e.printStackTrace();
            result = pref.getString(PreferenceKey);
        }
        return result;
    }
    
    /**
     * The match is exact and case-sensitive: with trueString "Y", the value "Y" gives true while
     * "N", "y" or "" give false. A missing key returns the stored boolean.
     */
    private static boolean getLoginBooleanInfo(JSONObject jsonObject, String key, String trueString, String preferenceKey) {
        boolean result;

        try {
            result = TextUtils.equals(jsonObject.getString(key), trueString);
            pref.setBoolean(preferenceKey, result);
            pref.save();
        } catch (JSONException e) {
            e.printStackTrace();
            result = pref.getBoolean(preferenceKey);
        }

        return result;
    }

    /**
     * JSONObject.getInt also accepts numeric strings, so "1" gives 1. A non-numeric value or a
     * missing key falls back to the stored int, which defaults to 0.
     */
    public static int getLoginIntInfo(JSONObject jsonobject, String key, String PreferenceKey) {
        int result;

        try {
            result = jsonobject.getInt(key);
            pref.setInt(PreferenceKey, result);
            pref.save();
        } catch (JSONException e) {
            e.printStackTrace();
            result = pref.getInt(PreferenceKey, 0);
        }

        return result;
    }

    /**
     * Same store-or-fallback rule as the other helpers, for values such as userNo that may exceed
     * int range.
     */
    public static long getLoginLongInfo(JSONObject jsonobject, String key, String PreferenceKey) {
        long result;

        try {
            result = jsonobject.getLong(key);
            pref.setLong(PreferenceKey, result);
            pref.save();
        } catch (JSONException e) {
            e.printStackTrace();
            result = pref.getLong(PreferenceKey);
        }

        return result;
    }

    /**
     * Restores the fields that setLoginInfo persists. Point counts, userAttributeKey and
     * deviceUUID are not restored here and keep their current values.
     */
    public static void getLoginInfoFromPreference() {
        userID				= pref.getString("userid");
        isGuest			= pref.getBoolean("isguest", false);
        refreshToken		= pref.getString("refreshtoken");
        userNickname        = pref.getString("nickname");
        userBirth			= pref.getString("birthday");
        userProfileImageURL	= pref.getString("profileurl");
        userNeoID			= pref.getString("neoid");
        userNo 				= pref.getLong("userno");
        registMail			= pref.getString("mailAuth");
        mailSend 			= pref.getString("mailSend");
        userSex 			= pref.getString("sex");
        userSexChar			= pref.getString("sexchar");
        facebookName		= pref.getString("facebookName");
        twitterName			= pref.getString("twitterName");
        // The agreement is stored as an int, and only 1 counts as agreed; 0 or any other number
        // gives false.
        DrasaviaState.isPolicyAgree	= (pref.getInt("isPolicyAgree") == 1) ? true : false;
        DrasaviaState.isLogin 		= pref.getBoolean("islogin");
        DrasaviaState.isLoginFromDrasavia = pref.getBoolean("isLoginFromDrasavia");
        DrasaviaState.isLoginFromFacebook = pref.getBoolean("isLoginFromFacebook");
        DrasaviaState.isLoginFromTwitter  = pref.getBoolean("isLoginFromTwitter");
        accessToken			= pref.getString("token");
        // Guarded separately, so a failure reading this one key cannot stop the restore above.
        try { userAttribute	= pref.getString("userattribute"); } catch (Exception e) { e.printStackTrace(); }

        if(du.isDebugMode) {
            DebugNotification.getIns().setUserInfo("" + userID, "" + userNeoID, "" + userNo);
        }
    }

    /**
     * Returns the MD5 digest as lowercase hex. BigInteger drops leading zeros, so a digest
     * starting with 0x0f yields 31 characters, not 32. If hashing fails, the input string is
     * returned unchanged.
     */
    private static String getMd5String(String str) {
        try {
            byte[] str_bytes = str.getBytes("UTF-8");
            final MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5_bytes = md.digest(str_bytes);
            str = new BigInteger(1, md5_bytes).toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }
    
    /**
     * Text that is not valid JSON is logged and ignored, leaving every field as it was.
     */
    public static void setLoginInfo(String msg) {
        try {
            setLoginInfo(new JSONObject(msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The response must wrap the user in a "data" object. The in-memory login flags are cleared
     * first and set true again only as the steps below find the matching data. A missing "data"
     * object is caught by the outer catch, and nothing changes.
     */
    public static void setLoginInfo(JSONObject jsonobject) {
        try {
            JSONObject jsonObject = jsonobject.getJSONObject("data");
            // optString returns "" for a missing key, so a response without neoIdNo is skipped
            // entirely and the current state stays as it is.
            if(!TextUtils.isEmpty(jsonObject.optString("neoIdNo"))){
                DrasaviaState.isLogin = false;
                DrasaviaState.isLoginFromDrasavia	= false;
                DrasaviaState.isLoginFromFacebook	= false;
                DrasaviaState.isLoginFromTwitter	= false;
                isGuest		= getLoginBooleanInfo(jsonObject, "guest", "Y", "isguest");
                userID		= getLoginStringInfo(jsonObject, "email", "userid");
                userNickname = getLoginStringInfo(jsonObject, "nickname", "nickname");
                userBirth	= getLoginStringInfo(jsonObject, "birthday", "birthday");
                userProfileImageURL = getLoginStringInfo(jsonObject, "urlProfileImage", "profileurl");
                userNeoID	= getLoginStringInfo(jsonObject, "neoIdNo", "neoid");
                userNo 		= getLoginLongInfo(jsonObject, "userNo", "userno");
                registMail 	= getLoginStringInfo(jsonObject, "mailAuth", "mailAuth");
                mailSend	= getLoginStringInfo(jsonObject, "mailsendplus", "mailSend");
                DrasaviaState.isPolicyAgree	= (getLoginIntInfo(jsonObject, "isPolicyAgree", "isPolicyAgree") == 1) ? true : false;

                try {
                    // The novice flag comes from setting.dat and defaults to true, so a user who
                    // never changed it is tagged "Y".
                    OneSignalManager.sendTag("is_novice", (PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "setting.dat").getBoolean("isnovice", true) == true) ? "Y" : "N");

                    // String.valueOf never gives an empty string, so the checks below always pass:
                    // userNo 12345 yields "5", and userNo 0 yields "0".
                    String subUserNo = String.valueOf(userNo);

                    // the last digit of the user number is sent as the group tag
                    if( !TextUtils.isEmpty(subUserNo) ) {
                        subUserNo = subUserNo.substring( subUserNo.length() - 1 );

                        if( !TextUtils.isEmpty(subUserNo) ) {
                            OneSignalManager.sendTag("user_group_no", subUserNo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                du.v("--------------- GlobalInfoUser  start ---------------");
                du.v("GlobalInfoUser ; jsonobject", jsonObject.toString());
                du.v("GlobalInfoUser ; userID", userID);
                du.v("GlobalInfoUser ; userNickname", userNickname);
                du.v("GlobalInfoUser ; userBirth", userBirth);
                du.v("GlobalInfoUser ; userProfileImageURL", userProfileImageURL);
                du.v("GlobalInfoUser ; userNeoID", userNeoID);
                du.v("GlobalInfoUser ; userNo", userNo);
                du.v("GlobalInfoUser ; registMail", registMail);
                du.v("GlobalInfoUser ; mailSend", mailSend);
                du.v("GlobalInfoUser ; isPolicyAgree", DrasaviaState.isPolicyAgree);
                du.v("--------------- GlobalInfoUser  end ---------------");

                // Reloads the attribute stored by an earlier session, which remains in use until
                // the getUserAttribute response below replaces it.
                try { userAttribute	= PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "login.dat").getString("userattribute"); } catch (Exception e) { e.printStackTrace(); }

                // When the bonus block is missing, the stored reward is cleared so that an old
                // bonus does not carry over into this login.
                if(JSONUtil.has(jsonObject,"plusLoginBonus")){
                    JSONObject jsonEvent = jsonObject.optJSONObject("plusLoginBonus");
                    LoginEventManager.getIns().setData(jsonEvent);
                }else{
                    LoginEventManager.getIns().clearDataLoginReward();
                }

                try {
                    // isNull is true both for a missing key and for a JSON null, so the gacha
                    // timer changes only when a value is sent.
                    if(!jsonObject.isNull("plusGachaRemainTime")) DrasaviaState.setTimeGachaRemain(jsonObject.optLong("plusGachaRemainTime"));
                } catch ( Exception e ) { }

                try {
                    // An empty value stores a fixed "unset" label with an empty code. "M" maps to
                    // one label, and any other value maps to a second label. A missing key
                    // restores both stored values.
                    if("".equals(jsonObject.getString("sex"))){
                        userSex = "未設定";
                        userSexChar = "";
                    }else{
                        userSexChar = jsonObject.getString("sex");
                        userSex 	= (jsonObject.getString("sex").equals("M")) ? "男" : "\uf981";
                    }
                    pref.setString("sex", userSex);
                    pref.setString("sexchar", userSexChar);
                    pref.save();
                } catch (JSONException e) {
                    e.printStackTrace();
                    userSex			= pref.getString("sex");
                    userSexChar		= pref.getString("sexchar");
                }

                // The in-memory login flag is restored only with a non-empty neoID. Its stored
                // copy is written at the same time.
                if(!userNeoID.equals("")){
                    DrasaviaState.isLogin = true;
                    pref.setBoolean("islogin", true);
                    pref.save();

                    // Only an account with an email counts as a drasavia login; a guest response
                    // without an email leaves the flag false.
                    if(!userID.equals("")){
                        DrasaviaState.isLoginFromDrasavia = true;
                        pref.setBoolean("isLoginFromDrasavia", true);
                        pref.save();
                    }

                    try {
                        // Only entries whose "connect" is the string "true" count, and providers
                        // other than facebook or twitter are ignored. A missing list or a
                        // malformed entry ends the loop, and the flags already set remain.
                        JSONArray jsonarray = jsonObject.getJSONArray("snsList");
                        for(int i = 0; i < jsonarray.length(); i ++){
                            JSONObject jsonObject1	= jsonarray.getJSONObject(i);
                            if(jsonObject1.getString("connect").equals("true")) {
                                if(jsonObject1.getString("provider").equals("facebook")){
                                    DrasaviaState.isLoginFromFacebook = true;
                                    pref.setBoolean("isLoginFromFacebook", true);
                                    pref.save();

                                    facebookName = jsonObject1.getString("screenName");
                                    pref.setString("facebookName", facebookName);
                                    pref.save();
                                }else if(jsonObject1.getString("provider").equals("twitter")){
                                    DrasaviaState.isLoginFromTwitter = true;
                                    pref.setBoolean("isLoginFromTwitter", true);
                                    pref.save();

                                    twitterName 	= jsonObject1.getString("screenName");
                                    pref.setString("twitterName", twitterName);
                                    pref.save();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Asynchronous, so this method returns before the attribute arrives. Only a
                    // result of 200 updates the attribute, and any error is dropped silently.
                    ApiUtil.getIns().getUserAttribute(new Api.IResponseListener() {
                        @Override
                        public void onComplete(String response, @Nullable Object obj) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optInt("result") == 200) {
                                    jsonObject = jsonObject.optJSONObject("data");
                                    userAttribute = JSONUtil.get(jsonObject, "userattr", "");
                                    PreferenceManager.instance.pref("login.dat").setString("userattribute", userAttribute).save();

                                    userAttributeKey = JSONUtil.get(jsonObject, "userattrkey", "");

                                    if (!userAttribute.isEmpty() && !userAttributeKey.isEmpty()) {
                                        // Values pair with keys by position, up to the shorter
                                        // list. For example, userattr "A_B_C" with userattrkey
                                        // "k1,k2" gives cnt 2 and the tags {"k1":"A","k2":"B"}, so
                                        // "C" is dropped.
                                        String attArray[] = userAttribute.split("_");
                                        String keyArray[] = userAttributeKey.split(",");

                                        int cnt = attArray.length;
                                        if (cnt > keyArray.length) cnt = keyArray.length;

                                        if (cnt > 0) {
                                            JSONObject objTags = new JSONObject();
                                            for (int i = 0; i < cnt; i++) {
                                                objTags.put(keyArray[i], attArray[i]);
                                            }
                                            OneSignalManager.sendTags(objTags);
                                        }
                                    }
                                }
                            } catch (Exception e) { }
                        }

                        @Override
                        public void onError(ConnectState state, String msg, String response, @Nullable Object obj) {

                        }
                    });

                    // Dispatched right after the attribute request starts, so "login" listeners
                    // may still see the previous userAttribute.
                    EventManager.instance.dispatcher("login");
                }

                if(du.isDebugMode) {
                    DebugNotification.getIns().setUserInfo("" + userID, "" + userNeoID, "" + userNo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The event fires before the tag is sent, so listeners see the new totals even if tagging
     * throws. For example, 30 free and 70 purchased points give a total of 100.
     */
    public static void setPointCnt(int freepoint, int purchasepoint) {
        freePointCnt	= freepoint;
        purchasePointCnt= purchasepoint;
        totalPointCnt	= freePointCnt + purchasePointCnt;
        EventManager.instance.dispatcher("settingpointcountforuserinfo");
        try {
            OneSignalManager.sendTag("balance_coin", String.valueOf(totalPointCnt));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing uuid.dat first makes createUUID skip it and look in the login files. The reset
     * flows below call destroyGuest before this method; if no UUID remains, a new random one is
     * generated and saved.
     */
    public static void resetUUID(){
        deviceUUID = "";

        PreferenceManager.instance.pref("uuid.dat").setString("KEY_ANDROID_UUID", "").save();

        createUUID();
    }

    /**
     * Clears memory, but in login.dat only the login flag, token, user number, neoID and
     * attribute. Stored fields such as userid, nickname and isguest stay, and isGuest in memory is
     * not cleared.
     */
    public static void reset(){
        DrasaviaState.isLogin 			= false;
        DrasaviaState.isLoginFromDrasavia	= false;
        DrasaviaState.isLoginFromFacebook	= false;
        DrasaviaState.isLoginFromTwitter	= false;
        DrasaviaState.isPolicyAgree		= false;
        userNo					= 0;
        userNeoID				= "";
        accessToken				= "";
        userID					= "";
        userNickname			= "";
        facebookName			= "";
        twitterName 			= "";
        userProfileImageURL		= "";
        userAttribute			= "";
        DrasaviaState.reviewTitle	= "";
        DrasaviaState.reviewUrl	= "";

        pref.setBoolean("islogin", false);
        pref.setString("token", accessToken);
        pref.setLong("userno", userNo);
        pref.setString("neoid", userNeoID);
        pref.setString("userattribute", userAttribute);
        pref.save();

        // The gacha timer is zeroed before the events fire, so "logout" listeners see the cleared
        // timer.
        DrasaviaState.setTimeGachaRemain(0);
        EventManager.instance.dispatcher("logout");
        EventManager.instance.dispatcher("badgehide");

        if(du.isDebugMode) {
            DebugNotification.getIns().setUserInfo("" + userID, "" + userNeoID, "" + userNo);
        }
    }

    /**
     * Result 200 with status "Y" means the account exists: a guest gets the recovery dialog, and a
     * member gets the login screen. Any other status opens the reset dialog. A non-200 result does
     * nothing. A network error or a parse failure is treated like an existing account. The context
     * must be an Activity because of the casts.
     */
    public static void accountInfoError(final Context context) {
        ApiUtil.getIns().getUserStatus(new Api.IResponseListener() {
            @Override
            public void onComplete(String response, @Nullable Object obj) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result") == 200) {
                        JSONObject jsonobject = jsonObject.getJSONObject("data");
                        if (TextUtils.equals(jsonobject.optString("status"), "Y")) {
                            if (isGuest) {
                                guestRetry(context);
                            } else {
                                DialogActivity.startActivity((Activity) context, LoginFragment.newInstance(), true, false, true);
                            }
                        } else {
                            leaveReset(context);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isGuest) {
                        guestRetry(context);
                    } else {
                        DialogActivity.startActivity((Activity) context, LoginFragment.newInstance(), true, false, true);
                    }
                }
            }

            @Override
            public void onError(ConnectState connectState, String errorMessage, String response, @Nullable Object obj) {
                if (isGuest) {
                    guestRetry(context);
                } else {
                    DialogActivity.startActivity((Activity) context, LoginFragment.newInstance(), true, false, true);
                }
            }
        });

        // Logged as soon as the request is sent, whatever the response turns out to be.
        NClickUtil.lcs(context, NClickUtil.LcsParamerter.AccountInfoError);
    }

    /**
     * The anonymous listener keeps retryCnt, tempUUID and tempErrorMsg for as long as this dialog
     * lives, so the counts carry over across button presses.
     */
    public static void guestRetry(final Context context){
        final LoginErrorFragment loginErrorFragment = LoginErrorFragment.newInstance("guestretry");
        loginErrorFragment.setCallbackListener(new LoginErrorFragment.CallbackListener() {
            int retryCnt = 0;
            String tempUUID = "";
            String tempErrorMsg = "";

            @Override
            public void onBtn1(final Activity activity) {
                // Both buttons start the same recovery, trying the current UUID first.
                requestRecover(activity, false);
            }

            @Override
            public void onBtn2(final Activity activity) {
                requestRecover(activity, false);
            }

            @Override
            public void onBtn3(final Activity activity) {
                // Only opens a confirmation popup; the reset itself runs in the popup's button
                // handler.
                PopupDialog.create(activity)
                        .setTitleText(R.string.login_alert_caution)
                        .setContentText(R.string.login_error_reset_dialog_content)
                        .setButton(R.string.login_error_reset, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NClickUtil.nclick("drasaviaCommonApp.AccountError.GuestError.resetConfirmBT", "", "", "");
                                reset(); // 1. 토큰정보삭제
                                LoginManager.instance.destroyGuest(); // 파일삭제
                                resetUUID(); // uuid초기화
                                // Login state is reinitialised after the UUID reset, then either a
                                // new guest is registered or the app and login info are reloaded,
                                // depending on isGuestRegist.
                                LoginManager.instance.initLogin();

                                // The progress indicator is attached to the original context, not
                                // to the dialog activity.
                                if( context instanceof Activity ) {
                                    ProgressManager.getIns().showProgress((Activity) context);
                                }

                                if (DrasaviaState.isGuestRegist) {
                                    LoginManager.instance.registGuestLogin(new LoginManager.RegistCallBackListener() {
                                        @Override
                                        public void onComplete() {
                                            ToastUtil.showShort(R.string.login_error_reset_ok);
                                            ProgressManager.getIns().hideProgress();
                                            activity.finish();
                                            DrasaviaState.isLoginTokenError = false;
                                        }

                                        @Override
                                        public void onError(String msg) {
                                            ProgressManager.getIns().hideProgress();
                                            ToastUtil.showShort(msg);
                                        }
                                    });
                                } else {
                                    ApiUtil.getIns().getApplicationInfoAndLoginInfo(new Api.IResponseListener() {
                                        @Override
                                        public void onComplete(String response, @Nullable Object obj) {
                                            // The progress indicator is not hidden on success
                                            // here, only the dialog activity is finished.
                                            activity.finish();
                                        }

                                        @Override
                                        public void onError(ConnectState connectState, String errorMessage, String response, @Nullable Object obj) {
                                            ProgressManager.getIns().hideProgress();
                                            ToastUtil.showShort(errorMessage);
                                        }
                                    });
                                }
                            }
                        })
                        .show();

                NClickUtil.nclick("drasaviaCommonApp.AccountError.GuestError.resetBT", "", "", "");
            }

            @Override
            public void onLink1(Activity activity) {
                ActivityUtil.startActivityWebview(activity, GlobalInfoPath.getURLtoInquiryPage(), activity.getResources().getString(R.string.inquiry));
            }

            @Override
            public void onLink2(Activity activity) {
                // Closes the error dialog and opens the login screen on the original context
                // instead.
                activity.finish();
                DialogActivity.startActivity((Activity)context, LoginFragment.newInstance(), true, false, true);
            }

            @Override
            public void onCancel(Activity activity) {

            }

            //private start : 복구하기(게스트/코미코)
            private void requestRecover( final Activity activity , final boolean isDrasaviaRetry ) {
                // A call with isDrasaviaRetry false tries the current UUID. Its failure leads to
                // at most one more call with true, and the true flag keeps a second failure from
                // retrying again.
                ProgressManager.getIns().showProgress(activity);
                Api.IResponseListener listener = new Api.IResponseListener() {
                    @Override
                    public void onComplete(String response, @Nullable Object obj) {
                        if( isDrasaviaRetry ) {
                            // The borrowed drasavia UUID worked, so it is persisted to uuid.dat and
                            // becomes this device's UUID from now on.
                            PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "uuid.dat").setString("KEY_ANDROID_UUID", GlobalInfoUser.deviceUUID).save();
                        }
                        complete(activity);
                    }

                    @Override
                    public void onError(ConnectState connectState, String errorMessage, String response, @Nullable Object obj) {
                        // The first failure (guest UUID) falls through to a second attempt with
                        // the drasavia UUID. A failure of that second attempt is final and restores
                        // the UUID that was replaced.
                        if( isDrasaviaRetry ) {
                            error(activity,errorMessage);

                            GlobalInfoUser.deviceUUID = tempUUID;
                        } else {
                            tempErrorMsg = errorMessage;
                            requestRecoverRetryDrasaviaUUID(activity);
                        }
                    }
                };
                ApiUtil.getIns().recoverGuest(listener);
                // Logged on every attempt, including the automatic retry with the drasavia UUID.
                NClickUtil.nclick("drasaviaCommonApp.AccountError.GuestError.retryBT", "", "", "");
            }

            /**
             * 복구하기 완료 처리
             *
             * @param activity
             */
            private void complete(Activity activity) {
                ToastUtil.showShort(R.string.login_error_recover_ok);
                ProgressManager.getIns().hideProgress(activity);
                activity.finish();
                // Clears the token-error flag only after recovery has succeeded.
                DrasaviaState.isLoginTokenError = false;
            }

            /**
             * 복구하기 에러 처리
             *
             * @param activity
             * @param errorMessage
             */
            private void error(Activity activity, String errorMessage) {
                // Counts final failures. Only the first one switches the alert view's UI, and
                // later failures only show the toast.
                retryCnt++;
                ToastUtil.show(errorMessage);
                ProgressManager.getIns().hideProgress(activity);
                if( retryCnt ==1 ) {
                    loginErrorFragment.mLoginAlertView.changeUI(true);
                }
            }

            public void requestRecoverRetryDrasaviaUUID(Activity activity) {
                if( LoginManager.instance.hasLoginFile(LoginManager.PACKAGE_NAME_DRASAVIA) ) {
                    // A file that cannot be decrypted gives null and falls through to the error
                    // below.
                    JSONObject jsonObject = LoginManager.instance.getDecryptLoginJson(LoginManager.PACKAGE_NAME_DRASAVIA);
                    if(jsonObject != null) {
                        LoginManager.LoginFileInfo info = LoginManager.instance.convertLoginInfo(jsonObject);
                        // Recovery is retried with the drasavia package's stored UUID only when that
                        // file belongs to the same neoId and its UUID differs from the current
                        // one. The current UUID is kept in tempUUID so a failed retry can put it
                        // back.
                        if ( info != null && TextUtils.equals(GlobalInfoUser.userNeoID, info.neoId) && !TextUtils.equals(GlobalInfoUser.deviceUUID, info.uuid)) {
                            tempUUID = GlobalInfoUser.deviceUUID;
                            GlobalInfoUser.deviceUUID = info.uuid;
                            requestRecover(activity, true);
                            return;
                        }
                    }
                }
                // Reached when there is no usable drasavia login file, or it does not match. The
                // message shown is the one saved from the first failed attempt.
                error(activity, tempErrorMsg);
            }
            // private end
        });

        // The dialog opens on the caller's context, which must therefore be an Activity.
        DialogActivity.startActivity((Activity)context, loginErrorFragment, true, false, true);
    }

    public static void leaveReset(final Context context){
        // Only the first button and the first link act in this dialog; the other callbacks do
        // nothing.
        LoginErrorFragment loginErrorFragment = LoginErrorFragment.newInstance("reavingreset");
        loginErrorFragment.setCallbackListener(new LoginErrorFragment.CallbackListener() {
            @Override
            public void onBtn1(final Activity activity) {
                NClickUtil.nclick("drasaviaCommonApp.AccountError.ResignError.resetConfirmBT", "", "", "");
                // The order matters here: the token data is cleared and the guest file and
                // accounts are removed before resetUUID, so that the UUID lookup cannot return the
                // old value, and only then is a new guest registered.
                reset(); // 토큰정보 삭제
                LoginManager.instance.destroyGuest(); // 파일삭제
                // Uses the outer context, not the dialog activity, to reach the account manager.
                DrasaviaAccountManager.getInstance(context).allremove(); // 어카운트 매니저 삭제
                resetUUID();
                ProgressManager.getIns().showProgress(activity);
                LoginManager.instance.registGuestLogin(new LoginManager.RegistCallBackListener() {
                    @Override
                    public void onComplete() {
                        ToastUtil.showShort(R.string.login_error_reset_ok);
                        ProgressManager.getIns().hideProgress();
                        activity.finish();
                        DrasaviaState.isLoginTokenError = false;
                    }

                    @Override
                    public void onError(String msg) {
                        ProgressManager.getIns().hideProgress();
                        ToastUtil.showShort(msg);
                    }
                });
                NClickUtil.nclick("drasaviaCommonApp.AccountError.ResignError.resetBT", "", "", "");
            }

            @Override
            public void onBtn2(Activity activity) {

            }

            @Override
            public void onBtn3(Activity activity) {

            }

            @Override
            public void onLink1(Activity activity) {
                ActivityUtil.startActivityWebview(activity, GlobalInfoPath.getURLtoInquiryPage(), activity.getResources().getString(R.string.inquiry));
            }

            @Override
            public void onLink2(Activity activity) {

            }

            @Override
            public void onCancel(Activity activity) {

            }
        });

        // Uses an overload with an empty title and extra settings that the other dialog calls in
        // this class do not pass.
        DialogActivity.startActivity((Activity)context, "", loginErrorFragment, true, false, true, 100, true);
    }

    public static String getUserProfileUrl() {
        return userProfileImageURL;
    }

    /**
     * Clears only the in-memory copy; the stored "profileurl" stays, so getLoginInfoFromPreference
     * restores it.
     */
    public static void clearUserProfileImageURL() {
        userProfileImageURL = "";
    }
}
