/*
 * Parses a per-title permission response into key counters and timers, an optional key banner and
 * two maps keyed by article number, one holding purchase and rental state and one holding price
 * and event data. ArticleListVO.setAuthInfo() builds one of these from a JSON string and copies
 * the entries of both maps onto its matching articles. The key info block is required, while the
 * banner, permission and product sections are read only when present.
 */
package jp.drasavia.plus.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.du;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlePermissionListVO extends BaseVO {

	/**
	 * Created at the start of parse(), before the "data" check, so it is non-null after any parse.
	 */
	public Map<Integer, ArticlePermissionVO> permissionMap;
	/**
	 * Unlike permissionMap, created only after the key info and the ainfo entries were read
	 * without error, so it stays null when "data" is missing or parsing fails earlier.
	 */
	public Map<Integer, ArticleProductVO> productMap;
	/**请求的titleNo*/
	public int titleNo;
	/**内部键号*/
	public long keyNo;
	/**最大内部键数量*/
	public int maxKeyCnt;
	/**
	 * 现在内部键剩余数量
	 * */
	public int keyCnt;
	/**活动期间的内部键*/
	public int eventKeyCnt;
	/**剩余时间*/
	public long timeLeft;
	/**下个内部键供给的时间（时间再获取）*/
	public long recoveryTime;
	/**供给的时间*/
	public long availableTime;
	/**租借作品是否存在*/
	public boolean isRentalExists;
	/** 自動回復対象外かどうか */
	public boolean noRecovery;
	/** キーのbanner */
	public BannerVO banner;
	/** ビューアキー */
	public int masterKeyCnt;

	public ArticlePermissionListVO(String json) {
		super.setJSON(json);

	}

	public ArticlePermissionListVO() {

	}
	
	@Override
	protected void parse() {
		du.v("ArticlePermissionListVO parsing");
		permissionMap = new HashMap<Integer, ArticlePermissionVO>();
		if (jsonobject.has("data")) {
			try {
				jsonobject = loopJSONObject(jsonobject, "data");
				titleNo = jsonobject.getInt("tno");
				// The key info block and each field read here with get* are required; a missing
				// one throws and skips the banner, ainfo and pinfo sections.
				JSONObject keyObj = jsonobject.getJSONObject("kinfo");
				keyNo = keyObj.getLong("kno");
				maxKeyCnt = keyObj.getInt("maxkcnt");
				eventKeyCnt = keyObj.getInt("ekcnt");
				keyCnt = keyObj.getInt("kcnt");
				if (keyObj.has("mkcnt")) {
					masterKeyCnt = keyObj.getInt("mkcnt");
				}
				// isNull also covers a missing key, so noRecovery stays false unless the value is
				// present and equals "Y".
				if (keyObj.isNull("noRecovery") == false) {
					noRecovery = TextUtils.equals(keyObj.getString("noRecovery"), "Y");
				}
				timeLeft = keyObj.getLong("tleft");
				recoveryTime = keyObj.getLong("rtime");
				availableTime = keyObj.getLong("atime");

				if (jsonobject.has("adImg") && jsonobject.isNull("adImg") == false) {
					JSONObject adimg = jsonobject.getJSONObject("adImg");
					String bannertd = adimg.getString("td");
					JSONObject item = adimg.getJSONObject("items");
					banner = new BannerVO(item, bannertd);
				}

				if (jsonobject.has("ainfo") && jsonobject.isNull("ainfo") == false) {
					JSONArray infoArray = jsonobject.getJSONArray("ainfo");
					int count = infoArray.length();
					for (int i = 0; i < count; i++) {
						ArticlePermissionVO vo = new ArticlePermissionVO(infoArray.getJSONObject(i));
						// Entries are keyed by article number; a duplicate number replaces the
						// earlier entry.
						permissionMap.put(vo.articleNo, vo);
					}
				}
				
				productMap = new HashMap<Integer, ArticleProductVO>();
				if (jsonobject.isNull("pinfo") == false) {
					JSONArray pinfoArray = jsonobject.getJSONArray("pinfo");
					if (pinfoArray != null && pinfoArray.length() > 0) {
						int count = pinfoArray.length();
						for (int i = 0; i < count; i++) {
							ArticleProductVO product = new ArticleProductVO(pinfoArray.getJSONObject(i));
							productMap.put(product.articleNo, product);
							// One product with free flag "W" is enough to set isRentalExists;
							// nothing in parse() sets it back to false.
							if (TextUtils.equals(product.freeFlag, "W")) {
								isRentalExists = true;
							}
						}
					}
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Purchase and rental state of one article; a JSONException while reading leaves the remaining
	 * fields at their defaults.
	 */
	public static class ArticlePermissionVO{

		/** 作品No */
		public int articleNo;
		/** 購読、判断 */
		public boolean isPay;
		/** レンタル判断 */
		public boolean isKeyUsed;
		/** レンタル判断 */
		public boolean isMasterKeyUserd;
		/** レンタル終了時間 */
		public long authEndDt;
		public ArticlePermissionVO(JSONObject jsonObj) {
			try {
				articleNo = JSONUtil.getInt(jsonObj, "ano");
				// optString gives an empty string for a missing flag, so each boolean is true only
				// for an explicit "Y".
				isPay = TextUtils.equals(jsonObj.optString("pflg"), "Y");
				isKeyUsed = TextUtils.equals(jsonObj.optString("kflg"), "Y");
				isMasterKeyUserd = TextUtils.equals(jsonObj.optString("mkflg"), "Y");
				authEndDt = JSONUtil.getLong(jsonObj, "aed");
				
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
	
	/**
	 * Price and event data of one article; every field is read with opt* calls, so missing keys
	 * give 0, empty strings or the -1 defaults below instead of an exception.
	 */
	public static class ArticleProductVO{
		/** 作品No */
		public int articleNo;
		/** 優先連載であるかどうかを表すフラグ*/
		public String priorReadFlag;
		/** 優先連載であるかどうか */
		public boolean isPrior;
		/** productNo */
		public long productNo;
		/** 無料作品、解放判断 */
		public String  freeFlag;
		/** 原価 */
		public int price;
		/** イベント開催フラグ */
		public String holdingEventFlag;
		/** イベントフラグ */
		public boolean isEvent;
		/** イベント名 */
		public String eventName;
		/** イベント金額 */
		public int epc;
		/** イベント開始時間 */
		public long esd;
		/** イベント終了時間 */
		public long eed;

		/** 過渡期読み放題フラグメント */
		public boolean fdFlag;
		/** 過渡期読み放題終了時間 */
		public long   fdenddt;

		public ArticleProductVO(JSONObject jsonObj) {
			// A missing "ano" gives 0, so such products all share key 0 in productMap and only the
			// last one is kept.
			articleNo = jsonObj.optInt("ano");
			priorReadFlag = jsonObj.optString("prior");
			productNo = jsonObj.optLong("pno");
			freeFlag = jsonObj.optString("fflg");
			price = jsonObj.optInt("pc");
			
			holdingEventFlag = jsonObj.optString("eflg");
			isEvent = TextUtils.equals(jsonObj.optString("eflg"), "Y");
			eventName = jsonObj.optString("ename");
			// A missing event price or period reads -1, while an explicit zero reads 0.
			epc = jsonObj.optInt("epc", -1);
           esd = jsonObj.optLong("esd", -1);
           eed = jsonObj.optLong("eed", -1);
			// Must run after priorReadFlag is assigned, since getPriorReadFlag() reads that field;
			// the result is true only for "Y".
			isPrior = getPriorReadFlag();
			fdFlag = TextUtils.equals(jsonObj.optString("fdflg"), "Y");
			fdenddt = jsonObj.optLong("fdenddt");
		}
		
		public boolean getPriorReadFlag(){
			return TextUtils.equals(priorReadFlag, "Y");
		}
	}
}
