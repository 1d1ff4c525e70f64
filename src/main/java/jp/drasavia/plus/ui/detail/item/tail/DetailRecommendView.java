/*
 * Builds a recommendation block for a detail screen. It shows a header and a two-column grid of
 * recommended titles, then, unless the content is a challenge, a header and a three-column grid of
 * store items. initData stores the article and title ids, wipes the previous sections and rebuilds
 * them. Each grid is fed by a ContentAdapter that caps its entry count and builds a new
 * DetailRecommendItemView per position. Each cell picks a thumbnail and rate, loads it through the
 * shared image loaders, and on tap sends a tracking call with the stored ids before opening a
 * direct link, a store list or an article list.
 */
package jp.drasavia.plus.ui.detail.item.tail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.library.display.ImageView;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.data.ShopItemListVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.common.view.DrasaviaGridView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.DisplayUtil;

public class DetailRecommendView extends LinearLayout {
	private LinearLayout mRecommendLayout;
	/**
	 * Set by initData. articleId and titleId go into every cell's tracking call; isChallenge
	 * suppresses the store section and switches cell text to one line of artist name.
	 */
	private int articleId ;
	private int titleId ;
	private boolean isChallenge ;
	public DetailRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DetailRecommendView(Context context) {
		super(context);
		initView();
	}

	/**
	 * The layout is inflated into this view itself, and mRecommendLayout is the container that
	 * initRecommend later fills with headers and grids.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) super.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout container = (LinearLayout) inflater.inflate(R.layout.detail_recommend_scroll_view, this);

		mRecommendLayout = (LinearLayout) container.findViewById(R.id.detail_recommend_title_layout);
	}

	private int imgw = 0;
	private int imgh = 0;

	private ShopItemListVO mShopItemListVO = null;
	/**
	 * Hiding and emptying mRecommendLayout first means a repeated call replaces the old sections
	 * instead of appending new ones below them.
	 */
	public void initData(ContentListVO.RecListVO titlelistvo, ContentListVO.RecListVO storelistvo, int titleId, int artileId, boolean isChallenge) {
		this.articleId = artileId;
		this.titleId = titleId;
		this.isChallenge = isChallenge;
		mRecommendLayout.setVisibility(View.GONE);
		mRecommendLayout.removeAllViews();
		initRecommend(titlelistvo, storelistvo);
	}
	/**
	 * Any exception while building is caught here, leaving in place whatever headers and grids
	 * were already added.
	 */
	private void initRecommend(ContentListVO.RecListVO titlelistvo, ContentListVO.RecListVO storelistvo) {
		try {
			// When both lists are empty the whole view is hidden, not just the inner container.
			if(titlelistvo.getCount() == 0 && storelistvo.getCount() == 0){
				setVisibility(View.GONE);
				return;
			}

			this.setVisibility(View.VISIBLE);
			mRecommendLayout.setVisibility(View.VISIBLE);
			// The two dpToPx overloads take their arguments in opposite orders: 8dp grid spacing,
			// 48dp header height.
			int spacing = DisplayUtil.dpToPx(8, getContext());
			int titleHeight = (int) DisplayUtil.dpToPx(getContext(), 48);
			if(titlelistvo.getCount() > 0){
				TextView mTitleTextView = DisplayUtil.createTextViewRes(getContext(),
						R.dimen.fs_16, R.color.g_30, 1, 1, "");
				mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
				mTitleTextView.setHeight(titleHeight);
				// An empty title falls back to the recommend_label_word string; the store header
				// below has no fallback and stays blank.
				if(!titlelistvo.title.isEmpty()){
					mTitleTextView.setText(titlelistvo.title);
				}else{
					mTitleTextView.setText(getContext().getResources().getString(R.string.recommend_label_word));
				}
				mRecommendLayout.addView(mTitleTextView);
				DrasaviaGridView mGridView = new DrasaviaGridView(getContext());
				mGridView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				mGridView.setStretchMode(DrasaviaGridView.STRETCH_COLUMN_WIDTH);
				mGridView.setScrollContainer(false);
				mGridView.setGravity(Gravity.CENTER);
				mGridView.setExpanded(true);
				mGridView.setFocusable(false);
				mGridView.setNumColumns(2);
				mGridView.setVerticalSpacing(spacing);
				mGridView.setHorizontalSpacing(spacing);
				// Only one row of titles when store recommendations follow
				int cnt = titlelistvo.getCount();
				// Example: 6 titles and 4 store items, not a challenge, gives cnt 2, so the
				// adapter shows 2 titles. With isChallenge set, all 6 show and the store section
				// below is skipped even though it has items.
				if(!isChallenge && storelistvo.getCount() > 0) cnt = 2;
				ContentAdapter mAdapter = new ContentAdapter(titlelistvo, false, cnt);
				mGridView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				mRecommendLayout.addView(mGridView);
			}
			if(storelistvo.getCount() > 0 && !isChallenge) {
				TextView mTitleTextView = DisplayUtil.createTextViewRes(getContext(), R.dimen.fs_16, R.color.g_30, 1, 1,
						"");
				mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
				mTitleTextView.setHeight(titleHeight);
				if(!storelistvo.title.isEmpty()){
					mTitleTextView.setText(storelistvo.title);
				}
				mRecommendLayout.addView(mTitleTextView);
				DrasaviaGridView mGridView = new DrasaviaGridView(getContext());
				mGridView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				mGridView.setStretchMode(DrasaviaGridView.STRETCH_COLUMN_WIDTH);
				mGridView.setScrollContainer(false);
				mGridView.setGravity(Gravity.CENTER);
				mGridView.setExpanded(true);
				mGridView.setFocusable(false);
				mGridView.setNumColumns(3);
				mGridView.setVerticalSpacing(spacing);
				mGridView.setHorizontalSpacing(spacing);
				// The store grid shows every store item; isStore changes each cell's thumbnail,
				// rate, hidden name line and tap destination.
				ContentAdapter mAdapter = new ContentAdapter(storelistvo, true, storelistvo.getCount());
				mGridView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				mRecommendLayout.addView(mGridView);
			}
		} catch (Exception e) {
		}
	}

