/*
 * Process-wide static state: device and app facts filled in at start-up, server-supplied app info,
 * login flags, settings mirrored from "setting.dat", and a countdown to the next gacha. initialize
 * loads the settings and registers a network listener that reloads the saved login when a
 * connection appears while logged out. setApplicationInfo spreads a server reply's "data" object
 * over these fields, the login info and the countdown. The countdown keeps a remaining duration
 * together with the time it was set, so elapsed time is subtracted on read. Each new value also
 * reschedules a wake-up alarm.
 */
package jp.drasavia.plus.core;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.manager.LoginEventManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.push.GachaAlarmReceive;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.dialog.GachaEventFragment;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DrasaviaState{
	public static boolean isAmazon = false;
	public static boolean drasaviaPLUS = true;
	/**
	 * isLowSDK, sdkVersion, appName, appVersion, appVersionCode, androidID and mBitmapSampleSize
	 * are overwritten by the application's onCreate, so these starting values hold only before it
	 * runs.
	 */
	public static boolean isLowSDK = true;
	public static int sdkVersion = 8;

    public static boolean isFirstStart = false;

	public static String appName = "drasaviaPLUS";
	public static String appVersion = "1.0.0";
	public static int appVersionCode = 0;
	public static boolean isPolicyAgree = false;

	public static String androidID = "";
	public static String advertiginID = "";

	//appInfo
	public static String appStoreVersion = "";
	/**
	 * Replaced by setApplicationInfo only when the server reply carries all four version fields.
	 */
	public static String appMaxVersionCode = "1";
	public static String appMinVersionCode = "1";
	public static String appDownloadURL = "https://play.google.com/store/apps/details?id=jp.drasavia.plus";



	public static String reviewUrl = "";
	public static String reviewTitle = "";

	public static int mBitmapSampleSize = 1;

	//Login
    public static boolean isGuestRegist = false;
    public static boolean isLoginTokenError = false;
	public static boolean isLogin = false;
	public static boolean isLoginFromDrasavia = false;
	public static boolean isLoginFromFacebook = false;
	public static boolean isLoginFromTwitter = false;
	//Event
	public static boolean isShowNewEventIcon = false;

	public static boolean isEnableJoystick = false;

	public static boolean isEnableRentalPush = true;
	public static boolean isEnablePublicPush = true;

	//初回起動時のViewPagerのインデックス値を保持する
	public static int indexInitViewMain = 0;

	public static String drasaviaProxyServer = "Y";

	public static boolean drasaviaServiceMante = false;
	public static void initialize(Application context){
		try{
			// If any read throws, joystick falls back to false and rental push to true, while
			// public push keeps its prior value.
			isEnableJoystick = PreferenceManager.instance.pref("setting.dat").getBoolean("modeJoystick");
			isEnableRentalPush = PreferenceManager.instance.pref(context, "setting.dat").getBoolean("modelocalpush", true);
			isEnablePublicPush = PreferenceManager.instance.pref(context, "setting.dat").getBoolean("publicpush", true);
		}catch(Exception e){
			isEnableJoystick = false;
            isEnableRentalPush = true;
		}

        NetworkState.getIns().setListener(new NetworkState.Listener() {
            @Override
            public void onNetworkState(boolean isNetworkConnected) {
                //ネットワーク接続の変化確認＞＞ログイン済みでない場合は初期化
                if (isNetworkConnected && !isLogin) {
                    try {
                        GlobalInfoUser.getLoginInfoFromPreference();
                        if (isLogin) ApiUtil.getIns().setLogin(null);
                    } catch (NullPointerException e) {
                    }catch (ExceptionInInitializerError e) {
                    }
                }
            }
        });
	}

	// ガチャ実行可能時間まで残りミリ秒と、その設定時刻
	private static long timeGachaRemain = -1;
	/**
	 * Zero or less means no value has been set yet; getTimeGachaRemain and isPassedGachaRemain
	 * both test for that.
	 */
	private static long timeSetTimeGachaRemain = -1;
	public static boolean isChangedGachaRemain = true;
	public static void setTimeGachaRemain ( long time ) {
		setTimeGachaRemain( time, false );
	}
	/**
	 * Stores the set time with the value so later reads can subtract elapsed time, then
	 * reschedules the alarm from the new value.
	 */
	public static void setTimeGachaRemain ( long time, boolean isChanged ) {
		isChangedGachaRemain = isChanged;
		timeGachaRemain = time;
		timeSetTimeGachaRemain = System.currentTimeMillis();
		settingGachaAlarm( timeGachaRemain );
	}

	/**
	 * 課金ガチャの可能時間を過ぎたか判定する
	 */
	public static boolean isPassedGachaRemain () {
		// Needs at least one setTimeGachaRemain call first. Before that the remaining time reads
		// -1, but this still returns false.
		return timeSetTimeGachaRemain > 0 && getTimeGachaRemain() <= 0;
	}

	/**
	 * ガチャ可能時間まで残りミリ秒
	 */
	public static long getTimeGachaRemain () {
		long pastTime = 0;
		if ( timeSetTimeGachaRemain > 0 ) {
			// Example: 60,000 ms set and read 15,000 ms later gives 45,000. The result goes
			// negative once the time has passed, and stays -1 if nothing was ever set.
			pastTime = System.currentTimeMillis() - timeSetTimeGachaRemain;
		}
		return timeGachaRemain - pastTime;
	}

	/**
	 * ガチャ可能時間までの時間を文字で表す
	 */
	public static String getGachaTime () {
		return getGachaTime ( "%02d : %02d" );
	}

	/**
	 * ガチャ可能時間までの時間を文字で表す
	 */
	public static String getGachaTime ( String format ) {
		// Hours are taken modulo a day and minutes modulo an hour, and seconds are dropped.
		// Example: 93,784,000 ms gives t = 93,784 s, h = 26 - 24 = 2 and m = 1,563 - 1,560 = 3, so
		// the result is "02 : 03".
		long t = getTimeGachaRemain() / 1000;
		long h = TimeUnit.SECONDS.toHours( t ) - TimeUnit.DAYS.toHours ( TimeUnit.SECONDS.toDays( t ) );
		long m = TimeUnit.SECONDS.toMinutes( t ) - TimeUnit.HOURS.toMinutes ( TimeUnit.SECONDS.toHours( t ) );

		return String.format ( Locale.getDefault(), format, h, m );
	}

	/**
	 *	設定　＞＞　ジョイスティックの設定変更
	 */
	public static void setEnableJoystick(boolean bl)
	{
		isEnableJoystick = bl;
		PreferenceManager.instance.pref("setting.dat").setBoolean("modeJoystick", bl).save();
	}

	/**
	 * 設定　＞＞　レンタルPUSHの設定変更
	 */
	public static void setEnableRentalPush(boolean bl)
	{
		isEnableRentalPush = bl;
		PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "setting.dat").setBoolean("modelocalpush", bl).save();
	}

	/**
	 * 設定　＞＞　PUSHの設定変更
	 */
	public static void setEnablePublicPush(boolean bl)
	{
		isEnablePublicPush = bl;
		PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "setting.dat").setBoolean("publicpush", bl).save();
	}

	public static void setApplicationInfo(String message)
	{
		try
		{
			JSONObject json = new JSONObject(message);
			setApplicationInfo(json);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * ガチャ可能アラームの設定
	 */
	private static void settingGachaAlarm ( long time  ) {
		try{
			// No alarm is set when BaseActivity reports no activity to supply a context, or when
			// the remaining time is zero or negative.
			if( !BaseActivity.hasActivity() ) return;
			if ( time <= 0 ) return;

			Activity context = BaseActivity.getTopActivity();
			long current = System.currentTimeMillis();
			long dateTime = time + current;
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis( dateTime );
			// An alarm that would fire before 07:00 moves to 07:00 the same day, keeping its
			// seconds and milliseconds. For example, 3 hours remaining at 02:00 fires at 07:00
			// rather than 05:00.
			if ( calendar.get( Calendar.HOUR_OF_DAY ) < 7 ) {
				calendar.set( calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ), calendar.get( Calendar.DAY_OF_MONTH ), 7, 00 );
			}
			dateTime = calendar.getTimeInMillis();
			AlarmManager alarmManager = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
			Intent alarmIntent = new Intent ( context, GachaAlarmReceive.class );
			alarmIntent.putExtra ( "pushTitle", GachaEventFragment.pushTitle );
			alarmIntent.putExtra ( "pushMessage", GachaEventFragment.pushMessage );
			// Request code 0 with FLAG_UPDATE_CURRENT matches the same PendingIntent each time, so
			// cancelling it first leaves a single pending gacha alarm. Any exception in this
			// method is swallowed.
			PendingIntent sender = PendingIntent.getBroadcast( context, 0, alarmIntent,PendingIntent.FLAG_UPDATE_CURRENT );
			if ( sender != null ) {
				alarmManager.cancel( sender );
			}
			alarmManager.set(AlarmManager.RTC_WAKEUP, dateTime, sender );
		} catch ( Exception e ) {
		}
	}

    public static int intervalRewardAD = 0;
	public static String storeNewDispStartDt = "";

	public static void setApplicationInfo(JSONObject obj)
	{
		JSONObject data = null;
		try
		{
			// Returns with nothing changed when the reply has no "data" object.
			data = obj.getJSONObject("data");
		}catch(Exception e)
		{
			return;
		}

		try
		{
			if(JSONUtil.isPossibleString(data, "versionText", "maxVersion", "minVersion", "downloadUrl"))
			{
				DrasaviaState.appStoreVersion = data.optString( "versionText" );
				DrasaviaState.appMaxVersionCode = data.optString( "maxVersion" );
				DrasaviaState.appMinVersionCode = data.optString( "minVersion" );
				DrasaviaState.appDownloadURL = data.optString( "downloadUrl" );
			}
			DrasaviaState.storeNewDispStartDt = data.optString( "storeNewDispStartDt" );

		}catch(Exception e){
		}

		try
		{
			// Null is checked on the top-level "neoIdNo" but emptiness on data's. When the check
			// triggers, a "logintokenerror" event is sent and the method returns, skipping the
			// login info, reward interval and gacha time below.
			if( !obj.isNull( "neoIdNo" ) && TextUtils.isEmpty( data.optString( "neoIdNo" ) ) ) {
				DrasaviaState.isLoginTokenError = true;
				EventManager.instance.dispatcher( "logintokenerror" );
				return;
			}
			GlobalInfoUser.setLoginInfo(obj);
		}catch(Exception e)
		{}

		try
		{

			// Each remaining block has its own catch, so a failure in one doesn't stop the later
			// ones.
			if(!data.isNull( "vodRewardDispInterval" ))
			{
				DrasaviaState.intervalRewardAD = data.optInt( "vodRewardDispInterval", 0 );
			}
		}catch(Exception e){}
		try
		{
			// Interval data goes to LoginEventManager before the gacha time is read. A missing or
			// null "plusGachaRemainTime" leaves the countdown and its alarm unchanged.
			LoginEventManager.getIns().setIntervalData(data);
			if( !data.isNull( "plusGachaRemainTime" ) )
			{
				DrasaviaState.setTimeGachaRemain( data.optLong( "plusGachaRemainTime" ) );
			}
		}catch(Exception e){}
	}
}
