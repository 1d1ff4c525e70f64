/*
 * Holds one title's article list parsed from a JSON response in one of two layouts, chosen by
 * isSupportHistMode: the normal layout fills title, share, banner, ad-tag and article data, while
 * the history layout fills a reduced TitleVO and per-article aid counts. After parsing,
 * setAuthInfo() merges price and purchase state from a separate permission response into the same
 * ArticleVO objects by article number. The sort, lookup and id methods all work on the shared
 * listArticle, and their results depend on or change its order.
 */
package jp.drasavia.plus.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.du;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListVO extends BaseVO {
	public String title = "";
	public int titleNo = 0;
	public TitleVO titleVO;
	public List<ArticleVO> listArticle;
	public int totalCount = 0;
	public int totalAidCnt = 0;
	public int maxOrderId = 0;
	public String shareUrl;
	public String shareWord;
	public Boolean isFavorite = false;
	public String pathThumbnailDomain = "http://static1.example/webtoon";
	public String pathThumbnailArtist = "";
	public String weimg1 = "";
	public String weimg2 = "";
	public String weurl1 = "";
	public String weurl2 = "";
	public BannerVO banner;
	public int waitcnt;
	public String stl = "";
	public BannerVO bannerPurchase = null;
	
	public BannerVO textBanner;
	
	public long artistUserNo;
	
	public String imbltag = "";
	public String fivetag = "";
	
	/**
	 * Direction the next sortToggle call will use; each call sorts and then flips it, so the first
	 * call sorts ascending.
	 */
	public boolean isDesc = false;
	public boolean isSupportHistMode = false;

	public boolean isChallenge = false;

    public String bgcolor = "";
    public String menucolor = "";

	public ArticleListVO() {
	}

	public ArticleListVO(String json) {
		super.setJSON(json);
	}

	/**
	 * isSupportHistMode is assigned before the JSON is handed to setJSON because parse() reads it
	 * to pick the layout.
	 */
	public ArticleListVO(String json, boolean isSupportHistMode) {
		this.isSupportHistMode = isSupportHistMode;
		super.setJSON(json);
	}


	@Override
	protected void parse() {
		if (isSupportHistMode) {
			parseForSupportArticleHist();
		} else {
			parseForNomalArticleList();
		}
	}

	public void parseForNomalArticleList() {
		du.v("ArticleListVO parsing");
		if (jsonobject.has("data")) {
			try {
				// From here on jsonobject refers to the inner data object, so every later read is
				// relative to it.
				jsonobject = loopJSONObject(jsonobject, "data");
				title = getString(jsonobject, "tit", "");
				shareUrl = getString(jsonobject, "su", "");
				shareWord = getString(jsonobject, "sw");
				totalCount = getInt(jsonobject, "tot") - 1;
				isFavorite = (getInt(jsonobject, "fav") == 1) ? true : false;
				pathThumbnailDomain = getString(jsonobject, "td", "");
				
				// The image paths and the second link are relative and get the thumbnail domain
				// prepended; weurl1 is a fixed address and is not read from the response.
				weimg1 = pathThumbnailDomain + getString(jsonobject, "weimg1", "");
				weimg2 = pathThumbnailDomain + getString(jsonobject, "weimg2", "");
				weurl1 = "http://static2.example/app/wish/index.html";
				weurl2 = pathThumbnailDomain + getString(jsonobject, "weurl2", "");
				
				stl = getString(jsonobject, "stl", "");

                bgcolor = getString(jsonobject, "bgcolor");
                menucolor = getString(jsonobject, "menucolor");

				if (jsonobject.has("af")) {
					pathThumbnailArtist = getString(jsonobject, "af");
				}

				// isNull is also true for a missing key, so the purchase banner is skipped both
				// when "bulkImg" is absent and when it is JSON null; it is built only when both
				// "items" and "td" are present.
				if (jsonobject.isNull("bulkImg") == false) {
					JSONObject jsonBKImg = jsonobject.getJSONObject("bulkImg");

					if(jsonBKImg.isNull("items") == false && jsonBKImg.isNull("td") == false) {
						bannerPurchase = new BannerVO(jsonBKImg.getJSONObject("items"), jsonBKImg.getString("td"));
					}
				}

				// A "dtl" object is required; if it is missing the exception ends parsing here and
				// listArticle stays null.
				titleVO = new TitleVO(jsonobject.getJSONObject("dtl"), pathThumbnailDomain);

				//titleId在服务器提供的话，则放到artileVO中
				int tid = 0;
				boolean isTid = jsonobject.has("tid");
				if (isTid) {
					tid = jsonobject.getInt("tid");
				}
				
				jsonarray = jsonobject.getJSONArray("its");
				listArticle = new ArrayList<ArticleVO>();
				// From here totalCount is the length of "its", which is what getTotalCount()
				// returns.
				totalCount = jsonarray.length();
				ArticleVO vo;
				for (int i = 0; i < totalCount; i++) {
					vo = new ArticleVO(jsonarray.getJSONObject(i), pathThumbnailDomain);
					 if(isTid) {
					 	vo.setTitleID(tid);
					 }
					 
					// maxOrderId keeps the largest article number seen, starting from 0, so
					// numbers 4, 9, 7 leave it at 9 and negative numbers never raise it.
					if(maxOrderId < vo.no){
						maxOrderId = vo.no;
					}
					listArticle.add(vo);
				}
				
				if (jsonobject.has("waitcnt") && jsonobject.isNull("waitcnt") == false) {
					waitcnt = jsonobject.getInt("waitcnt");
				}
				
				// isNull already covers a missing key; once "adImg" is present, both its "td" and
				// "items" are required or the rest of the parse is abandoned.
				if(jsonobject.isNull("adImg") == false){
					JSONObject adimg = jsonobject.getJSONObject("adImg");
					String bannertd = adimg.getString("td");
					JSONObject item = adimg.getJSONObject("items");
					banner = new BannerVO(item, bannertd);
				}

				if (jsonobject.has("textBanner") && jsonobject.isNull("textBanner") == false) {
					JSONObject textBannerObj = jsonobject.getJSONObject("textBanner");
					String bannertd = textBannerObj.getString("td");
					JSONObject item = textBannerObj.getJSONObject("items");
					textBanner = new BannerVO(item, bannertd);
				}

				// optLong and optString fall back to 0 and an empty string, so a missing "au"
				// gives artistUserNo 0 and a missing "cf" leaves isChallenge false.
				artistUserNo = jsonobject.optLong("au");
				isChallenge = TextUtils.equals(jsonobject.optString("cf"), "Y");
				// Both tags stay empty unless "adtaglist" is present and yields a non-null object.
				imbltag = "";
				fivetag = "";
				if (JSONUtil.has(jsonobject, "adtaglist")) {
					JSONObject obj = JSONUtil.getJSONObject(jsonobject, "adtaglist");
					if (obj != null) {
						imbltag = JSONUtil.get(obj, "imbltaga", "");
						fivetag = JSONUtil.get(obj, "fivetaga", "");
					}
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Reads the history layout: the title thumbnail comes from "thm_m" and is set only when a
	 * non-empty "td" domain is present, and each article carries only its subtitle, thumbnail,
	 * number, last aid time and aid count.
	 */
	public void parseForSupportArticleHist() {
		if (jsonobject.has("data")) {
			try {
				jsonobject = loopJSONObject(jsonobject, "data");
				titleNo = getInt(jsonobject, "titleNo");
				title = getString(jsonobject, "titleName", "");
				pathThumbnailDomain = getString(jsonobject, "td", "");
				totalAidCnt = getInt(jsonobject, "totalAidCnt");

				titleVO = new TitleVO();
				if (!"".equals(pathThumbnailDomain)) {
					titleVO.pathThumbnailL = pathThumbnailDomain + getString(jsonobject, "thm_m", "");
				}
				titleVO.artistName = getString(jsonobject, "artistDispName", "");

				if (jsonobject.has("af")) {
					pathThumbnailArtist = getString(jsonobject, "af");
				}
				
				jsonarray = jsonobject.getJSONArray("its");
				listArticle = new ArrayList<ArticleVO>();
				totalCount = jsonarray.length();
				ArticleVO vo;
				for (int i = 0; i < totalCount; i++) {
					vo = new ArticleVO();
					vo.title = getString(jsonarray.getJSONObject(i), "subTitle", "");
					vo.pathThumbnail = pathThumbnailDomain + getString(jsonarray.getJSONObject(i), "thm", "");
					// getInt throws when "articleNo" is missing or not a number, which ends the
					// loop and leaves listArticle holding only the articles read so far.
					vo.no = jsonarray.getJSONObject(i).getInt("articleNo");
					vo.modifyDate = getLong(jsonarray.getJSONObject(i), "lastAidDt");
					vo.goodcount = getInt(jsonarray.getJSONObject(i), "totalAidCnt");
					listArticle.add(vo);
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Parses a permission response and copies its product data (free flag, priority, price,
	 * product number, event price and flag) and its purchase or rental state onto each article
	 * whose number appears in the matching map; articles not listed keep their values. Every
	 * exception is swallowed: a null listArticle, or a response whose productMap was never
	 * created, leaves all articles unchanged.
	 */
	public void setAuthInfo(String json) {
		try {
			ArticlePermissionListVO authVO;
			authVO = new ArticlePermissionListVO(json);
			
			for (int i = 0; i < listArticle.size(); i++) {
				int no = listArticle.get(i).no;
				if(authVO.productMap.containsKey(no)){//付费属性
					 ArticlePermissionListVO.ArticleProductVO product = authVO.productMap.get(no);
					listArticle.get(i).freeFlg = TextUtils.equals(product.freeFlag, "Y");
					listArticle.get(i).isPrior = product.isPrior;
					listArticle.get(i).price = product.price;
					listArticle.get(i).productNo = product.productNo;
					
					listArticle.get(i).eventPrice = product.epc;
					listArticle.get(i).eventFlg =  TextUtils.equals(product.holdingEventFlag, "Y");

				}
				if(authVO.permissionMap.containsKey(no)){//购读属性
					ArticlePermissionListVO.ArticlePermissionVO permis = authVO.permissionMap.get(no);
					listArticle.get(i).isPurchase = permis.isPay;
					// An article counts as rented when either the normal key flag or the master
					// key flag is set.
					listArticle.get(i).isRental = permis.isKeyUsed || permis.isMasterKeyUserd;
				}
			}
			
		} catch (Exception e) {}
	}
	
	public int getTotalCount(){
		return totalCount;
	}

	/**
	 * Out-of-range indexes are clamped: with 5 articles, index 9 gives the article at 4 and index
	 * -2 the one at 0; an empty list still fails because the clamp yields -1.
	 */
	public ArticleVO getArticleVO(int index) {
		if (listArticle == null) {
			return null;
		}
		int useIndex = index;
		if(useIndex > listArticle.size()-1){
			useIndex = listArticle.size() -1;
		} else if (useIndex < 0) {
			useIndex = 0;
		}
		
		return listArticle.get(useIndex);
	}

	/**
	 * Linear search by article number; when nothing matches it returns the first element of the
	 * current order instead of null, and it throws on an empty list.
	 */
	public ArticleVO getArticleVOForNo(int no) {//根据no来判断
		for (ArticleVO aVO : listArticle) {
			if (aVO.no == no) {
				return aVO;
			}
		}

		return listArticle.get(0);
	}
	
	/**
	 * Sorts by orderno in the direction isDesc gives and then flips it: starting with isDesc
	 * false, the first call orders 1, 2, 3 and the second call 3, 2, 1.
	 */
	public void sortToggleNovel(){
		if(isDesc){
			Collections.sort(listArticle, new Comparator<ArticleVO>() {
				@Override
				public int compare(ArticleVO lhs, ArticleVO rhs) {
					return (rhs.orderno - lhs.orderno);
				}
			});
		}else{
			Collections.sort(listArticle, new Comparator<ArticleVO>() {
				@Override
				public int compare(ArticleVO lhs, ArticleVO rhs) {
					return (lhs.orderno - rhs.orderno);
				}
			});
		}
		isDesc = !isDesc;
	}
	
	/**
	 * Same toggle as sortToggleNovel but keyed on the article number; both share isDesc, so
	 * calling one changes the direction the other uses next.
	 */
	public void sortToggleCommic(){
		if(isDesc){
			Collections.sort(listArticle, new Comparator<ArticleVO>() {
				@Override
				public int compare(ArticleVO lhs, ArticleVO rhs) {
					return (rhs.no - lhs.no);
				}
			});
		}else{
			Collections.sort(listArticle, new Comparator<ArticleVO>() {
				@Override
				public int compare(ArticleVO lhs, ArticleVO rhs) {
					return (lhs.no - rhs.no);
				}
			});
		}
		isDesc = !isDesc;
	}
	
	/**
	 * Marks an article to show its thumbnail only when its vno differs from the previous
	 * article's, so vno values 3, 3, 5, 3 give true, false, true, true; the result follows the
	 * current list order, and a first article whose vno is -1 is not marked because -1 is the
	 * starting value.
	 */
	public void setVersionThumbnailShowFlg(){
		long versionNo = -1;
		for(ArticleVO vo : listArticle){
			if(versionNo != vo.vno){
				versionNo = vo.vno;
				vo.vIsShowThumbnail = true;
			}else{
				vo.vIsShowThumbnail = false;
			}
		}
	}
	
	public TitleVO getTitleVO(){
		return titleVO;
	}
	
	public int getArticleSize() {
		return listArticle.size();
	}
	
	//最初のarticleIdを取得
	public int getFirstArticleId(){
		// Uses the list's last element, so the value moves with whatever order sortToggleNovel or
		// sortToggleCommic last applied.
		return listArticle.get(listArticle.size()-1).no;
	}
	
	//最後のarticleIdを取得
	public int getLastArticleId(){
		// Uses the list's first element; an empty list throws here and in getFirstArticleId.
		return listArticle.get(0).no;
	}
	
	public String getShareUrl(){
		return shareUrl;
	}
	
	public String getShareWord(){
		return shareWord;
	}
	
	public String getPathThumbnailArtist() {
		return pathThumbnailArtist;
	}
}
