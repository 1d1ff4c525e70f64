/*
 * Turns a ranking JSON response into a list of RankingTitleVO entries and serves ordered, filtered
 * views of it. parse() narrows the response to its "data" object, keeps the thumbnail domain from
 * "td" and builds one RankingTitleVO per "ttl" element into titleList. sort(position) reorders
 * that shared titleList in place by one of four rank keys and returns only the entries that have a
 * rank for that key. Both sortGenre overloads build on sort(3) and bucket its result by genre
 * group or by category. loadGenreGroup() must run before the no-argument sortGenre(), and sort()
 * needs titleList to be filled, so it must not run before parse() or after destory().
 */
package jp.drasavia.plus.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.data.CategoryListVO.CategoryVO;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficialRankingListVO extends BaseVO {
        /**
         * Null until loadGenreGroup() runs; after that it holds the groups sorted by ascending
         * orderNo.
         */
        public ArrayList<GenreGroup> genreGroups = null;
        /**
         * Kept non-null so that the concatenation in RankingTitleVO does not insert the text
         * "null" in front of each thumbnail path.
         */
        private String pathThumbnailDomain = "";
        public String weekStr = "";
        /**
         * Filled only by parse(); sort() reorders this same list in place, so every caller sees
         * the order left by the most recent sort.
         */
        private List<RankingTitleVO> titleList;

        /**
         * Hands the raw JSON to BaseVO.setJSON; parse() below reads the inherited jsonobject and
         * jsonarray fields.
         */
        public OfficialRankingListVO(String json) {
                super.setJSON(json);
        }

        @Override
        protected void parse() {
                // Without a "data" key nothing is parsed and titleList stays null.
                if (jsonobject.has("data") == false) {
                        return;
                }
                try {
                        // Replaces the inherited jsonobject with the "data" object, so later reads
                        // such as the "ggroup" lookup in loadGenreGroup resolve inside "data".
                        jsonobject = jsonobject.getJSONObject("data");
                        pathThumbnailDomain = jsonobject.optString("td");
                        if (pathThumbnailDomain == null) {
                                pathThumbnailDomain = "";
                        }
                        // A missing or non-array "ttl" throws here, before titleList is created,
                        // so it stays null; an exception on a later element leaves a partly filled
                        // list.
                        jsonarray = jsonobject.getJSONArray("ttl");
                        titleList = new ArrayList<RankingTitleVO>();
                        int length = jsonarray.length();
                        for (int i = 0; i < length; i++) {
                                titleList.add(new RankingTitleVO(jsonarray.getJSONObject(i), pathThumbnailDomain));
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }

        /**
         * Sorts titleList in place in descending order of the key chosen by position (0 uses
         * rankkey3, 1 rankkey7, 2 rankkey8, 3 rankkey1), breaking ties by descending titleID, then
         * returns a new list without the entries whose key is -1. Any other position makes the
         * comparator return 0, so the stable sort keeps the current order and nothing is filtered
         * out.
         */
        public List<RankingTitleVO> sort(final int position) {
                List<RankingTitleVO> resList = new ArrayList<RankingTitleVO>();
                Collections.sort(titleList, new Comparator<RankingTitleVO>() {
                        @Override
                        public int compare(RankingTitleVO lhs, RankingTitleVO rhs) {
                                int i = 0;
                                switch (position) {
                                case 0:
                                        // Example for position 0: titles 10, 11, 12 with rankkey3
                                        // of 50, -1, 50 sort as 12, 10, 11, because equal keys
                                        // fall back to the larger titleID first and -1 sorts last;
                                        // the filter below then drops 11.
                                        i = lhs.rankkey3 != rhs.rankkey3 ?rhs.rankkey3 - lhs.rankkey3 : rhs.titleID - lhs.titleID;
                                        break;
                                case 1:
                                        i = lhs.rankkey7 != rhs.rankkey7 ?rhs.rankkey7 - lhs.rankkey7 : rhs.titleID - lhs.titleID;
                                        break;
                                case 2:
                                        i = lhs.rankkey8 != rhs.rankkey8 ?rhs.rankkey8 - lhs.rankkey8 : rhs.titleID - lhs.titleID;
                                        break;
                                case 3:
                                        i = lhs.rankkey1 != rhs.rankkey1 ?rhs.rankkey1 - lhs.rankkey1 : rhs.titleID - lhs.titleID;
                                        break;
                                }
                                return i;
                        }
                });
                // Entries holding -1 for the chosen key have no rank in that list and are skipped;
                // continue here targets the for loop, since switch does not capture continue.
                for (RankingTitleVO vo : titleList) {
                        switch (position) {
                        case 0:
                                if (vo.rankkey3 == -1) {
                                        continue;
                                }
                                break;
                        case 1:
                                if (vo.rankkey7 == -1) {
                                        continue;
                                }
                                break;
                        case 2:
                                if (vo.rankkey8 == -1) {
                                        continue;
                                }
                                break;
                        case 3:
                                if (vo.rankkey1 == -1) {
                                        continue;
                                }
                                break;
                        }
                        resList.add(vo);
                }
                // Only the rankkey8 view is capped, to its first 150 entries; subList returns a
                // view backed by resList, not a copy.
                if (position == 2 && resList.size() > 150) {
                        resList = resList.subList(0, 150);
                }
                return resList;
        }

        /**
         * Rebuilds genreGroups from the "ggroup" array of jsonobject and sorts them by ascending
         * orderNo. If "ggroup" is missing or an element cannot be read, the JSONException is
         * printed and genreGroups keeps the groups added so far, unsorted, rather than staying
         * null.
         */
        public void loadGenreGroup() {
                try {
                        genreGroups = new ArrayList<GenreGroup>();
                        JSONArray arrGgroup = jsonobject.getJSONArray("ggroup");
                        for (int i = 0; i < arrGgroup.length(); i++) {
                                        JSONObject ggroup = arrGgroup.getJSONObject(i);
                                        GenreGroup granreVO = new GenreGroup();
                                        granreVO.no = getInt(ggroup, "groupNo");
                                        granreVO.name = getString(ggroup, "groupName");
                                        granreVO.orderNo = getInt(ggroup, "orderNo");
                                        JSONArray arrGroup = null;
                                        // Failures reading "genreNos" are swallowed per group:
                                        // arrGranreNo stays null when the array is absent, or
                                        // keeps zeros in the slots from a value that could not be
                                        // read as int onward, and the group is still added.
                                        try {
                                                arrGroup = ggroup.getJSONArray("genreNos");
                                                granreVO.arrGranreNo = new int[arrGroup.length()];
                                                for (int ii = 0; ii < arrGroup.length(); ii++) {
                                                        granreVO.arrGranreNo[ii] = arrGroup.getInt(ii);
                                                }
                                        } catch (Exception e) {
                        
                                        }
                                        genreGroups.add(granreVO);
                                
                        }
                        // Groups with equal orderNo keep their JSON order because Collections.sort
                        // is stable.
                        Collections.sort(genreGroups, new Comparator<GenreGroup>() {
                                @Override
                                public int compare(GenreGroup lhs, GenreGroup rhs) {
                                        return lhs.orderNo - rhs.orderNo;
                                }
                        });

                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }

        /**
         * Groups the rankkey1 ranking from sort(3) by genreGroups, which loadGenreGroup() must
         * have filled. For each group except number 0 it keeps, in ranking order, the titles that
         * are not flagged official and whose "rg" list contains the group number; a title may
         * appear under several groups, and groups left with no title are omitted. Output order
         * follows genreGroups, that is ascending orderNo.
         */
        public List<RankingGenreTitleListVO> sortGenre() {
                List<RankingTitleVO> inList = sort(3);
                List<RankingGenreTitleListVO> outList = new ArrayList<OfficialRankingListVO.RankingGenreTitleListVO>();
                RankingGenreTitleListVO genreVO;
                for (GenreGroup vo : genreGroups) {
                        if (vo.no == 0) {
                                continue;
                        }
                        List<RankingTitleVO> list = new ArrayList<OfficialRankingListVO.RankingTitleVO>();
                        for (RankingTitleVO rankingVO : inList) {
                                if (rankingVO.isIconOfficial == false) {
                                        // Titles without an "rg" array have rankgenre null and
                                        // never match any group.
                                        if (rankingVO.rankgenre != null && rankingVO.rankgenre.contains(vo.no)) {
                                                list.add(rankingVO);
                                        }
                                }
                        }
                        if (list.size() == 0) {
                                continue;
                        }
                        genreVO = new RankingGenreTitleListVO(vo, list);
                        outList.add(genreVO);
                }
                return outList;
        }

        /**
         * Same bucketing as sortGenre(), but the buckets come from the categories of
         * categoryListVO in their list order and are matched on genreNo; each result carries
         * mCategoryVO and leaves mGenreGroup null.
         */
        public List<RankingGenreTitleListVO> sortGenre(CategoryListVO categoryListVO) {
                List<RankingTitleVO> inList = sort(3);
                List<RankingGenreTitleListVO> outList = new ArrayList<OfficialRankingListVO.RankingGenreTitleListVO>();
                RankingGenreTitleListVO genreVO;
                for (CategoryVO vo : categoryListVO.listvo) {
                        // ジャンル番号 0 と 18〜21 は除外
                        if (vo.genreNo == 0 || vo.genreNo == 18 || vo.genreNo == 19 || vo.genreNo == 20 || vo.genreNo == 21) {
                                continue;
                        }
                        List<RankingTitleVO> list = new ArrayList<OfficialRankingListVO.RankingTitleVO>();
                        for (RankingTitleVO rankingVO : inList) {
                                if (rankingVO.isIconOfficial == false) {
                                        if (rankingVO.rankgenre != null && rankingVO.rankgenre.contains(vo.genreNo)) {
                                                list.add(rankingVO);
                                        }
                                }
                        }
                        if (list.size() == 0) {
                                continue;
                        }
                        genreVO = new RankingGenreTitleListVO(vo, list);
                        outList.add(genreVO);
                }
                return outList;
        }

        /**
         * Returns the live list, not a copy: it reflects the latest sort() order and is null
         * before parse() fills it or after destory().
         */
        public List<RankingTitleVO> getTitleList() {
                return titleList;
        }

        /**
         * Only titleID is carried over; every other TitleVO field keeps whatever the no-argument
         * TitleVO constructor gives it.
         */
        public static TitleVO convertToTitleVO(RankingTitleVO pvo) {
                TitleVO vo = new TitleVO();
                vo.titleID = pvo.titleID;
                return vo;
        }

        /**
         * 
         * ランキングタイトル情報
         * 
         */
        public static class RankingTitleVO implements Parcelable {
                public String title;
                public int titleID;
                public String desc;
                public String synopsis;
                /**
                 * The four thumbnail paths are the "td" domain joined directly to the relative
                 * values of "thm", "thm_m", "thm_vl" and "thm_sq"; no separator is inserted.
                 */
                public String pathThumbnail;
                public String pathThumbnailm;
                public String pathThumbnailvl;
                public String pathThumbnailsq;
                public String artistName;
                /**
                 * Genre numbers from "rg"; null when "rg" is absent or JSON null, so contains()
                 * needs it non-null for any genre other than 0.
                 */
                public ArrayList<Integer> rankgenre;
                /**
                 * -1 marks a title with no rank for that key; sort() excludes such entries from
                 * its result.
                 */
                public int rankkey1 = -1, rankkey2 = -1, rankkey3 = -1, rankkey4 = -1, rankkey5 = -1, rankkey6 = -1, rankkey7 = -1, rankkey8 = -1, rankkey9 = -1, rankkey10 = -1,
                           rankkey11 = -1, rankkey12 = -1, rankkey13 = -1, rankkey14 = -1;
                /**
                 * Genre number of the "tg" entry flagged mainFlg "Y"; stays 0 when no entry is
                 * flagged or "tg" is absent.
                 */
                public int mainGenreNo;
                public String genreName = null; // メインジャンルの名称がく入る
                public String pathThumbnailDomain;
                public String magazine; // 雑誌名
                public String publisherName; // 流通名
                public int publisherNo; // 流通ID
                public String copywriter; // 版権 文章
                public int[] publishDays; // 配信中の曜日 配列
                /**
                 * Every genre number from "tg", in array order, including the main one.
                 */
                public ArrayList<Integer> titlegenre;
                public boolean isIconComplete;
                public boolean isIconOfficial;
                public boolean isIconOneShot;
                public boolean isShowIconUp = false;
                public boolean isShowIconNew = false;
                public int thumbnailIconCode; // ワンショットは 2

                /**
                 * Reads one "ttl" element; on JSONException the stack trace is printed and fields
                 * not yet assigned keep their defaults, and parse() still adds the object.
                 */
                public RankingTitleVO(JSONObject object, String pathThumbnailDomain) {
                        this.pathThumbnailDomain = pathThumbnailDomain;
                        try {
                                title = JSONUtil.getString(object, "itl");
                                titleID = JSONUtil.getInt(object, "tid");
                                synopsis = JSONUtil.getString(object, "syp");
                                desc = JSONUtil.getString(object, "stit");
                                desc = JSONUtil.getString(object, "stit");
                                pathThumbnail = pathThumbnailDomain + JSONUtil.getString(object, "thm");
                                pathThumbnailm = pathThumbnailDomain + JSONUtil.getString(object, "thm_m");
                                pathThumbnailvl = pathThumbnailDomain + JSONUtil.getString(object, "thm_vl");
                                pathThumbnailsq = pathThumbnailDomain + JSONUtil.getString(object, "thm_sq");
                                artistName = JSONUtil.getString(object, "pid");

                                genreName = JSONUtil.getString(object, "genreName"); // ジャンルの名称がく入る

                                publisherNo = JSONUtil.getInt(object, "pubid");
                                publisherName = JSONUtil.getString(object, "pubname");

                                magazine = JSONUtil.getString(object, "magazine");

                                copywriter = JSONUtil.getString(object, "cpright");

                                isShowIconUp = JSONUtil.getBoolean(object, "us", "Y", false);
                                isShowIconNew = JSONUtil.getBoolean(object, "ns", "Y", false);



                                // isNull is true both for a missing key and for JSON null, so in
                                // either case rankgenre stays null.
                                if (!object.isNull("rg")) {
                                        rankgenre = new ArrayList<Integer>();
                                        JSONArray _category = object.getJSONArray("rg");
                                        if (_category != null) {
                                                for (int i = 0, l = _category.length(); i < l; i++) {
                                                        rankgenre.add(_category.getInt(i));
                                                }
                                        }
                                }
                                if (!object.isNull("tg")) {
                                        titlegenre = new ArrayList<Integer>();
                                        // Once "tg" is present, the top-level "genreName" read
                                        // above is discarded and replaced by the name of the entry
                                        // whose mainFlg is "Y"; it stays "" if none is flagged,
                                        // and the last flagged entry wins if several are.
                                        genreName = "";
                                        JSONArray _category = object.getJSONArray("tg");
                                        if (_category != null) {
                                                for (int i = 0, l = _category.length(); i < l; i++) {

                                                        JSONObject _obj = _category.getJSONObject(i);
                                                        int _gn = JSONUtil.getInt(_obj, "genreNo");
                                                        boolean _isMainFlg = JSONUtil.getBoolean(_obj, "mainFlg", "Y", false);
                                                        String _name = JSONUtil.getString(_obj, "genreName");
                                                        if (_isMainFlg) {
                                                                mainGenreNo = _gn;
                                                                genreName = _name;
                                                        }
                                                        titlegenre.add(_gn);

                                                }
                                        }
                                }

                                // publishDays stays null when "ds" is missing or null, and
                                // hasPublishDay() requires it non-null.
                                if (!object.isNull("ds")) {
                                        JSONArray tempPublishDays = object.getJSONArray("ds");
                                        if (tempPublishDays != null) {
                                                publishDays = new int[tempPublishDays.length()];
                                                for (int i = 0; i < publishDays.length; i++) {
                                                        publishDays[i] = tempPublishDays.getInt(i);
                                                }
                                        }
                                }

                                // rk1 to rk13 are read unconditionally, so their -1 initial values
                                // give way to whatever JSONUtil.getInt returns for each key; only
                                // rk14 is guarded by has() and keeps -1 when absent.
                                rankkey1 = JSONUtil.getInt(object, "rk1");
                                rankkey2 = JSONUtil.getInt(object, "rk2");
                                rankkey3 = JSONUtil.getInt(object, "rk3");
                                rankkey4 = JSONUtil.getInt(object, "rk4");
                                rankkey5 = JSONUtil.getInt(object, "rk5");
                                rankkey6 = JSONUtil.getInt(object, "rk6");
                                rankkey7 = JSONUtil.getInt(object, "rk7");
                                rankkey8 = JSONUtil.getInt(object, "rk8");
                                rankkey9 = JSONUtil.getInt(object, "rk9");
                                rankkey10 = JSONUtil.getInt(object, "rk10");
                                rankkey11 = JSONUtil.getInt(object, "rk11");
                                rankkey12 = JSONUtil.getInt(object, "rk12");
                                rankkey13 = JSONUtil.getInt(object, "rk13");
                                if (object.has("rk14")) {
                                        rankkey14 = JSONUtil.getInt(object, "rk14");
                                }

                                isIconComplete = JSONUtil.getBoolean(object, "fs", "Y", false);
                                isIconOfficial = JSONUtil.getBoolean(object, "oc", "Y", false);

                                thumbnailIconCode = JSONUtil.getInt(object, "ti");
                                // One-shot is derived solely from icon code 2; any other "ti"
                                // value leaves it false.
                                this.isIconOneShot = ((this.thumbnailIconCode == 2) ? true : false);
                        } catch (JSONException e) {
                                e.printStackTrace();
                        }
                }

                /**
                 * Reads fields in exactly the order writeToParcel writes them; adding, removing or
                 * reordering a field on one side only shifts every later read. titlegenre,
                 * mainGenreNo, magazine, publisherName, publisherNo, copywriter, isShowIconUp and
                 * isShowIconNew are not parceled and come back at their defaults.
                 */
                public RankingTitleVO(Parcel src) {
                        title = src.readString();
                        titleID = src.readInt();
                        desc = src.readString();
                        synopsis = src.readString();
                        pathThumbnail = src.readString();
                        pathThumbnailm = src.readString();
                        pathThumbnailvl = src.readString();
                        pathThumbnailsq = src.readString();
                        artistName = src.readString();
                        rankgenre = src.readArrayList(null);
                        rankkey1 = src.readInt();
                        rankkey2 = src.readInt();
                        rankkey3 = src.readInt();
                        rankkey4 = src.readInt();
                        rankkey5 = src.readInt();
                        rankkey6 = src.readInt();
                        rankkey7 = src.readInt();
                        rankkey8 = src.readInt();
                        rankkey9 = src.readInt();
                        rankkey10 = src.readInt();
                        rankkey11 = src.readInt();
                        rankkey12 = src.readInt();
                        rankkey13 = src.readInt();
                        rankkey14 = src.readInt();

                        publishDays = src.createIntArray();
                        isIconComplete = src.readByte() != 0;
                        isIconOfficial = src.readByte() != 0;
                        isIconOneShot = src.readByte() != 0;

                        thumbnailIconCode = src.readInt();
                        genreName = src.readString();
                        pathThumbnailDomain = src.readString();
                }

                /**
                 * Genre 0 matches every title; any other value is looked up in rankgenre.
                 */
                public boolean contains(int genre) {
                        if (genre == 0) {
                                return true;
                        }
                        return rankgenre.contains(genre);
                }

                @Override
                public int describeContents() {
                        return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                        dest.writeString(title);
                        dest.writeInt(titleID);
                        dest.writeString(desc);
                        dest.writeString(synopsis);
                        dest.writeString(pathThumbnail);
                        dest.writeString(pathThumbnailm);
                        dest.writeString(pathThumbnailvl);
                        dest.writeString(pathThumbnailsq);
                        dest.writeString(artistName);
                        dest.writeList(rankgenre);
                        dest.writeInt(rankkey1);
                        dest.writeInt(rankkey2);
                        dest.writeInt(rankkey3);
                        dest.writeInt(rankkey4);
                        dest.writeInt(rankkey5);
                        dest.writeInt(rankkey6);
                        dest.writeInt(rankkey7);
                        dest.writeInt(rankkey8);
                        dest.writeInt(rankkey9);
                        dest.writeInt(rankkey10);
                        dest.writeInt(rankkey11);
                        dest.writeInt(rankkey12);
                        dest.writeInt(rankkey13);
                        dest.writeInt(rankkey14);

                        dest.writeIntArray(publishDays);
                        dest.writeByte((byte) (isIconComplete ? 1 : 0));
                        dest.writeByte((byte) (isIconOfficial ? 1 : 0));
                        dest.writeByte((byte) (isIconOneShot ? 1 : 0));
                        dest.writeInt(thumbnailIconCode);

                        dest.writeString(genreName);
                        dest.writeString(pathThumbnailDomain);
                }

                /**
                 * Rebuilds a RankingTitleVO through the Parcel constructor; the Android framework
                 * locates it by the field name CREATOR.
                 */
                public static final Parcelable.Creator<? extends Parcelable> CREATOR = new Parcelable.Creator() {

                        @Override
                        public RankingTitleVO createFromParcel(Parcel in) {
                                return new RankingTitleVO(in);
                        }

                        @Override
                        public RankingTitleVO[] newArray(int size) {
                                return new RankingTitleVO[size];
                        }
                };

                /**
                 * 曜日で検索します。
                 */
                public boolean hasPublishDay(int week) {
                        // Linear scan for an exact match of week; publishDays must be non-null.
                        for (int i = 0; i < publishDays.length; i++) {
                                if (publishDays[i] == week) {
                                        return true;
                                }
                        }
                        return false;
                }

        }

        /**
         * One "ggroup" entry: no from "groupNo", name from "groupName", orderNo used for sorting,
         * and arrGranreNo from "genreNos".
         */
        public static class GenreGroup {
                public int no;
                public int[] arrGranreNo;
                public String name;
                public int orderNo;
        }

        /**
         * Empties and releases titleList; afterwards getTitleList() returns null and neither
         * sort() nor either sortGenre overload may be called.
         */
        public void destory() {
                if (titleList != null) {
                        titleList.clear();
                        titleList = null;
                }
        }

        /**
         * Pairs one bucket heading with its titles; exactly one of mCategoryVO and mGenreGroup is
         * set, depending on which constructor built it, and the other stays null.
         */
        public static class RankingGenreTitleListVO {
                public RankingGenreTitleListVO(CategoryVO categoryVO, List<RankingTitleVO> childList) {
                        this.mCategoryVO = categoryVO;
                        this.mChildList = childList;
                }
                public RankingGenreTitleListVO(GenreGroup categoryVO, List<RankingTitleVO> childList) {
                        this.mGenreGroup = categoryVO;
                        this.mChildList = childList;
                }
                public CategoryVO mCategoryVO;
                public GenreGroup mGenreGroup;
                public List<RankingTitleVO> mChildList;
        }

}
