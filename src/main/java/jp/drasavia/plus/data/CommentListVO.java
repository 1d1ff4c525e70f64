/*
 * Parses one page of comments into CommentVO entries plus paging and permission values from the
 * "data" object. The getters expose these values read-only. The exception is cmtenable, which is a
 * public field.
 */
package jp.drasavia.plus.data;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.du;

import org.json.JSONException;

public class CommentListVO extends BaseVO {

    private String serverDate = "";
    private int totalPageCnt = 0;
    private int currentPageNo = 0;
    private int currentPageCnt = 0;
    private int totalCnt = 0;
    private CommentVO[] listComment;
    /**
     * Holds the raw "authChk" string, "N" until parse reads it.
     */
    private String chkAuth = "N";
    private boolean moreData = false;
    private int lastcommentno;
    private int reqcommentno;

    /**
     * cmtapprove is false only for "N", while cmtenable is true only for "Y". Both stay true when
     * parse fails before reaching them.
     */
    private boolean cmtapprove = true;
    public boolean cmtenable = true;

    public CommentListVO() {
    }

    public CommentListVO(final String json) {
        super.setJSON(json);
    }

    @Override
    protected void parse() {
        du.v("CommentListVO parsing");
        if (jsonobject.has("data")) {
            try {
                jsonobject = loopJSONObject(jsonobject, "data");
                serverDate = jsonobject.getString("serverDate");
                totalPageCnt = jsonobject.getInt("totalPageCnt");
                currentPageNo = jsonobject.getInt("currentPageNo");
                chkAuth = jsonobject.getString("authChk");
                totalCnt = jsonobject.getInt("totalCnt");
                // Only an exact "Y" means more comments exist.
                moreData = String.valueOf("Y").equals(jsonobject.getString("moreData"));
                lastcommentno = jsonobject.getInt("lastCommentNo");
                reqcommentno = jsonobject.getInt("reqCommentNo");
                jsonarray = jsonobject.getJSONArray("list");

                // The array matches the list length, and currentPageCnt takes the same value after
                // the loop.
                listComment = new CommentVO[jsonarray.length()];

                for (int i = 0; i < jsonarray.length(); i++) {

                    listComment[i] = new CommentVO(jsonarray.getJSONObject(i));
                }

                currentPageCnt = jsonarray.length();

                // These flags are read after the list, so a missing key earlier in the response
                // leaves both at true.
                String cmtapproveStr = jsonobject.getString("cmtapprove");
                cmtapprove = "N".equals(cmtapproveStr) ? false : true;
                cmtenable = "Y".equals(jsonobject.getString("cmtenable")) ? true : false;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getChkAuth() {
        return chkAuth;
    }

    public int getTotalCount() {
        return totalCnt;
    }

    public int getTotalPageCount() {
        return totalPageCnt;
    }

    public int getCurrentPageCount() {
        return currentPageCnt;
    }

    public int getCurrentPageNo() {
        return currentPageNo;
    }

    /**
     * The index must lie in 0 to getCurrentPageCount()-1. Before parse, or after an early failure,
     * the array is null.
     */
    public CommentVO getCommentVO(final int index) {
        return listComment[index];
    }

    public boolean isMoreData() {
        return moreData;
    }

    public int getLastcommentno() {
        return lastcommentno;
    }

    public int getReqcommentno() {
        return reqcommentno;
    }
    
    public boolean isCmtapprove() {
        return cmtapprove;
    }
}
