/*
 * Holds one comic title for list, ranking, search and detail screens, filled mostly by the JSON
 * constructor, which turns server keys into fields, prefixes image paths and builds the search
 * tag, weekday text and per-title banners. The Parcel, String and HashMap constructors fill only a
 * few fields; the last two just mark the object as a tab entry. The other methods read the parsed
 * fields: they filter by weekday, genre or keyword, pick ranking slots, check completion age and
 * choose where a click navigates. Fields are public and are changed in place.
 */
package jp.drasavia.plus.data;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleVO extends BaseVO implements Serializable {
	//	ソート順インデックス
	public int orderPopular;
	/**
	 * Sort indexes read from keys rk1 to rk5 in the JSON constructor.
	 */
	public int orderMale;
	public int orderFemale;
	public int orderGoodCount;
	public int orderRanking;

	/** ランキング */
	public int ranking = 0;
	public int weekDayranking = 0;
	/** タイトル */
	public String title = "";
	/** タイトルID */
	public int titleID = 0;
	/** シノプシス(説明文) */
	public String synopsis = "";
	/** サムネイル */
	public String pathThumbnail = "";
	/** Mサムネイル */
	public String pathThumbnailm = "";
	/** VLサムネイル */
	public String pathThumbnailVl = "";
	/** Lサムネイル */
	public String pathThumbnailL = "";
	/** SQサムネイル */
	public String pathThumbnailSq = "";
	/** フルサムネイル */
	public String pathThumbnailFull = "";
	/** ICON */
	public String pathIcon = "";

	/** 閲覧数 */
	public int viewCount = 0;
	/** 更新時間 */
	public long modifyDate = 0;
	/** スコア */
	public double score = 0;
	/** イイネ */
	public long goodcount = 0;
	/** 今週のイイネ */
	public long thisweekgoodcount = 0;
	/** アーティスト */
	public String artistName = "";
	/** 出版社ID */
	public long pubid = 0;
	/** 出版社 */
	public String pubName = "";
	/** 雑誌 */
	public String magazine = "";
	/** 著作権 */
	public String copyRight = "";
	/** サブタイトル */
	public String subTitle = "";
	/** 更新 */
	public String lastUpdate = "";
	/** 初回日 */
	public String firstdate = "";
	/** 初回表示日 */
	public long dispFirstDate = 0;
	/** push */
	public String push = "";
	/** チャレンジフラグ */
	public boolean challengeFlg = false;

	// アイコン情報
	public boolean isIconNew = false;
	/**
	 * Each icon flag is true only when its JSON key holds exactly "Y".
	 */
	public boolean isIconUp = false;
	public boolean isIconOfficial = false;
	public boolean isIconPickup = false;
	public boolean isIconComplete = false;
	public boolean isIconRest = false;
	public boolean isIconHoliday = false;
	public boolean isIconOneShot = false;
	public boolean isIconPR = false;
	public boolean isAppignoreflg = false;
	/** 配信日Text */
	public String publishDayText = "";
	/** 配信曜日(全日) */
	public boolean isPublishDayAll = false;
	/** 配信曜日 */
	public int[] publishDays;
	// 配信ジャンル
	public int[] genreNo;
	/**
	 * Filled in step with genreNo from the same "tg" entries, so index i of both arrays describes
	 * one genre.
	 */
	public String[] genreName;
	/** タグ */
	public String tag = "";
	/** ジャンルタブ */
	public boolean isGenreTab = false;
	/** タブ表示テキスト */
	public String genreTabText = "";
	/** 条件 */
	public String cf = "";
	/**
	 * Read from the "we" key.
	 */
	public String we = "N";
	/** 更新日時(曜日)リスト 表示用 */
	public String updateWeek = "";
	/** アプリリンク */
	public String directLink = "";
	/** webリンク */
	public String webUrl;

	/**
	 * Stays -1 unless the JSON has a non-null "vpid".
	 */
	public int disablePlatformId = -1;
	/** 総話数 */
	public int kcnt = 0;
	/** 無料公開話数 */
	public int ekcnt = 0;
	/** サムネイルアイコン種別 */
	public int thumbnailIconCode;
	/** タグ一覧 */
	public String[] tags;
	/** Detailページ画像情報 */
	public DetailInfoImage[] detailInfoImage;
	/** 作品詳細のバナー一覧 */
	public List<BannerVO> mTitleInfoBannerList;

	/** 年齢分布 */
	public Map<String, Integer> percentAge;
	/** 性別分布 */
	public Map<String, Integer> percentGender;

	/**
	 * One image entry of the detail page, built from one element of the "ils" array.
	 */
	public static class DetailInfoImage implements Serializable {
		private static final long serialVersionUID = -600986224170331483L;
		public int height;
		public int width;
		public String desc;
		public String url;
		DetailInfoImage(JSONObject obj) {
			try {
				// Any missing key throws here, so later fields of this image stay 0 or null while
				// the object is still created.
				height = obj.getInt("height"); /** 画像の高さ */
				width = obj.getInt("width"); /** 画像の幅 */
				desc = obj.getString("description"); /** 画像の説明 */
				url = obj.getString("imgurl"); /** 作品画像のimageurl */
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * TitleVOイニシャライザ
	 */
	public TitleVO() {
	}

	/**
	 * Parcel values are read by position, so this sequence must match the order they were written
	 * in; fields not read here keep their defaults.
	 */
	public TitleVO(Parcel parcel) {
		title = parcel.readString();
		titleID = parcel.readInt();
		synopsis = parcel.readString();
		pathThumbnail = parcel.readString();
		pathThumbnailm = parcel.readString();
		viewCount = parcel.readInt();
		modifyDate = parcel.readLong();
		score = parcel.readDouble();
		artistName = parcel.readString();
		publishDayText = parcel.readString();
	}

	/**
	 * TitleVOイニシャライザ
	 */
	public TitleVO(String params) {
		// Builds a placeholder entry that only carries a genre tab label and no title data.
		setGenreTab(true, params);
	}

	/**
	 * TitleVOイニシャライザ
	 */
	public TitleVO(HashMap<String, String> params) {
		// Uses the map to set cf and the tab label, as setBookchelfTab does.
		setBookchelfTab(true, params);
	}

	/**
	 * TitleVOイニシャライザ
	 */
	public TitleVO(JSONObject jsonobject, String path) {
		// A JSONException from any step below ends parsing there; fields set before it keep their
		// values and the rest keep their defaults.
		try {
			title = getString(jsonobject, "itl");/* title */
			titleID = getInt(jsonobject, "tid");/* title id */
			synopsis = getString(jsonobject, "syp");/* synopsis */
			// The path argument is prefixed to every thumbnail except icon and thm_full, which are
			// stored as given.
			pathThumbnailm = path + getString(jsonobject, "thm_m");
			pathThumbnailVl = path +  getString(jsonobject, "thm_vl");
			pathThumbnailL = path + getString(jsonobject, "thm_l");
			pathThumbnailSq = path + getString(jsonobject, "thm_sq");

			if(!jsonobject.isNull("icon") && !jsonobject.optString("icon").isEmpty()){
				pathIcon =  getString(jsonobject, "icon");
			}


			if(!jsonobject.isNull("thm") && !jsonobject.optString("thm").isEmpty()){
				pathThumbnail = path + getString(jsonobject, "thm");
			}
			else {
				// With "thm" absent or empty, the square thumbnail, already prefixed, is reused.
				pathThumbnail = pathThumbnailSq;
			}
			if(!jsonobject.isNull("thm_full") && !jsonobject.optString("thm_full").isEmpty()){
				pathThumbnailFull =  getString(jsonobject, "thm_full");
			}
			viewCount = getInt(jsonobject, "vc");/* view count */
			modifyDate = getLong(jsonobject, "mdt");/* date modified */
			dispFirstDate = getLong(jsonobject, "fdt");/* first date */
			score = getDouble(jsonobject, "st");/* score */
			thisweekgoodcount = getLong(jsonobject, "tgc");/* this week good count */
			artistName = getString(jsonobject, "pid");/* artist name */
			pubName = getString(jsonobject, "pubname");
			pubid = getLong(jsonobject, "pubid");
			magazine = getString(jsonobject, "magazine");
			copyRight = getString(jsonobject, "cpright");
			if (jsonobject.has("lad")) {
				lastUpdate = getString(jsonobject, "lad");/* last update */
			}

			if (jsonobject.has("fid")) {
				firstdate = getString(jsonobject, "fid");/* firstdate */
			}

			subTitle = getString(jsonobject, "stit");/* sub title */

			if (!jsonobject.isNull("dlu")) {
				directLink = jsonobject.optString("dlu");/* link url */
			}

			if (!jsonobject.isNull("vpid")) {
				// optInt gives 0 if the value cannot be read as a number.
				disablePlatformId = jsonobject.optInt("vpid");/* disable platform */
			}

			orderPopular = getInt(jsonobject, "rk1");
			orderMale = getInt(jsonobject, "rk2");
			orderFemale = getInt(jsonobject, "rk3");
			orderGoodCount = getInt(jsonobject, "rk4");
			orderRanking = getInt(jsonobject, "rk5");


			push = getString(jsonobject, "push");
			ranking = getInt(jsonobject, "rk");

			if (jsonobject.has("gc")) {
				goodcount = getLong(jsonobject, "gc");/* good count */
			}
			if (jsonobject.has("cf")) {
				// The same "cf" key is also stored as raw text in cf further down.
				challengeFlg = "Y".equals(jsonobject.get("cf"));
			}
			isIconNew = getString(jsonobject, "ns").equals("Y");// 作品ステータス（新着）
			isIconUp = getString(jsonobject, "us").equals("Y");// 作品ステータス（ｕｐ）
			isIconOfficial = getString(jsonobject, "oc").equals("Y");// 作品ステータス（公式）
			isIconPickup = getString(jsonobject, "pu").equals("Y");// 作品ステータス（イチオシ）
			isIconComplete = getString(jsonobject, "fs").equals("Y");// 作品ステータス（完結）
			isIconRest = getString(jsonobject, "ss").equals("Y");// 作品ステータス（連載休止）
			isIconHoliday = getString(jsonobject, "cs").equals("Y");// 作品ステータス（休み）
			isIconPR = getString(jsonobject, "pr").equals("Y");// 作品ステータス（PR）

			isAppignoreflg = getString(jsonobject, "appignoreflg").equals("Y");// 作品ステータス（アプリ除外）

			String[] days = { "月", "火", "水", "木", "金", "土", "日" };
			if (DrasaviaApplication.getIns() != null) {
				// The resource array replaces the built-in names when the application instance
				// exists; the lookup below indexes it the same way.
				days = DrasaviaApplication.getIns().getResources().getStringArray(R.array.days_array);
			}
			if (jsonobject.has("ds") && !jsonobject.isNull("ds")) {
				publishDays = new int[jsonobject.getJSONArray("ds").length()];
				for (int i = 0; i < publishDays.length; i++) {
					publishDays[i] = jsonobject.getJSONArray("ds").getInt(i);
					// Day numbers are 1-based, so 1 takes entry 0; for ds [1,3] the text becomes
					// entries 0 and 2 joined with no separator, e.g. "月水" with the built-in names.
					publishDayText += days[publishDays[i]-1];
				}
				// True only when exactly seven days are listed.
				isPublishDayAll = (publishDays.length == 7);
			}

			if (jsonobject.has("tg")){
				int length = jsonobject.getJSONArray("tg").length();
				genreNo = new int[length];
				genreName = new String[length];
				for (int i = 0; i < length; i++) {
					genreNo[i] = jsonobject.getJSONArray("tg").getJSONObject(i).getInt("genreNo");
					genreName[i] = jsonobject.getJSONArray("tg").getJSONObject(i).getString("genreName");
				}
			}

			if(jsonobject.has("tag")){
				JSONArray jsonArrayTag = jsonobject.getJSONArray("tag");
				int length = jsonArrayTag.length();
				tags = new String[length];
				for(int i = 0; i < length; ++i){
					tags[i] = jsonArrayTag.getJSONObject(i).getString("tag");
				}
			}

			if (titleID == 2) {
				// Title and artist are lowercased and joined by a comma, so search-style matching
				// can use this tag; title 2 gets an extra resource string appended.
				tag = title.toLowerCase() + "," + artistName.toLowerCase() + "," + DrasaviaApplication.getIns().getResources().getString(R.string.tag_relife);
			} else {
				tag = title.toLowerCase() + "," + artistName.toLowerCase();
			}
			// Hiragana are turned into katakana so matching does not depend on which kana the text
			// uses.
			tag = DrasaviaUtil.changeHiraganaToKatakana(tag);
			cf = getString(jsonobject, "cf");
			we = getString(jsonobject,  "we");

			//画像情報
			if(jsonobject.has("ils")) {
				JSONArray jsonArrayIls = jsonobject.getJSONArray("ils");
				int length = jsonArrayIls.length();

				detailInfoImage = new DetailInfoImage[length];
				for(int i = 0; i < length; i++) {
					detailInfoImage[i] = new DetailInfoImage(jsonArrayIls.getJSONObject(i));
				}
			}

			//総話数 無料公開話数
			kcnt = getInt(jsonobject, "kcnt");
			ekcnt = getInt(jsonobject, "ekcnt");
			updateWeek = getString(jsonobject, "uw");

			thumbnailIconCode = getInt(jsonobject, "ti");
			// 2 は短編
			isIconOneShot = thumbnailIconCode == 2;
			webUrl = getString(jsonobject, "webUrl");

			// Title詳細 お知らせ用
			mTitleInfoBannerList = new ArrayList<>();
			// Each banner receives the "td" value of the timg object as its thumbnail path prefix;
			// without "timg" the list stays empty but non-null.
			if(jsonobject.has("timg") && !jsonobject.isNull("timg") ) {
				JSONObject jot = jsonobject.getJSONObject("timg");
				JSONArray arrayTimg = jot.getJSONArray("items");
				String timgpathThumb = jot.getString("td");
				int timgitemslen = arrayTimg.length();
				for(int i = 0; i < timgitemslen; i++) {
					mTitleInfoBannerList.add(new BannerVO(arrayTimg.getJSONObject(i), timgpathThumb));
				}
			}

			// Title詳細　年齢分布
			if (jsonobject.has("age") && !jsonobject.isNull("age")) {
				JSONObject joAge = jsonobject.getJSONObject("age");
				// Maps are created only when the object has entries; a missing bucket is stored as
				// 0, and an absent or empty object leaves the map null.
				if (joAge != null && joAge.length() > 0) {
					this.percentAge = new HashMap<>();
					this.percentAge.put("teens", joAge.optInt("teens", 0));
					this.percentAge.put("twenties", joAge.optInt("twenties", 0));
					this.percentAge.put("thirties", joAge.optInt("thirties", 0));
					this.percentAge.put("forties", joAge.optInt("forties", 0));
				}
			}

			// Title詳細　性別分布
			if (jsonobject.has("gender") && !jsonobject.isNull("gender")) {
				JSONObject joGender = jsonobject.getJSONObject("gender");
				if (joGender != null && joGender.length() > 0) {
					this.percentGender = new HashMap<>();
					this.percentGender.put("female", joGender.optInt("female", 0));
					this.percentGender.put("male", joGender.optInt("male", 0));
				}
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * ランキング枠を追加するか
	 */
	public boolean isTargetRanking(int position) {
		// && binds tighter than ||, so positions 0 to 6 need all five flags false, while position
		// 7 accepts a completed title; any other position gives false.
		if(   (0 <= position && position <= 6) && !isIconPR && !isIconOfficial && !isIconNew && !isIconPickup && !isIconComplete
				|| (position == 7) && !isIconPR && !isIconOfficial && !isIconNew && !isIconPickup //７番目だけは完結を許容する
				) {
			return true;
		}
		return false;
	}

	/**
	 * 完結済みかつ最終更新日から14日経過しているか
	 */
	public boolean isComplete() {
		// modifyDate is read as milliseconds since the epoch.
		Date modiday = new Date(modifyDate); // 作品の最終更新日
		Calendar cal = Calendar.getInstance();
		cal.setTime(modiday);
		// Calendar.add rolls into the next month when needed, e.g. a modification on the 20th
		// gives the 4th of the next month in a 30-day month.
		cal.add(Calendar.DAY_OF_MONTH, 14);
		Date modidayAfterTargetDays = cal.getTime(); // 最終更新日から14日後
		Date today = new Date();
		// Both conditions are needed: a completed title counts only once the current time is
		// strictly past the 14-day mark.
		return (isIconComplete && today.after(modidayAfterTargetDays));
	}

	/**
	 * タイトルクリック
	 */
	public void onTitleClick(Context context) {
		onTitleClick(context, false);
	}
	/**
	 * A non-empty directLink wins over both screen choices; otherwise the read-more path opens the
	 * store list by titleID and the normal path passes this whole object.
	 */
	public void onTitleClick(Context context, boolean isReadMoreClick) {
		if (!TextUtils.isEmpty(directLink)) {
			ActivityUtil.startUrlScheme(context, directLink);
		} else {
			if (isReadMoreClick) {
				ActivityUtil.startActivityStoreArticleList(context, titleID);
			} else {
				ActivityUtil.startActivityArticleList(context, this);
			}
		}
	}
	/**
	 * 配信曜日
	 */
	public boolean hasPublishDay(int week){
		boolean b = false;
		// Relies on publishDays having been filled from "ds"; returns on the first matching day
		// number (1 to 7 as stored).
		for(int i = 0; i < publishDays.length; i++) {
			if(publishDays[i] == week) {
				return true;
			}
		}
		return b;
	}

	/**
	 * ジャンル
	 */
	public boolean hasGenre(int no){
		boolean b = false;
		// Relies on genreNo having been filled from "tg".
		for(int i = 0; i < genreNo.length; i++) {
			if(genreNo[i] == no) {
				return true;
			}
		}
		return b;
	}
	public boolean hasGenre(String nameText){
		boolean b = false;
		for(int i = 0; i < genreName.length; i++) {
			// Only the stored name is lowercased, so a match needs nameText already in lower case.
			if(genreName[i].toLowerCase().equals(nameText)) {
				return true;
			}
		}
		return b;
	}

	/**
	 * ジャンルタブ設定
	 */
	public void setGenreTab(boolean flg, String text) {
		this.isGenreTab = flg;
		this.genreTabText = text;
	}

	/**
	 * 本棚
	 */
	public void setBookchelfTab(boolean flg, HashMap<String, String> params) {
		// Keys are read in the map's iteration order and each one overwrites cf and the label, so
		// with several entries the last key visited wins; an empty map leaves both unchanged.
		this.isGenreTab = flg;

		Iterator iterator = params.keySet().iterator();
		while(iterator.hasNext()){
			String keyStr = (String)iterator.next();
			this.cf = keyStr;
			this.genreTabText = params.get(keyStr);
		}
	}

	/**
	 * 検索
	 */
	public boolean search(String keyword){
		// Case-insensitive substring match on title or artistName; an empty keyword matches every
		// title because indexOf of "" is 0.
		return title.toLowerCase().indexOf(keyword.toLowerCase()) != -1 || artistName.toLowerCase().indexOf(keyword.toLowerCase()) != -1;
	}

	/**
	 * Objects serialized under a different value cannot be deserialized into this class.
	 */
	private static final long serialVersionUID = 8557642257006911016L;
}
