/*
 * Throttles network requests for content screens and hands each response to EventManager
 * listeners. One instance, built in the static block, keeps a RequestObject per request type with
 * a minimum interval, the time of the last request and an in-flight flag. Each throttled request
 * method first passes the private enableRequestCheck, which can refuse the call, and its callback
 * later sets the flag back to true. For home, store, date and the two rankings, the response is
 * compared with the ContentDownLoadManager disk cache after volatile fields are stripped. The
 * cache is rewritten only when the content differs (or, for home, store and date, when forced);
 * the event is dispatched either way.
 */
package jp.drasavia.plus.manager;

import android.support.annotation.Nullable;

import java.util.HashMap;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.data.BookShelfListVO;
import jp.drasavia.plus.data.BookmarkListVO;
import jp.drasavia.plus.data.CategoryListVO;
import jp.drasavia.plus.data.FavoriteListVO;
import jp.drasavia.plus.data.HomeRecListVO;
import jp.drasavia.plus.data.OfficialRankingListVO;
import jp.drasavia.plus.data.TitleListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.download.activity.ContentDownLoadManager;
import jp.drasavia.utils.ToastUtil;

public class RequestManager {
    /**
     * Each TYPE value is a key into map and, for home, store, date and the rankings, also the key
     * under which ContentDownLoadManager caches the last response.
     */
    public static final String TYPE_HOME = "home";
    public static final String TYPE_OFFICIAL_RANKING = "officialranking";
    public static final String TYPE_STORE_RANKING    = "storeranking";
    public static final String TYPE_STORE            = "store";
    public static final String TYPE_STORE_CATEGORY   = "storecategory";

    public static final String TYPE_RECOMMEND       = "recom";
    public static final String TYPE_EVENT           = "event";
    public static final String TYPE_DRAWER_BANNER   = "drawerbanner";

    public static final String TYPE_RANKING = "ranking";
    public static final String TYPE_DATE    = "date";
    public static final String TYPE_CATEGORY = "category";

    public static final String TYPE_FAVORITE = "favo";
    public static final String TYPE_BOOKMARK = "book";
    public static final String TYPE_HISTORY  = "history";
    public static final String TYPE_BOOKSHELF= "bookshelf";

    public static final String TYPE_BESTCHALLENGE = "bestchallenge";
    public static final String TYPE_CHALLENGE     = "challenge";

    public static final String TYPE_BEST_FAVORITE = "bfavo";
    public static final String TYPE_BEST_BOOKMARK = "bbook";

    public static final String TYPE_NOVEL_OFFICIAL_RANKING = "novelofficialranking";
    public static final String TYPE_NOVEL_BOOKSHELF        = "novelbookshelf";
    public static final String TYPE_NOVEL_DATE             = "noveldate";
    public static final String TYPE_NOVEL_CATEGORY         = "novelcategory";
    public static final String TYPE_NOVEL_BESTCHALLENGE    = "novelbestchallenge";

    /**
     * Assigned by the static block; the constructor throws if it runs while this is already
     * non-null, so the static block's object is the only one.
     */
    public static RequestManager instance = null;

    static{
        instance = new RequestManager();
    }

    /**
     * Per-type throttle state filled in the constructor. A type must be registered here before it
     * reaches the private enableRequestCheck, because that method uses the lookup result without a
     * null check.
     */
    private HashMap<String, RequestObject> map = new HashMap<String, RequestObject>();
    // request重複防止用
    private RequestManager(){
        // The static block runs while instance is still null, so only a later construction reaches
        // the throw.
        if(instance != null){
            throw new Error("Singleton double-instantiation, should never happen!");
        }

        // Arguments are minutes that RequestObject turns into seconds, so 10 means at least 600
        // seconds between unforced requests of that type.
        this.map.put(TYPE_HOME, new RequestObject(10));
        this.map.put(TYPE_STORE, new RequestObject(10));

        this.map.put(TYPE_RECOMMEND, new RequestObject(30));
        this.map.put(TYPE_CHALLENGE, new RequestObject(10));
        this.map.put(TYPE_EVENT, new RequestObject(10));

        //ランキング
        this.map.put(TYPE_DATE, new RequestObject(5));
        this.map.put(TYPE_RANKING, new RequestObject(10));
        this.map.put(TYPE_CATEGORY, new RequestObject(5));
        this.map.put(TYPE_STORE_CATEGORY, new RequestObject(5));
        this.map.put(TYPE_BESTCHALLENGE, new RequestObject(10));
        this.map.put(TYPE_OFFICIAL_RANKING, new RequestObject(1));
        // This put replaces the entry from the line above, so official ranking ends up with a
        // 600-second interval.
        this.map.put(TYPE_OFFICIAL_RANKING, new RequestObject(10));
        this.map.put(TYPE_STORE_RANKING, new RequestObject(10));
        this.map.put(TYPE_BOOKSHELF, new RequestObject(5));
        this.map.put(TYPE_DRAWER_BANNER, new RequestObject(5));

        this.map.put(TYPE_NOVEL_BOOKSHELF, new RequestObject(5));
        this.map.put(TYPE_NOVEL_DATE, new RequestObject(5));
        this.map.put(TYPE_NOVEL_BESTCHALLENGE, new RequestObject(10));
        this.map.put(TYPE_NOVEL_CATEGORY, new RequestObject(5));
        this.map.put(TYPE_NOVEL_OFFICIAL_RANKING, new RequestObject(10));
    }
    
