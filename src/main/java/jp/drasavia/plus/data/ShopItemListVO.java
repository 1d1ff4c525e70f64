/*
 * Parses a shop response from data.shopitems into a list of ShopItemVO entries. Missing status
 * flags are filled with "N", "<br>" in titles becomes a line break, and each item URL is built
 * from its "tid". ShopItemVO can be passed through a Parcel, but only part of its fields cross it.
 * isItems becomes true only after every item was parsed, and entries are read by index through
 * getShopItemInfo.
 */
package jp.drasavia.plus.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.drasavia.plus.core.BaseVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * コミック公式SHOPのJSONレスポンスをパースして格納
 *
 */
public class ShopItemListVO  extends BaseVO {
	
	/** SHOPアイテム1件分の情報 */
	public static class ShopItemVO implements Parcelable {
		public String itl; // タイトル
		public String ns; // NEW　ステータス
		public String fs; // 無料ステータス
		public String ss; // 公開ステータス
		public String stit; // 特別タイトル
		public String us; // 更新ステータス
		public String thm_m;
		public String thm_vl; // リスト用サムネイル
		public String cf;
		public String tid;
		
		public String thm;
		public String lad;
		public int rk;
		public String pu;
		public String cs;
		public int rs;
		public int gc;
		public String st;
		public String[] ds;
		public String[] tg; // タグ一覧
		public int tgc;
		public int rk1;
		public int rk2;
		public int rk3;
		public int rk4;
		public String pid;
		public int mdt;
		public String ef;
		public String oc;
		public String syp;
		public String[] rg;
		public String pathThumbnail = "";
		public String pathThumbnailm = "";
		public String pathThumbnailVl = ""; // コード上挿入 リスト用サムネイル
		public String pathThumbnailL = "";
		public String itemUrl = ""; //アイテム個別のURL

		public ShopItemVO() {}

		/**
		 * Reads in exactly the order writeToParcel writes. Changing one side without the other
		 * shifts every later value.
		 */
		private ShopItemVO(Parcel in) {
			itl = in.readString();
			ns = in.readString();
			fs = in.readString();
			ss = in.readString();
			stit = in.readString();
			us = in.readString();
			thm_m = in.readString();
			thm_vl = in.readString();
			cf = in.readString();
			pathThumbnailVl = in.readString();
			itemUrl = in.readString();
			// Fields not carried by the parcel keep their declared defaults: "" for the other path
			// fields, and null or 0 for the rest.
			tid = in.readString();
		}

		@Override
		public int describeContents () {
			// No file descriptors are written, so 0 is returned.
			return 0;
		}

		@Override
		public void writeToParcel (Parcel dest, int flags) {
			dest.writeString(itl);
			dest.writeString(ns);
			dest.writeString(fs);
			dest.writeString(ss);
			dest.writeString(stit);
			dest.writeString(us);
			dest.writeString(thm_m);
			dest.writeString(thm_vl);
			dest.writeString(cf);
			dest.writeString(pathThumbnailVl);
			dest.writeString(itemUrl);
			dest.writeString(tid);
		}
		
		/**
		 * Required by Parcelable to rebuild single items and arrays of items on the receiving
		 * side.
		 */
		public static final Parcelable.Creator<ShopItemVO> CREATOR
	        = new Parcelable.Creator<ShopItemVO> () {
	    	public ShopItemVO createFromParcel(Parcel in) {
				return new ShopItemVO(in);
	    	}
	    	
	    	public ShopItemVO[] newArray(int size) {
	    		return new ShopItemVO[size];
	    	}
		};
	}
	
	public int tot; // トータル数
	public String[] bi;
	public String td; //サムネイルドメイン
	public String cf;
	public String lbd;
	public String shopurl;
	
	public ArrayList<ShopItemVO> mShopItemList;
	
	protected JSONObject jsonDataObject = null;
	protected JSONObject jsonShopitemsObject = null;
	public boolean isItems;
	/**
	 * The single %s placeholder takes the item's "tid". An empty tid still yields a URL, with
	 * nothing in that slot.
	 */
	private static String DRASAVIA_SHOP_DOMAIN = "http://shop.example/item/%s?shoplogin=true";
	
	public ShopItemListVO(String json) {
		super.setJSON(json);
	}
	
	/**
	 * Does not call setJSON, so nothing is parsed: isItems is false and mShopItemList stays null.
	 */
	public ShopItemListVO(String json, boolean isItem) {
		isItems = false;
	}
	
	public int getItemsCount() {
		// Returns the server's "tot", which is not checked against the number of parsed items.
		return tot;
	}
	
	@Override
	protected void parse () {
		// Base parsing runs first. This override then reads the "data" section from jsonobject.
		super.parse();

		if(jsonobject.has("data")){
			try {
				jsonDataObject = jsonobject.getJSONObject("data");
				shopurl = getString(jsonDataObject, "shopurl", "");
				jsonShopitemsObject = jsonDataObject.getJSONObject("shopitems");
				tot = getInt(jsonShopitemsObject, "tot");
				td = getString(jsonShopitemsObject, "td", "");
				lbd = getString(jsonShopitemsObject, "lbd", "");
				cf = getString(jsonShopitemsObject, "cf", "");
				jsonarray = jsonShopitemsObject.getJSONArray("its");
				mShopItemList = new ArrayList<ShopItemVO>();
				ShopItemVO shopItemVo;
				JSONObject itemJson;
				String name;

				for(int i = 0 ; i < jsonarray.length() ; i ++){
					shopItemVo = new ShopItemVO();
					itemJson = jsonarray.getJSONObject(i);
					name = getString(itemJson, "itl", "");
					// Empty or missing titles stay "". Otherwise each "<br>" becomes a newline, so
					// "A<br>B" becomes two lines.
					if(!"".equals(name)) {
						shopItemVo.itl = name.replace("<br>", "\n");
					} else {
						shopItemVo.itl = "";
					}

					/** パースしてShopItemVOに格納 */
					shopItemVo.ns = getString(itemJson, "ns", "N");
					shopItemVo.fs = getString(itemJson, "fs", "N");
					shopItemVo.ss = getString(itemJson, "ss", "N");
					shopItemVo.stit = getString(itemJson, "stit", "N");
					shopItemVo.us = getString(itemJson, "us", "N");
					shopItemVo.thm_m = getString(itemJson, "thm_m", "");
					shopItemVo.thm_vl = getString(itemJson, "thm_vl", "");
					shopItemVo.cf = getString(itemJson, "cf", "N");
					// Copied as is, without prefixing the td domain.
					shopItemVo.pathThumbnailVl = shopItemVo.thm_vl; //thm_vlをそのまま使う
					shopItemVo.tid = getString(itemJson, "tid", "");
					shopItemVo.itemUrl = String.format(DRASAVIA_SHOP_DOMAIN, shopItemVo.tid);
					mShopItemList.add(shopItemVo);
				}
				// Reached only when all items parsed. A JSONException leaves isItems false and the
				// list partly filled.
				isItems = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** インデックス指定でShopItemVOを返して取り出す */
	public ShopItemVO getShopItemInfo(int _index) {
		// The index must be below the parsed list size. The list is null if parsing never reached
		// the shop items.
		return mShopItemList.get(_index);
	}
}
