/*
 * Parses one bookmark list from JSON into an article array and several derived lists grouped under
 * a tab label. The tab label is "best" or "public", chosen by each article's cf flag. parse fills
 * every structure in one pass over the "its" array. getListAll then returns a header entry built
 * from the genre-type map, followed by every article.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;
import java.util.HashMap;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.utils.du;

import org.json.JSONException;

public class BookmarkListVO extends BaseVO {
    public ArticleVO[] listArticle;

    /**
     * totalListCount is the number of parsed items. totalCount is the response's "tot" value minus
     * one.
     */
    private int totalListCount = 0;
    private int totalCount = 0;
    /**
     * parse replaces this with the response's "td" value, and optString yields "" when "td" is
     * missing.
     */
    private String pathThumbnailDomain = "http://thumb.example/webtoon";

    private ArrayList<ArticleVO> listArticleAll = null;
    private ArrayList<ArticleVO> listArticleGenre = null;
    private ArrayList<String> listGenreName = null;
	private HashMap<String, ArrayList<ArticleVO> > mapGenreList = null;
	private HashMap<Integer, String> mapGenreTypeInt = null;
	public HashMap<String, String> mapGenreTypeStr = null;
	public ArrayList<String> listGenreNames = null;
	public ArrayList<String> listTabName = null;
	public boolean isStore = false;

    public BookmarkListVO() {
	}

    public BookmarkListVO(final String json) {
        super.setJSON(json);
    }

    @Override
    protected void parse() {
		du.v("BookmarkListVO parsing");
		if(jsonobject.has("data") == true){
			try {
				jsonobject = loopJSONObject(jsonobject, "data");
				// getInt throws when "tot" is missing, which abandons the rest of parse and leaves
				// every list unset.
				totalCount = jsonobject.getInt("tot") - 1;
				pathThumbnailDomain = jsonobject.optString("td");
				jsonarray = jsonobject.optJSONArray("its");
				// A missing "its" array yields zero items and empty collections rather than an
				// exception.
				totalListCount = jsonarray == null ? 0 : jsonarray.length();
				listArticle = new ArticleVO[totalListCount];
				listArticleAll = new ArrayList<ArticleVO>();
				listArticleGenre = new ArrayList<ArticleVO>();
				listGenreName = new ArrayList<String>();
				listGenreNames = new ArrayList<String>();
				mapGenreTypeStr = new HashMap<String, String>();
				mapGenreList = new HashMap<String, ArrayList<ArticleVO> >();
				String genreName = "";
				for (int i = 0; i < totalListCount; i++) {
				    ArticleVO avo = new ArticleVO(jsonarray.getJSONObject(i), pathThumbnailDomain);
				    listArticle[i] = avo;
				    listArticleAll.add(listArticle[i]);
			    	// A cf of "Y" files the article under the "best" label, and any other value
			    	// files it under "public".
			    	if(avo.cf.equals("Y")){
			    		genreName = DrasaviaApplication.getIns().getResources().getString(R.string.bookshelf_best);
			    	}
			    	else{
			    		genreName = DrasaviaApplication.getIns().getResources().getString(R.string.bookshelf_public);
			    	}
		    		// put runs for every item and replaces the previous list, so the list read
		    		// below holds only the current article and cnt is 1.
		    		mapGenreList.put(genreName, new ArrayList<ArticleVO>());
		    		listGenreNames.add(genreName);
		    		if(mapGenreTypeStr.containsKey(genreName) == false){
		    			mapGenreTypeStr.put(avo.cf, genreName);
		    		}
			    	mapGenreList.get(genreName).add(avo);
				    ArrayList<ArticleVO> listGenreVO = mapGenreList.get(genreName);
				    int cnt = listGenreVO.size();
				    String tabname = genreName;
				    // Each item adds a header entry built from its tab name, followed by the genre
				    // list entries. listGenreName gets one tab name for each entry so the two
				    // lists stay index-aligned.
				    listArticleGenre.add(new ArticleVO(tabname));
				    listGenreName.add(tabname);
				    for(int j=0; j<cnt; j++){
				    	listArticleGenre.add(listGenreVO.get(j));
				    	listGenreName.add(tabname);
				    }
			    }
			} catch (JSONException e) {
				du.v("JSONException");
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean hasData() {
		// True only when parse found at least one item in "its".
		return getTotalCount() > 0;
	}

    public int getTotalCount() {
        return totalListCount;
    }

    /**
     * The index must lie in 0 to getTotalCount()-1. Before parse the array is null.
     */
    public ArticleVO getBookmarkVO(final int index) {
        return listArticle[index];
    }

    public ArrayList<ArticleVO> getListAll() {
    	ArrayList<ArticleVO> list = new ArrayList<ArticleVO>();
    	// Before parse has run, listGenreName is null and the result is empty; after parsing zero items
    	// the result is empty.
    	if(DrasaviaApplication.getIns() != null && listGenreName != null && listGenreName.size()>0){
        	String s = listGenreName.get(0);
        	// The first entry is a header built from the genre-type map. It is followed by a
        	// shallow copy of all articles, so the returned list can be changed without touching
        	// listArticleAll.
        	list.add(new ArticleVO(mapGenreTypeStr));
        	list.addAll((ArrayList<ArticleVO>)listArticleAll.clone());
    	}
        return list;
    }
}
