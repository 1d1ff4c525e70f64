/*
 * Holds one banner entry read from a JSON object. It maps the "target" string to TargetType and
 * prefixes the image file name with the given path. Keys are read in a fixed order with getInt and
 * getString, so the first missing key stops the constructor. Every later field then stays null or
 * 0.
 */
package jp.drasavia.plus.data;

import org.json.JSONException;
import org.json.JSONObject;

/** バナー1件分の情報を格納するVO SettingItemListVOから生成される */
public class SettingItemVO {
	
	/** 画面タイプ */
	public enum TargetType {
		/** ブラウザ */
		BROWSER,
		/** WEBVIEW */
		WEBVIEW
	}
	
	// 以降はjsonをパースして格納
	/** 番号 */
	public int sno;
	
	/** バナー番号 */
	public int bannerNo;
	
	/** リンクURL1 */
	public String bannerLink1;
	
	/** リンクURL2 */
	public String bannerLink2;
	
	/** 画像ファイル名 */
	public String bannerFileName;
	
	/** 管理メモ */
	public String memo;
	
	/** リンク先 */
	public String target;
	
	/** リンク先の画面タイプ */
	public TargetType targetType;
	
	public String memo2;
	
	public String memo3;
	
	/** 表示設定 */
	public String bannerShow;
	
	/** 利用対象アプリ区分 */
	public String typeApp;
	
	/** バナー画像URL */
	public String bannerImgUrl;
	
	public SettingItemVO(JSONObject jsonobject, String path) {
		
		try {
			sno = jsonobject.getInt("sno");
			bannerNo = jsonobject.getInt("bannerNo");
			bannerLink1 = jsonobject.getString("bannerLink1");
			bannerLink2 = jsonobject.getString("bannerLink2");
			bannerFileName = jsonobject.getString("bannerFileName");
			memo = jsonobject.getString("memo");
			target = jsonobject.getString("target");
			// The match is exact and case-sensitive. Any other value leaves targetType null.
			if ("BROWSER".equals(target)) {
				targetType = TargetType.BROWSER;
			} else if ("WEBVIEW".equals(target)) {
				targetType = TargetType.WEBVIEW;
			}
			memo2 = jsonobject.getString("memo2");
			memo3 = jsonobject.getString("memo3");
			bannerShow = jsonobject.getString("bannerShow");
			typeApp = jsonobject.getString("typeApp");
			// For example, path "img/" and "b1.png" give "img/b1.png". If a key above was missing,
			// this line is never reached and bannerImgUrl stays null.
			bannerImgUrl = path + jsonobject.getString("bannerImgUrl");	//pathを加えて画像URLの作成
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
