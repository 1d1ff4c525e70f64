/*
 * Maps numeric in-app purchase error codes to user-facing Japanese messages, each constant holding
 * one code and one message; both lookups scan values() in declaration order and fall back to a
 * fixed constant when no code matches.
 */
package jp.drasavia.plus.exception;

import android.util.Log;

public enum IapErrorCodeEnum {
	NETWORK_TIMEOUT(100, "応答がありません。"),
	AUTHORIZATION_ERROR(101, "ユーザ認証失敗しました。ユーザ登録してください。"),
	UNSUPPORTED_DEVICE(102, "サポートしない端末です。"),
	UNSUPPORTED_MARKET(103, "サポートしないストアです。"),
	USER_CANCEL(104, "購入をキャンセルしました。"),
	MOBILL_INITIALIZED_ERROR(105, "購入失敗しました。"),
	MOBILL_SERVER_UNKNOWN_ERROR(106, "購入失敗しました。"),
	MOBILL_RESPONSE_ON_FAILED(107, "応答がありません。"),
	INAPP_INITIALIZED_ERROR(108, "ストアのアカウントをご確認ください。"),
	INAPP_PURCHASE_ERROR(109, "購入をキャンセルしました。"),
	INAPP_VERIFY_SIGNATURE_ERROR(110, "ストアのアカウントをご確認ください。"),
	INAPP_CONSUME_ERROR(111, "ストアのアカウントをご確認ください。"),
	INAPP_VERIFY_CONSUME_ERROR(112, "ストアのアカウントをご確認ください。"),
	UNKNOWN_ERROR(500, "運営の方にお問い合わせ下さい。");
	
	private int errorCode;
	private String message;
	
	IapErrorCodeEnum(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}
	
	/**
	 * Returns the first constant whose code equals the argument and logs it as "code:message"; an
	 * unknown code such as 999 yields NETWORK_TIMEOUT rather than UNKNOWN_ERROR.
	 */
	public static IapErrorCodeEnum getEnum(int code) {
		int errorNo = code;
		
		for (IapErrorCodeEnum eom : values()) {
			if (errorNo == eom.getErrorCode()) {
				Log.d("【IapErrorCodeEnum】", errorNo+":"+eom.message);
				return eom;
			}
		}
		
		return NETWORK_TIMEOUT;
	}

	public int getErrorCode() {
		return this.errorCode;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	/**
	 * Does not use the constant it is called on; an unmatched code returns AUTHORIZATION_ERROR's
	 * message, unlike getEnum's fallback, and several codes share one message text.
	 */
	public String getMessage(int errorCode) {
		for (IapErrorCodeEnum eem : values()) {
			if (errorCode == eem.getErrorCode()) {
				Log.d("【IapErrorCodeEnum】", eem.message);
				return eem.message;
			}			
		}
		
		return AUTHORIZATION_ERROR.getMessage();
	}
}