    /**
     * Returns -1 when the last time temp (epoch seconds, negative meaning never) is no more than
     * checkTime seconds ago, otherwise the current seconds for the caller to store. Example: temp
     * 1000, checkTime 60, now 1050 gives -1; now 1061 gives 1061.
     */
    public long enableRequestCheck(long temp, int checkTime){
        long s = System.currentTimeMillis() / 1000;
        if(temp >= 0 && s - temp <= checkTime){
            return -1;
        }
        return s;
    }
    
    /**
     * Returns false only when a cached VO exists and its normalized JSON equals the new one's;
     * with no cached VO it returns true. When temp is non-null, vo and both JSON strings must be
     * non-null or a NullPointerException escapes.
     */
    public boolean enableDispatcher(BaseVO temp, BaseVO vo){
        if(temp != null){
            String cachedJson = temp.getJSON();
            String newJson = vo.getJSON();
            // The first pattern deletes each whitespace character followed by a space, so a double
            // space goes while a single one stays. The second deletes every "vc" key and its
            // number, so a change in that field alone does not count as new content.
            cachedJson = cachedJson.trim().replaceAll("\\p{Space} ", "").replaceAll("\"vc\":\\d*","");
            newJson = newJson.trim().replaceAll("\\p{Space} ", "").replaceAll("\"vc\":\\d*","");
            if(cachedJson.equals(newJson)){
                return false;
            }
        }
        return true;
    }
    /**
     * Returns true and marks a request of this type as started, or false to skip it. Force only
     * bypasses the interval test, never the in-flight test below. Trace with check 600: first call
     * (temp -1) passes, storing s0 and enable false. At s0+1 it refuses while still in flight. At
     * s0+5 a forced call passes but an unforced one fails the interval test.
     */
    private boolean enableRequestCheck(boolean isForce, String type){
        RequestObject obj = this.map.get(type);
        int s = (int)(System.currentTimeMillis() / 1000);
        // Within 2 seconds of the last start (or with temp exactly 0), an in-flight request blocks
        // a new one. Past that window the flag is forced back to true, so a callback that never
        // arrives cannot block the type for good.
        if(obj.temp >= 0 && (obj.temp <= 0 || s - obj.temp <= 2)){
            if(!obj.enable){
                return false;
            }
        }else{
            this.map.get(type).enable = true;
        }
        // Unforced calls inside the interval are dropped; temp keeps the earlier start, so the
        // window is measured from the last accepted request.
        if(!isForce && obj.temp >= 0 && s - obj.temp <= obj.check){
            return false;
        }

        // Recording the start time and clearing enable here is what lets the next call within 2
        // seconds be refused; the response callbacks set enable back to true.
        this.map.get(type).temp = s;
        this.map.get(type).enable = false;
        
        return true;
    }

