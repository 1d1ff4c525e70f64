/*
 * Parses a favourites response into TitleVO lists grouped under two shelf labels taken from string
 * resources. parse walks the "its" array, storing each title in listTitle and listTitleAll. It
 * labels each title "best" when its cf flag is "Y" and "public" otherwise, records the label for
 * each cf value, and appends a header entry plus the titles to listTitleGenre, with parallel
 * labels in listGenreName. getListAll then returns a header built from the cf-to-label map
 * followed by all titles.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;
import java.util.HashMap;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.utils.du;

import org.json.JSONException;

public class FavoriteListVO extends BaseVO{
	/**
	 * Indexed the same as the "its" array; getTitleVO reads it without bounds checks.
	 */
	public TitleVO[] listTitle;

	private ArrayList<TitleVO> listTitleAll = null;
	private ArrayList<TitleVO> listTitleGenre = null;
	private ArrayList<String> listGenreName = null;
	
	private HashMap<String, ArrayList<TitleVO>> mapGenreList = null;
	public HashMap<String, String> mapGenreTypeStr = null;
	
	public ArrayList<String> listGenreNames = null;
	public ArrayList<String> listTabName = null;

	public boolean isStore = false;
	public int totalListCount = 0;

	private String pathThumbnailDomain = "http://thumbnail.example/images";

	public FavoriteListVO()
	{
	}

	public FavoriteListVO(String json)
	{
		super.setJSON(json);
	}

	@Override
	protected void parse()
	{
		du.v("FavoriteListVO parsing");
		if(jsonobject.has("data"))
		{
			try {
				jsonobject = loopJSONObject(jsonobject, "data");
				// A missing "td" replaces the default domain with an empty string, since optString
				// returns "" for absent keys.
				pathThumbnailDomain = jsonobject.optString("td");

				jsonarray = jsonobject.optJSONArray("its");
				// With no "its" array the count is 0, every list is empty and hasData returns
				// false.
				totalListCount = (jsonarray != null)?jsonarray.length():0;

				listTitle = new TitleVO[totalListCount];

				listTitleAll = new ArrayList<TitleVO>();

				listTitleGenre = new ArrayList<TitleVO>();
				listGenreName = new ArrayList<String>();

				listGenreNames = new ArrayList<String>();
				mapGenreTypeStr = new HashMap<String, String>();

				mapGenreList = new HashMap<String, ArrayList<TitleVO>>();

				for(int i=0;i<totalListCount;i++)
				{
					TitleVO tvo = new TitleVO(jsonarray.getJSONObject(i), pathThumbnailDomain);

					listTitle[i] = tvo;
					listTitleAll.add(listTitle[i]);

					String str;

					if( tvo.cf.equals("Y") )		str = DrasaviaApplication.getIns().getResources().getString(R.string.bookshelf_best);
					else						str = DrasaviaApplication.getIns().getResources().getString(R.string.bookshelf_public);

					mapGenreList.put(str, new ArrayList<TitleVO>() );
					listGenreNames.add(str);
					// The first label seen for each cf value is kept; later titles with the same
					// flag do not replace it.
					if(!mapGenreTypeStr.containsKey(tvo.cf))	mapGenreTypeStr.put(tvo.cf, str);

					mapGenreList.get(str).add(tvo);

					ArrayList<TitleVO> listGenreVO = mapGenreList.get(str);
					int cnt = listGenreVO.size();
					String tabname = str;

					// A header TitleVO built from the label goes in before the titles;
					// listGenreName gets one label per entry so the two lists stay aligned.
					listTitleGenre.add(new TitleVO(tabname));
					listGenreName.add(tabname);
					for(int j = 0; j < cnt; j++)
					{
						listTitleGenre.add(listGenreVO.get(j));
						listGenreName.add(tabname);
					}
				}

				listTabName = (ArrayList<String>)listGenreName.clone();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean hasData()
	{
		return getTotalCount() > 0;
	}

	public int getTotalCount()
	{
		return  totalListCount;
	}

	public TitleVO getTitleVO(int index)
	{
		return listTitle[index];
	}

	public ArrayList<TitleVO> getListAll()
	{
		ArrayList<TitleVO> list = new ArrayList<TitleVO>();

		// The result is empty when there are no titles or no application instance.
		if(listTitleAll.size() != 0 && DrasaviaApplication.getIns() != null)
		{
			if( listGenreName.size() > 0 )
			{
				String s = listGenreName.get(0);

				list.add( new TitleVO(mapGenreTypeStr) );
				list.addAll( (ArrayList<TitleVO>)listTitleAll.clone() );
			}
		}

		return list;
	}
}
