/*
 * Reads one Best Challenge feature from JSON: its texts, number, banner paths, phase and up to
 * three thumbnail paths. isNew is stored once from featureNo, while isNovel and isAnnouncePhase
 * are computed on each call from type and phase.
 */
package jp.drasavia.plus.data;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.du;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Best Challenge "Feature" エンティティクラス
 *
 */
public class BestChallengeFeatureVO  extends BaseVO {
	
	public String title = "";
	public String desc = "";
	public String term = "";
	public int featureNo = -1;
	public String thumbnailpath1 = "";
	public String thumbnailpath2 = "";
	public String thumbnailpath3 = "";
	public String bannerSmallPath = "";
	public String bannerLargePath = "";
	public boolean isNew = false;
	public String tag = "";
	public String type = ""; // N:Novel
	public int phase;
	public int extraFeatureNo;
	public int extraPhase;
	public String resultUrl = "";
	public String pageTitle = "";
	
	// アナウンス
	private static final int ANNOUNCE_PHASE = 3;
	
	public BestChallengeFeatureVO(JSONObject jsonObject) {
		du.v("BestChallengeFeatureVO parsing");
		try {
			// These six keys use the throwing getters, so a missing key ends parsing there. If the
			// missing key comes before featureNo, featureNo stays -1.
			title = jsonObject.getString("title");
			desc = jsonObject.getString("desc");
			term = jsonObject.getString("term");
			featureNo = jsonObject.getInt("featureNo");
			bannerSmallPath = jsonObject.getString("sImgUrl");
			bannerLargePath = jsonObject.getString("lImgUrl");
			tag = getString(jsonObject, "tag", "");
			
			phase = getInt(jsonObject, "phase");
			if (jsonObject.has("type")) {
				type = getString(jsonObject, "type");
			}
			if( jsonObject.has("extraFeatureNo")) {
				extraFeatureNo = getInt(jsonObject,  "extraFeatureNo");
			}
			if( jsonObject.has("extraPhase")) {
				extraPhase = getInt(jsonObject,  "extraPhase");
			}
			resultUrl = getString(jsonObject, "resultUrl", "");
			pageTitle = getString(jsonObject, "pageTitle", "");
			// Must come after featureNo is read, or it would compare the initial -1.
			isNew = isNew();
			// thm is required. Entries beyond the third are ignored, and missing entries leave
			// their paths empty.
			JSONArray imgarray = jsonObject.getJSONArray("thm");
			if(imgarray.length() > 0){
				thumbnailpath1 = imgarray.getString(0);
			}
			if(imgarray.length() > 1){
				thumbnailpath2 = imgarray.getString(1);
			}
			if(imgarray.length() > 2){
				thumbnailpath3 = imgarray.getString(2);
			}
		} catch (JSONException e) {
			du.v(e);
			e.printStackTrace();
		}
	}
	
	public boolean isNovel() {
		return "N".equals(type);
	}
	 
	// 新number 1
	private boolean isNew() {
		return (featureNo == 1);
	}
	
	// 結果発表か
	public boolean isAnnouncePhase() {
		return  phase == ANNOUNCE_PHASE;
	}
}
