/*
 * Shows one ranking order as a flat list of title cells in a RecyclerView. The order comes from
 * the arguments, or from the saved position after recreation. Ranking data is shared through the
 * hosting RankingActivity. initDataEvent uses the activity's cached mOfficialRankingListVO when
 * present, and otherwise shows progress and requests it. The "responseranking" event stores the
 * result there and fills the list, sorted for this fragment's order. Listeners are added when the
 * view is built and removed in onDestroyView.
 */
package jp.drasavia.plus.ui.ranking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.OfficialRankingListVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.viewholder.CellListTitleViewHolder;

public class RankingListFragment extends BaseFragment implements EventManager.IEventListener{

	public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";
	public RankingPagerAdapter.Order mOrder;
	public RankingActivity mActivity;

	private RecyclerView mRecyclerView;
	private RecyclerAdapter adapter;

	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * The Order travels as a serializable argument so the system can rebuild the fragment with it.
	 */
	public static final RankingListFragment newInstance(RankingPagerAdapter.Order order){
		RankingListFragment f = new RankingListFragment();
		Bundle bulider = new Bundle();
		bulider.putSerializable("order", order);
		f.setArguments(bulider);
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Only the order's position is saved; onCreateView turns it back into an Order through
		// Order.getOrder.
		outState.putInt("POSITION", mOrder.getPosition());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		if(savedInstanceState != null){
			mOrder = RankingPagerAdapter.Order.getOrder(savedInstanceState.getInt("POSITION"));
		}
		else{
			mOrder = (RankingPagerAdapter.Order) getArguments().getSerializable("order");
		}

		View view = inflater.inflate(R.layout.main_page_recycle_fragment, container, false);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.main_page_list_fragment_recycleview);
		// onDestroyView clears mActivity and a rebuilt view gets no new onAttach, so it is set here.
		mActivity = (RankingActivity) getActivity();
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
		mRecyclerView.setLayoutManager(mLayoutManager);

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.main_date_swipelayout);
		// Pull-to-refresh is turned off for this list.
		mSwipeRefreshLayout.setEnabled(false);

		initView();

		return view;
	}

	@Override
	public void onEventListener(String type, Object data){
		// Events that arrive after the fragment has left its activity are dropped, since
		// initDataEvent needs the activity. Only "responseranking" is acted on; other types are
		// ignored.
		if(getActivity() != null && isDetached() != true){
			if(type == "responseranking"){
				initDataEvent((OfficialRankingListVO) data);
			}
		}
	}

	@Override
	public void onAttach(Activity activity){
		// The host must be a RankingActivity; any other activity fails this cast.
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
		// The views, adapter and activity reference go with the view; onCreateView sets them again
		// when the view is rebuilt.
		mRecyclerView = null;
		adapter = null;
		mActivity = null;
		mSwipeRefreshLayout = null;
		EventManager.instance.removeEventListener("responseranking", this);
		EventManager.instance.removeEventListener("responsecheerranking", this);
	}

	private void initView(){
		adapter = new RecyclerAdapter(getActivity(), mOrder);
		mRecyclerView.setAdapter(adapter);
		// Listeners are added before initDataEvent may send a request, so the response to that
		// request reaches this fragment.
		EventManager.instance.addEventListener("responseranking", this);
		EventManager.instance.addEventListener("responsecheerranking", this, false);
		initDataEvent(null);
	}

	//데이터 등록 확인
	public void initDataEvent(OfficialRankingListVO officialRankingListVO){
		// A non-null argument is first cached on the activity. Any cached data is then sorted for
		// this order and shown, and the progress indicator is hidden. With no cached data,
		// progress is shown and a ranking request is sent, whose event calls back in here. A
		// NullPointerException while sorting or binding is swallowed and leaves the progress
		// indicator up.
		if(officialRankingListVO != null){
			mActivity.mOfficialRankingListVO = officialRankingListVO;
		}
		if(mActivity.mOfficialRankingListVO != null){
			if(adapter != null){
				try{
					adapter.setContentList(mActivity.mOfficialRankingListVO.sort(mOrder.getPosition()));
					adapter.notifyDataSetChanged();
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
	 * Empties and redraws the list, then puts back the cached data sorted for this order; with no
	 * cache the list stays empty.
	 */
	public void reloadData(int genre, int generation){
		if(adapter != null){
			adapter.clearList();
			try{
				adapter.setContentList(mActivity.mOfficialRankingListVO.sort(mOrder.getPosition()));
			}
			catch(NullPointerException e){
			}
		}
	}

	/**
	 * Binds RankingTitleVO items to CellListTitleViewHolder cells, one per list entry.
	 */
	static class RecyclerAdapter extends RecyclerView.Adapter{

		private Context mContext;
		private LayoutInflater mInflater;
		private List<OfficialRankingListVO.RankingTitleVO> mContentList;
		public RankingPagerAdapter.Order mOrder;

		public RecyclerAdapter(Context context, RankingPagerAdapter.Order order){
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
			this.mOrder = order;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
			View view = mInflater.inflate(R.layout.cell_list_title, parent, false);
			return new CellListTitleViewHolder(mContext, view, false, true);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position){
			final CellListTitleViewHolder wrapper = (CellListTitleViewHolder) holder;
			try{
				// Without content nothing is bound, and the cell keeps whatever it showed before.
				if(mContentList != null && mContentList.size() > 0){
					wrapper.setRankVisible(false);
					final OfficialRankingListVO.RankingTitleVO contentItem = mContentList.get(position);
					wrapper.setTitle(contentItem.title);
					wrapper.setSynopsis(contentItem.desc);
					wrapper.setDateString(mContext, contentItem.publishDays, contentItem.isIconComplete, contentItem.isIconOneShot);
					wrapper.setAuther(contentItem.artistName);
					wrapper.setThumbnail(contentItem.pathThumbnailsq, ImageView.ScaleType.FIT_XY);
					wrapper.setIconRest(false);
					wrapper.setIconUp(false);
					wrapper.setGenreTextVisiblity(false);
					wrapper.setThumbnailIconNew(false);
					wrapper.setThumbnailIconComplete(false);
					// Ranks are one-based: the item at position 0 is labelled rank 1.
					wrapper.setTitleRank(mContext, CellListTitleViewHolder.CellType.Rank, position + 1);
					wrapper.setOnClick(mContext, OfficialRankingListVO.convertToTitleVO(contentItem), "plusApp.ranking.slcTitle");
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public int getItemCount(){
			// A missing list counts as empty.
			return mContentList != null ? mContentList.size() : 0;
		}

		public void setContentList(List<OfficialRankingListVO.RankingTitleVO> list){
			// The previous list object is emptied in place before the reference is replaced.
			if(mContentList != null){
				mContentList.clear();
			}
			this.mContentList = list;
		}

		public void clear(){
			// Releases the context and drops the list, so the adapter has nothing left to bind
			// after this.
			this.mContext = null;
			mContentList.clear();
			mContentList = null;
		}

		public void clearList(){
			if(mContentList != null){
				mContentList.clear();
			}
			notifyDataSetChanged();
		}

	}
}