    /**
     * String variant used by the request callbacks. A null cache means there is nothing to
     * compare, so the response counts as new and gets dispatched and cached.
     */
    public boolean enableDispatcher(String cachedJson, String newJson, String type){
        if(cachedJson == null || cachedJson == ""){
            return true;
        }
        try{
            // Besides the whitespace pairs and "vc", this also strips "lbd" timestamps of the form
            // date-space-time, so a response that differs only in those is treated as unchanged.
            cachedJson = cachedJson.trim().replaceAll("\\p{Space} ", "").replaceAll("\"vc\":\\d*","").replaceAll("\"lbd\":\"\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2}\"", "");
            newJson = newJson.trim().replaceAll("\\p{Space} ", "").replaceAll("\"vc\":\\d*","").replaceAll("\"lbd\":\"\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2}\"", "");
            // The "gc" counts are ignored for every type except the two date lists, where a change
            // in them alone marks the response as new.
            if(type != TYPE_DATE && type != TYPE_NOVEL_DATE){
                cachedJson = cachedJson.replaceAll("\"gc\":\\d*","");
                newJson = newJson.replaceAll("\"gc\":\\d*","");
            }
            if(cachedJson.equals(newJson)){
                return false;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return true;
    }
    /**
     * VO variant of the comparison with the same "gc" rule but without the "lbd" stripping.
     * Exceptions are swallowed and yield true.
     */
    public boolean enableDispatcher(BaseVO temp, BaseVO vo, String type){
        try{
            if(temp != null){
                String cachedJson = temp.getJSON();
                String newJson = vo.getJSON();
                cachedJson = cachedJson.trim().replaceAll("\\p{Space} ", "").replaceAll("\"vc\":\\d*","");
                newJson = newJson.trim().replaceAll("\\p{Space} ", "").replaceAll("\"vc\":\\d*","");
                if(type != TYPE_DATE && type != TYPE_NOVEL_DATE){
                    cachedJson = cachedJson.replaceAll("\"gc\":\\d*","");
                    newJson = newJson.replaceAll("\"gc\":\\d*","");
                }
                if(cachedJson.equals(newJson)){
                    return false;
                }
            }
        }catch(Exception e){ }
        return true;
    }
   
    /**
     * Requests the home card info (false flag) unless throttled. The callback always dispatches
     * "responsehome" with the raw string; only when forced or when the content differs from the
     * disk cache is the string written back to the cache.
     */
    public void requestHome(final boolean isForce){
        if(!this.enableRequestCheck(isForce, TYPE_HOME)){
            return;
        }
        ApiUtil.getIns().getHomeCardInfo(false, new Api.IResponseListener(){
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                String json = ContentDownLoadManager.getInstance().getDiskCacheData(TYPE_HOME);
                if(isForce || RequestManager.this.enableDispatcher(json, ret, TYPE_HOME)){
                    EventManager.instance.dispatcher("responsehome", ret);
                    ContentDownLoadManager.instance.put(ContentDownLoadManager.defaultCacheName, TYPE_HOME, ret);
                }else{
                    EventManager.instance.dispatcher("responsehome", ret);
                }
                // Clearing the in-flight flag lets the next call through before the 2-second
                // window ends, on success and error alike.
                RequestManager.this.map.get(TYPE_HOME).enable = true;
            }

            @Override
            public void onError(ConnectState state, String errorMessage, String responseBody, @Nullable Object delivery) {
                RequestManager.this.map.get(TYPE_HOME).enable = true;
            }
        });
    }
    /**
     * Same flow as requestHome, with the true flag, the store cache key and the "responsestore"
     * event.
     */
    public void requestStore(final boolean isForce){
        if(!this.enableRequestCheck(isForce, TYPE_STORE)){
            return;
        }
        ApiUtil.getIns().getHomeCardInfo(true, new Api.IResponseListener() {
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                String json = ContentDownLoadManager.getInstance().getDiskCacheData(TYPE_STORE);
                if(isForce || RequestManager.this.enableDispatcher(json, ret, TYPE_STORE)){
                    EventManager.instance.dispatcher("responsestore", ret);
                    ContentDownLoadManager.instance.put(ContentDownLoadManager.defaultCacheName, TYPE_STORE, ret);
                }else{
                    EventManager.instance.dispatcher("responsestore", ret);
                }
                RequestManager.this.map.get(TYPE_STORE).enable = true;
            }

            @Override
            public void onError(ConnectState state, String errorMessage, String responseBody, @Nullable Object delivery) {
                RequestManager.this.map.get(TYPE_STORE).enable = true;
            }
        });
    }

