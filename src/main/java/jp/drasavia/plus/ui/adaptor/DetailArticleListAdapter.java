/*
 * Adapter for the article list in the detail view. setContentList loads the stored ArticleState
 * rows for the drasaviaId, applies the sort direction saved for it and finds the row of the
 * current article, which getmCurrentPos returns. Each row gets its title color from that data:
 * orange for the current article, g_50 for articles with a stored state, and white otherwise.
 */
package jp.drasavia.plus.ui.adaptor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.StringUtil;

public class DetailArticleListAdapter extends BaseAdapter {

	private Context mContext;
	private ArticleListVO	mConetentList;
	private int mDrasaviaId;
	private int mArticleNo;
	/**
	 * Keyed by article number. It stays null when the DAO returns null, and then no row gets the
	 * g_50 color.
	 */
	private Map<Integer,ArticleState> mArticleStateMap;
	private int mCurrentPos = 0;

	public DetailArticleListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Sorts list in place, following the order saved for this drasaviaId, and then finds the row of
	 * articleNo; if it is absent, mCurrentPos stays 0.
	 */
	public void setContentList(ArticleListVO list,  int drasaviaId, int articleNo) {
		mConetentList = list;
		mDrasaviaId = drasaviaId; 
		mArticleNo = articleNo;
		List< ArticleState> articleStateList = ArticleDAO.getInstance(mContext).selectArticleList(ArticleDAO.Service.Toon, mDrasaviaId);
		if( articleStateList != null ){
			mArticleStateMap = new HashMap<Integer, ArticleState>();
			for( ArticleState articleState : articleStateList ) {
			mArticleStateMap.put( articleState.getArticleNo(), articleState);
			}
		}
		// Read from "articlelist.dat" under a per-id key, with false as the default; id 12 reads
		// "articlelistsortorder_12". It is assigned before sortToggleCommic runs.
		mConetentList.isDesc = (PreferenceManager.instance.pref("articlelist.dat").getBoolean("articlelistsortorder_" + mDrasaviaId, false)); 
		mConetentList.sortToggleCommic();
		int length = mConetentList.getTotalCount();
		// The search runs after sorting, so mCurrentPos is an index into the sorted order; the
		// first match wins.
		for(int i=0; i<length; i++){
			if(list.getArticleVO(i).no == mArticleNo){
				mCurrentPos = i;
				break;
			}
		}

	}

	@Override
	public int getCount() {
		 // Reports 0 until setContentList has supplied a list.
		 return mConetentList != null ?  mConetentList.getTotalCount() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return mConetentList.getArticleVO(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		// The holder is built only for a newly inflated view; recycled views reuse the one in
		// their tag.
		if (view == null) {
			view = View.inflate(mContext, R.layout.detail_articlelist_cell_layout, null);
			DetailAtricleListItemWrapper wrapper = new DetailAtricleListItemWrapper(view);
			view.setTag(wrapper);
		}

		try {
			fillContent(pos, view);
		} catch (Exception e) {
			e.printStackTrace();
		}

        return view;
	}

	public void fillContent(int pos, View view) {
		ArticleVO contentItem = mConetentList.getArticleVO(pos);
		DetailAtricleListItemWrapper wrapper = (DetailAtricleListItemWrapper) view.getTag();
		wrapper.setData( contentItem.pathThumbnail, contentItem.title, StringUtil.getDate(contentItem.modifyDate));

		int color = DrasaviaApplication.getIns().getResources().getColor(R.color.white);
		// The current-article check comes first, so orange wins even when that article also has a
		// stored state.
		if(contentItem.no == mArticleNo){
			color = DrasaviaApplication.getIns().getResources().getColor(R.color.color_orange);
		}
		else  if(mArticleStateMap != null &&     mArticleStateMap.containsKey(contentItem.no)){
			color = DrasaviaApplication.getIns().getResources().getColor(R.color.g_50);
		}
		wrapper.setColor(color);
	}


	class DetailAtricleListItemWrapper {
		private ImageView    mThumbnail;
		private TextView mTitleView;
		private TextView mDateView;

		public DetailAtricleListItemWrapper(View view) {

			mThumbnail = (ImageView) view.findViewById(R.id.detail_article_image);
			mTitleView = (TextView) view.findViewById(R.id.detail_article_title);
			mDateView = (TextView) view.findViewById(R.id.detail_article_date);
		}

		public void setData( String url, String title, String date){
			DefaultImageLoader.getInstance().displayImage(url, mThumbnail);
			mTitleView.setText(title);
			mDateView.setText(date);
		}
		public void setColor( int color){
			mTitleView.setTextColor(color);
		}

	}

	public int getmCurrentPos(){
		return mCurrentPos;
	}
}
