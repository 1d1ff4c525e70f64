/*
 * Builds a banner from a JSON object, reading each key only when it is present and non-null, and
 * prefixes the image path with the given domain. The nested detail object is interpreted by the
 * banner's status, so status must be read before detail.
 */
package jp.drasavia.plus.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerVO implements BannerVOAware, Serializable {

	public String imageUrl;
	public int titleNo;
	public String title;
	public int articleNo;
	public String webUrl;
	public String sno;
	public String padImageUrl;
	public int status;
	public int pos;
	public int width;
	public int height;
	public String accentText;
	
	public BannerVO(JSONObject oo, String imageDomain){
		try {
			// An absent imgUrl leaves imageUrl null rather than the bare domain.
			if(!oo.isNull("imgUrl")){
				this.imageUrl = imageDomain + oo.getString("imgUrl");
			}
			
			if(!oo.isNull("title")){
				this.title = oo.getString("title");
			}
			if(!oo.isNull("sno")){
				this.sno = oo.getString("sno");
			}
			if(!oo.isNull("status")){
				this.status = oo.getInt("status");
			}
			if(!oo.isNull("pos")){
				this.pos = oo.optInt("pos");
			}
			if(!oo.isNull("w")){
				this.width = oo.getInt("w");
			}
			if(!oo.isNull("h")){
				this.height = oo.getInt("h");
			}
			// A JSONException inside the detail is caught in setBannerVOByStatus, so accentText is
			// still read afterwards.
			if(!oo.isNull("detail")){
				JSONObject detailObj = oo.getJSONObject("detail");
				setBannerVOByStatus(detailObj);
			}
			if(!oo.isNull("accentText")) {
				this.accentText = oo.getString("accentText");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Status 1 carries a title number, status 2 a title and article number, and statuses 3, 4 and
	 * 6 a URL. Any other status reads nothing and leaves titleNo, articleNo and webUrl at their
	 * defaults.
	 */
	private void setBannerVOByStatus(JSONObject oo){
		try {
			switch(this.status){
			case 1 :
				this.titleNo = oo.getInt("tid");
				break;
			case 2:
				this.titleNo = oo.getInt("tid");
				this.articleNo = oo.getInt("no");
				break;
			case 3 :
				this.webUrl = oo.getString("url");
				break;
			case 4 :
				this.webUrl = oo.getString("url");
				break;
			case 6:
				this.webUrl = oo.getString("url");
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public int getStatus() {
		return this.status;
	}

	@Override
	public int getTitleNo() {
		return this.titleNo;
	}

	@Override
	public int getArticleNo() {
		return this.articleNo;
	}

	@Override
	public String getWebUrl() {
		return this.webUrl;
	}



}
