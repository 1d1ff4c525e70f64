/*
 * Parses one Best Challenge feature page into its title, an optional area description and a list
 * of TitleVO entries whose thumbnails share the domain in items.td. getList returns a copy of that
 * list. For the date and like-count orders it first sorts the stored list in place, so getItem
 * sees the sorted order afterwards.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.ui.challenge.ContestPagerAdapter;
import jp.drasavia.utils.du;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Best Challenge のFeature詳細entityクラス
 *
 */
public class BestChallengeFeatureDetailListVO extends BaseVO  {
	
	public BestChallengeFeatureVO area;
	public List<TitleVO> list; 
	public String title;
	
	private String pathThumbnail;
	
	/**
	 * list is created before setJSON so that parse() has a list to add to. The no-argument
	 * constructor leaves list null, so getItem, getCount and getList need this constructor.
	 */
	public BestChallengeFeatureDetailListVO(String json){
		list = new ArrayList<TitleVO>();
		super.setJSON(json);
	}
	
	public BestChallengeFeatureDetailListVO(){
		
	}
	
	protected void parse(){
		du.v("BestChallengeFeatureDetailListVO parsing");
		if(jsonobject.has("data")){
			try {
				// jsonobject is replaced by its data object, so all later reads are relative to
				// it.
				jsonobject = jsonobject.getJSONObject("data");
				title = jsonobject.getString("title");

				if(jsonobject.has("area")){
				area = new BestChallengeFeatureVO(jsonobject.getJSONObject("area"));
				}
				
				JSONObject items = jsonobject.getJSONObject("items");
				
				pathThumbnail = items.getString("td");
				jsonarray = items.getJSONArray("its");
				for(int i=0; i<jsonarray.length(); i++){
					TitleVO vo = new TitleVO(jsonarray.getJSONObject(i), pathThumbnail);
					list.add(vo);
				}
			} catch (JSONException e) {
				du.v(e);
				e.printStackTrace();
			}
		}
	}
	
	public TitleVO getItem(int index){
		return list.get(index);
	}
	
	public int getCount(){
		return list.size();
	}
	
	public List<TitleVO> getList(ContestPagerAdapter.Order key){
		List<TitleVO> resList = new ArrayList<TitleVO>();
		switch (key) {
		case OutLine:
			// OutLine returns null instead of a list.
			return null;
		case ModifyDtOrder:
			// Sorts newest first: with lhs 100 and rhs 200, diff is 100, which returns 1 and
			// places lhs after rhs. Comparing the sign avoids casting a long difference to int.
			Collections.sort(list, new Comparator<TitleVO>() {
				@Override
				public int compare(TitleVO lhs, TitleVO rhs) {
					long diff =  rhs.modifyDate - lhs.modifyDate;
					return (diff == 0) ? 0 : (diff > 0) ? 1 : -1;
				}
			});
			break;
		case GoodCountOrder:
			Collections.sort(list, new Comparator<TitleVO>() {
				@Override
				public int compare(TitleVO lhs, TitleVO rhs) {
					long diff =  rhs.goodcount - lhs.goodcount;
					return (diff == 0) ? 0 : (diff > 0) ? 1 : -1;
				}
			});
			break;
		}
		for (TitleVO item : list) {
			resList.add(item);
		}
		
		return resList;
	}

}
