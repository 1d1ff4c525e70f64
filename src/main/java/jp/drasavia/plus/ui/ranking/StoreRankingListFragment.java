/*
 * Shows one ranking tab as a vertical RecyclerView of titles. newInstance stores the list in the
 * fragment arguments, onCreate copies it into mListRanking, and the adapter reads that field for
 * both the row count and the row data. Each row shows the rank, thumbnail, title, author and
 * genre, and a tap sends the title through EventManager as a click event. onDestroy clears the
 * list.
 */
package jp.drasavia.plus.ui.ranking;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.OfficialRankingListVO.RankingTitleVO;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.utils.DrasaviaUtil;

public class StoreRankingListFragment extends BaseFragment {
	private static final String KEY_RANKING_LIST_DATA = "key_ranking_list_data";
	
	private ArrayList<RankingTitleVO> mListRanking;
	
	private RecyclerView mListView = null;
	private MyAdapter mAdapter = null;
	
	/**
	 * インスタンスを作成して返す.
	 */
	public static StoreRankingListFragment newInstance(ArrayList<RankingTitleVO> param1) {
		StoreRankingListFragment fragment = new StoreRankingListFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList(KEY_RANKING_LIST_DATA, param1);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			ArrayList<RankingTitleVO> list = getArguments().getParcelableArrayList(KEY_RANKING_LIST_DATA);
			// A copy is taken so the clear in onDestroy leaves the list inside the arguments
			// untouched; with no list the field stays null and the adapter reports zero rows.
			mListRanking = list != null ? new ArrayList<RankingTitleVO>(list) : null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_store_ranking_list, container, false);
		
		mListView = (RecyclerView) view.findViewById(R.id.frag_store_ranking_list_listview);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mListView.setLayoutManager(layoutManager);
		
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		// Empties and drops the copy made in onCreate.
		if (mListRanking != null) {
			mListRanking.clear();
			mListRanking = null;
		}
		super.onDestroy();
	}
	
	/**
	 * セルのHolder.
	 */
	private static class CellHolder extends RecyclerView.ViewHolder {
		ThumbnailImageView mThumbnail = null;
		TextView tvNumber = null;
		TextView tvTitle = null;
		TextView tvAuthor = null;
		TextView tvGenre = null;
		TextView tvCampaign = null;
		FrameLayout layoutRoot = null;
		
		/**
		 * Inflates the row layout against the parent without attaching it, as RecyclerView
		 * attaches rows itself.
		 */
		public static CellHolder newInstance(ViewGroup parent) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_store_ranking, parent, false);
			return new CellHolder(itemView);
		}

		public CellHolder(View itemView) {
			super(itemView);
			layoutRoot = (FrameLayout) itemView.findViewById(R.id.cell_list_store_ranking_layout_root);
			mThumbnail = (ThumbnailImageView) itemView.findViewById(R.id.cell_list_store_ranking_thumbnail);
			tvNumber = (TextView) itemView.findViewById(R.id.cell_list_store_ranking_tv_number);
			tvTitle = (TextView) itemView.findViewById(R.id.cell_list_store_ranking_tv_title);
			tvAuthor = (TextView) itemView.findViewById(R.id.cell_list_store_ranking_tv_author);
			tvGenre = (TextView) itemView.findViewById(R.id.cell_list_store_ranking_tv_genre);
			tvCampaign = (TextView) itemView.findViewById(R.id.cell_list_store_ranking_tv_campaign);
		}
		
		/**
		 * data must not be null, since its fields are read directly.
		 */
		public void onBindView(final RankingTitleVO data, int position) {
			String campaign = "";
			
			mThumbnail.setThumbnail(data.pathThumbnail, ImageView.ScaleType.FIT_XY);

			// The rank shown is one-based: position 0 displays 1.
			tvNumber.setText("" + (position + 1));
			tvTitle.setText(data.title);
			tvAuthor.setText(data.artistName);
			tvGenre.setText(data.genreName);
			// A non-empty campaign text limits the title to one line and an empty one allows two;
			// either way, overflow ends in an ellipsis.
			if (!TextUtils.isEmpty(campaign)) {
				tvTitle.setEllipsize(TruncateAt.END);
				tvTitle.setMaxLines(1);
			} else {
				tvTitle.setEllipsize(TruncateAt.END);
				tvTitle.setMaxLines(2);
			}
			tvCampaign.setText(campaign);
			
			// The listener is set on each bind so it captures the current row's data when a
			// recycled holder is reused.
			layoutRoot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored when DrasaviaUtil.enableClickFastCheck returns false.
					if (DrasaviaUtil.enableClickFastCheck()) {
						// StoreRankingActivity handles this event by opening the title's article
						// list.
						EventManager.instance.dispatcher("storerankingclicklistener", data);
					}
				}
			});
		}

	}
	
	/**
	 * アダプタ.
	 */
	private class MyAdapter extends RecyclerView.Adapter {
		public RankingTitleVO getItem(int position) {
			// Returns null only when there is no list, in which case getItemCount is 0 and no row
			// is bound.
			return mListRanking != null ? mListRanking.get(position) : null;
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return CellHolder.newInstance(parent);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((CellHolder) holder).onBindView(getItem(position), position);
		}
		
		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids follow row order rather than titles.
			return position;
		}

		@Override
		public int getItemCount() {
			return mListRanking != null ? mListRanking.size() : 0;
		}

	}
	
}
