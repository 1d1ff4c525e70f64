/*
 * Parses the settings tab response into two banner lists, appBanner and squareMenu, plus four date
 * strings. Both lists are built as SettingItemVO entries with the shared thumbnail path "td". The
 * lists start empty, so the count and item accessors still work when no "data" was present or
 * parsing failed.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

/** 「設定」タブで表示する情報を格納 */
public class SettingItemListVO extends BaseVO {
	
	private static final int NOTICE_NEW_VALUE = 1;
	
	/** 画面タイプ */
	public enum ItemType {
		/** ブラウザ */
		BROWSER,
		/** WEBVIEW */
		WEBVIEW
	}
	
	public List<SettingItemVO> appBanner = new ArrayList<SettingItemVO>(); //!アプリバナー(リスト表示するバナーアイテムのリスト) 上段
	public List<SettingItemVO> squareMenu = new ArrayList<SettingItemVO>(); //!アプリバナー(リスト表示するバナーアイテムのリスト) 下段
	/**
	 * These date fields stay "" unless parsing reaches their keys.
	 */
	public String noticeMaxDispStartDt = ""; //!アプリバナーのお知らせ最終表示日時
	public String eventMaxDispStartDt = ""; //!アプリバナーの広告新規表示最終表示日時
	public String shopNewiconRefreshDt = ""; //!アプリ公式SHOPリンクへのNEWアイコン貼付処理を実施する日時
	public String messageLastDistDt = ""; //!メッセージ最終配信日時
	
	public SettingItemListVO() {
	}
	
	public SettingItemListVO(String json) {
		super.setJSON(json);
	}
	
	@Override
	protected void parse() {
		DebugLog.v("SettingItemListVO parsing");
		if(jsonobject.has("data")){
			try {
				JSONObject data = jsonobject.getJSONObject("data");
				
				// getString throws when "td" is missing, which skips every list and date below.
				String path = data.getString("td");
				
				// アプリバナーを設定
				JSONArray bannerArray = data.getJSONArray("appBanner");
				final int bannerSize = bannerArray.length();
				for (int i = 0; i < bannerSize; i ++) {
					appBanner.add(new SettingItemVO(bannerArray.getJSONObject(i), path));
				}
				
				// スクエアメニューを設定
				JSONArray menuArray = data.getJSONArray("squareMenu");
				final int menuSize = menuArray.length();
				for (int i = 0; i < menuSize; i ++) {
					squareMenu.add(new SettingItemVO(menuArray.getJSONObject(i), path));
				}
				
				// SettingItemListVOに各情報を格納
				noticeMaxDispStartDt = data.getString("noticeMaxDispStartDt");
				eventMaxDispStartDt = data.getString("eventMaxDispStartDt");
				shopNewiconRefreshDt = data.getString("shopNewiconRefreshDt");
				messageLastDistDt = data.getString("messageLastDistDt");
				
				
			} catch(Exception e) {
				DebugLog.v(e);
				e.printStackTrace();
			}
		}
	}
	
	public int getAppBannerCount() {
		return appBanner.size();
	}
	
	public int getSquareMenuCount() {
		return squareMenu.size();
	}
	
	public SettingItemVO getAppBannerItem(int position) {
		// Throws IndexOutOfBoundsException for any position outside 0 to getAppBannerCount() minus
		// one, and the same holds for getSquareMenuItem with its count.
		return appBanner.get(position);
	}
	
	public SettingItemVO getSquareMenuItem(int position) {
		return squareMenu.get(position);
	}
	
}
