/*
 * Holds one episode's reader data, built up from several JSON responses. The constructor hands the
 * episode JSON to BaseVO, and the parse override fills title, navigation, author, voting, sharing
 * and recommendation fields, using a store-book layout or a serial layout depending on
 * isStoreComic. Later calls fill the page list from pathContentDomain as set during parse:
 * setContentVO, setAnimationVO or setTouchComicVO. setDetailAuth then reads sale, rental, ad and
 * banner data and sets enableContent. getEnableContent combines that flag with loaded pages or
 * EPUB data, so it stays false until setDetailAuth has run and content exists.
 */
package jp.drasavia.plus.data;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.ad.adfurikun.MovieRewardManager;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalConfig;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.StringUtil;
import jp.drasavia.utils.du;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Episode value object; parsing methods write into its public fields and the listContent array,
 * and several of them also set process-wide flags on Constant.
 */
public class ContentListVO extends BaseVO{
	public long authorUserNo;

	public String bannerDiscountLink;
	public String bannerDiscountUrl;
	public String bannerLink;
	public String bannerRewardAppColor;
	public String bannerRewardAppLink;
	public String bannerRewardAppUrl;
	public String bannerRewardVodColor;
	public String bannerRewardVodToken;
	public String bannerRewardVodUrl;
	public String bannerSno;
	public BannershareVO bannerSupportVO;
	public String bannerUrl;
	public boolean isAniToon = false;
	public boolean isStoreComic = false;
	public boolean isTouchComic = false;
	public int postitList[];

	public ArrayList<String> shareText;
	public RecListVO storeRecommendListVO;
	public RecListVO titleRecommendListVO;

	/**
	 * Starts empty rather than null, so getCount returns 0 and getEnableContent returns false
	 * before any page list is loaded.
	 */
	private ContentVO[] listContent = new ContentVO[0];
	private int totalCount = 0;

	/**
	 * Default image domain, kept until parse (serial layout) or setAnimationVO replaces it with
	 * the response's "thm" value; every ContentVO built later receives the value current at that
	 * moment.
	 */
	private String pathContentDomain = "http://cdn.example/wip";


	public int productNo = 0;
	public String title = "";
	public String article = "";
	public String stl = "";

	public String contentUrl = "";
	public String titleThm = "";
	public boolean adIgnore = false;
	public int adIndex = 0;
	public String imbltaga = "";

	public boolean isBookmark = false;

	public boolean isFavorite = false;
	public boolean enableVoteGood = false;

	public long countGoodAll = 0L;
	public long countGoodUser = 0L;
	public int goodPointPerCoin = 1;
	public String challengeFlg = "";
	public boolean isChallenge = false;
	public int articleNo = 0;
	public int titleNo = 0;
	/**
	 * -1 marks that no next or previous episode exists; hasNextActicle, hasPrevActicle and
	 * enableOverscroll test for it.
	 */
	public int nextNo = -1;
	public int prevNo = -1;
	public String authorImageURL = "";
	public String authorComment = "";
	public String authorName = "";

	public String shareUrl = "";
	public String shareWord = "";
	public String articleThm = "";

	public String nextDate = "";
	public String nextTitle = "";
	public String nextImageURL = "";
	public boolean cmtapprove = false;
	public int totalCommentCount = 0;

	public String novelViwerUrl = "";

	//状態
	public boolean isFreeContent = false;
	public boolean isWaitContent = false;
	public boolean isOnlyPurchase = false;
	public int price = 0;
	public int costPrice = 0;
	public int eventPrice = 0;

	public boolean isOnetimeURL = false;
	public boolean rentHistoryFlag = false;
	public long rentHistoryTime = 0;

	public int maxRentCount = 1;
	public int currentRentCount = 1;
	public int currentEventRentCount = 0;
	public int masterRentCount = 0;
	public long leftTime = 0L;
	public long needTime = 0L;
	public long possibleTime = 0L;
	public boolean isNoRecovery = false;

	public boolean isPurchase = false;
	public boolean isRentCurrent = false;
	public boolean isRentMaster = false;
	public long rentStopTime = 0;

	public boolean visibleBanner = false;
	public boolean visibleDiscountBanner = false;
	public boolean visibleRewardBanner = false;
	/**
	 * Reset to false in setDetailAuth and set back to true only when a VOD reward banner is shown.
	 */
	public boolean rewardTypeVod = true; //VOD動画リワードを優先