	public void destroy() {
	}

	class ContentAdapter extends BaseAdapter {
		private ContentListVO.RecListVO reclistvo;
		private boolean isStore = false;
		private int count = 0;
		public ContentAdapter(ContentListVO.RecListVO recListVO, boolean isStore, int count) {
			reclistvo = recListVO;
			this.isStore = isStore;
			// Count is the smaller of the list size and the requested cap. For example, cap 2 with
			// 6 items gives 2, and cap 6 with 4 items gives 4.
			this.count = reclistvo.getCount() < count ? reclistvo.getCount() : count;
		}
		@Override
		public int getCount() {
			return reclistvo == null ? 0 : count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// The convertView argument is ignored, so every call inflates a new cell. The item
			// from reclistvo selects the TitleVO constructor.
			return new DetailRecommendItemView(getContext(), reclistvo.getItem(position), position, isStore);
		}
	}

	public class DetailRecommendItemView extends LinearLayout {
		private DetailMainActivity mContext;

		public ShopItemListVO.ShopItemVO mShopItemVo;
		public TitleVO mTitleVO;

		private ImageView mTitleImg;
		private ImageView mIconImg;

		private TextView mTitleTextView;
		private TextView mNameTextView;
		private LinearLayout mGridCellLayout;
		private RelativeLayout mHorizonCellLayout;
		private int position;
		private boolean isStore;

		/**
		 * The context must be a DetailMainActivity because it is cast here and later used to start
		 * activities; getView passes the outer view's context.
		 */
		public DetailRecommendItemView(Context context, TitleVO titlevo, int position, boolean isStore) {
			super(context);
			mContext = (DetailMainActivity) context;
			mTitleVO = titlevo;
			this.position = position;
			this.isStore = isStore;
			initView();
		}

