/*
 * Builds one comment from a JSON object. It reads the required keys in order, then "time" and
 * "self" only when present.
 */
package jp.drasavia.plus.data;

import jp.drasavia.plus.core.BaseVO;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentVO extends BaseVO {

    public String pathThumbnail = "";// <<이미지 CDN Link
    public String modifyDate = "";// 날짜
    public String text = "";// 코멘트 내용
    public String nickname = "";
    public int goodCount = 0;
    public int commentNo = 0;
    /**
     * userNo is read as a long, unlike the int fields.
     */
    public long userNo = 0;
    public int time = 0;

    public boolean isSelf = false;

    public CommentVO(final JSONObject jsonobject) {
        // A missing required key stops here, leaving that field and the ones after it at their
        // defaults.
        try {
            pathThumbnail = jsonobject.getString("imgUrl");
            modifyDate = jsonobject.getString("date");
            text = jsonobject.getString("commentText");
            nickname = jsonobject.getString("nickname");
            goodCount = jsonobject.getInt("goodCnt");
            commentNo = jsonobject.getInt("commentNo");
            userNo = jsonobject.getLong("userNo");

            if (jsonobject.has("time")) {
                time = jsonobject.getInt("time");
            }
            if (jsonobject.has("self")) {
                isSelf = jsonobject.getBoolean("self");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
