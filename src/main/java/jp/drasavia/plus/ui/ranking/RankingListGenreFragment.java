/*
 * Shows the ranking grouped by genre in an animated expandable list. Each group header names a
 * genre with its title count and the first title's thumbnail, and its children are ranked title
 * cells. It needs both the ranking and the category list from the hosting RankingActivity, whose
 * fields act as the cache shared with the other ranking pages. initDataEvent requests whichever is
 * missing, and the "responseranking" and "responsecategory" events call it again, so the groups
 * are rebuilt through sortGenre as each arrives.
 */
package jp.drasavia.plus.ui.ranking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.OfficialRankingListVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.viewholder.CellListTitleViewHolder;
import jp.drasavia.plus.ui.views.AnimatedExpandableListView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

public class RankingListGenreFragment extends BaseFragment implements EventManager.IEventListener{

	public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";
	public RankingPagerAdapter.Order mOrder;
	public RankingActivity mActivity;

	private AnimatedExpandableListView mExpandableListView;
	private RankingListGenreAdapter mRankingListGenreAdapter;

	private SwipeRefreshLayout mSwipeRefreshLayout;

	public static final RankingListGenreFragment newInstance(RankingPagerAdapter.Order order){
		RankingListGenreFragment f = new RankingListGenreFragment();
		Bundle bulider = new Bundle();
		bulider.putSerializable("order", order);
		f.setArguments(bulider);
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putInt("POSITION", mOrder.getPosition());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// After recreation the order comes from the saved position rather than the arguments.
		if(savedInstanceState != null){
			mOrder = RankingPagerAdapter.Order.getOrder(savedInstanceState.getInt("POSITION"));
		}
		else{
			mOrder = (RankingPagerAdapter.Order) getArguments().getSerializable("order");
		}

		View view = inflater.inflate(R.layout.main_page_expandable_fragment, container, false);
		mExpandableListView = (AnimatedExpandableListView) view.findViewById(R.id.expandable_list);
		// Both indicators are set to a transparent drawable, which hides the default expand
		// markers; the header's own arrow image shows the state instead.
		mExpandableListView.setGroupIndicator(getResources().getDrawable(R.drawable.transparent_bg));
		mExpandableListView.setChildIndicator(getResources().getDrawable(R.drawable.transparent_bg));
		mRankingListGenreAdapter = new RankingListGenreAdapter(getActivity());
		mExpandableListView.setAdapter(mRankingListGenreAdapter);

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.main_date_swipelayout);
		mSwipeRefreshLayout.setEnabled(false);

		// Set here as well because onDestroyView clears it and a rebuilt view gets no new
		// onAttach. It must be set before initDataEvent, which dereferences it.
		mActivity = (RankingActivity) getActivity();
		// Listeners are registered before initDataEvent may send requests, so their responses
		// reach this fragment.
		initView();
		initDataEvent(null);

