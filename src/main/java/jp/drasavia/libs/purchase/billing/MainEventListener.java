package jp.drasavia.libs.purchase.billing;

import java.util.HashMap;

/**
 * OBS SDK의 MainActivity, asyn 처리를 위한 callback interface.
 * 
 */
public interface MainEventListener {
	
	/**
	 * purchase를 위한 인증 정보 획득시 호출
	 * @param authValue
	 */
	public void onAuth(String authValue);
	
	/**
	 * 인증, 결제, 상태 변경시의 예외처리 업데이트
	 * @param message
	 */
	public void onInAppPurchaseException(int message);
	
	/**
	 * 아이템 구매 상태의 업데이트
	 * @param itemCount
	 * @param freeItemCount
	 */
	public void updateItemStatus(int itemCount, int freeItemCount);
	
	/**
	 * 결제 성공시 결과 전달 callback 
	 */
	public void successPurchase();
	
	/**
	 * 결제를 위한 추적용 값 
	 * @param value
	 */
	public void tracePurchase(HashMap<String, String> value);
}
