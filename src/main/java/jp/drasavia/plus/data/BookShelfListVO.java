/*
 * Turns a bookshelf JSON response into several bookmark, favorite and history lists and two banner
 * records. The no-argument constructor creates empty lists. The JSON constructor hands the text to
 * BaseVO. parse then reads the "data" object from the inherited jsonobject field and gives each
 * nested list its own JSON string to parse.
 */
package jp.drasavia.plus.data;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.du;

import org.json.JSONObject;

public class BookShelfListVO extends BaseVO {

    /**
     * Holds the "data" object once parse has read it, and stays null when the response has no
     * "data" key.
     */
    public JSONObject jsonobjectVo = null;

    public BookmarkListVO bookmarkListVO = null;

    public FavoriteListVO favoriteListVO = null;

    public BookmarkListVO bestBookmarkListVO = null;
    public FavoriteListVO bestFavoriteListVO = null;

    public HistoryListVO historyListVO = null;
    public HistoryListVO bestHistoryListVO;

    public BookmarkListVO storeBookmarkListVO = null;
    public FavoriteListVO storeFavoriteListVO = null;
    
    public BannerVO bannerVOphone = null;
    public BannerVO bannerVOtablet = null;

    /**
     * Only the six lists created here are non-null on a default instance. The store lists and both
     * banners stay null.
     */
    public BookShelfListVO() {
        bookmarkListVO = new BookmarkListVO();
        favoriteListVO = new FavoriteListVO();
        bestBookmarkListVO = new BookmarkListVO();
        bestFavoriteListVO = new FavoriteListVO();
        historyListVO = new HistoryListVO();
        bestHistoryListVO = new HistoryListVO();
    }

    /**
     * On this path every list starts null, and parse fills only the ones whose keys it finds.
     */
    public BookShelfListVO(final String json) {
        super.setJSON(json);
    }

    @Override
    protected void parse() {
        du.v("BookShelfListVO parsing");
        if (jsonobject.has("data")) {
            try {
                jsonobjectVo = jsonobject.getJSONObject("data");
            	// Each of these four lists is replaced only when its key exists. Otherwise it
            	// keeps its current value, which is null on the JSON path.
            	if(jsonobjectVo.has("blitp") == true) {
            		bookmarkListVO = new BookmarkListVO( getString(jsonobjectVo, "blitp", ""));            		
            	}
            	if(jsonobjectVo.has("flitp") == true) {
            		favoriteListVO = new FavoriteListVO(getString(jsonobjectVo, "flitp", ""));
            	}
            	if(jsonobjectVo.has("blitc") == true) {
            		bestBookmarkListVO = new BookmarkListVO(getString(jsonobjectVo, "blitc", ""));
            	}
            	if(jsonobjectVo.has("flitc") == true) {
            		bestFavoriteListVO = new FavoriteListVO(getString(jsonobjectVo, "flitc", ""));
            	}
                // The history key is read whether or not it is present, with "" as the fallback.
                // The two history fields are separate objects built from the same "hislit" text.
                historyListVO = new HistoryListVO(getString(jsonobjectVo, "hislit", ""));
                bestHistoryListVO = new HistoryListVO(getString(jsonobjectVo, "hislit", ""));
                if(jsonobjectVo.isNull("banner") == false){
                	JSONObject json = jsonobjectVo.optJSONObject("banner");
                	if(json.isNull("bannerInfo") == false){
                    	// The thumbnail domain comes from the outer banner object, so it must be
                    	// read before json is reassigned to bannerInfo on the next line.
                    	String thumbnailDomain = json.optString("td");
                		json = json.getJSONObject("bannerInfo");
                    	if(json.isNull("detail") == false){
                			bannerVOphone = new BannerVO();
                			bannerVOphone.scheme = json.optJSONObject("detail").optString("url");
                			bannerVOphone.imageurl = thumbnailDomain + json.optString("imgUrl");
                			bannerVOphone.sno = json.optString("sno");
                			// The rate is height divided by width as floats, for example h=300 and
                			// w=600 give 0.5. A missing or zero width gives Infinity or NaN rather
                			// than an exception.
                			bannerVOphone.rate = (float)json.optLong("h")/(float)json.optLong("w");
                			bannerVOphone.status = json.optInt("status");
                			bannerVOtablet = new BannerVO();
                			bannerVOtablet.scheme = json.optJSONObject("detail").optString("url");
                			bannerVOtablet.imageurl = thumbnailDomain + json.optString("imgUrl");
                			bannerVOtablet.sno = json.optString("sno");
                			// The tablet banner copies the phone banner's fields except for the
                			// rate, which uses padh and padw instead.
                			bannerVOtablet.rate = (float)json.optLong("padh")/(float)json.optLong("padw");
                			bannerVOtablet.status = json.optInt("status");
                    	}
                	}
                }
            } catch (Exception e) {
                // Any failure stops the remaining steps, and fields already assigned keep their
                // new values.
                e.printStackTrace();
            }
        }
        // Runs after this class's own parsing, whether or not "data" existed or parsing failed.
        super.parse();
    }

    /**
     * A non-static inner class, so each instance is tied to the BookShelfListVO that created it.
     */
    public class BannerVO{
    	public String scheme;
    	public String sno;
    	public String imageurl;
    	public float rate;
    	public int status;
    }
    
    public BookmarkListVO getBookmarkListVO() {
        return bookmarkListVO;
    }
    
    public BookmarkListVO getBestBookmarkListVO() {
        return bestBookmarkListVO;
    }

    public FavoriteListVO getBestFavoriteListVO() {
        return bestFavoriteListVO;
    }

    public HistoryListVO getHistoryListVO() {
        return historyListVO;
    }
}
