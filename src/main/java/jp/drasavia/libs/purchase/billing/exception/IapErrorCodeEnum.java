/*
 * Maps numeric purchase error codes to user-facing messages, and maps a code back to its constant
 * or message. The codes 100 to 112 and 500 are all distinct, but several codes share the same
 * message text. Both lookups scan values() in declaration order and log the match they find.
 */
package jp.drasavia.libs.purchase.billing.exception;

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

    private IapErrorCodeEnum(int errorCode, String message) {

        this.errorCode = errorCode;
        this.message = message;
    }
    /**
     * Returns the constant whose code equals errorCode. An unmatched code such as 999 falls
     * through to NETWORK_TIMEOUT, so callers never receive null.
     */
    public static IapErrorCodeEnum getEnum(int errorCode){
       for(IapErrorCodeEnum enumCode : IapErrorCodeEnum.values()) {
            if (errorCode == enumCode.getErrorCode()){
                Log.d("【IapErrorCodeEnum】", errorCode+":"+enumCode.message);
                return enumCode;
            }
        }
        return NETWORK_TIMEOUT;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Ignores the constant it is called on and searches every constant by code. An unknown code
     * yields the AUTHORIZATION_ERROR message, which differs from the NETWORK_TIMEOUT default used
     * by getEnum.
     */
    public String getMessage(int errorCode) {
        for (IapErrorCodeEnum authErrorEnum : IapErrorCodeEnum.values()) {
            if(errorCode == authErrorEnum.getErrorCode()) {
                Log.d("【IapErrorCodeEnum】", authErrorEnum.message);
                return authErrorEnum.message;
            }
        }

        return AUTHORIZATION_ERROR.getMessage();
    }
}
