/*
 * Parses a recommendation popup response into a list of labels and a list of TitleVO entries. It
 * then keeps only the titles the user has read fewer than five episodes of, according to
 * ArticleDAO. During parsing, the interval from the response is stored in the "popuprecommend.dat"
 * preferences. enableRecommendPopup compares that interval with the last-shown minute stored
 * there. Callers ask enableRecommendPopup first and only then use getLabel and getListTitleVO,
 * because those two assume non-empty lists.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.ui.common.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作品レコメンドポップアップVO
 *
 */
public class RecommendPopupVO extends BaseVO
{
    private ArrayList<String> listLabel = null;
    private ArrayList<TitleVO> listTitleVO = null;
    /**
     * Minimum gap in minutes between two popups, read from "im", with 0 when the key is absent.
     */
    public long intervalMinute = 0;

    public RecommendPopupVO(String json) {
        super.setJSON(json);
    }

    @Override
    protected void parse() {
        if(jsonobject.has("data")){
            try {
                // From here on, jsonobject points at the "data" object, not at the whole response.
                jsonobject = jsonobject.optJSONObject("data");

                listLabel = new ArrayList<String>();
                listTitleVO = new ArrayList<TitleVO>();

                String domain = getString(jsonobject, "td", "");

                intervalMinute = jsonobject.optLong("im", 0);

                PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref("popuprecommend.dat");
                // The interval is persisted under this exact key in the same preference file that
                // enableRecommendPopup reads.
                pref.setLong("popupreceommendinterval", intervalMinute).save();

                JSONObject json;
                JSONArray arr = jsonobject.optJSONArray("label");
                int cnt = arr.length();
                for(int i = 0;i < cnt;i++){
                    json = arr.optJSONObject(i);
                    listLabel.add(json.optString("text"));
                }

                arr = jsonobject.optJSONArray("its");
                cnt = arr.length();
                for(int i = 0;i < cnt;i++){
                    json = arr.optJSONObject(i);
                    listTitleVO.add(new TitleVO(json, domain));
                }

                // Filtering runs right after parsing. Any exception above skips it and leaves both
                // lists as filled so far.
                removeTitleCheck();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 既読エピソードが5件未満の作品だけを残す */
    private void removeTitleCheck() {
        ArrayList<TitleVO> list = new ArrayList<TitleVO>();

        TitleVO tvo;
        List<ArticleState> reads;
        int cnt = listTitleVO.size();
        try{
            for(int i = 0;i < cnt;i++)
            {
                tvo = listTitleVO.get(i);
                reads = ArticleDAO.getInstance(BaseActivity.getTopActivity()).selectArticleList(ArticleDAO.Service.Toon, tvo.titleID);
                // A null result and fewer than five rows both count as not read enough, so the
                // title is kept.
                if(reads == null)
                {
                    list.add(tvo);
                }
                else if( reads != null && reads.size() < 5)
                {
                    list.add(tvo);
                }
            }
            listTitleVO.clear();
            // The list is replaced only after the whole loop. If the DAO throws, the exception is
            // swallowed and the previous list remains.
            listTitleVO = list;
        }catch(Exception e){}
    }

    public boolean enableRecommendPopup()
    {
        try{
            // Filters again, so titles read since parsing drop out before the popup is allowed.
            removeTitleCheck();
            // Null lists, as left when the response had no "data", raise here and end in the
            // catch, which returns false.
            if(listLabel.size() <= 0 || listTitleVO.size() <= 0)return false;

            PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref("popuprecommend.dat");
            // Minutes since the epoch, the same unit as intervalMinute and the stored date.
            long nowDate = (new java.util.Date().getTime() / 1000) / 60;
            long beforeDate = pref.getLong("popupreceommenddate");
            long afterDate = beforeDate + intervalMinute;

            // The comparison is strictly greater. With a stored 1000 and an interval of 60, minute
            // 1060 gives false and 1061 gives true. The new minute is then stored, so the next
            // window starts from it.
            if(nowDate > afterDate){
                pref.setLong("popupreceommenddate", nowDate).save();
                return true;
            }
        }catch (Exception e) {}
        return false;
    }

    public ArrayList<TitleVO> getListTitleVO()
    {
        ArrayList<TitleVO> list = new ArrayList<TitleVO>();

        int cnt = listTitleVO.size();
        if(cnt > 5) cnt = 5;
        // Shuffles the stored list in place, so each call returns a new random subset of at most
        // five titles, for example 3 of 3 or 5 of 8.
        Collections.shuffle(listTitleVO);
        for(int i = 0;i < cnt;i++)
            list.add(listTitleVO.get(i));

        return list;
    }

    public String getLabel()
    {
        Random random = new Random();
        // nextInt throws when the label list is empty, so call this only after
        // enableRecommendPopup returned true.
        return listLabel.get(random.nextInt(listLabel.size()));
    }
}
