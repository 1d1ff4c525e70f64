package com.pridalio.android.logncrash;

import android.app.Application;

import com.pridalio.android.logncrash.internal.CollectorAddress;
import com.pridalio.android.logncrash.internal.CrashType;
import com.pridalio.android.logncrash.internal.NeloManager;
import com.pridalio.android.logncrash.internal.SendMode;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p>
 * 로그 로깅을 위한 handling 클래스.
 * </p>
 */
public class ToastLog {


	/**
	 * 현재 SDK Version
	 */
	public static final String SDK_VERSION				= "2.0.0";
	
	/**
	 * default log source
	 */
	public static final String DEFAULT_LOG_SOURCE		= "logncrash-logSource";
	
	/**
	 * default log type
	 */
	public static final String DEFAULT_LOG_TYPE			= "logncrash-logType";

	/**
	 * default application key
	 */
	public static final String DEFAULT_APP_KEY			= "__app_key__";
	
	/**
	 * default app version
	 */
	public static final String DEFAULT_VERSION			= "1.0.0";
	
	/**
	 * default collector address
	 */
	public static final String DEFAULT_COLLECTOR_ADDR	= "http://api-logncrash.cloud.pridalio.com";
	
	/**
	 * default collector https address
	 */
	public static final String DEFAULT_HTTPS_COLLECTOR_ADDR	= "https://api-logncrash.cloud.pridalio.com";
	
	/**
	 * default collector http address
	 */
	public static final String DEFAULT_HTTP_COLLECTOR_ADDR	= "http://api-logncrash.cloud.pridalio.com";
        
        /**
	 * default collector port
	 */
	public static final int DEFAULT_COLLECTOR_PORT		= 0;
	
	/**
	 * default collector https port
	 */
	public static final int DEFAULT_HTTPS_COLLECTOR_PORT  = 443;
	
	/**
	 * default collector http port
	 */
	public static final int DEFAULT_HTTP_COLLECTOR_PORT = 80;
	
	/**
	 * default uri
	 */
	public static final String DEFAULT_URI					= "/v2/log";

	/**
	 * default log uri
	 */
	public static final String DEFAULT_LOG_URI					= "/v2/log";

	/**
	 * default crash report icon
	 */
	public static final int DEFAULT_CRASH_REPORT_ICON	  = android.R.drawable.ic_dialog_alert;
	
	/**
	 * default crash report title
	 */
	public static final int DEFAULT_CRASH_REPORT_TITLE	  = 0;

	/**
	 * default crash report Text
	 */
	public static final int DEFAULT_CRASH_REPORT_TEXT	  = 0;
	
	/**
	 * Hide constructor
	 */
	private ToastLog() { };
	
	/**
	 * Init logging
	 * 
	 * @param application
	 * @param collectorAddr
	 * @param collectorPort
	 * @param appKey
	 * @param version
	 * @return true : 성공, false : 실패
	 */
	public static boolean initialize(Application application, String collectorAddr, int collectorPort, String appKey, String version) {
		CollectorAddress collectorAddress = parseCollectorUrl(collectorAddr+DEFAULT_URI, collectorPort);
 		// A malformed address returns false and NeloManager is left uninitialized.
 		if(collectorAddress == null) return false;
		// Without a user id an empty string is passed.
		return NeloManager.init2(application, collectorAddress.address, collectorAddress.port, appKey, version, "");
		
	}
	
	/**
	 * Init logging
	 * 
	 * @param application
	 * @param collectorAddr
	 * @param collectorPort
	 * @param appKey
	 * @param version
	 * @param userId
	 * @return true : 성공, false : 실패
	 */
	public static boolean initialize(Application application, String collectorAddr, int collectorPort, String appKey, String version, String userId) {
		// Same as the five-argument form, except that userId is passed through.
		CollectorAddress collectorAddress = parseCollectorUrl(collectorAddr+DEFAULT_URI, collectorPort);
 		if(collectorAddress == null) return false;
		return NeloManager.init2(application, collectorAddress.address, collectorAddress.port, appKey, version, userId);
	}

