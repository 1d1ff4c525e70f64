/*
 * Parses one page of a user's comment history into CommentHistoryInfo rows. Page totals are copied
 * onto every row. When a user number is supplied, rows for another user are filtered out. addAll
 * appends rows from a later page, so a caller can accumulate pages into one list.
 */
package jp.drasavia.plus.data;

import android.text.TextUtils;

import java.util.ArrayList;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.utils.du;

import org.json.JSONObject;

public class CommentHistoryInfoListVO extends BaseVO {

    public ArrayList<CommentHistoryInfo> commentHistoryList = new ArrayList<CommentHistoryInfo>();

    public CommentHistoryInfoListVO() {
    }

    public CommentHistoryInfoListVO(final String json) {
        super.setJSON(json);
    }
    
    /**
     * mUserNo is assigned before the JSON is handed to BaseVO, so the value is already set when
     * parse applies its filter.
     */
    public CommentHistoryInfoListVO(final String json, final long userno) {
    	mUserNo = userno;
    	
        super.setJSON(json);
    }

    /**
     * comicCNo and novelCNo store the response's current comic and novel comment numbers.
     */
    public int comicCNo;
    public int novelCNo;
    /**
     * -1 means no user number was given, and then no rows are filtered out.
     */
    public long mUserNo = -1L;

    /**
     * Every row carries the page count and page number of the response it came from.
     */
    public class CommentHistoryInfo {

        public int totalPageCnt;
        public int currentPageNo;
        public String commentText;// << 코멘트 내용
        public String comicTitle;
        public String commentDate;// 날짜
        public int goodCount;
        public String storyTitle;// 스토리 타이틀
        public String commentIcon;
        public int articleId;
        public int titleNo;
        public String nickName;
        public boolean isOfficial;
        public String ownerService;
        public boolean isMangaComment = true;
        public int commentNo;
        public boolean isAppignoreflg;
        public boolean valid = false;
    }

    @Override
    protected void parse() {
        du.v("MyCommentHistoryInfoListVO parsing");
        if (jsonobject.has("data") == true) {
            try {
                jsonobject = jsonobject.getJSONObject("data");
                jsonarray = jsonobject.getJSONArray("list");
                int totalPageCnt = jsonobject.getInt("totalPageCnt");
                int currentPage = jsonobject.getInt("currentPageNo");
                comicCNo = jsonobject.getInt("currentComicCommentNo");
                novelCNo = jsonobject.getInt("currentNovelCommentNo");
                CommentHistoryInfo info;
                for (int i = 0; i < jsonarray.length(); i++) {
                    info = new CommentHistoryInfo();
                    JSONObject json = jsonarray.getJSONObject(i);
                    info.totalPageCnt = totalPageCnt;
                    info.currentPageNo = currentPage;
                    info.commentText = json.getString("commentText");
                    info.comicTitle = json.getString("titlename");
                    info.commentDate = json.getString("date");
                    info.goodCount = json.getInt("goodCnt");
                    info.storyTitle = json.getString("articlename");
                    info.commentIcon = json.getString("imgUrl");
                    info.articleId = json.getInt("articleNo");
                    info.titleNo = json.getInt("titleNo");
                    info.nickName = json.getString("nickname");
                    // Only a level of exactly "TLEV01" marks the comment as official.
                    info.isOfficial = "TLEV01".equals(json.getString("level"));
                    // Read with an empty default so the "N" comparison below works when the key is
                    // missing.
                    info.ownerService = getString(json, "ownerService", "");
                    info.commentNo = json.getInt("commentNo");
                    // TextUtils.equals compares "" with "Y" when the key is absent, so the flag is
                    // false.
                    info.isAppignoreflg = TextUtils.equals(json.optString("appignoreflg"), "Y");
                    // Only a valid value of "A" sets the flag.
                    info.valid = String.valueOf("A").equals(json.getString("valid"));
                    if (info.ownerService.equals("N")) {
                        info.isMangaComment = false;
                    }
                    du.v("[info.valid]", info.valid);
                    // valid comments of another user are left out
                    if(info.valid && mUserNo != -1L && GlobalInfoUser.userNo != mUserNo){
                    	continue;
                    }
                    commentHistoryList.add(info);
                }

            } catch (Exception e) {
                // A missing key stops the loop, and rows added before it remain in the list.
                e.printStackTrace();
            }
        }

    }

    /**
     * Only rows are appended. The page numbers, comicCNo, novelCNo and mUserNo of the other list
     * are not copied.
     */
    public void addAll(final CommentHistoryInfoListVO list) {
        commentHistoryList.addAll(list.commentHistoryList);
    }
}
