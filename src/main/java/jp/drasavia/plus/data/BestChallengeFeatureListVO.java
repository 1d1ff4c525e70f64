/*
 * Parses the "data" array of a response into a list of BestChallengeFeatureVO, which is read back
 * by index.
 */
package jp.drasavia.plus.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.du;

import org.json.JSONException;

/**
 * 
 * Best Challenge のFeature entityクラス
 *
 */
public class BestChallengeFeatureListVO extends BaseVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<BestChallengeFeatureVO> list;
	
	public BestChallengeFeatureListVO(String json){
		list = new ArrayList<BestChallengeFeatureVO>();
		super.setJSON(json);
	}
	
	/**
	 * Also creates the empty list, so getCount returns 0 when no JSON was given.
	 */
	public BestChallengeFeatureListVO(){
		list = new ArrayList<BestChallengeFeatureVO>();
	}
	
	protected void parse(){
		du.v("BestChallengeFeatureListVO parsing");
		if(jsonobject.has("data")){
			try {
				// A JSONException stops the loop but keeps the features added before it. A
				// response without data leaves the list empty.
				jsonarray = jsonobject.getJSONArray("data");
				for(int i=0; i<jsonarray.length(); i++){
					BestChallengeFeatureVO vo = new BestChallengeFeatureVO(jsonarray.getJSONObject(i));
					list.add(vo);
				}
			} catch (JSONException e) {
				du.v(e);
				e.printStackTrace();
			}
		}
	}
	
	public BestChallengeFeatureVO getItem(int index){
		return list.get(index);
	}
	
	public int getCount(){
		return list.size();
	}
	
}
