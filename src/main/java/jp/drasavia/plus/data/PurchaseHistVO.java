/*
 * Maps one purchase history entry from JSON onto public fields with opt getters, so absent keys
 * yield 0, false or "" rather than an exception.
 */
package jp.drasavia.plus.data;

import android.text.TextUtils;

import org.json.JSONObject;

public class PurchaseHistVO {
    public Long        displyDate      = 0l;
    public String      thumbnail;
    public String      title;
    public int         titleNo;
    public boolean     isSmartToon;
    public boolean     isAppIgnoreFlg;
    public String      artist;
    public int         articleCount;
    public String      webUrl;

    public PurchaseHistVO(JSONObject jsonObject, String thumbDomain) {
        isSmartToon = TextUtils.equals(jsonObject.optString("smartToon"), "Y");
        isAppIgnoreFlg = TextUtils.equals(jsonObject.optString("appignoreflg"), "Y");
        // Without a thumbnail domain the "thm" value is used as is; with one, the square "thm_sq"
        // path is appended to the domain.
        if (TextUtils.isEmpty(thumbDomain)) {
            thumbnail = jsonObject.optString("thm");
        } else {
            thumbnail = thumbDomain + jsonObject.optString("thm_sq");
        }
        titleNo = jsonObject.optInt("tid");
        title = jsonObject.optString("itl");
        artist = jsonObject.optString("pid");
        articleCount = jsonObject.optInt("pcnt");
        // isNull is true for a missing key as well as JSON null, so webUrl becomes "" in both
        // cases.
        webUrl = jsonObject.isNull("webUrl") ? "" : jsonObject.optString("webUrl");
        displyDate = jsonObject.optLong("regdt");
    }
}
