/*
 * Reads one popup banner entry from JSON with opt getters, so missing keys yield 0 or "" instead
 * of throwing; repeat is true only for the exact string "Y".
 */
package jp.drasavia.plus.data;

import org.json.JSONObject;

public class PopupBannerVO {

	public int sno;
	public int sort;
	public String url;
	public String title;
	public String reset;
	public boolean repeat;
	
	public PopupBannerVO(JSONObject object){
		try {
			sno = object.optInt("sno");
			sort = object.optInt("sort");
			url = object.optString("url");
			title = object.optString("title");
			reset = object.optString("reset");
			repeat = object.optString("repeat").equals("Y");	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
