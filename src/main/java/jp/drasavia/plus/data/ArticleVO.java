/*
 * Holds one article's display, pricing and event fields. The fields come from a JSON item (parse,
 * with an optional prefix for thumbnail paths), from an Android Parcel, or from a bare tab entry
 * that carries only genre or bookshelf text. writeToParcel and the Parcel constructor must list
 * the same fields in the same order. Fields left out of both come back at their defaults after a
 * Parcel round trip; these include vno, vThumbnail, and the order, price and event fields declared
 * after CREATOR.
 */
package jp.drasavia.plus.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleVO extends BaseVO implements Parcelable {
	public double score = 0;
	public String pathThumbnail = "";
	public String pathTitleThumnail = "";
	public String pathThumbnailVl = "";
	public long modifyDate = 0;
	public int no = 0;
	public String title = "";
	public long vno = 0;
	public String vThumbnail = "";
	public boolean vIsShowThumbnail = false;
	public float position = 0;
	public int titleNo = 0;
	public String titleTitle = "";
	public int viewCount = 0;
	public String notice = "";
	public long goodcount = 0;
	public boolean isGenreTab = false;
	public String genreTabText = "";
	public String author = "";
	public String cf = "";
	public String ef = "";
	public String tc = "";
	public boolean enableDownload = true;

	public ArticleVO() {
	}

	public ArticleVO(JSONObject oo) {
		parse(oo, "");
	}

	public ArticleVO(JSONObject oo, String domain) {
		parse(oo, domain);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so moving or adding a field on
	 * only one side shifts every later value. Booleans travel as a byte, and any nonzero byte
	 * means true.
	 */
	public ArticleVO(Parcel in) {
		score = in.readDouble();
		pathThumbnail = in.readString();
		pathThumbnailVl = in.readString();
		modifyDate = in.readLong();
		no = in.readInt();
		title = in.readString();
		position = in.readFloat();
		titleNo = in.readInt();
		titleTitle = in.readString();
		viewCount = in.readInt();
		author = in.readString();
		notice = in.readString();
		goodcount = in.readLong();
		isGenreTab = in.readByte() != 0 ? true : false;
		genreTabText = in.readString();
		cf = in.readString();
		ef = in.readString();
		tc = in.readString();
		enableDownload = in.readByte() != 0 ? true : false;
	}

	public ArticleVO(String genre) {
		setGenreTab(true, genre);
	}

	public ArticleVO(HashMap<String, String> map) {
		setBookchelfTab(true, map);
	}

	/**
	 * Keys are read one after another, and if a helper throws JSONException the remaining fields
	 * keep their defaults. The domain is prepended to both thumbnail paths, so domain "img/" with
	 * thm "a.jpg" gives "img/a.jpg".
	 */
	private void parse(JSONObject oo, String domain) {
		try {
			pathThumbnail = domain + getString(oo, "thm", "");
			// Without thm_vl, pathThumbnailVl stays empty rather than holding the bare domain.
			if (oo.has("thm_vl")) {
				pathThumbnailVl = domain + getString(oo, "thm_vl", "");
			}
			viewCount = getInt(oo, "vc");
			modifyDate = getLong(oo, "mdt");
			score = getDouble(oo, "st");
			no = getInt(oo, "no");
			title = getString(oo, "itl", "");
			vno = getInt(oo, "vno");
			vThumbnail = getString(oo, "vthm");
			position = getFloat(oo, "bmp");
			goodcount = getLong(oo, "gc");

			titleNo = getInt(oo, "tid");
			titleTitle = getString(oo, "tit", "");
			notice = getString(oo, "ww", "");

			cf = getString(oo, "cf", "");
			ef = getString(oo, "ef", "");
			tc = getString(oo, "smartToon", "");

			author = getString(oo, "pid", "");

			// Any of the three flags equal to exactly "Y" turns downloading off, and nothing here
			// turns it back on.
			if (cf.equals("Y") || ef.equals("Y") || tc.equals("Y")) {
				enableDownload = false;
			}
			if(oo.has("on")){
				orderno = getInt(oo, "on");
			}
			// The opt calls give 0 or an empty string for a missing key instead of throwing.
			productNo = oo.optInt("pno");
			freeFlg = JSONUtil.getBoolean(oo, "fflg", "Y", false);

			price = getInt(oo, "pc");
			eventPrice = oo.optInt("epc");
			eventStartDt = oo.optLong("esd");
			eventEndDt = oo.optLong("eed");
			eventName = oo.optString("ename");
			// Only the exact string "Y" sets these flags, so an absent key gives false.
			isEvent = TextUtils.equals(oo.optString("eflg"), "Y");
			isAppignoreflg = TextUtils.equals(oo.optString("appignoreflg"), "Y");
			webUrl = oo.optString("webUrl");

			page = oo.optInt("page");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void setTitleID(int id) {
		titleNo = id;
	}

	public void setGenreTab(boolean isGenre, String text) {
		isGenreTab = isGenre;
		genreTabText = text;
	}

	/**
	 * Each map entry overwrites cf and genreTabText, so only the last entry iterated remains.
	 * HashMap has no fixed order, so with several entries the winner is not determined. An empty
	 * map leaves both fields unchanged.
	 */
	public void setBookchelfTab(boolean isBookChelf, HashMap<String, String> map) {
		isGenreTab = isBookChelf;
		for (String key: map.keySet()) {
			cf = key;
			genreTabText = map.get(key);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(score);
		out.writeString(pathThumbnail);
		out.writeString(pathThumbnailVl);
		out.writeLong(modifyDate);
		out.writeInt(no);
		out.writeString(title);
		out.writeFloat(position);
		out.writeInt(titleNo);
		out.writeString(titleTitle);
		out.writeInt(viewCount);
		out.writeString(author);
		out.writeString(notice);
		out.writeLong(goodcount);
		out.writeByte((byte) (isGenreTab ? 1 : 0));
		out.writeString(genreTabText);
		out.writeString(cf);
		out.writeString(ef);
		out.writeString(tc);
		out.writeByte((byte) (enableDownload ? 1 : 0));
	}

	public static final Parcelable.Creator<ArticleVO> CREATOR = new Parcelable.Creator<ArticleVO>() {
		@Override
		public ArticleVO createFromParcel(Parcel in) {
			return new ArticleVO(in);
		}

		@Override
		public ArticleVO[] newArray(int size) {
			return new ArticleVO[size];
		}
	};
	public  boolean isPrior = false;
	public int orderno;
	public  boolean freeFlg;
	public  int price;
	public long productNo;
	public int eventPrice;
	public long eventStartDt;
	public long eventEndDt;
	public String eventName;
	public boolean eventFlg;
	public boolean isEvent;
	public boolean isAppignoreflg;
	public String webUrl;
	public boolean isPurchase = false;
	public boolean isRental = false;
	public int page = 0;
}