	/**
	 * collector URL 에 포트를 적용한다.
	 * 
	 * @param urlString
	 * @param port 0 이면 URL 의 포트 또는 기본 포트를 사용
	 * @return 잘못된 URL 이면 null
	 */
	private static CollectorAddress parseCollectorUrl(String urlString, int port) {
		// Port precedence is the explicit argument first, then a port written in the URL, then the
		// scheme default.
		CollectorAddress collectorAddress = new CollectorAddress((byte) 0);
		try {
			URL url = new URL(urlString);
                        if(port != 0)
			{
				collectorAddress.address = new URL(url.getProtocol(), url.getHost(), port, url.getFile()).toExternalForm();
				collectorAddress.port = port;
			}
			else if(url.getPort() > 0)
			{
				// The address is kept as written, including its port.
				collectorAddress.address = url.toExternalForm();
				collectorAddress.port = url.getPort();
			}
			else
			{
				collectorAddress.address = url.toExternalForm();
				// The port comes from the scheme: 80 for http, 443 for https. The address string
				// itself carries no port.
				collectorAddress.port = url.getDefaultPort();
			}
		} catch (MalformedURLException e) {
			// Also reached for a missing scheme or an unknown protocol.
			return null;
		}
		return collectorAddress;
	}
	
	/**
	 * Add a custom field
	 * 
	 * @param key
	 * @param value
	 */
	public static void addCustomField(String key, String value) {
		
		NeloManager.putCustomMessage(key, value);
	}
	
	/**
	 * Remove a custom field
	 * 
	 * @param key
	 */
	public static void removeCustomField(String key) {
		
		NeloManager.removeCustomMessage(key);
	}
	
	/**
	 * Clears custom fields
	 */
	public static void clearCustomFields() {
		
		NeloManager.clearCustomMessage();	
	}
	
	/**
	 * Clears logcat
	 */
	public static void clearLogcat() {
		
		NeloManager.clearLogcat();
	}
	
	/**
	 * Get App Key
	 * 
	 * @return app key
	 */
	public static String getAppKey() {
		
		// The app key is stored in NeloManager as the project name.
		return NeloManager.getProjectName();
	}
	
	/**
	 * Get App Version
	 * 
	 * @return 버전
	 */
	public static String getVersion() {
		
		return NeloManager.getProjectVersion();
	}

	/**
	 * Get collector address
	 * 
	 * @return collector address
	 */
	public static String getCollectorAddr() {
		return NeloManager.getCollectorAddress();
	}

	/**
	 * Get collector port
	 * 
	 * @return collector port
	 */
	public static int getCollectorPort() {
		return NeloManager.getCollectorPort();
	}

	/**
	 * set enable logcat main
	 * 
	 * @param enable
	 */
	public static void setEnableLogcatMain(boolean enable) {
		NeloManager.setLogcatMain(enable);
	}
	
	/**
	 * get enable logcat main
	 * 
	 * @return
	 */
	public static boolean getEnableLogcatMain() {
		return NeloManager.isLogcatMainEnabled();
	}
	
	/**
	 * set enable logcat event
	 * 
	 * @param enable
	 */
	public static void setEnableLogcatEvents(boolean enable) {
		NeloManager.setLogcatEvents(enable);
	}
	
	/**
	 * get enable logcat event
	 * 
	 * @return
	 */
	public static boolean getEnableLogcatEvents() {
		return NeloManager.isLogcatEventsEnabled();
	}

	/**
	 * set enable logcat radio
	 * 
	 * @param enable
	 */
	public static void setEnableLogcatRadio(boolean enable) {
		NeloManager.setLogcatRadio(enable);
	}

	/**
	 * get enable logcat radio
	 * 
	 * @return
	 */
	public static boolean getEnableLogcatRadio() {
		return NeloManager.isLogcatRadioEnabled();
	}


	 /** 
	 * 로그타입 설정.
	 * 
	 * @param logType
	 */
	public static void setLogType(String logType) {
		NeloManager.setLogType(logType);
	}
	
	/**
	 * 로그타입 가져오기.
	 * 
	 * @return logType
	 */
	public static String getLogType() {
		return NeloManager.getLogType();
	}
	
	 /** 
	 * 로그소스 설정.
	 * 
	 * @param logSource
	 */
	public static void setLogSource(String logSource) {
		NeloManager.setLogSource(logSource);
	}
	
