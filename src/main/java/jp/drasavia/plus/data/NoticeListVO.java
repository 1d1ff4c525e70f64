/*
 * Parses a notice list JSON payload into an array of NoticeVO entries, the last document number
 * and a list of categories. parse() reads the inherited jsonobject under "data". Each NoticeVO
 * derives its detail page URL from its document number through GlobalInfoPath, and getCategory
 * looks categories up by key.
 */
package jp.drasavia.plus.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.utils.du;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListVO extends BaseVO
{
	private NoticeVO[] listNotice;
	private int totalCount = 0;
	private int lastDocno;
	public List<NoticeCategory> categoryList;

	public NoticeListVO()
	{
	}

	public NoticeListVO( String json )
	{
		super.setJSON( json );
	}

	@Override
	protected void parse()
	{
		du.v("NoticeListVO parsing");

		if(jsonobject.has("data"))
		{
			try
			{
				jsonobject		= loopJSONObject( jsonobject, "data");
				jsonarray		= jsonobject.getJSONArray("list");
				totalCount				= jsonarray.length();
				// Required: a missing "lastDocno" throws before listNotice is allocated, so
				// getNoticeVO returns null for every index even though totalCount is already set.
				lastDocno = jsonobject.getInt("lastDocno");
				listNotice = new NoticeVO[ totalCount ];
				for(int i = 0; i < jsonarray.length(); i++)
				{
					listNotice[i] = new NoticeVO(jsonarray.getJSONObject( i ));
				}

				// categoryList is created only after "list" and "lastDocno" parse, so on an
				// earlier failure or a missing "data" it stays null and getCategory returns null.
				categoryList = new ArrayList<>();
				if(jsonobject.has("catelist"))
				{
					JSONArray cateArray = jsonobject.getJSONArray("catelist");
					int len = cateArray.length();
					for(int i = 0; i < len; i++)
					{
						JSONObject cateObj = cateArray.getJSONObject(i);

						NoticeCategory noticeCategory = new NoticeCategory();
						noticeCategory.catekey = cateObj.getString("catekey");
						noticeCategory.cate = cateObj.getString("cate");
						noticeCategory.cateno = cateObj.getInt("cateno");
						categoryList.add(noticeCategory);
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	public NoticeCategory getCategory(String catekey)
	{
		if(categoryList == null)
		{
			return null;
		}
		for(NoticeCategory category : categoryList)
		{
			// TextUtils.equals treats two nulls as equal; with duplicate keys the first category
			// in "catelist" order wins.
			if(TextUtils.equals(category.catekey, catekey))
			{
				return category;
			}
		}

		return null;
	}

	public static class NoticeCategory
	{
		public int cateno;
		public String cate;
		public String catekey;

		public NoticeCategory()
		{

		}
	}

	/**
	 * Inner rather than static, so each instance needs an enclosing NoticeListVO, unlike
	 * NoticeCategory.
	 */
	public class NoticeVO extends BaseVO
	{
		public String category = "";
		public int documentNo = 0;
		public String title = "";
		public String dispStartDate = "";
		public String webviewURL = "";

		public NoticeVO(JSONObject jsonobject)
		{
			// Fields keep their defaults from the first missing key on, and webviewURL is set only
			// when all four keys are read.
			try
			{
				category = jsonobject.getString( "cate" );
				documentNo = jsonobject.getInt( "docno" );
				title = jsonobject.getString( "title" );
				dispStartDate = jsonobject.getString( "dispStartDt" );
				webviewURL = GlobalInfoPath.getURLtoNoticeDetailPage( documentNo );
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	public int getTotalCount()
	{
		return totalCount;
	}

	public int getLastDocno()
	{
		return lastDocno;
	}

	public NoticeVO getNoticeVO( int index )
	{
		// Null for a negative or too large index, or when the list was never allocated.
		return (index >= 0 && listNotice != null && index <= listNotice.length-1) ?  listNotice[index] : null;
	}

}
