/*
 * Parses a genre page response into TitleVO objects, using the "td" value as the thumbnail domain
 * for every title.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.du;

import org.json.JSONException;

/**
 * ジャンルページのデータ処理を担うクラスです。
 */
public class GenreTitleListVO extends BaseVO{
	public ArrayList<TitleVO> listTitleAll = null;

	public int totalTitleCount = 0;
	private String pathThumbnailDomain = "http://thumbnail.example/images";
	
	public GenreTitleListVO(String json)
	{
		super.setJSON(json);
	}

	@Override
	protected void parse()
	{
		du.v("GenreTitleListVO parsing");
		if(jsonobject.has("data"))
		{
			try {
				jsonobject = loopJSONObject(jsonobject, "data");
				// The loop runs "tot" times, reading that many entries from "its"; if "its" is
				// shorter, a JSONException stops parsing with the titles read so far.
				totalTitleCount = getInt(jsonobject, "tot");
				pathThumbnailDomain = getString(jsonobject, "td");
				listTitleAll = new ArrayList<TitleVO>();
				jsonarray = jsonobject.getJSONArray("its");
				for( int i = 0; i < totalTitleCount; i++ )
				{
					listTitleAll.add(new TitleVO(jsonarray.getJSONObject(i), pathThumbnailDomain));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
