/*
 * Parses a banner from a response whose "items" object holds the image, size and status, and whose
 * "td" holds the image domain. The type string decides whether the nested detail is parsed. For
 * "adimg" and "goodAdimg", status 1 builds a TitleVO, status 2 an ArticleVO, and any other status
 * keeps a URL, while "shareimg" keeps no link. Any exception ends parsing and leaves the later
 * fields at their defaults.
 */
package jp.drasavia.plus.data;

import org.json.JSONObject;

public class BannershareVO implements BannerVOAware {



	private String imgUrl;
	private boolean isBanner = false;
	public String sno;
	private int status;
	private int height;
	private int width;
	private String detailUrl;
	private TitleVO titleVO = null;
	private ArticleVO articleVO = null;
	private String bannerImgDomain;
	
	public BannershareVO(JSONObject jsonObj, String type){
		try {
			if(jsonObj != null  && 
					jsonObj.has("items") &&
					!jsonObj.isNull("items")
					){
					JSONObject items = jsonObj.getJSONObject("items");
					
					if (items.has("imgUrl")) {
						// The domain is read only when imgUrl exists; otherwise bannerImgDomain
						// stays null, and that null is also what the detail parsers below receive.
						bannerImgDomain = jsonObj.getString("td");
						// A value that is empty or the literal text "null" counts as no image and
						// leaves isBanner false.
						if(items.getString("imgUrl") != null &&
							 !items.getString("imgUrl").equals("") &&
							 !items.getString("imgUrl").equals("null")){
						 imgUrl = bannerImgDomain + items.getString("imgUrl");
						 isBanner = true;
						}else{
						 isBanner = false;
						}
					}
					sno = items.getString("sno");
					status = items.getInt("status");
					height = items.getInt("h");
					width = items.getInt("w");
					
					if (type.equals("shareimg")) {
						detailUrl = null;
					} else if ( (type.equals("adimg") || type.equals("goodAdimg")) &&
								items.has("detail") &&
								!items.isNull("detail")) {
						JSONObject detail = 	items.getJSONObject("detail");
						if(status == 1){
							titleVO = new TitleVO(detail,	bannerImgDomain);
						}else if (status == 2){
							articleVO = new ArticleVO(detail, bannerImgDomain);
						}else if (status == 3){
							detailUrl = detail.getString("url");
						}else {
							detailUrl = detail.getString("url");
						}
					}
					
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	public String getBannerImgDomain(){
		return bannerImgDomain;
	}
	public String getDetailUrl(){
		return detailUrl;
	}
	public int getHeight(){
		return height;
	}
	
	public String getImgUrl(){
		return imgUrl;
	}
	
	public int getWidth(){
		return width;
	}

	public boolean isBanner(){
		return isBanner;
	}
	public TitleVO getTitleVO(){
		return titleVO;
	}
	
	public ArticleVO getArticleVO(){
		return articleVO;
	}

	@Override
	public String getTitle() {
		// Always empty, because this banner carries no title text.
		return "";
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public int getTitleNo() {
		// titleVO or articleVO is only built for type "adimg" or "goodAdimg" with a detail, so a
		// matching status without that detail returns 0.
		return status == 1 && titleVO != null ? titleVO.titleID : status == 2 && articleVO != null ? articleVO.titleNo : 0;
	}

	@Override
	public int getArticleNo() {
		// Returns 0 unless status was 2 and a detail was parsed.
		return articleVO != null ? articleVO.no : 0;
	}

	@Override
	public String getWebUrl() {
		// Null for "shareimg" and for statuses 1 and 2.
		return this.detailUrl;
	}
	

}
