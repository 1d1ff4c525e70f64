/*
 * Parses the main Best Challenge title list into an array of TitleVO that share one thumbnail
 * domain. It also reads an optional banner from the wbc and wbtd keys.
 */
package jp.drasavia.plus.data;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.du;

/**
 * Best Challengeメインタイトル一覧VO
 *
 */
public class BestChallengeNewListVO extends BaseVO {
	
	private String pathThumbnailDomain = "";
	/**
	 * Starts empty so that the getters still work, returning 0 or an empty list, when data is
	 * missing.
	 */
	private TitleVO[] titleArray = new TitleVO[0];
	public BannerVO mBannerVO;
	
	public BestChallengeNewListVO(String json){
		super.setJSON(json);
	}
	
	@Override
	protected void parse(){
		du.v("BestChallengeNewListVO parsing");
		if(jsonobject.has("data") ){
			try {
				jsonobject = loopJSONObject(jsonobject, "data");
				pathThumbnailDomain = jsonobject.getString("td");
				jsonarray = jsonobject.getJSONArray("its");
				// If parsing fails before this line, titleArray stays an empty array.
				titleArray = new TitleVO[jsonarray.length()] ;
				for(int i=0; i < jsonarray.length(); i++){
					// If an item fails after the array is sized, its slot and all later slots stay
					// null.
					titleArray[i] = new TitleVO(jsonarray.getJSONObject(i), pathThumbnailDomain);
				}
				
				if (!jsonobject.isNull("wbc")) {
					mBannerVO = new BannerVO(jsonobject.getJSONObject("wbc"), jsonobject.getString("wbtd"));
				}
				
			} catch (Exception e) {
				du.v(e);
				e.printStackTrace();
			}
		}
	}
	
	public int getTotalCount(){
		return titleArray.length;
	}
	
	/**
	 * Returns a new list, so changes to it do not affect titleArray.
	 */
	public List<TitleVO> getTitleList(){
		List<TitleVO> list = new LinkedList<TitleVO>();
		list.addAll(Arrays.asList(titleArray));
		
		return list;
	}
	
	public TitleVO getTitleArray(int position){
		return titleArray[position];
	}
}
