/*
 * Flattens a help response into one list of rows for display. Each element of "data" gives an
 * optional category header row followed by one message row per entry in its "list". getHelpVO
 * gives index-checked access and getTitleCount counts the header rows.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.utils.du;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpListVO extends BaseVO{
	public static final int TYPE_CATEGORY 		= 0;
	public static final int TYPE_MESSAGE 		= 1;	

	private int totalCount = 0;

	private ArrayList<HelpVO> listHelp;

	public HelpListVO()
	{
	}

	public HelpListVO(String json)
	{
		super.setJSON(json);
	}

	@Override
	protected void parse()
	{
		du.v("HelpListVO parsing");
		if(jsonobject.has("data"))
		{
			try {
				jsonarray = jsonobject.getJSONArray("data");

				listHelp = new ArrayList<HelpVO>();
				
			    for(int i = 0; i < jsonarray.length(); i++)
				{
				    JSONObject jo1 = jsonarray.getJSONObject(i);
					// A header row is added only when "cate" is present, so messages may follow no
					// header.
					if (jo1.has("cate")) {
						listHelp.add(new HelpVO(TYPE_CATEGORY, jo1.getString("cate"), "", 0, ""));
					}
					// "list" is required; if it is missing, the exception ends parsing before
					// totalCount is set, so it stays 0.
					JSONArray list = jo1.getJSONArray("list");
						for(int j = 0; j < list.length(); j++) {
							JSONObject obj = list.getJSONObject(j);
							listHelp.add(new HelpVO(TYPE_MESSAGE, "", obj.getString("title"),
									obj.getInt("docno"), ""));
						}
					
				}
				
				 totalCount = listHelp.size();
			}

			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	public int getTitleCount()
	{
		int cnt = 0;
		// Counts header rows by scanning every row through getHelpVO.
		for (int i = 0; i < totalCount; i++)
		{
			if (getHelpVO(i).type == TYPE_CATEGORY)
				cnt++;
		}
		return cnt;
	}

	public int getTotalCount()
    {
        return totalCount;
    }
	
	public HelpVO getHelpVO(int index)
	{
		// Out-of-range indexes and an unparsed list give null instead of throwing.
		if(index < 0 || listHelp == null || index > listHelp.size() - 1)
		{
			return null;
		}

		return listHelp.get(index);
	}

	public class HelpVO extends BaseVO{
		public int type = 0;			//0: カテゴリタイトル 1:メッセージ
		public String category = "";	//カテゴリ名
		public String title = "";		//メッセージタイトル
		public int documentNo = 0;		//メッセージDocumentNo.
		public String webviewURL = "";	//メッセージDetailWebPage

		public HelpVO(int type, String category, String title, int docno, String url)
		{
			this.type = type;
			this.category = category;
			this.title = title;
			this.documentNo = docno;
			this.webviewURL = url;
			// The URL is always derived from the document number, so the url argument has no
			// lasting effect.
			this.webviewURL = GlobalInfoPath.getURLtoHelpDetailPage(documentNo);
		}
	}

}
