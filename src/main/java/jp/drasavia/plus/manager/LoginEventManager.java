/*
 * Keeps the state of a login-bonus campaign tied to a rewarded video ad. setData stores the reward
 * key and image URLs from a JSON response, the Bundle methods carry them across activity
 * recreation, and clearDataLoginReward wipes them after a claim or a failed request. init
 * registers an ad listener whose close callback asks the server for the reward and shows the prize
 * dialog over the top activity. showLoginEvent opens the campaign popup only when all four values
 * are present, the ad is prepared and the network is connected. A shown-count and a last-reset
 * timestamp stored in "setting.dat" preferences let checkInterval limit how often the popup may
 * appear.
 */
package jp.drasavia.plus.manager;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import jp.drasavia.ad.adfurikun.LoginRewardManager;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.dialog.LoginEventFragment;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugLog;

import org.json.JSONObject;

public class LoginEventManager {
	/**
	 * Created lazily by getIns without any locking.
	 */
	private static LoginEventManager	instant = null;
	/** 画像URL */
	public String giftImgUrl = null;
	/** ベース画像URL */
	public String giftBaseUrl = null;
	/**
	 * Sent to the server when the ad closes; isDataAD also requires it to be non-empty.
	 */
	public String rewardkey = "";
	private String rewardInfoUrl = "";

	/**
	 * Once true, setData ignores later responses; clearDataLoginReward leaves it true, so cleared
	 * data is not reloaded by setData.
	 */
	public boolean isCheckedData = false;
	/** ポップアップ表示間隔(秒) */
	private int intervalRewardPopup = 0;
	/** セーブデータ.画像URL */
	private final static String SAVE_GIFT_IMG_URL = "save_gift_img_url";
	/** セーブデータ.ベース画像URL */
	private final static String SAVE_GIFT_BASE_URL = "save_gift_base_url";
	/** セーブデータ.キー */
	private final static String SAVE_REWARD_KEY = "save_reward_key";
	/** セーブデータ.キャンペーンポップアップURL */
	private final static String SAVE_REWARD_INFO_URL = "save_reward_info_url";
	/** セーブデータ.データ設定済みか */
	private final static String SAVE_IS_CHECKED_DATA = "save_is_checked_data";

	private LoginEventManager() {}
	
