/*
 * Parses a JSON title catalogue into TitleVO objects and indexes them by publish day, genre and
 * banner slot for listing screens. parse reads the "data" object and fills listTitleAll, eight
 * weekday buckets, the genre maps and eight banner lists; every query method reads those fields,
 * so they return nothing useful before a successful parse. The week and genre queries hand back
 * the same TitleVO instances held in the indexes. sort and getListGenreRK4 write ranks, pickup
 * flags or list order back into that shared state. destory empties the collections, after which
 * only the guarded getListWeek(int) still returns a list.
 */
package jp.drasavia.plus.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jp.drasavia.core.State;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.du;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleListVO extends BaseVO implements Serializable
{
	public ArrayList<TitleVO> listTitleAll = null;
	/**
	 * Eight buckets: indexes 0 to 6 hold titles whose publishDays contain 1 to 7, and index 7
	 * holds titles with isIconComplete set.
	 */
	private ArrayList<TitleVO>[] listTitleWeek = null;

	private HashMap<String, ArrayList<TitleVO>> mapGenreList = null;
	/**
	 * Genre number to genre name, keyed by the first number seen for each name.
	 */
	private HashMap<Integer, String> mapGenreTypeInt = null;
	/**
	 * Genre name to the first genre number seen with that name.
	 */
	public HashMap<String, Integer> mapGenreTypeStr = null;
	/**
	 * Genre names in the order they first appear in the item array.
	 */
	public ArrayList<String> listGenreNames = null;
	public ArrayList<String> listTabName = null;

	private List<BannerVO> banner1;
	private List<BannerVO> banner2;
	private List<BannerVO> banner3;
	private List<BannerVO> banner4;
	private List<BannerVO> banner5;
	private List<BannerVO> banner6;
	private List<BannerVO> banner7;
	private List<BannerVO> banner8;
	private boolean isAutoOrder;

	public String imbltag = "";
	public String updateTime = "";

	public int totalTitleCount = 0;
	private String pathThumbnailDomain = "http://thumbnails.example/webtoon";
	private String pathBannerDomain = "http://images.example";


	public TitleListVO()
	{
		init();
	}

	public TitleListVO(String data)
	{
		init();
		super.setJSON(data);
	}

	private void init()
	{
	}

	@Override
	protected void parse() {
		du.v("TitleListVO parsing");
		// Without a "data" key nothing is parsed and every field keeps its initial value.
		if (jsonobject.has("data")) {
			try {
				jsonobject = loopJSONObject(jsonobject, "data");
				updateTime = TitleListVO.this.getString(jsonobject, "lbd");
				totalTitleCount = getInt(jsonobject,"tot");
				pathThumbnailDomain = getString(jsonobject, "td");
				pathBannerDomain = getString(jsonobject, "wbtd");

				jsonarray = jsonobject.getJSONArray("its");
				// The count is taken from the "its" array length, replacing the "tot" value read
				// above.
				totalTitleCount = jsonarray.length();
				listTitleWeek = new ArrayList[8];
				int i;
				int cnt;
				for(i=0;i<8;i++){
					listTitleWeek[i] = new ArrayList<>();
				}
				listTitleAll  = new ArrayList<>();
				ArrayList<String> listGenreName = new ArrayList<>();
				listGenreNames = new ArrayList<>();
				mapGenreTypeInt = new HashMap<>();
				mapGenreTypeStr = new HashMap<>();
				mapGenreList = new HashMap<>();
				for(i=0;i<totalTitleCount;i++){
					TitleVO tvo = new TitleVO(jsonarray.getJSONObject(i), pathThumbnailDomain);
					listTitleAll.add(tvo);
					int[] list = tvo.publishDays;
					int j;
					cnt = list.length;
					for(j=0;j<cnt;j++){
						// Publish days are 1-based, so day 3 lands in bucket 2. A value outside 1
						// to 7 throws an index exception, which the JSONException handler does not
						// catch.
						listTitleWeek[(list[j]-1)].add(tvo);
					}

					if(tvo.isIconComplete)
						listTitleWeek[7].add(tvo);

					list = tvo.genreNo;
					cnt = list.length;

					for (j = 0; j < cnt; j++) {


						String genreName = tvo.genreName[j];

						// A name is registered once, under the genre number that came with its
						// first occurrence. Later titles only add themselves to that name's list.
						if (!mapGenreTypeInt.containsValue(genreName)) {
							mapGenreTypeInt.put(list[j], genreName);
							mapGenreList.put(genreName, new ArrayList<>());
							listGenreNames.add(genreName);
						}

						if (!mapGenreTypeStr.containsKey(genreName))
							mapGenreTypeStr.put(genreName, list[j]);

						mapGenreList.get(genreName).add(tvo);
					}
				}
				for(Integer key : mapGenreTypeInt.keySet()){
					String genreName = mapGenreTypeInt.get(key);
					cnt = mapGenreList.get(genreName).size();
					String tabname = genreName + " ("+cnt+")";
					listGenreName.add(tabname);
					for(int j=0;j<cnt;j++){
						listGenreName.add(tabname);
					}
				}


				listTabName = (ArrayList<String>)listGenreName.clone();

				// Ad tags are optional: any failure here is swallowed so the banner parsing below
				// still runs. imbltag is only set on smartphones.
				try{
					JSONObject adjson = JSONUtil.getJSONObject(jsonobject, "adtaglist");
					if(adjson != null){
						if(State.isSmartphone)
							imbltag = JSONUtil.get(adjson, "imbltaga", "");
					}
				}catch(Exception ex){

				}

				// A missing "wb" object or slot key throws JSONException, which leaves this and
				// every later banner list null.
				JSONObject wb = jsonobject.getJSONObject("wb");

				JSONArray array1 = wb.getJSONArray("1");
				int length1 = array1.length();
				banner1 = new ArrayList<BannerVO>();
				for (i = 0; i < length1; i++) {
					banner1.add(new BannerVO(array1.getJSONObject(i), pathBannerDomain));
				}

				JSONArray array2 = wb.getJSONArray("2");
				int length2 = array2.length();
				banner2 = new ArrayList<BannerVO>();
				for (i = 0; i < length2; i++) {
					banner2.add(new BannerVO(array2.getJSONObject(i), pathBannerDomain));
				}

				JSONArray array3 = wb.getJSONArray("3");
				int length3 = array3.length();
				banner3 = new ArrayList<BannerVO>();
				for (i = 0; i < length3; i++) {
					banner3.add(new BannerVO(array3.getJSONObject(i), pathBannerDomain));
				}

				JSONArray array4 = wb.getJSONArray("4");
				int length4 = array4.length();
				banner4 = new ArrayList<BannerVO>();
				for (i = 0; i < length4; i++) {
					banner4.add(new BannerVO(array4.getJSONObject(i), pathBannerDomain));
				}

				JSONArray array5 = wb.getJSONArray("5");
				int length5 = array5.length();
				banner5 = new ArrayList<BannerVO>();
				for (i = 0; i < length5; i++) {
					banner5.add(new BannerVO(array5.getJSONObject(i), pathBannerDomain));
				}

				JSONArray array6 = wb.getJSONArray("6");
				int length6 = array6.length();
				banner6 = new ArrayList<BannerVO>();
				for (i = 0; i < length6; i++) {
					banner6.add(new BannerVO(array6.getJSONObject(i), pathBannerDomain));
				}

				JSONArray array7 = wb.getJSONArray("7");
				int length7 = array7.length();
				banner7 = new ArrayList<BannerVO>();
				for (i = 0; i < length7; i++) {
					banner7.add(new BannerVO(array7.getJSONObject(i), pathBannerDomain));
				}

				JSONArray array8 = wb.getJSONArray("8");
				int length8 = array8.length();
				banner8 = new ArrayList<BannerVO>();
				for (i = 0; i < length8; i++) {
					banner8.add(new BannerVO(array8.getJSONObject(i), pathBannerDomain));
				}

				if (jsonobject.has("autoorder")) {
					isAutoOrder = TextUtils.equals(jsonobject.getString("autoorder"), "Y");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getTitleLength(){
		return totalTitleCount;
	}

	/**
	 * Builds the day list by insertion. sort 2 orders by descending score, sort 1 by descending
	 * viewCount, and 0 or any other value keeps catalogue order. Equal values go after those
	 * already placed. Example with sort 2: the list holds scores 9 and 5, and a new score of 7
	 * stops at j=1, giving 9, 7, 5. Unlike the other overload, week 0 is remapped to 7 and
	 * membership comes from hasPublishDay rather than the buckets.
	 */
	public ArrayList<TitleVO> getListWeek(int week, int sort){
		if(week == 0)week = 7;

		ArrayList<TitleVO> list = new ArrayList<>();

		int i;
		int j;
		int cnt = listTitleAll.size();

		for(i=0;i<cnt;i++){
			TitleVO tvo = listTitleAll.get(i);
			if(tvo.hasPublishDay(week)){
				if(list.size()==0){
					list.add(tvo);
				}else{
					for(j=0;j<list.size();j++){
						if(sort == 0){
							// unsorted: append at the end
							j = list.size();
							break;
						}
						else if((sort == 2 && list.get(j).score < tvo.score) ||
								(sort == 1 && list.get(j).viewCount < tvo.viewCount))
							break;
					}
					list.add(j, tvo);
				}
			}
		}
		return list;
	}
	/**
	 * Copies bucket week (0 to 7) so that sorting does not reorder the stored bucket. Indexes
	 * outside 0 to 7 throw.
	 */
	public ArrayList<TitleVO> getListWeek(int week){
		if(listTitleWeek == null || listTitleWeek.length == 0)return new ArrayList<>();

		ArrayList<TitleVO> resList = new ArrayList<>();
		ArrayList<TitleVO> list = listTitleWeek[week];
		for(TitleVO vo : list)
			resList.add(vo);
		return sort(week, resList);
	}
	/**
	 * Each title goes into exactly one group, checked in the order PR, official, new, pickup,
	 * complete, then the rest. The result lists the groups as new, PR, official, pickup, ranked
	 * rest, complete.
	 */
	private ArrayList<TitleVO> sort(int week, final ArrayList<TitleVO> list)
	{
		ArrayList<TitleVO> resList = new ArrayList<>();
		ArrayList<TitleVO> newList = new ArrayList<>();
		ArrayList<TitleVO> prList = new ArrayList<>();
		ArrayList<TitleVO> officialList = new ArrayList<>();
		ArrayList<TitleVO> pickupList = new ArrayList<>();
		ArrayList<TitleVO> rankingList = new ArrayList<>();
		ArrayList<TitleVO> completeList = new ArrayList<>();

		for(TitleVO vo : list)
		{
			if(vo.isIconPR)
			{
				prList.add(vo);
			}else if(vo.isIconOfficial){

				officialList.add(vo);
			}else if(vo.isIconNew){

				newList.add(vo);
			}else if(vo.isIconPickup){

				pickupList.add(vo);
			}else if(vo.isIconComplete){

				completeList.add(vo);
			}else{

				rankingList.add(vo);
			}
		}

		// Ranked titles use orderPopular unless the user is logged in and the catalogue had
		// autoorder "Y". In that case one of two userSex values selects orderMale and the other
		// selects orderFemale.
		Collections.sort(rankingList, new Comparator<TitleVO>()
		{
			@Override
			public int compare(TitleVO lhs, TitleVO rhs)
			{
				if(DrasaviaState.isLogin && isAutoOrder){
					if(TextUtils.equals(GlobalInfoUser.userSex, "\u7537"))
					{
						return (lhs.orderMale - rhs.orderMale);
					}
					else if(TextUtils.equals(GlobalInfoUser.userSex, "\u5973"))
					{
						return (lhs.orderFemale - rhs.orderFemale);
					}
					else
					{
						return (lhs.orderPopular - rhs.orderPopular);
					}
				}else{
					return (lhs.orderPopular - rhs.orderPopular);
				}
			}
		});

		// Ranks start at 1 and are written onto the shared TitleVO objects, so each call
		// overwrites ranks set by an earlier call for another day.
		int rank = 1;
		for(TitleVO vo : rankingList){
			vo.weekDayranking = rank;
			rank++;
		}

		// Official titles first, then higher orderRanking, then newer modifyDate; equal dates
		// compare as equal.
		Collections.sort(completeList, new Comparator<TitleVO>() {
			@Override
			public int compare(TitleVO lhs, TitleVO rhs) {
				if(lhs.isIconOfficial == rhs.isIconOfficial)
					if(rhs.orderRanking != lhs.orderRanking)
						return rhs.orderRanking - lhs.orderRanking;
					else
						return (rhs.modifyDate > lhs.modifyDate)?1:((rhs.modifyDate < lhs.modifyDate)?-1:0);
				else {
					int lofficial = (lhs.isIconOfficial)?1:0;
					int rofficial = (rhs.isIconOfficial)?1:0;
					return  rofficial - lofficial;
				}
			}
		});

		// Complete titles get their own sequence starting again at 1.
		int compLank = 1;
		for(TitleVO vo : completeList){
			vo.weekDayranking = compLank;
			compLank++;
		}

		resList.addAll(newList);
		resList.addAll(prList);
		resList.addAll(officialList);
		resList.addAll(pickupList);
		resList.addAll(rankingList);
		resList.addAll(completeList);
		return resList;
	}
	public ArrayList<TitleVO> getListGenre(String key)
	{
		// Returns the stored list itself, or null for an unknown genre name.
		return mapGenreList.get(key);
	}
	/**
	 * Sorts the stored genre list in place by ascending orderGoodCount, so the order persists for
	 * later getListGenre calls. An unknown key gives a null list and Collections.sort throws
	 * NullPointerException.
	 */
	public ArrayList<TitleVO> getListGenreRK4(String key)
	{
		ArrayList<TitleVO> list = mapGenreList.get(key);
		Collections.sort(list, new Comparator<TitleVO>()
		{
			@Override
			public int compare(TitleVO lhs, TitleVO rhs)
			{
				return lhs.orderGoodCount - rhs.orderGoodCount;
			}
		});

		boolean hasNew = false;
		boolean existFirstPickUP = false;
		// After the first pickup title in this order, isIconPickup is cleared on every later
		// title. The flag change is permanent on those shared objects, so it also affects day
		// lists and other genres.
		for(TitleVO vo:list)
		{
			if(vo.isIconNew && !vo.isIconOfficial)
				hasNew = true;

			if(existFirstPickUP)
			{
				vo.isIconPickup = false;
			}

			if (vo.isIconPickup)
			{
				existFirstPickUP = true;
			}
		}
		// This runs only when no title is both new and not official. Pickup titles then move ahead
		// of others, except that an official title compared with a pickup title comes first. Ties
		// fall back to orderGoodCount.
		if(!hasNew)
		{
			Collections.sort(list, new Comparator<TitleVO>()
			{
				@Override
				public int compare(TitleVO lhs, TitleVO rhs)
				{
					if(lhs.isIconOfficial && rhs.isIconPickup)
					{
						return -1;
					}
					else if(lhs.isIconPickup && rhs.isIconOfficial)
					{
						return 1;
					}
					else if(lhs.isIconPickup && !rhs.isIconPickup)
					{
						return -1;
					}
					else if(!lhs.isIconPickup && rhs.isIconPickup)
					{
						return 1;
					}
					else
					{
						return lhs.orderGoodCount - rhs.orderGoodCount;
					}
				}
			});
		}

		return list;
	}
	/**
	 * Matches the keyword as a substring of each title's tag after lowercasing it and passing it
	 * through changeHiraganaToKatakana. The tag itself is not converted here.
	 */
	public ArrayList<TitleVO> getListSearch(String keyword)
	{
		ArrayList<TitleVO> list = new ArrayList<>();
		String s = keyword.toLowerCase();
		s = DrasaviaUtil.changeHiraganaToKatakana(s);

		int cnt = listTitleAll.size();
		for(int i=0;i<cnt;i++){
			TitleVO tvo = listTitleAll.get(i);
			String tag = tvo.tag;
			if(tag.indexOf(s)>=0){
				list.add(tvo);
			}
		}
		return list;
	}
	/**
	 * Slots 0 to 7 map to the banner arrays under keys "1" to "8". Other values, or any call
	 * before parse, return null.
	 */
	public List<BannerVO> getBannerList(int week)
	{
		List<BannerVO> list = null;
		switch (week)
		{
			case 0:
				list = banner1;
				break;
			case 1:
				list = banner2;
				break;
			case 2:
				list = banner3;
				break;
			case 3:
				list = banner4;
				break;
			case 4:
				list = banner5;
				break;
			case 5:
				list = banner6;
				break;
			case 6:
				list = banner7;
				break;
			case 7:
				list = banner8;
				break;
		}
		return list;
	}
	public enum Sortkey
	{
		Popular,
		Male,
		Female
	}
	/**
	 * Banner lists and scalar fields are kept. Methods that read listTitleAll or mapGenreList
	 * without a null check fail after this call.
	 */
	public void destory(){
		if(listTitleAll != null){
			listTitleAll.clear();
			listTitleAll=null;
		}
		if(mapGenreList != null){
			mapGenreList.clear();
			mapGenreList=null;
		}
		if(mapGenreTypeInt != null){
			mapGenreTypeInt.clear();
			mapGenreTypeInt=null;
		}
		if(mapGenreTypeStr != null){
			mapGenreTypeStr.clear();
			mapGenreTypeStr=null;
		}
		if(listGenreNames != null){
			listGenreNames.clear();
			listGenreNames=null;
		}
		if(listTabName != null){
			listTabName.clear();
			listTabName=null;
		}
		listTitleWeek = null;
	}
}
