/*
 * Parses a store tag response into one flat title list and a total count, where "its" and "tot"
 * are optional and every item gets an empty "td" string.
 */
package jp.drasavia.plus.ui.tag;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.data.TitleVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagTitleStoreListVO {

	public List<TitleVO> tagList;
	public int totalCnt;
	
	public TagTitleStoreListVO(String str){
		try {
			JSONObject json = new JSONObject(str);
			int ret = json.getInt("result");
			if(ret ==200){
				JSONObject data = json.getJSONObject("data");
				// For a 200 result with "data", the list is non-null even when "its" is absent.
				// totalCnt stays 0 when "tot" is absent.
				tagList = new ArrayList<TitleVO>();
				if (data.has("its") && !data.isNull("its")) {
					JSONArray itsArray = data.getJSONArray("its");
					for (int i = 0, length = itsArray.length(); i < length; i++) {
						tagList.add(new TitleVO(itsArray.getJSONObject(i), ""));
					}
				}
				if ( data.has("tot") && !data.isNull("tot")){
					totalCnt = data.getInt("tot");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
}