	public String keyDescUrl = "";
	private String rentalIsDisabledDescUrl = "";
	public boolean enableRentedPurchase = true; //レンタルコイン使用して購入可能

	//閲覧可能かのフラグ
	private boolean enableContent = false;

	public String inviteAndroidImg = "";

	//for store comic data

	private long prevBookNo = -1;
	private long bookNo = -1;
	private String bookThumbnail = null;
	private long nextBookNo = -1;

	public long timeOpenStart = -1;

	public String nextBookThumbnail = null;

	private int articleSortOrder = -1; 	//連番
	private boolean rentedPurchase = false; 	//購入利用可能

	private long currentRentNo = -1; //現在借りているkno
	private String epubVersion = null; //EPUBバージョン
	public String epubCDN = null; //zip配信CDN
	public String epubDecrypt = null; //zip暗号化パス
	public String epubFileSize = null;

	public boolean imgEncrypted = false;
	public boolean enableOverscroll = false;

	private boolean onSaleNow = false;
	private boolean isPrior = false;
	public boolean isEventTitle = false;

	private long eventStartTime = -1;
	private long eventEndTime = -1;
	private String eventName = null;

	public boolean isNeedUpdate = false;
	public String backColor = "#000000";
	public boolean isPageDirectionRTL = true;

	public ContentListVO(){}

	/**
	 * isStoreComic is assigned before the JSON is handed to the base class, so it already holds
	 * the right value when parse chooses its branch.
	 */
	public ContentListVO(boolean isStoreComic,String json) {
		this.isStoreComic = isStoreComic;
		super.setJSON(json);
	}