		public DetailRecommendItemView(Context context, ShopItemListVO.ShopItemVO shopitemvo, int position) {
			super(context);
			mContext = (DetailMainActivity) context;
			mShopItemVo = shopitemvo;
			this.position = position;
			initView();
		}

		public void initView() {
			LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.detail_recommend_cell, this);
			mTitleImg = (ImageView) view.findViewById(R.id.recommend_cell_image);
			mTitleTextView = (TextView) view.findViewById(R.id.recommend_cell_text);
			mNameTextView = (TextView) view.findViewById(R.id.recommend_cell_name);
			try {
				// Store items use pathThumbnail at rate 1.6, challenge titles use pathThumbnailm
				// at 0.6, and other titles use pathThumbnailFull at 1. An empty choice falls back
				// to pathThumbnailSq.
				String url = isStore ? mTitleVO.pathThumbnail : mTitleVO.challengeFlg ? mTitleVO.pathThumbnailm : mTitleVO.pathThumbnailFull;
				float rate = isStore ? 1.6f : mTitleVO.challengeFlg ? 0.6f: 1f;

				if(url.isEmpty()){
					url = mTitleVO.pathThumbnailSq;
				}

				mTitleTextView.setText(mTitleVO.title);
				if(isStore){
					mNameTextView.setVisibility(GONE);
				}else{
					// isChallenge here is the outer view's field from initData, not
					// mTitleVO.challengeFlg, so line count and text follow the block's mode rather
					// than this title.
					mNameTextView.setLines(isChallenge ? 1:2);
					mNameTextView.setText(isChallenge ? mTitleVO.artistName : mTitleVO.synopsis);
				}

				mTitleImg.setRate(rate);
				mIconImg = (ImageView)view.findViewById(R.id.recommend_icon_image);
				// The icon stays hidden unless pathIcon is non-empty; it loads through
				// EmptyImageLoader, while the main image uses DefaultImageLoader.
				mIconImg.setVisibility(GONE);

				if(!mTitleVO.pathIcon.isEmpty()){
					mIconImg.setRate(rate);
					EmptyImageLoader.getInstance().displayImage(mTitleVO.pathIcon, mIconImg);
					mIconImg.setVisibility(VISIBLE);
				}
				DefaultImageLoader.getInstance().displayImage(url, mTitleImg);
			} catch (Exception e) {

			}

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks are dropped whenever DrasaviaUtil.enableClickFastCheck() returns
					// false.
					if (!DrasaviaUtil.enableClickFastCheck()) {
						return;
					}
					try {
						String area  = isStore ? "plusApp.Detail.StoreRecommend" : "plusApp.Detail.Recommend";
						// The cell position is appended to the area label; for example, the store
						// cell at position 3 reports plusApp.Detail.StoreRecommend3.
						area += (position);
						String keyword;
						try{
							// The keyword is the title id as text, except "D" when a direct link
							// exists and titleID is 0. For example, a link with titleID 0 gives
							// "D", and a link with titleID 512 gives "512".
							if(TextUtils.isEmpty(mTitleVO.directLink) || mTitleVO.titleID != 0){
								keyword = mTitleVO.titleID + "";
							}else {
								keyword = "D";
							}
						} catch (Exception e){
							keyword = mTitleVO.titleID + "";
						}
						NClickUtil.nclick(area, articleId + "", titleId + "", keyword);
						// A non-empty directLink takes priority over both the store list and the
						// article list destinations.
						if(!TextUtils.isEmpty(mTitleVO.directLink)){
							ActivityUtil.startUrlScheme(getContext(), mTitleVO.directLink);
						}else if (isStore) {
							ActivityUtil.startActivityStoreArticleList(mContext, mTitleVO.titleID);
						} else {
							ActivityUtil.startActivityArticleList(mContext, mTitleVO);
						}
					} catch (Exception e) {

					}
				}
			});
		}
	}
}