    /**
     * No cache comparison here: every successful response is parsed into a HomeRecListVO and
     * dispatched.
     */
    public void requestRecommend(final boolean isForce){
        if(!this.enableRequestCheck(isForce, TYPE_RECOMMEND)){
            return;
        }
        ApiUtil.getIns().getHomeRecList(new Api.IResponseListener(){
            @Override
            public void onComplete( String ret, @Nullable Object delivery) {
                HomeRecListVO vo = new HomeRecListVO(ret);
                EventManager.instance.dispatcher("responserecommend", vo);
                RequestManager.this.map.get(TYPE_RECOMMEND).enable = true;
            }
            @Override
            public void onError(ConnectState state, String errorMessage, String responseBody, @Nullable Object delivery) {
                RequestManager.this.map.get(TYPE_RECOMMEND).enable = true;
            }
        });
    }
    /**
     * Date list request. The raw string goes to the cache, while listeners receive the parsed
     * TitleListVO; "gc" changes count as new content for this type.
     */
    public void requestDate(final boolean isForce){
        if(!this.enableRequestCheck(isForce, TYPE_DATE)){
            return;
        }
        ApiUtil.getIns().getTitleList(new Api.IResponseListener(){
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                // A parse or cache failure is swallowed, so no "responsedate" event is sent, but
                // the flag below is still released because it sits outside the try.
                try{
                    TitleListVO vo = new TitleListVO(ret);
                    String temp = ContentDownLoadManager.getInstance().getDiskCacheData(TYPE_DATE);
                    if(isForce || RequestManager.this.enableDispatcher(temp, ret, TYPE_DATE)){
                        EventManager.instance.dispatcher("responsedate", vo);
                        ContentDownLoadManager.instance.put(ContentDownLoadManager.defaultCacheName, TYPE_DATE, ret);
                    }else{
                        EventManager.instance.dispatcher("responsedate", vo);
                    }
                }catch(Exception e){
                }
                RequestManager.this.map.get(TYPE_DATE).enable = true;
            }
            @Override
            public void onError(ConnectState state, String errorMessage, String responseBody, @Nullable Object delivery) {
                RequestManager.this.map.get(TYPE_DATE).enable = true;
                // Listeners get a separate error event with a null payload so they can react to
                // the failure.
                EventManager.instance.dispatcher("responsedateerror", null);
            }
        });
    }
    /**
     * isForce only affects throttling here: the cache is rewritten only when the content changed,
     * whatever the flag.
     */
    public void requestOfficialRanking(final boolean isForce){
        if(!this.enableRequestCheck(isForce, TYPE_OFFICIAL_RANKING)){
            return;
        }
        ApiUtil.getIns().getOfficialRanking(new Api.IResponseListener(){
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                OfficialRankingListVO vo = new OfficialRankingListVO(ret);
                
                String temp = ContentDownLoadManager.getInstance().getDiskCacheData(TYPE_OFFICIAL_RANKING);
                // Both the comparison and the stored cache use vo.getJSON() rather than the raw
                // response, so the cached and new strings are compared in the same form.
                if(RequestManager.this.enableDispatcher(temp, vo.getJSON(), TYPE_OFFICIAL_RANKING)){
                    EventManager.instance.dispatcher("responseranking", vo);
                    ContentDownLoadManager.instance.put(ContentDownLoadManager.defaultCacheName, TYPE_OFFICIAL_RANKING, vo.getJSON());
                }else{
                    EventManager.instance.dispatcher("responseranking", vo);
                }
                RequestManager.this.map.get(TYPE_OFFICIAL_RANKING).enable = true;
            }
            @Override
            public void onError(ConnectState state, String errorMessage, String responseBody, @Nullable Object delivery) {
                RequestManager.this.map.get(TYPE_OFFICIAL_RANKING).enable = true;
            }
        });
    }
    public void requestStoreRanking(final boolean isForce){
        if(!this.enableRequestCheck(isForce, TYPE_STORE_RANKING)){
            return;
        }
        ApiUtil.getIns().getStoreRanking(new Api.IResponseListener(){
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                OfficialRankingListVO vo = new OfficialRankingListVO(ret);
                // Runs before the VO is serialized, dispatched or cached, so whatever it sets up
                // on the VO is already in place at each of those steps.
                vo.loadGenreGroup();

                String temp = ContentDownLoadManager.getInstance().getDiskCacheData(TYPE_STORE_RANKING);
                if(RequestManager.this.enableDispatcher(temp, vo.getJSON(), TYPE_STORE_RANKING)){
                    EventManager.instance.dispatcher("responsestoreranking", vo);
                    ContentDownLoadManager.instance.put(ContentDownLoadManager.defaultCacheName, TYPE_STORE_RANKING, vo.getJSON());
                }else{
                    EventManager.instance.dispatcher("responsestoreranking", vo);
                }
                RequestManager.this.map.get(TYPE_STORE_RANKING).enable = true;
            }
            @Override
            public void onError(ConnectState state, String errorMessage, String responseBody, @Nullable Object delivery) {
                RequestManager.this.map.get(TYPE_STORE_RANKING).enable = true;
                EventManager.instance.dispatcher("responsestoreranking", null);
            }
        });
    }
    /**
     * Skips enableRequestCheck, so it is never throttled; it still sets the bookshelf flag that
     * the private check reads.
     */
    public void requestBookShelf(){
        ApiUtil.getIns().getBookShelfList(new Api.IResponseListener(){
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                EventManager.instance.dispatcher("responsebookshelf", new BookShelfListVO(ret));
                RequestManager.this.map.get(TYPE_BOOKSHELF).enable = true;
            }
            @Override
            public void onError(ConnectState state, String errorMessage, String responseBody, @Nullable Object delivery) {
                RequestManager.this.map.get(TYPE_BOOKSHELF).enable = true;
            }
        });
    }
    /**
     * Position 0 requests store favorites and 2 requests store bookmarks; any other position sends
     * nothing.
     */
    public void requestStoreBookShelf(int contentsPosition){
	    switch (contentsPosition) {
	    case 0:
                ApiUtil.getIns().getStoreFavoriteList(new Api.IResponseListener(){
                    @Override
                    public void onComplete(String ret, @Nullable Object delivery) {
                        EventManager.instance.dispatcher("responsebookshelfstorefav", new FavoriteListVO(ret));
                        RequestManager.this.map.get(TYPE_BOOKSHELF).enable = true;
                    }
                    // Errors are ignored here, leaving the bookshelf flag unchanged.
                    @Override
                    public void onError(ConnectState state, String errorMessage, String responseBody, @Nullable Object delivery) { }
                });
            break;
        case 2:
                ApiUtil.getIns().getStoreBookmarkList(new Api.IResponseListener(){
                    @Override
                    public void onComplete(String ret, @Nullable Object delivery) {
                        EventManager.instance.dispatcher("responsebookshelfstorebook", new BookmarkListVO(ret));
                        RequestManager.this.map.get(TYPE_BOOKSHELF).enable = true;
                    }
                    @Override
                    public void onError(ConnectState state, String errorMessage, String responseBody, @Nullable Object delivery) { }
                });
            break;
        }
    }
    
    /**
     * Parses the response into a CategoryListVO and dispatches it without consulting the cache.
     */
    public void requestCategory(final boolean isForce){
        if(!this.enableRequestCheck(isForce, TYPE_CATEGORY)){
            return;
        }
        ApiUtil.getIns().getCategory(new Api.IResponseListener(){
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                CategoryListVO vo = new CategoryListVO(ret);
                EventManager.instance.dispatcher("responsecategory", vo);
                RequestManager.this.map.get(TYPE_CATEGORY).enable = true;
            }
            @Override
            public void onError(ConnectState state, String errorMessage, String responseBody, @Nullable Object delivery) {
                RequestManager.this.map.get(TYPE_CATEGORY).enable = true;
                // On error the message is shown to the user and the shared progress indicator is
                // hidden, since no event will arrive to end it.
                ToastUtil.show(errorMessage);
                ProgressManager.getIns().hideProgress();
            }
        });
    }
    /**
     * Store variant of requestCategory with its own throttle entry and event name.
     */
    public void requestStoreCategory(final boolean isForce){
        if(!this.enableRequestCheck(isForce, TYPE_STORE_CATEGORY)){
            return;
        }
        ApiUtil.getIns().getStoreCategory(new Api.IResponseListener(){
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                CategoryListVO vo = new CategoryListVO(ret);
                EventManager.instance.dispatcher("responsestorecategory", vo);
                RequestManager.this.map.get(TYPE_STORE_CATEGORY).enable = true;
            }
            @Override
            public void onError(ConnectState state, String errorMessage, String responseBody, @Nullable Object delivery) {
                RequestManager.this.map.get(TYPE_STORE_CATEGORY).enable = true;
                ToastUtil.show(errorMessage);
                ProgressManager.getIns().hideProgress();
            }
        });
    }
    
    /**
     * Throttle record for one request type, read and updated by the private enableRequestCheck and
     * the response callbacks.
     */
    class RequestObject{

        public RequestObject(float checkMinute){
            // Field initializers run before this body, so the 300 default is always overwritten;
            // 0.5 minutes, for example, gives 30 seconds.
            check = (int)(checkMinute * 60);
        }
        public int check = 300;
        /**
         * Epoch seconds of the last accepted request; -1 means none yet, which lets the first call
         * through.
         */
        public long temp = -1;
        /**
         * False between an accepted request and its callback; only blocks new calls within 2
         * seconds of temp.
         */
        public boolean enable = true;
    }
}
