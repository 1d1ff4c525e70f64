/*
 * Turns a home recommendation JSON payload into two arrays of HomeRecVO sections: the main list
 * from "items" and an optional best challenge list from "bitems". The constructor hands the string
 * to BaseVO.setJSON, and the overriding parse() reads the inherited jsonobject, descending into
 * "data" first. Each HomeRecVO builds its HomeRecDetailVO entries from its own "dtl" array. Each
 * entry gets its list's thumbnail prefix and a flag saying which list it came from. Callers read
 * sections through bounds-checked getters or the raw arrays.
 */
package jp.drasavia.plus.data;

import java.util.Arrays;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.du;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeRecListVO extends BaseVO
{
	/**
	 * Prefix from "td" for main list image paths; the "b" fields below mirror these fields for the
	 * best challenge list.
	 */
	private String pathThumbnailDomain = "";
	private String bPathThumbnailDomain = "";
	private HomeRecVO[] listHomeRec;
	private HomeRecVO[] bListHomeRec;
	private JSONArray bJsonArray;
	private int totalCnt;
	private int btotalCnt;

	public HomeRecListVO()
	{
	}

	public HomeRecListVO(final String json)
	{
		super.setJSON(json);
	}

	@Override
	protected void parse()
	{
		du.v("HomeRecListVO parsing");

		// Without "data" nothing is parsed, so both counts stay 0 and both arrays stay null. A
		// JSONException stops parsing where it occurs and keeps whatever was already set.
		if(jsonobject.has("data"))
		{
			try
			{
				jsonobject		= loopJSONObject( jsonobject, "data");
				pathThumbnailDomain	= jsonobject.getString("td");
				jsonarray		= jsonobject.getJSONArray("items");
				totalCnt				= jsonarray.length();
				listHomeRec			= new HomeRecVO[ totalCnt ];
				for(int i = 0; i < jsonarray.length(); i++)
					listHomeRec[i] = new HomeRecVO(jsonarray.getJSONObject( i ), pathThumbnailDomain, false);

				if(jsonobject.has("ctd"))
					bPathThumbnailDomain = jsonobject.getString("ctd");
				if(jsonobject.has("bitems"))
				{
					bJsonArray		= jsonobject.getJSONArray("bitems");		//best challenge
					btotalCnt				= bJsonArray.length();
					bListHomeRec			= new HomeRecVO[ btotalCnt ];
					for(int i = 0; i < btotalCnt; i++)
					{
						bListHomeRec[i] = new HomeRecVO(bJsonArray.getJSONObject( i ), bPathThumbnailDomain, true);
					}					
				}
			} catch (JSONException e)
			{
				du.v(e);
				e.printStackTrace();
			}
		}
	}

	public class HomeRecVO extends BaseVO
	{
		public String title;
		private HomeRecDetailVO[] listHomeRecDetailVO;

		public HomeRecVO(JSONObject jo, String imgPath, boolean isBestChallenge)
		{
			try
			{
				jsonarray = jo.getJSONArray("dtl");
				title = jo.getString("btl");
				listHomeRecDetailVO = new HomeRecDetailVO[jsonarray.length()];
				for (int i = 0; i < jsonarray.length(); i++)
				{
					listHomeRecDetailVO[i] = new HomeRecDetailVO(jsonarray.getJSONObject(i), imgPath, isBestChallenge);
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		public int getTotalCount()
		{
			return listHomeRecDetailVO.length;
		}

		public List<HomeRecDetailVO> getListHomeRecDetailVO()
		{
			return Arrays.asList(listHomeRecDetailVO);
		}

		public HomeRecDetailVO getHomeRecDetailVO( int index )
		{
			return listHomeRecDetailVO[index];
		}
	}

	public class HomeRecDetailVO extends BaseVO
	{
		public final static String	TYPE_TITLE = "title";
		public final static String	TYPE_ARTICLE = "article";

		public final static String	TYPE_FLAG_NEW	= "new";
		public final static String	TYPE_FLAG_END	= "end";

		public String type;
		public String title;
		public String shortDesc;
		public String pathImage;
		public String pathImageVl;
		public String icon;
		public int titleid;

		private TitleVO titleVO = null;
		private ArticleVO articleVO = null;
		public boolean isBestChallenge = false;

		public HomeRecDetailVO(JSONObject j, String imgPath, boolean isBestChallenge)
		{
			try
			{
				type = j.getString("typ");
				title = j.getString("itl");
				// Plain concatenation: a prefix "a/" and a "thm" value "b.jpg" give "a/b.jpg".
				pathImage = imgPath + j.getString("thm");
				shortDesc = j.getString("stit");
				icon = j.getString("icn");
				titleid = j.getInt("tid");
				this.isBestChallenge = isBestChallenge;

				JSONObject detail = j.getJSONObject("dtl");
				// Only one of titleVO and articleVO is built; any other type leaves both null.
				if (type.equals(TYPE_TITLE))
				{
					titleVO = new TitleVO(detail, imgPath);
				}
				else if (type.equals(TYPE_ARTICLE))
				{
					articleVO = new ArticleVO(detail, imgPath);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		public TitleVO getTitleVO()
		{
			return titleVO;
		}

		public ArticleVO getArticleVO()
		{
			return articleVO;
		}
		
		/**
		 * True only for a "title" entry from the main list, since best challenge entries are built
		 * with the flag set.
		 */
		public boolean isTitleCellView()
		{
			return (!isBestChallenge && TYPE_TITLE.equals(type));
		}
	}

	public int getTotalCount()
	{
		return totalCnt;
	}
	public int getBTotalCount()
	{
		return btotalCnt;
	}

	public HomeRecVO getHomeRecVO( int index )
	{
		// Returns null for a negative or too large index, or before "items" was parsed; with 3
		// sections, index 3 gives null.
		return (index >= 0 && listHomeRec != null && index <= listHomeRec.length-1) ?  listHomeRec[ index ] : null;
	}

	public HomeRecVO getBHomeRecVO( int index )
	{
		return (index >= 0 && bListHomeRec != null && index <= bListHomeRec.length-1) ?  bListHomeRec[ index ] : null;
	}

	public HomeRecVO[] getHomeRecVOArray()
	{
		return listHomeRec;
	}
	public HomeRecVO[] getBHomeRecVOArray()
	{
		return bListHomeRec;
	}

}