	/**
	 * 로그소스 가져오기.
	 * 
	 * @return logSource
	 */
	public static String getLogSource() {
		return NeloManager.getLogSource();
	}
	
	/**
	 * set send init log
	 * 
	 * @param enable
	 */
	public static void setSendInitLog(boolean enable) {
		// The "init log" setting is the session flag in NeloManager.
		NeloManager.setSessionEnabled(enable);
	}

	
	/**
	 * get send init log
	 * 
	 * @return boolean
	 */
	public static boolean getSendInitLog() {
		return NeloManager.isSessionEnabled();
	}
	
        

	/**
	 * get sendMode
	 * 
	 * @return
	 */
	public static SendMode getSendMode() {
		SendMode sendMode = null;
		// Every policy other than the two ONLY_WIFI ones is reported as ALL.
		switch(NeloManager.getSendPolicy()) {
		case ONLY_WIFI_WITH_FILE_SAVE:
			sendMode = SendMode.ONLY_WIFI_WITH_FILE_SAVE;
			break;
		case ONLY_WIFI_WITHOUT_FILE_SAVE:
			sendMode = SendMode.ONLY_WIFI_WITHOUT_FILE_SAVE;
			break;
		default:
			sendMode = SendMode.ALL;
			break;
		}
		return sendMode;
	}

	/**
	 * set sendMode
	 * 
	 * @param sendMode
	 */
	public static void setSendMode(SendMode sendMode) {
		SendMode sendPolicy = null;
		// A null sendMode throws NullPointerException here. Any mode not listed becomes ALL.
		switch(sendMode) {
		case ONLY_WIFI_WITH_FILE_SAVE:
			sendPolicy = SendMode.ONLY_WIFI_WITH_FILE_SAVE;
			break;
		case ONLY_WIFI_WITHOUT_FILE_SAVE:
			sendPolicy = SendMode.ONLY_WIFI_WITHOUT_FILE_SAVE;
			break;
		default:
			sendPolicy = SendMode.ALL;
			break;
		}
		
		NeloManager.setSendPolicy(sendPolicy);
	}

	/**
	 * DEBUG 로그
	 * 
	 * @param message 에러 메세지
	 */
	public static void debug(String message) {
		// The cast selects the Throwable overload. A bare null would be ambiguous with
		// debug(String, String).
		debug(message, (Throwable)null);
	}
	
	/**
	 * DEBUG 로그
	 * 
	 * @param message 에러 메세지
	 * @param t
	 */
	public static void debug(String message, Throwable t) {
		
		NeloManager.logThrowable(CrashType.DEBUG, message, t);
	}
	/**
	 * DEBUG 로그
	 * 
	 * @param errorCode
	 * @param message 에러 메세지
	 */
	@Deprecated
	public static void debug(String errorCode, String message) {
		NeloManager.debug(errorCode, message);
	}
	
	/**
	 * DEBUG 로그
	 * 
	 * @param errorCode
	 * @param message 에러 메세지
	 * @param location Log가 어디서 떨어졌는지 기록
	 */
	@Deprecated
	public static void debug(String errorCode, String message, String location) {
		NeloManager.debug(errorCode, message, location);
	}
	
	/**
	 * ERROR 로그
	 * 
	 * @param message 에러 메세지
	 */
	public static void error(String message) {
		// The cast avoids ambiguity with error(String, String).
		error(message, (Throwable)null);
	}
	
	/**
	 * ERROR 로그
	 * 
	 * @param message 에러 메세지
	 * @param t
	 */
	public static void error(String message, Throwable t) {
		
		NeloManager.logThrowable(CrashType.ERROR, message, t);
	}
	
	/**
	 * ERROR 로그
	 * 
	 * @param errorCode
	 * @param message 에러 메세지
	 */
	@Deprecated
	public static void error(String errorCode, String message) {
		NeloManager.error(errorCode, message);
	}
	
	/**
	 * ERROR 로그
	 * 
	 * @param errorCode
	 * @param message 에러 메세지
	 * @param location Log가 어디서 떨어졌는지 기록
	 */
	@Deprecated
	public static void error(String errorCode, String message, String location) {
		NeloManager.error(errorCode, message, location);
	}
	
