/*
 * Parses a title search response into two lists of TitleVO. The response holds two optional
 * sections, "official" and "bc", each with its own thumbnail domain "td" and item array "its". A
 * list stays null when its section is missing or JSON null, so callers must check before use.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品検索のJSONレスポンスをパースして格納 有名作品(媒体)とBC作品の各リストがある
 *
 */
public class SearchTitleListVO extends BaseVO {
	public String message;
	public ArrayList<TitleVO> officialTitleList = null;
	public ArrayList<TitleVO> bcTitleList = null;
	/**
	 * Stays "" when the section has no "td", so each TitleVO then gets an empty domain.
	 */
	private String pathThumbnailDomainOf = "";
	private String pathThumbnailDomainBc = "";
	
	public SearchTitleListVO(String json){
		super.setJSON(json);
	}
	
	@Override
	protected void parse () {
		DebugLog.v("SearchTitleListVO parsing");
		if(jsonobject.has("data")){
			try {
				
				// dataが存在し
				jsonobject = jsonobject.getJSONObject("data");
				
				// official　が存在しNULLでなければはじめる
				if(jsonobject.has("official") && !jsonobject.isNull("official")){

					JSONObject official = jsonobject.getJSONObject("official");
					// サムネイルドメインを取得している
					if(official.has("td") && !official.isNull("td")){
						pathThumbnailDomainOf = official.getString("td");
					}
					officialTitleList = new ArrayList<TitleVO>();
					
					// A missing "its" throws JSONException, which ends parsing. If that happens in
					// the official section, the bc section is never read and bcTitleList stays
					// null.
					JSONArray officialArray = official.getJSONArray("its");
					
					// titleVOを作成して格納
					for(int i = 0 ; i < officialArray.length() ; i ++){
						officialTitleList.add(new TitleVO(officialArray.getJSONObject(i), pathThumbnailDomainOf));
					}
				}
				// officialと同じ処理を行う
				if(jsonobject.has("bc") && !jsonobject.isNull("bc")){

					JSONObject bc = jsonobject.getJSONObject("bc");
					if(bc.has("td") && !bc.isNull("td")){
						pathThumbnailDomainBc = bc.getString("td");
					}
					bcTitleList = new ArrayList<TitleVO>();
					
					JSONArray bcArray = bc.getJSONArray("its");
					for(int i = 0 ; i < bcArray.length() ; i ++){
						bcTitleList.add(new TitleVO(bcArray.getJSONObject(i), pathThumbnailDomainBc));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