	@Override
	protected void parse() {
		du.v("ContentListVO parsing");

		// Without a "data" key every field keeps its default and no Constant flag is touched.
		if(jsonobject.has("data")){
			if(isStoreComic){
				try {
					// Store-book layout: volume numbers and thumbnails plus short server keys; the
					// try block stops at the first JSONException, so fields after the failing key
					// keep their defaults.
					jsonobject = loopJSONObject(jsonobject,"data");
					bookNo = getLong(jsonobject, "vno");
					bookThumbnail = getString(jsonobject, "vthm");
					articleNo = getInt(jsonobject, "no");
					article = getString(jsonobject, "itl");
					articleThm = getString(jsonobject, "thm");
					authorUserNo = getLong(jsonobject, "artid");
					authorName = JSONUtil.get(jsonobject, "pid","");
					shareUrl = getString(jsonobject, "su");
					shareWord = getString(jsonobject, "sw");
					articleSortOrder = getInt(jsonobject, "on");
					timeOpenStart = getLong(jsonobject, "mdt");
					titleNo = getInt(jsonobject, "tid");
					title = getString(jsonobject, "tit");
					titleThm = getString(jsonobject, "tthm");
					prevBookNo = getLong(jsonobject, "prevvno");
					prevNo = getInt(jsonobject, "prevNo");
					nextBookNo = getLong(jsonobject, "nextvno");
					nextBookThumbnail = getString(jsonobject, "nextvthm",null);
					nextNo = getInt(jsonobject, "nextNo");
					nextImageURL = getString(jsonobject, "nextArticleThm");
					nextTitle = getString(jsonobject, "nextArticleName");
					rentalIsDisabledDescUrl = getString(jsonobject, "rentalIsDisabledDescUrl");
					keyDescUrl = getString(jsonobject, "keyDescUrl");
					String retedPurchase = getString(jsonobject, "rentedPurchase");
					// Only the exact string "Y" enables rentedPurchase; null or any other value
					// gives false.
					rentedPurchase = retedPurchase != null && retedPurchase.equals("Y") ? true : false;
					// An episode without its own thumbnail shows the volume thumbnail instead.
					if(articleThm.isEmpty())articleThm = bookThumbnail;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					jsonobject = loopJSONObject(jsonobject,"data");
					// The same "thm" value becomes the content domain and the prefix of titleThm
					// below; for example "thm" = "A/" and "titleThm" = "t.jpg" give titleThm
					// "A/t.jpg".
					pathContentDomain = jsonobject.getString("thm");

					productNo = getInt(jsonobject, "pno");
					String fflg = getString(jsonobject, "fflg");
					// "Y" means free, "W" means wait-to-read and "N" means purchase only; any
					// other value leaves all three flags false.
					isFreeContent = fflg.equals("Y") ? true : false;
					isWaitContent = fflg.equals("W") ? true : false;
					isOnlyPurchase = fflg.equals("N") ? true : false;

					price = getInt(jsonobject, "pc");

					// Any nonzero count counts as set; only 0 means not bookmarked or not a
					// favorite.
					isBookmark = getInt(jsonobject, "bookmark") == 0 ? false : true;
					isFavorite = getInt(jsonobject, "favorite") == 0 ? false : true;

					articleNo = getInt(jsonobject, "articleNo");
					titleNo = getInt(jsonobject, "titleNo");
					nextNo = getInt(jsonobject, "nextNo");
					prevNo = getInt(jsonobject, "prevNo");

					totalCommentCount = getInt(jsonobject, "commentCount");	//コメント件数

					authorImageURL = getString(jsonobject, "authorImageUrl");
					authorComment = getString(jsonobject, "authorComment");
					authorName = getString(jsonobject, "authorName");
					authorUserNo = getLong(jsonobject, "authorUserNo");
					title = getString(jsonobject, "titleName");
					titleThm = getString(jsonobject, "thm") + getString(jsonobject, "titleThm");
					stl = getString(jsonobject, "stl");
					article = getString(jsonobject, "articleName");

					shareUrl = getString(jsonobject, "shareUrl");
					shareWord = getString(jsonobject, "shareWord");
					articleThm = getString(jsonobject, "articleThm");

					if(jsonobject.has("nextDispStartDt") && jsonobject.get("nextDispStartDt") instanceof JSONObject && jsonobject.getJSONObject("nextDispStartDt").has("time")){
						nextDate = StringUtil.getDate(getLong(jsonobject.getJSONObject("nextDispStartDt"), "time"));	// 次話の公開予定日と時間
					}
					nextTitle = getString(jsonobject, "nextArticleName");
					nextImageURL = getString(jsonobject, "nextArticleThm");

					//鯖では逆だが名前は合わせました
					boolean enableVoteGoodUser	 = getInt(jsonobject, "goodVote") == 0 ? true : false;
					boolean enableVoteGoodUuid	 = getInt(jsonobject, "goodVoteUuid") == 0 ? true : false;
					// Voting is allowed only when both server flags are 0; for example goodVote 0
					// with goodVoteUuid 1 gives enableVoteGood false.
					enableVoteGood = enableVoteGoodUser && enableVoteGoodUuid ? true : false;

					countGoodAll = getLong(jsonobject, "goodCnt");
					countGoodUser = getLong(jsonobject, "goodCntUser");
					goodPointPerCoin = getInt(jsonobject, "goodPointPerCoin");
					// A missing or zero value is replaced by 1, so goodPointPerCoin is never left
					// at 0.
					if(goodPointPerCoin == 0) goodPointPerCoin = 1;
					contentUrl = getString(jsonobject, "contentUrl");
					challengeFlg = getString(jsonobject, "cf");
					// Comparing from the literal side gives false instead of an exception when the
					// flag is null.
					isChallenge = "Y".equals(challengeFlg);
					
					isAniToon = getString(jsonobject, "effectcheck").equals("Y");
					isTouchComic = getString(jsonobject, "smartToon").equals("Y");

					// Each URL is overwritten only when the key holds a non-null value, so an
					// earlier value is kept.
					if(!jsonobject.isNull("keyDescUrl"))keyDescUrl = jsonobject.optString("keyDescUrl");
					if(!jsonobject.isNull("rentalIsDisabledDescUrl"))rentalIsDisabledDescUrl = jsonobject.optString("rentalIsDisabledDescUrl");
					if(JSONUtil.has(jsonobject, "rentedPurchase"))enableRentedPurchase = JSONUtil.getBoolean(jsonobject, "rentedPurchase", "Y", true);
					enableRentedPurchase = true;

					// For any episode that is not wait-to-read, a non-empty rental-disabled
					// explanation replaces the key explanation URL; setDetailAuth repeats this
					// rule after its own parsing.
					if(!isWaitContent && !rentalIsDisabledDescUrl.isEmpty()) keyDescUrl = rentalIsDisabledDescUrl;

					// Resets a process-wide flag on every serial-layout parse.
					Constant.isAnimationNow = false;

					//低SDKの場合
					if(DrasaviaState.isLowSDK){
						// On low-SDK devices both special reader modes are switched off, which
						// also keeps Constant.isAnimationToon and isSmartToon false below.
						isAniToon = false;
						isTouchComic = false;
					}
					inviteAndroidImg = getString(jsonobject, "inviteAndroidImg");
					du.v("[inviteAndroidImg]",this.inviteAndroidImg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			try{
				// postitList is allocated only when the key exists; otherwise it stays null, so
				// readers must check for null.
				if(jsonobject.has("postitList")){
					JSONArray arr = jsonobject.getJSONArray("postitList");
					int len = arr.length();
					postitList = new int[len];
					for(int i = 0; i < len; i++){
						postitList[i] = arr.getInt(i);
					}
				}
				if(jsonobject.has("cmtapprove")) {
					// Every value except "N" turns comment approval on.
					cmtapprove = "N".equals(jsonobject.getString("cmtapprove")) ? false : true;
				}

				// Recommendation blocks are built only when present and non-null; otherwise the
				// fields stay null.
				if(jsonobject.has("titleRecommend") && !jsonobject.isNull("titleRecommend")){
					titleRecommendListVO = new RecListVO(jsonobject.getJSONObject("titleRecommend"));
				}
				if(JSONUtil.has(jsonobject, "storeRecommend")){
					storeRecommendListVO = new RecListVO(jsonobject.getJSONObject("storeRecommend"));
				}
				if(jsonobject.has("adimg") && !jsonobject.isNull("adimg")){
					// The "adimg" object feeds the tie-up banner and "shareimg" feeds the share
					// banner; both are read through their getters.
					bannerTieUPVO = new BannershareVO(jsonobject.getJSONObject("adimg"),"adimg");
				}

				if(jsonobject.has("shareimg") && !jsonobject.isNull("shareimg")){
					bannershareVO = new BannershareVO(jsonobject.getJSONObject("shareimg"),"shareimg");
				}

				if(jsonobject.has("goodAdimg") && !jsonobject.isNull("goodAdimg")){
					bannerSupportVO = new BannershareVO(jsonobject.optJSONObject("goodAdimg"),"goodAdimg");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Publishes the final reader mode process-wide, after the low-SDK override, so other
			// screens read the same mode.
			Constant.isAnimationToon = isAniToon;
			Constant.isSmartToon = isTouchComic;

			// Overscroll to the next episode needs a next episode, a non-touch reader and the
			// global setting; for example nextNo 12 with isTouchComic false and the setting on
			// gives true.
			enableOverscroll = nextNo != -1 && !isTouchComic && GlobalConfig.getIns().isEnableOverscroll();
		}
	}

	/**
	 * True only after setDetailAuth has set enableContent and the content to show is present: both
	 * EPUB CDN and decrypt path for store books, or at least one page otherwise. Any exception
	 * gives false.
	 */
	public boolean getEnableContent(){
		try{
			if(enableContent){
				if(isStoreComic){
					if(epubCDN != null && !epubCDN.isEmpty() && epubDecrypt != null && !epubDecrypt.isEmpty()) return true;
				}else{
					if(listContent != null && listContent.length > 0) return true;
				}
			}
		}catch(Exception e){}
		return false;
	}

	/**
	 * No bounds check; an index outside the array throws, and slots skipped as disabled during
	 * loading return null.
	 */
	public ContentVO getContentVO(int position){
		return listContent != null ? listContent[position] : null;
	}
	public ContentVO[] getContentVOAll(){
		return listContent;
	}
	/**
	 * Counts array slots, including null slots left by disabled pages.
	 */
	public int getCount(){
		return listContent != null ? listContent.length : 0;
	}
	public BannershareVO getBannershareVO(){
		return bannershareVO;
	}

	/**
	 * Set from "shareimg" and "adimg" in parse; they stay null when the response lacks those
	 * objects.
	 */
	private BannershareVO bannershareVO;
	private BannershareVO bannerTieUPVO;

	public BannershareVO getBannerTieUPVO() {
		return bannerTieUPVO;
	}

	/**
	 * Rebuilds the page list from a JSON array, replacing any earlier list. On a JSONException the
	 * remaining slots stay null.
	 */
	public void setContentVO(JSONArray values) {
		try {
			totalCount = values.length();
			listContent = new ContentVO[totalCount];
			for(int i = 0;i<totalCount;i++){
				// Each page receives the totalHeight of the page before it, or 0 for the first, so
				// page positions chain down the list.
				listContent[i] = new ContentVO(values.getJSONObject(i), i, pathContentDomain , i==0?0:listContent[i-1].totalHeight);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads animation or notice pages from a separate response; it relies on isAniToon as set by
	 * parse to choose which block to read.
	 */
	public void setAnimationVO(String response){

		try {
			JSONObject jsonobject = new JSONObject(response);
			if(jsonobject.has("data")){
				jsonobject = loopJSONObject(jsonobject,"data");
				if(jsonobject.has("info")){
					JSONObject obj = jsonobject.getJSONObject("info");
					// backColor keeps its current value when "backcolor" is absent.
					backColor = getString(obj,"backcolor",backColor);
					if(obj.has("sharetext")){
						jsonarray = obj.getJSONArray("sharetext");
						if(jsonarray.length() > 0){
							// shareText is created only for a non-empty array, so getShareText
							// falls back to shareWord otherwise.
							shareText = new ArrayList<String>();
							for (int i = 0; i < jsonarray.length(); i++) {
								shareText.add(jsonarray.getString(i));
							}
						}
					}
					//アプリバージョンチェック
					if(DrasaviaState.appVersionCode < getInt(obj, "appcode")){
						if(!DrasaviaState.isAmazon)
							isNeedUpdate = true;

						isAniToon = false;
					}
				}

				JSONObject json = null;
				if(isAniToon){
					if( jsonobject.has("content"))json = jsonobject.getJSONObject("content");
				}else{
					if( jsonobject.has("notice"))json = jsonobject.getJSONObject("notice");
				}

				if(json != null){
					pathContentDomain = getString(json, "thm");
					jsonarray = json.getJSONArray("ims");
					totalCount = jsonarray.length();
					listContent = new ContentVO[totalCount];
					// Running height offset handed to each page; it advances only past enabled
					// pages.
					int h = 0;
					for (int i = 0; i < totalCount; i++) {
						ContentVO vo = new ContentVO(jsonarray.getJSONObject(i), i, pathContentDomain ,h );
						vo.setAnimationJson(jsonarray.getJSONObject(i),pathContentDomain);
						// Disabled pages leave a null slot and do not move the offset, so the next
						// enabled page starts where the last enabled one ended.
						if(vo.enable){
							listContent[i] = vo;
							h = vo.totalHeight;
						}
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the authorization response: sale and event pricing, ad settings, the page list or EPUB
	 * location, rental and purchase state, and banners. It then decides enableContent. Each
	 * section has its own try block, so a failure in one section leaves the others intact.
	 */
	public void setDetailAuth(String response) {
		try {
			JSONObject jsonobject = new JSONObject(response);
			if(jsonobject.has("data")){
				jsonobject = loopJSONObject(jsonobject,"data");
				if(jsonobject != null){

					//URL一度強制のならtrue
					isOnetimeURL = JSONUtil.getBoolean(jsonobject,"oneflg", "Y", false);
					// Both flags are true only for "Y"; otherwise false.
					onSaleNow = JSONUtil.getBoolean(jsonobject,"sellflg", "Y", false);

					try{
						JSONObject _pinfo = loopJSONObject(jsonobject,"pinfo");
						isPrior = JSONUtil.getBoolean(_pinfo, "prior", "Y", false);
						productNo = getInt(_pinfo, "pno");
						String fflg = getString(_pinfo, "fflg");
						if(!TextUtils.isEmpty(fflg)){
							isFreeContent = fflg.equals("Y") ? true : false;
							isWaitContent = fflg.equals("W") ? true : false;
							isOnlyPurchase = fflg.equals("N") ? true : false;
						}
						// costPrice always holds the regular price. During an event, price is
						// overwritten with the event price; for example pc 50 and epc 30 give
						// price 30 and costPrice 50.
						price = costPrice = getInt(_pinfo, "pc");
						isEventTitle = JSONUtil.getBoolean(_pinfo, "eflg", "Y", false);

						if(isEventTitle){
							price = eventPrice = getInt(_pinfo, "epc");
							eventStartTime = getLong(_pinfo, "esdt");
							eventEndTime = getLong(_pinfo, "eedt");
							eventName = getString(_pinfo, "ename");
						}

					}catch(Exception e){}

					// Rental history comes from the "khist" object; a missing object throws inside
					// the try and leaves both fields unchanged.
					try{
						//利用済み、利用可能日
						rentHistoryFlag = jsonobject.optJSONObject("khist").optString("kused").equals("Y");
						rentHistoryTime = jsonobject.optJSONObject("khist").optLong("kuseddt");
					}catch(Exception e){}

					//Adfurikun
					try{
						// adnwIndex defaults to 0 and imbltaga is read only when "adtaglist"
						// exists.
						adIgnore = jsonobject.optString("adIgnoreFlg").equals("Y");
						adIndex = JSONUtil.get(jsonobject, "adnwIndex", 0);
						JSONObject adjson = JSONUtil.getJSONObject(jsonobject, "adtaglist");
						if(adjson != null){
							imbltaga = JSONUtil.get(adjson, "imbltaga", "");
						}
					}catch(Exception e){}

					//ケースによって変数を入れ替える
					try{
						// Store books take only EPUB location and decryption data; touch comics
						// take pages from "smartToonText"; all other episodes take image pages
						// from "imgs".
						if( isStoreComic ){
							//EPUB情報
							JSONObject epubInfo = loopJSONObject(jsonobject,"epubinfo");
							epubVersion = getString(epubInfo, "ver");
							epubCDN = getString(epubInfo, "cdn");
							imgEncrypted = JSONUtil.getBoolean(epubInfo, "imgEncrypted", 1, false);
							epubDecrypt = getString(epubInfo, "decrypt");
							epubFileSize = getString(epubInfo, "fsize");
						}else if(isTouchComic){
							// Page direction defaults to right-to-left when "pageDirection" is
							// missing.
							if(!jsonobject.isNull("smartToonText")){
								JSONObject obj = jsonobject.optJSONObject("smartToonText");
								isPageDirectionRTL = getString(obj,"pageDirection","RTL").equals("RTL");
								if(!obj.isNull("pages")){
									jsonarray = jsonobject.getJSONObject("smartToonText").getJSONArray("pages");
								}
							}

							// Touch-comic pages get no height offset, unlike the image pages
							// below.
							if(jsonarray != null && jsonarray.length() > 0){
								 totalCount = jsonarray.length();
								 listContent = new ContentVO[totalCount];
								for(int i = 0;i<totalCount;i++){
									JSONObject content = jsonarray.getJSONObject(i);
									// For one-time URLs, each page's encrypted value is decrypted
									// and written back into the JSON before the ContentVO is
									// built. This branch reads and writes "contents", while the
									// image branch below reads and writes "url".
									if(isOnetimeURL) {
										String url;
										if(!isTouchComic){
											url = getString(content, "url");
										}else{
											url = getString(content, "contents");
										}
										content.put("contents", DrasaviaUtil.decrypt(url));
									}
									ContentVO vo = new ContentVO(content, i,pathContentDomain);
									if(vo.enable)listContent[i] = vo;
								}
							}

						}else{
							// Image pages chain heights in the same way as setAnimationVO,
							// skipping disabled pages.
							if(JSONUtil.has(jsonobject, "imgs")){
								jsonarray = jsonobject.getJSONArray("imgs");
								if(jsonarray != null && jsonarray.length() > 0){
									totalCount = jsonarray.length();
									listContent = new ContentVO[totalCount];
									int h = 0;
									for(int i = 0;i<totalCount;i++){
										JSONObject content = jsonarray.getJSONObject(i);
										if(isOnetimeURL) {
											String url;
											if(!isTouchComic){
												url = getString(content, "url");
											}else{
												url = getString(content, "contents");
											}
											content.put("url", DrasaviaUtil.decrypt(url));
										}
										ContentVO vo = new ContentVO(content, i, pathContentDomain , h);
										if(vo.enable){
											listContent[i] = vo;
											h = vo.totalHeight;
										}
									}
								}
							}
						}
					}catch(Exception e){}


					// Rental key counts and timers; the fields keep their defaults when "kinfo" is
					// absent.
					if(JSONUtil.has(jsonobject, "kinfo"))
					{
						JSONObject kcnt = loopJSONObject(jsonobject,"kinfo");
						currentRentNo = getLong(kcnt, "kno");
						maxRentCount = getInt(kcnt, "maxkcnt");
						currentRentCount = getInt(kcnt, "kcnt");
						currentEventRentCount = getInt(kcnt, "ekcnt");
						masterRentCount = getInt(kcnt, "mkcnt");
						leftTime = getLong(kcnt, "tleft");
						needTime = getLong(kcnt, "rtime");
						possibleTime = getLong(kcnt, "atime");
						// Only "Y" sets no-recovery, and a null value leaves the flag unchanged.
						if(!kcnt.isNull("noRecovery"))isNoRecovery = TextUtils.equals(kcnt.getString("noRecovery"), "Y");
					}

					// Purchase, current-rental and master-rental flags each default to false;
					// together with isFreeContent they decide enableContent below.
					if(JSONUtil.has(jsonobject, "ainfo"))
					{
						JSONObject ainfo = loopJSONObject(jsonobject,"ainfo");

						isPurchase = JSONUtil.getBoolean(ainfo, "pflg", "Y", false);
						isRentCurrent = JSONUtil.getBoolean(ainfo, "kflg", "Y", false);
						isRentMaster = JSONUtil.getBoolean(ainfo, "mkflg", "Y", false);
						rentStopTime = JSONUtil.get(ainfo, "aed", 0);

					}

					if(!isWaitContent && !rentalIsDisabledDescUrl.isEmpty()) keyDescUrl = rentalIsDisabledDescUrl;

					JSONObject banner;
					try{
						banner = null;
						// The V2 banner object is preferred over the plain one. When neither
						// exists, banner stays null, and the block ends in the catch with
						// visibleBanner false.
						if(JSONUtil.has(jsonobject, "bannerInfoV2")) {
							banner = loopJSONObject(jsonobject,"bannerInfoV2");
						} else if (JSONUtil.has(jsonobject, "bannerInfo")) {
							banner = loopJSONObject(jsonobject,"bannerInfo");
						}
						bannerUrl = JSONUtil.get(banner, "imgUrl", "");
						// A non-empty image URL shows the banner and clears the link and serial,
						// which are filled again only from a non-null "detail" object.
						if(!bannerUrl.isEmpty()){
							visibleBanner = true;
							bannerLink = "";
							bannerSno = "";
						}
						if(!banner.isNull("detail")){
							banner = loopJSONObject(banner,"detail");
							if(!banner.isNull("url"))bannerLink = getString(banner, "url");
							if(!banner.isNull("sno")) bannerSno = getString(banner, "sno");
						}
					}catch(Exception e){
						visibleBanner = false;
					}

					try{
						banner = null;
						// The discount banner is shown only when both the image URL and the detail
						// link are non-empty; any exception on the way sets it hidden.
						if(JSONUtil.has(jsonobject, "discountBannerInfoV2")) {
							banner = loopJSONObject(jsonobject,"discountBannerInfoV2");
						} else if(JSONUtil.has(jsonobject, "discountBannerInfo")) {
							banner = loopJSONObject(jsonobject,"discountBannerInfo");
						}
						bannerDiscountUrl = getString(banner, "imgUrl");

						banner = loopJSONObject(banner,"detail");
						bannerDiscountLink = getString(banner, "url");

						if(!bannerDiscountUrl.isEmpty() && !bannerDiscountLink.isEmpty()){
							visibleDiscountBanner = true;
						}
					}catch(Exception e){
						visibleDiscountBanner = false;
					}

					// Both reward flags are reset before the two reward blocks, so stale values
					// from an earlier call never remain.
					visibleRewardBanner = false;
					rewardTypeVod = false;
					try {
						banner = loopJSONObject(jsonobject,"rewardBannerInfo");
						bannerRewardVodToken = getString(banner, "vodRewardToken");
						bannerRewardVodUrl = getString(banner, "vodRewardImgUrl");
						bannerRewardVodColor = getString(banner, "vodRewardImgColor");

						// The VOD banner also requires MovieRewardManager to report a prepared ad.
						// Only this case sets rewardTypeVod, so when both banner types qualify,
						// the VOD type wins.
						if(!bannerRewardVodToken.isEmpty() && !bannerRewardVodUrl.isEmpty() && MovieRewardManager.isPrepared()){
							visibleRewardBanner = true;
							rewardTypeVod = true;
						}
					}catch (Exception e){}

					try {
						banner = loopJSONObject(jsonobject,"rewardBannerInfo");
						bannerRewardAppLink = getString(banner, "appRewardLinkUrl");
						bannerRewardAppUrl = getString(banner, "appRewardImgUrl");
						bannerRewardAppColor = getString(banner, "appRewardImgColor");

						// The app-reward banner makes the reward banner visible but leaves
						// rewardTypeVod false.
						if(!bannerRewardAppLink.isEmpty() && !bannerRewardAppUrl.isEmpty()){
							visibleRewardBanner = true;
						}
					}catch (Exception e){}

					// Content is viewable when it is free, purchased, or rented by either rental
					// kind.
					if(isFreeContent || isPurchase || isRentCurrent || isRentMaster){
						enableContent = true;
					}else{
						enableContent = false;
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes only the bookmark, favorite and vote flags, using the same 0-means-allowed voting
	 * rule as parse.
	 */
	public void setDetailStatuData(JSONObject jsonobject){
		try {
			isBookmark 	= getInt(jsonobject, "bookmark") == 0 ? false : true;
			isFavorite 	= getInt(jsonobject, "favorite") == 0 ? false : true;
			boolean enableVoteGoodUuid = getInt(jsonobject, "goodVoteUuid") == 0 ? true : false;
			boolean enableVoteGoodUser = getInt(jsonobject, "goodVote") == 0 ? true : false;
			enableVoteGood = enableVoteGoodUser && enableVoteGoodUuid ? true : false;

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds touch-comic pages from a "pages" array without height offsets. Without that key the
	 * episode falls back to the normal reader.
	 */
	public void setTouchComicVO(JSONObject jsonobject){
		if(jsonobject.has("pages")){
			
			try {
				isPageDirectionRTL = getString(jsonobject,"pageDirection","RTL").equals("RTL");
				jsonarray = jsonobject.getJSONArray("pages");
				totalCount = jsonarray.length();
				listContent = new ContentVO[totalCount];
				for(int i = 0;i<totalCount;i++){
					 listContent[i] = new ContentVO(jsonarray.getJSONObject(i), i, pathContentDomain);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else{
			isTouchComic = false;
		}
	}

	/**
	 * Picks a share text and stores it in shareWord as a side effect. With no share text list it
	 * returns shareWord unchanged, and any exception also returns the current shareWord.
	 */
	public String getShareText(){
		if(shareText == null) return shareWord;
		try{
			int cnt = shareText.size();
			// Worked example with 3 texts: the random value in [0,1) times 3 gives 0 to 2, plus 1
			// gives 1 to 3, and the clamp below caps it at 2.
			int num = (int)(Math.random() * cnt) + 1;
			if(num > cnt-1) num = cnt -1;
			shareWord = shareText.get(num);
		}catch(Exception e){
			return shareWord;
		}
		return shareWord;
	}

	public boolean hasNextActicle() {
		return nextNo != -1;
	}

	public boolean hasPrevActicle() {
		return prevNo != -1;
	}

	/**
	 * Recommendation block built from one JSON object. An exception stops the build and keeps the
	 * items and defaults read so far.
	 */
	public class RecListVO extends BaseVO{
		public List<TitleVO> recList = new ArrayList<TitleVO>();
		public String title = "";
		public int mode = 0;
		public int imgw = 0;
		public int imgh = 0;
		
		public String pathPrefix;

		public RecListVO(JSONObject jsonobject) {
			try {
				// The "td" value is the path prefix passed to every TitleVO in the list.
				pathPrefix = JSONUtil.getString(jsonobject, "td");
				jsonarray = jsonobject.getJSONArray("its");
				for(int i = 0;i< jsonarray.length();i++){
					recList.add(new TitleVO(jsonarray.getJSONObject(i),pathPrefix));
				}
				// label, mode, imgw and imgh are each optional and keep their defaults when null
				// or missing.
				if(!jsonobject.isNull("label"))title = jsonobject.optString("label");
				if(!jsonobject.isNull("mode"))mode = jsonobject.optInt("mode");
				if(!jsonobject.isNull("imgw"))imgw = jsonobject.optInt("imgw");
				if(!jsonobject.isNull("imgh"))imgh = jsonobject.optInt("imgh");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public int getCount(){
			return recList.size();
		}
		public TitleVO getItem(int position){
			return recList.get(position);
		}
	}

	/**
	 * Listener with a default onListener that returns false unless a subclass overrides it.
	 */
	public static class EventListener{
		public boolean onListener(Bitmap img){
			return false;
		}
	}
}