	public static LoginEventManager getIns() {
		if( LoginEventManager.instant == null) {
			LoginEventManager.instant = new LoginEventManager();
		}
		return LoginEventManager.instant;
	}
	/**
	 * The listener removes itself when the ad closes before requesting the reward, so each
	 * registration triggers at most one reward request; init must be called again to listen for
	 * another ad.
	 */
	public void init(Activity activity) {
		LoginRewardManager.initReward(Constant.adfurikinLoginRewardID, activity);
		LoginRewardManager.setCustomMovieRewardListener(new LoginRewardManager.LoginRewardListener(){
			@Override
			public void onReady() {
				DebugLog.v("##LOGINBONUS## LoginEventManager LoginRewardManager onReady()");
				EventManager.instance.dispatcher("logineventready");
			}
			@Override
			public void onPlayStart(String adnetworkKey) {
				DebugLog.v("##LOGINBONUS## LoginEventManager LoginRewardManager onPlayStart()");
			}
			@Override
			public void onPlayComplete(String adnetworkKey) {
				DebugLog.v("##LOGINBONUS## LoginEventManager LoginRewardManager onPlayComplete()");
			}
			@Override
			public void onAdClose(String adnetworkKey) {
				DebugLog.v("##LOGINBONUS## LoginEventManager LoginRewardManager onAdClose()");
				EventManager.instance.dispatcher("logineventadclose");
				LoginRewardManager.removeCustomMovieRewardListener();
				showLoginEventReward();
			}
		});
	}
	public void  restoreSaveInstanceState(Bundle bundle) {
		// Saved values are applied only when the in-memory data is incomplete, so complete current
		// data takes priority; a null bundle changes nothing.
		if(isDataAD() || bundle == null) {
			return;
		}
		rewardkey = bundle.getString(SAVE_REWARD_KEY);
		rewardInfoUrl = bundle.getString(SAVE_REWARD_INFO_URL);
		giftImgUrl = bundle.getString(SAVE_GIFT_IMG_URL);
		giftBaseUrl = bundle.getString(SAVE_GIFT_BASE_URL);
		isCheckedData = bundle.getBoolean(SAVE_IS_CHECKED_DATA);
	}
	public Bundle onSaveInstanceState(Bundle bundle) {
		// A null bundle is returned as is; otherwise the same bundle is returned with the five
		// values added.
		if(bundle == null) {
			return bundle;
		}
		bundle.putString(SAVE_REWARD_KEY, rewardkey);
		bundle.putString(SAVE_REWARD_INFO_URL, rewardInfoUrl);
		bundle.putString(SAVE_GIFT_IMG_URL, giftImgUrl);
		bundle.putString(SAVE_GIFT_BASE_URL, giftBaseUrl);
		bundle.putBoolean(SAVE_IS_CHECKED_DATA, isCheckedData);

		return bundle;
	}
	public void setData(JSONObject jsonobject) {
		DebugLog.v("##LOGINBONUS## LoginEventManager setData() jsonObject = "+jsonobject.toString());
		if(isCheckedData) {
			return;
		}
		// Keys missing from the response become null, which makes isDataAD false so no popup is
		// shown.
		rewardkey = JSONUtil.get(jsonobject, "rewardKey", null);
		rewardInfoUrl = JSONUtil.get(jsonobject, "infoImageURL", null);
		giftImgUrl = JSONUtil.get(jsonobject, "iconImageURL", null);
		giftBaseUrl = JSONUtil.get(jsonobject, "iconBaseImageURL", null);
		isCheckedData = true;
	}
	public void setIntervalData(JSONObject jsonobject) {
		DebugLog.v("##LOGINBONUS## LoginEventManager setIntervalData() jsonobject = "+jsonobject.toString());
		try {
			// A count above 3 sets the interval to 0, which makes checkInterval return false;
			// otherwise the interval changes only when the key is present and keeps its earlier
			// value if not.
			if(getCountRewardPopup() > 3) {
				intervalRewardPopup = 0;
			}
			else {
				if(JSONUtil.has(jsonobject, "plusRewardPopupIntervalTime")) {
					intervalRewardPopup = JSONUtil.get(jsonobject, "plusRewardPopupIntervalTime",0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** データ削除 */
	public void clearDataLoginReward() {
		DebugLog.v("##LOGINBONUS## LoginEventManager clearDataLoginReward()");
		rewardkey 		= null;
		rewardInfoUrl 	= null;
		giftImgUrl 		= null;
		giftBaseUrl 	= null;
	}
	/** データが揃っているか */
	public boolean isDataAD() {
		return (!TextUtils.isEmpty(giftBaseUrl) && !TextUtils.isEmpty(giftImgUrl) && !TextUtils.isEmpty(rewardkey) && !TextUtils.isEmpty(rewardInfoUrl));
	}
	/** ログインボーナス報酬API取得 */
	private void showLoginEventReward() {
		DebugLog.v("##LOGINBONUS## LoginEventManager showLoginEventReward()");
		ApiUtil.getIns().getLoginRewardBonus(rewardkey, new Api.IResponseListener() {
			@Override
			public void onComplete(String ret, @Nullable Object param) {
				DebugLog.v("##LOGINBONUS## LoginEventManager getLoginRewardBonus -> onComplete() "+ret);
				try {
					// The prize dialog is launched from the top activity, so the response is
					// dropped when there is none or it is finishing, and the stored data is kept.
					if(BaseActivity.getTopActivity() == null) {
						return;
					}
					if(BaseActivity.getTopActivity() != null && BaseActivity.getTopActivity().isFinishing()) {
						return;
					}
					JSONObject jsonObject = new JSONObject(ret);
					// Only a result of 200 with a data object and a non-empty prizeImageURL shows
					// the prize and clears the data; any other success response leaves the data
					// unchanged.
					if(JSONUtil.has(jsonObject, "result") && JSONUtil.has(jsonObject, "data") && JSONUtil.get(jsonObject, "result", 0) == 200) {
						jsonObject = jsonObject.optJSONObject("data");
						String giftMessage = JSONUtil.get(jsonObject, "message", "");
						String giftImg = JSONUtil.get(jsonObject, "prizeImageURL", "");
						if(!TextUtils.isEmpty(giftImg)) {
							LoginEventFragment f = new LoginEventFragment();
							f.setResult(giftImg, giftMessage);
							clearDataLoginReward();
							DialogActivity.startActivity(BaseActivity.getTopActivity(), f, true, false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object param) {
				DebugLog.v("##LOGINBONUS## LoginEventManager getLoginRewardBonus -> onError() "+ret);
				ToastUtil.show(errorMessage);
				// On error the data is cleared, so the campaign popup will not show again until
				// new data is loaded.
				clearDataLoginReward();
			}
		});
	}
	/** キャンペーンポップアップ表示 */
	public void showLoginEvent(boolean bool, Activity currentActivity) {
		DebugLog.v("##LOGINBONUS## LoginEventManager showLoginEvent()");
        try {
        	if(isDataAD() && LoginRewardManager.isPrepared()) {
        		if(!NetworkState.getIns().isNetworkConnected()) {
        			return;
        		}
        		DebugLog.v("##LOGINBONUS## LoginEventManager showLoginEvent() = "+rewardInfoUrl);
            	LoginEventFragment f = new LoginEventFragment();
            	f.setRewardPopup(bool, rewardInfoUrl, "");
            	// Request code 2001 lets the launching activity recognise this popup's result; all
            	// failures are caught and only printed.
            	DialogActivity.startActivity(currentActivity, f,true,false, 2001);
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** キャンペーンポップアップ表示 */
	public void showLoginEvent() {
		DebugLog.v("##LOGINBONUS## LoginEventManager showLoginEvent()");
    	try {
			if(BaseActivity.getTopActivity() == null) {
				return;
			}
			if(BaseActivity.getTopActivity() != null && BaseActivity.getTopActivity().isFinishing()) {
				return;
			}
			showLoginEvent(false, BaseActivity.getTopActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public int getCountRewardPopup() {
		// Reads the shown-count from the "setting.dat" preferences; setCountRewardPopup writes it
		// under the same key.
		return PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "setting.dat").getInt("rewardpopupcount");
	}
	public void setCountRewardPopup(int cnt) {
		DebugLog.v("##LOGINBONUS## LoginEventManager setCountRewardPopup("+cnt+")");
		PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "setting.dat").setInt("rewardpopupcount", cnt).save();
	}

	private long getIntervalRewardPopup() {
		return PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "setting.dat").getLong("rewardpopupinterval");
	}
	private void setIntervalTime(long time) {
		DebugLog.v("##LOGINBONUS## LoginEventManager setIntervalTime("+time+")");
		PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "setting.dat").setLong("rewardpopupinterval", time).save();
	}
	public void resetRewardPopupTimer() {
		DebugLog.v("##LOGINBONUS## LoginEventManager resetRewardPopupTimer() intervalRewardPopup = "+intervalRewardPopup);
		// Stores the current time in milliseconds as the start from which checkInterval measures
		// the next allowed popup.
		setIntervalTime(System.currentTimeMillis());
	}
	/**
	 * インターバルチェック
	 */
	public boolean checkInterval() {
		DebugLog.v("##LOGINBONUS## LoginEventManager checkInterval() intervalRewardPopup = "+intervalRewardPopup);
		try {
			int c = getCountRewardPopup();
			DebugLog.v("##LOGINBONUS## LoginEventManager checkInterval() c = "+c);
			if(intervalRewardPopup > 0 && c < 3) {
				long t = getIntervalRewardPopup();
				DebugLog.v("##LOGINBONUS## LoginEventManager checkInterval() t = "+t);
				// The interval is in seconds, hence the factor of 1000 to compare against
				// millisecond timestamps; a stored time of 0 means the timer was never reset, so
				// the popup is allowed at once.
				if(t == 0 || System.currentTimeMillis() > (intervalRewardPopup * 1000 + t)) {
					DebugLog.v("##LOGINBONUS## LoginEventManager checkInterval() true");
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DebugLog.v("##LOGINBONUS## LoginEventManager checkInterval() false");
		return false;
	}
}
