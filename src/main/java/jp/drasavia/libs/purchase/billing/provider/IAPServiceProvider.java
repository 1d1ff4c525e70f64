/*
 * Runs the purchase flow. The store library's purchase, or its query for pending purchases,
 * returns purchase JSON. That JSON is sent as a POST request to a server consume API, and the
 * reply is reported to the app through IAPEventHandler messages. Every method shares the static
 * mEventHandler, so initialize must be called before any purchase, and onDestroy nulls it. Server
 * calls run asynchronously, and their callbacks post messages instead of calling the listener
 * directly. Errors, coin updates, pending-purchase completion and tracking data each travel under
 * their own message code.
 */
package jp.drasavia.libs.purchase.billing.provider;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.nhnent.mobill.net.HttpMethod;
import com.nhnent.mobill.net.ResponseListener;
import com.pridalio.android.iap.InAppPurchase;
import com.pridalio.android.iap.InAppPurchases;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import jp.drasavia.libs.purchase.billing.MainEventListener;
import jp.drasavia.libs.purchase.billing.connection.AbstractRequestDrasavia;
import jp.drasavia.libs.purchase.billing.connection.AsyncRequestRunnerDrasavia;
import jp.drasavia.libs.purchase.billing.connection.RequestRunnerDrasavia;
import jp.drasavia.libs.purchase.billing.exception.IapErrorCodeEnum;
import jp.drasavia.libs.purchase.billing.handler.IAPEventHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPServiceProvider {


	public final static String TAG = "[IAPServiceProvider]";

	private static IAPEventHandler mEventHandler;
	public static void initialize(MainEventListener l) {
		registerListener(l);
	}

	private final static void registerListener(MainEventListener l) {
		// Each call replaces the handler and its listener, unlike AuthServiceProvider, which keeps
		// the first one.
		mEventHandler = new IAPEventHandler(l);
	}

	/* ユーザーIDの登録 */
	public static void registerUserId(String userId) {

		InAppPurchases.InAppPurchase.registerUserId(userId);
	}

	/**
	 * 商品購入
	 * @throws Exception
	 */
	public static void purchase(final Activity activity, final String consumeApiUrl, Long drasaviaItemId,final String cheader, final String accessToken) throws Exception{

		// On a store error, the library's error code is posted as IAP_ERROR_ACTION. On success,
		// the purchase is consumed on the server with the same API URL, header and token. Fields
		// are read with opt getters, so a missing field becomes an empty string, 0 or 0L instead
		// of throwing.
		InAppPurchases.InAppPurchase.requestPurchase(activity, drasaviaItemId, new InAppPurchase.PurchaseCallback() {
			/* コールバック */
			@Override
			public void onCallback(JSONObject purchaseJson, InAppPurchaseException exception) {
				//購入失敗
				if (exception != null) {
					try {
						int code = exception.getErrorCode();
						String msg = exception.getMessage();
						Log.d(TAG, code + ":" + msg);
						// The code is autoboxed into obj as an Integer, which IAPEventHandler
						// casts back for onInAppPurchaseException.
						mEventHandler.sendMessage(Message.obtain(mEventHandler, IAPEventHandler.IAP_ERROR_ACTION, code));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				//購入成功
				else {
					Log.d(TAG, purchaseJson.toString());
					// optInt truncates the price before it is converted to float. For example, a
					// price of 120.5 in the JSON becomes 120.0f here.
					try {
						//サーバーに消化APIコール　
						requestConsume(consumeApiUrl, purchaseJson.optString("paymentSeq"), purchaseJson.optString("purchaseToken"), purchaseJson.optLong("itemSeq"), purchaseJson.optString("currency"), BigDecimal.valueOf(purchaseJson.optInt("price")).floatValue(), cheader, accessToken);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public static void queryIncompletedPurchases(final Activity activity, final String api, final String cheader, final String accessToken) {

		// Asks the store for purchases it still holds and consumes each one on the server. If
		// there are none, IAP_HANDLE_INCOMPLETEDPURCHASES_SUCCESS_ACTION is posted at once.
		InAppPurchases.InAppPurchase.queryPurchases(activity, new InAppPurchase.PurchaseListCallback() {

			public void onCallback(JSONArray purchases, InAppPurchaseException exception) {
				//購入失敗　
				if (exception != null) {
					try {
						mEventHandler.sendMessage(Message.obtain(mEventHandler, IAPEventHandler.IAP_ERROR_ACTION,  exception));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				//購入成功
				else {
					Log.d(TAG, "queryIncompletedPurchases");
					try {
						purchases.length();
						if (purchases != null && purchases.length() > 0) {
							// Each pending purchase starts its own asynchronous consume call. Each
							// call that completes posts its own success message, so three pending
							// purchases give up to three successPurchase calls.
							for(int i=0;i < purchases.length(); i++){
								JSONObject purchaseJson = purchases.optJSONObject(i);
								queryIncompletedPurchasesRequestConsume(api, purchaseJson.optString("paymentSeq"), purchaseJson.optString("purchaseToken"),
									purchaseJson.optLong("itemSeq"), purchaseJson.optString("currency"), BigDecimal.valueOf(purchaseJson.optInt("price")).floatValue(), cheader, accessToken);

							}
						} else {
							//未処理の購入データがない場合
							if (mEventHandler != null) {
								mEventHandler.sendMessage(Message.obtain(mEventHandler, IAPEventHandler.IAP_HANDLE_INCOMPLETEDPURCHASES_SUCCESS_ACTION));
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Builds the consume request and runs it asynchronously. A failure while building or starting
	 * the call is posted at once as UNKNOWN_ERROR. A failure reported through onException is only
	 * logged, and no message is posted.
	 */
	public static void requestConsume(String api, final String paymentSeq, final String purchaseToken, final Long itemSeq, final String currency, final float price, String cheader, String accessToken) {

		try {
			AbstractRequestDrasavia.Builder builder = setDrasaviaCunsumeConnetionBuilder(api, paymentSeq, purchaseToken, itemSeq, currency, price, cheader, accessToken);
			RequestRunnerDrasavia<String> runner = new AsyncRequestRunnerDrasavia(builder);
			runner.call(new ResponseListener<String>() {

				@Override
				public void onException(Exception exception) {
					Log.e(TAG, exception.getMessage(), exception);
				}

				@Override
				public void onComplete(String response) {

					Log.i(TAG, response);
					try {
						// setConsumeResult returns an empty map unless the result is 200. In that
						// case coinMap.get returns null, unboxing it for arg1 throws, and the
						// catch below posts IAP_ERROR_ACTION instead of the coin update and the
						// tracking message.
						Map<String, Integer> coinMap = setConsumeResult(response);


						// 更新
						mEventHandler.sendMessage(Message.obtain(mEventHandler, IAPEventHandler.IAP_HANDLE_PURCHASE_SUCCESS_ACTION, coinMap.get("purchase"),coinMap.get("free")));

						// トラッキング
						Map<String, String> dataMap = new HashMap<>();
						// Every tracking value is a string. The item becomes its numeric text, the
						// price becomes float text such as "120.0", and "external" is null when
						// the response lacks it.
						dataMap.put("itemId",String.valueOf(itemSeq));
						dataMap.put("price",String.valueOf(price));
						dataMap.put("currency",currency);
						dataMap.put("external",getTrackingResultData(response));

						mEventHandler.sendMessage(Message.obtain(mEventHandler, IAPEventHandler.IAP_HANDLE_PURCHASE_SUCCESS_TRACE_ANALYTICS, dataMap));

					}catch (Exception e){

						mEventHandler.sendMessage(Message.obtain(mEventHandler,IAPEventHandler.IAP_ERROR_ACTION,e));
						return;
					}


				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// The error code 500 from UNKNOWN_ERROR travels inside an InAppPurchaseException,
			// together with the exception's message.
			mEventHandler.sendMessage(Message.obtain(mEventHandler, IAPEventHandler.IAP_ERROR_ACTION, new InAppPurchaseException(IapErrorCodeEnum.UNKNOWN_ERROR.getErrorCode(), e.getMessage())));
		}
	}

	/**
	 * トラッキングデータを成功レスポンスから抽出
	 */
	public static String getTrackingResultData(String response){

		// Returns data.external only when result is 200. Any other result, a missing field, or
		// unparseable JSON yields null.
		String externalData = null;
		try{
			JSONObject rootObject = new JSONObject(response);
			int result =  rootObject.getInt("result");
			if(result == 200){
				JSONObject externals = rootObject.getJSONObject("data");
				externalData = externals.getString("external");
			}

		}catch (Exception e){
			e.printStackTrace();
		}

		return externalData;
	}


	/**
	 * Sends the same request as requestConsume but never parses the response. Any completed call
	 * posts IAP_HANDLE_INCOMPLETEDPURCHASES_SUCCESS_ACTION, whatever its result value. A failure
	 * while building or starting the call posts UNKNOWN_ERROR with a fixed message instead of the
	 * exception text.
	 */
	public static void queryIncompletedPurchasesRequestConsume(String api, final String paymentSeq, final String purchaseToken, final Long itemSeq, final String currency, final float price, String cheader, String accessToken) {

		try {
			AbstractRequestDrasavia.Builder builder = setDrasaviaCunsumeConnetionBuilder(api, paymentSeq, purchaseToken, itemSeq, currency, price, cheader, accessToken);
			RequestRunnerDrasavia<String> runner = new AsyncRequestRunnerDrasavia(builder);
			runner.call(new ResponseListener<String>() {

				@Override
				public void onException(Exception exception) {
					Log.e(TAG, exception.getMessage(), exception);
				}

				@Override
				public void onComplete(String response) {

					Log.i(TAG, response);
					mEventHandler.sendMessage(Message.obtain(mEventHandler, IAPEventHandler.IAP_HANDLE_INCOMPLETEDPURCHASES_SUCCESS_ACTION));
				}

			});
		} catch (Exception e) {
			if(null != mEventHandler) mEventHandler.sendMessage(Message.obtain(mEventHandler, IAPEventHandler.IAP_ERROR_ACTION, new InAppPurchaseException(IapErrorCodeEnum.UNKNOWN_ERROR.getErrorCode(), "運営にお問い合わせしてください。")));
		}
	}

	/**
	 * Joins alternating key and value arguments into a query string. For example, createParam("a",
	 * "1", "b", "2") gives "a=1&b=2": '&' precedes every key except the first, and '=' precedes
	 * every value. With an odd count the last key gets no '='. No arguments give an empty string,
	 * and no URL encoding is applied.
	 */
	public static String createParam(String... values) {
		boolean isTop = true;
		boolean isKey = true;
		StringBuffer sb = new StringBuffer();
		for (String v : values) {
			if (isTop == true) {
				isTop = false;
			}
			else if (isKey == true) {
				sb.append("&");
			}

			if (isKey == false) {
				sb.append("=");
			}
			sb.append(v);

			if (isKey == false) {
				isKey = true;
			}
			else {
				isKey = false;
			}
		}
		return sb.toString();
	}

	/**
	 * ConnetionBuilderオブジェクト生成
	 */
	public static AbstractRequestDrasavia.Builder setDrasaviaCunsumeConnetionBuilder(String api, String paymentSeq, String purchaseToken, Long itemSeq, String currency, float price, String cheader, String accessToken) {

		// Each value is turned into text by parameterDecoder, so a null itemSeq becomes "null".
		// The six pairs are added to the builder one by one, and also once more as the single
		// string joined by createParam. The custom header goes in through addCheader.
		String param = createParam("paymentSeq", "" + parameterDecoder(paymentSeq), "itemSeq", "" + parameterDecoder(itemSeq), "currency", parameterDecoder(currency), "price", parameterDecoder(price), "purchaseToken", parameterDecoder(purchaseToken), "accessToken", parameterDecoder(accessToken));
		AbstractRequestDrasavia.Builder builder = new AbstractRequestDrasavia.Builder(api).method(HttpMethod.POST).addParameter("paymentSeq", parameterDecoder(paymentSeq)).addParameter("itemSeq", parameterDecoder(itemSeq)).addParameter("currency", parameterDecoder(currency)).addParameter("price", parameterDecoder(price)).addParameter("purchaseToken", parameterDecoder(purchaseToken)).addParameter("accessToken", parameterDecoder(accessToken)).addParam(param).addCheader(cheader).enableJsonBody(true);

		return builder;
	}

	/**
	 * 消化処理の結果
	 */
	public static Map<String, Integer> setConsumeResult(String response) {
		// Reads data.coin.purchase and data.coin.free only when result is 200. For any other
		// result, or on a JSONException, the map comes back empty rather than null.
		Map<String, Integer> coinMap = new HashMap<>();

		JSONObject rootObject = null;
		JSONObject data = null;
		JSONObject coin = null;
		try {
			rootObject = new JSONObject(response);
			int result =  rootObject.getInt("result");
			if(result == 200){
				data = rootObject.getJSONObject("data");
				coin = data.getJSONObject("coin");
				coinMap.put("purchase", coin.getInt("purchase"));
				coinMap.put("free", coin.getInt("free"));
			}
			Log.i(TAG, response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return coinMap;
	}

	/**
	 * パラメータデコーダ
	 */
	private static String parameterDecoder(Object obj) {
		// String.valueOf turns null into the text "null" and a float such as 120.0f into "120.0".
		return String.valueOf(obj);
	}

	public static void onDestroy() {
		// Drops the handler so later results no longer reach the old listener. initialize must run
		// again before the next purchase.
		mEventHandler = null;
	}

}