	/**
	 * WARN 로그
	 * 
	 * @param message 에러 메세지
	 */
	public static void warn(String message) {
		// The cast avoids ambiguity with warn(String, String).
		warn(message, (Throwable)null);
	}
	
	/**
	 * WARN 로그
	 * 
	 * @param message 에러 메세지
	 * @param t
	 */
	public static void warn(String message, Throwable t) {
		
		NeloManager.logThrowable(CrashType.WARN, message, t);
	}
	
	/**
	 * WARN 로그
	 * 
	 * @param errorCode
	 * @param message 에러 메세지
	 */
	@Deprecated
	public static void warn(String errorCode, String message) {
		NeloManager.warn(errorCode, message);
	}
	
	/**
	 * WARN 로그
	 * 
	 * @param errorCode
	 * @param message 에러 메세지
	 * @param location Log가 어디서 떨어졌는지 기록
	 */
	@Deprecated
	public static void warn(String errorCode, String message, String location) {
		NeloManager.warn(errorCode, message, location);
	}
	
	/**
	 * INFO 로그
	 * 
	 * @param message 에러 메세지
	 */
	public static void info(String message) {
		// The cast avoids ambiguity with info(String, String).
		info(message, (Throwable)null);
	}
	
	/**
	 * INFO 로그
	 * 
	 * @param message 에러 메세지
	 * @param t
	 */
	public static void info(String message, Throwable t) {
		
		NeloManager.logThrowable(CrashType.INFO, message, t);
	}
	
	/**
	 * INFO 로그
	 * 
	 * @param errorCode
	 * @param message 에러 메세지
	 */
	@Deprecated
	public static void info(String errorCode, String message) {
		NeloManager.info(errorCode, message);
	}
	
	/**
	 * INFO 로그
	 * 
	 * @param errorCode
	 * @param message 에러 메세지
	 * @param location Log가 어디서 떨어졌는지 기록
	 */
	@Deprecated
	public static void info(String errorCode, String message, String location) {
		NeloManager.info(errorCode, message, location);
	}
	
	/**
	 * FATAL 로그
	 * 
	 * @param message 에러 메세지
	 */
	public static void fatal(String message) {
		// The cast avoids ambiguity with fatal(String, String).
		fatal(message, (Throwable)null);
	}
	
	/**
	 * FATAL 로그
	 * 
	 * @param message 에러 메세지
	 * @param t
	 */
	public static void fatal(String message, Throwable t) {
		
		NeloManager.logThrowable(CrashType.FATAL, message, t);
	}
	
	/**
	 * FATAL 로그
	 * 
	 * @param errorCode
	 * @param message 에러 메세지
	 */
	@Deprecated
	public static void fatal(String errorCode, String message) {
		NeloManager.fatal(errorCode, message);
	}
	
	/**
	 * FATAL 로그
	 * 
	 * @param errorCode
	 * @param message 에러 메세지
	 * @param location Log가 어디서 떨어졌는지 기록
	 */
	@Deprecated
	public static void fatal(String errorCode, String message, String location) {
		NeloManager.fatal(errorCode, message, location);
	}
	
	/**
	 * Crash 로그
	 * 
	 * @param message 에러 메세지
	 * @param t
	 */
	public static void crash(String message, Throwable t) {
		// Sent with no error code and no location.
		NeloManager.fatalWithTag(t, null, message, null);
	}
	
	/**
	 * Crash 로그
	 * 
	 * @param throwable
	 * @param errorCode
	 * @param message 에러 메세지
	 */
	@Deprecated
	public static void crash(Throwable throwable, String errorCode, String message) {
		NeloManager.fatal(throwable, errorCode, message);
	}
	
	/**
	 * Crash 로그
	 * 
	 * @param throwable
	 * @param errorCode
	 * @param message 에러 메세지
	 * @param location Log가 어디서 떨어졌는지 기록
	 */
	@Deprecated
	public static void crash(Throwable throwable, String errorCode, String message, String location) {
		NeloManager.fatalWithTag(throwable, errorCode, message, location);
	}
        
        /** 
         * 초기화 여부.
         * 
         */	
	public static boolean isInitialized() {
		return NeloManager.isInitialized();
	}

}