		return view;
	}

	@Override
	public void onEventListener(String type, Object data){
		if(getActivity() != null && isDetached() != true){
			if(type == "responseranking"){
				initDataEvent((OfficialRankingListVO) data);
			}
			else if(type == "responsecategory"){
				initDataEvent(null);
			}
		}
	}

	@Override
	public void onAttach(Activity activity){
		mActivity = (RankingActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach(){
		super.onDetach();
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// The list view and adapter are released with the view and recreated in onCreateView.
		if(mExpandableListView != null){
			mExpandableListView.destory();
			mExpandableListView = null;
		}
		mActivity = null;
		mSwipeRefreshLayout = null;
		if(mRankingListGenreAdapter != null){
			mRankingListGenreAdapter.destory();
			mRankingListGenreAdapter = null;
		}
		EventManager.instance.removeEventListener("responseranking", this);
		EventManager.instance.removeEventListener("responsecategory", this);
	}

	private void initView(){
		EventManager.instance.addEventListener("responseranking", this);
		EventManager.instance.addEventListener("responsecategory", this);
	}

	//데이터 등록 확인
	public void initDataEvent(OfficialRankingListVO officialRankingListVO){
		// A non-null argument replaces the activity's cached ranking. A missing category list is
		// requested, and the method carries on without it. With cached ranking data, the groups
		// are rebuilt through sortGenre with the current categories and progress is hidden. A
		// NullPointerException there is swallowed and leaves progress showing. Without ranking
		// data, progress is shown and the ranking is requested.
		if(officialRankingListVO != null){
			mActivity.mOfficialRankingListVO = officialRankingListVO;
		}
		if(mActivity.mCategory == null){
			RequestManager.instance.requestCategory(true);
		}
		if(mActivity.mOfficialRankingListVO != null){
			if(mRankingListGenreAdapter != null){
				try{
					mRankingListGenreAdapter.setContent(mActivity.mOfficialRankingListVO.sortGenre(mActivity.mCategory));
					mRankingListGenreAdapter.notifyDataSetChanged();
                    ProgressManager.getIns().hideProgress();
				}
				catch(NullPointerException e){
				}
			}
		}
		else{
            ProgressManager.getIns().showProgress(getActivity());
			RequestManager.instance.requestOfficialRanking(true);
		}
	}

	/**
	 * Adapter over genre groups; each group's mChildList holds that genre's ranked titles in
	 * display order.
	 */
	public static class RankingListGenreAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter{

		private Context mContext;
		public LayoutInflater mInflater;
		List<OfficialRankingListVO.RankingGenreTitleListVO> mParent;

		public RankingListGenreAdapter(Context context){
			this.mContext = context;
			this.mInflater = LayoutInflater.from(context);
		}

		public void setContent(List<OfficialRankingListVO.RankingGenreTitleListVO> parent){
			// The list is kept by reference, so destory() empties the same list the caller passed
			// in.
			mParent = parent;
		}

		static class GroupViewHolder{
			RelativeLayout mLayout;
			ImageView mThumbImageView;
			ImageView mThumbImageMaskView;
			TextView mTextView;
			ImageView mArrowImageView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
			// A new header view is inflated on every call and convertView is not reused, so the
			// tag round trip only stores and reads back the new holder.
			convertView = mInflater.inflate(R.layout.cell_list_ranking_genre_header, null);
			GroupViewHolder viewHolder = new GroupViewHolder();
			viewHolder.mLayout = (RelativeLayout) convertView.findViewById(R.id.ranking_genre_cell_layout);
			viewHolder.mThumbImageView = (ImageView) convertView.findViewById(R.id.ranking_genre_cell_image);
			viewHolder.mThumbImageMaskView = (ImageView) convertView.findViewById(R.id.ranking_genre_cell_image_mask);
			viewHolder.mTextView = (TextView) convertView.findViewById(R.id.ranking_genre_cell_text);
			viewHolder.mArrowImageView = (ImageView) convertView.findViewById(R.id.ranking_genre_cell_arrow);
			convertView.setTag(viewHolder);
			viewHolder = (GroupViewHolder) convertView.getTag();
			final OfficialRankingListVO.RankingGenreTitleListVO vo = mParent.get(groupPosition);
			// The label is the genre name followed by the child count, so a genre with 5 titles
			// reads "name(5)".
			viewHolder.mTextView.setText(String.format("%s(%s)", vo.mCategoryVO.genreName, getChildrenCount(groupPosition)));
			// Expanded headers show the arrow, a grey background and the grey thumbnail mask;
			// collapsed ones hide the arrow and use white with the normal mask.
			if(isExpanded){
				viewHolder.mArrowImageView.setVisibility(View.VISIBLE);
				viewHolder.mLayout.setBackgroundResource(R.color.g_96);
				viewHolder.mThumbImageMaskView.setImageResource(R.drawable.thumb_icon_gray);
			}
			else{
				viewHolder.mArrowImageView.setVisibility(View.GONE);
				viewHolder.mLayout.setBackgroundResource(R.color.white);
				viewHolder.mThumbImageMaskView.setImageResource(R.drawable.thumb_icon);
			}

			// The group thumbnail is the first title's square thumbnail; an empty group keeps the
			// layout's default image.
			if(vo.mChildList.size() > 0){
				DefaultImageLoader.getInstance().displayImage(vo.mChildList.get(0).pathThumbnailsq, viewHolder.mThumbImageView);
			}

			return convertView;
		}

		@Override
		public long getGroupId(int groupPosition){
			return 0;
		}

		@Override
		public int getGroupCount(){
			return mParent != null ? mParent.size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition){
			return mParent.get(groupPosition);
		}

		@Override
		public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
			// A fresh title cell is inflated on every call. After destory() has cleared the
			// context and inflater, the convertView passed in is returned unchanged. Ranks are
			// one-based within each group, so child 0 is labelled rank 1.
			if(mContext != null && mInflater != null){
				CellListTitleViewHolder wrapper = new CellListTitleViewHolder(mContext, mInflater.inflate(R.layout.cell_list_title, null), false, true);
				convertView = wrapper.getView();
				convertView.setTag(wrapper);

				final CellListTitleViewHolder childWrapper = (CellListTitleViewHolder) convertView.getTag();
				if(mParent != null && mParent.get(groupPosition) != null && mParent.get(groupPosition).mChildList.size() > 0){
					childWrapper.setRankVisible(false);
					final OfficialRankingListVO.RankingTitleVO contentItem = mParent.get(groupPosition).mChildList.get(childPosition);
					childWrapper.setTitle(contentItem.title);
					childWrapper.setSynopsis(contentItem.desc);
					childWrapper.setDateString(mContext, contentItem.publishDays, contentItem.isIconComplete, contentItem.isIconOneShot);
					childWrapper.setAuther(contentItem.artistName);
					childWrapper.setThumbnail(contentItem.pathThumbnailsq, ImageView.ScaleType.FIT_XY);
					childWrapper.setIconRest(false);
					childWrapper.setIconUp(false);
					childWrapper.setGenreTextVisiblity(false);
					childWrapper.setThumbnailIconNew(false);
					childWrapper.setThumbnailIconComplete(false);
					childWrapper.setTitleRank(mContext, CellListTitleViewHolder.CellType.Rank, childPosition + 1);
					childWrapper.setOnClick(mContext, OfficialRankingListVO.convertToTitleVO(contentItem), "plusApp.ranking.slcTitle");
				}
			}
			return convertView;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition){
			return mParent.get(groupPosition).mChildList.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition){
			return 0;
		}

		@Override
		public int getRealChildrenCount(int groupPosition){
			// Counts 0 for a missing list or group, so a cleared adapter reports empty groups.
			return mParent != null && mParent.get(groupPosition) != null ? mParent.get(groupPosition).mChildList.size() : 0;
		}

		@Override
		public boolean hasStableIds(){
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition){
			return true;
		}

		/**
		 * Clears and drops the group list and releases the context and inflater; onDestroyView
		 * calls this when the view is torn down.
		 */
		public void destory(){
			if(mParent != null){
				mParent.clear();
				mParent = null;
			}
			mContext = null;
			mInflater = null;
		}
	}
}
