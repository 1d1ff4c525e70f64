/*
 * Shows the store titles for the activity's tag as a flat RecyclerView list through ResultAdapter.
 * onCreateView builds the list and adapter, then calls initData. initData fetches the store tag
 * list, parses it into a TagTitleStoreListVO held on the activity as sVo, and hands its tagList to
 * the adapter. The instance is retained across configuration changes, but each new view builds a
 * new adapter and sends the request again.
 */
package jp.drasavia.plus.ui.tag;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.drasavia.manager.ProgressManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.search.ResultAdapter;

@SuppressLint("ValidFragment")
public class TagStoreListFragment extends BaseFragment{

	protected RecyclerView mRecyclerView;
	protected ResultAdapter mRecycleAdapter;
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	protected boolean mDataEnd = true;

	public static TagStoreListFragment newInstance(){
		TagStoreListFragment fragment = new TagStoreListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState){
			super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
		final View view = inflater.inflate(R.layout.main_page_recycle_fragment, container, false);
		@SuppressWarnings("unused")
		final Bundle bundel = this.getArguments();
		
		mRecyclerView = (RecyclerView) view.findViewById(R.id.main_page_list_fragment_recycleview);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.main_date_swipelayout);
		// Pull-to-refresh is turned off, so the swipe layout only acts as a container.
		mSwipeRefreshLayout.setEnabled(false);
		mRecycleAdapter = new ResultAdapter(getActivity(), true, false, "plusStoreApp.tag.slcTitle");
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setAdapter(mRecycleAdapter);
		initData();
		return view;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The fragment object survives configuration changes, but onCreateView still replaces the
		// adapter and calls initData each time.
		setRetainInstance(true);
	}

	/**
	 * Fetches the store titles for activity.mTag each time the view is created. Unlike
	 * TagListFragment, nothing is reused from the activity. Errors only hide the progress indicator.
	 */
	public void initData(){
		if (!this.isDetached() && getActivity() != null){
			final TagActivity activity = (TagActivity) getActivity();
			ApiUtil.getIns().getStoreTagList(activity.mTag, new Api.IResponseListener(){
				@Override
				public void onComplete(final String ret, @Nullable Object deriver){
					if (!TagStoreListFragment.this.isDetached() && getActivity() != null){
						// The activity is read again after the detachment check, rather than using
						// the one captured when the request started.
						final TagActivity activity = (TagActivity) getActivity();
						activity.sVo = new TagTitleStoreListVO(ret);
						// tagList is null when the result was not 200, or when parsing failed
						// before the list was created.
						mRecycleAdapter.setContesntList(activity.sVo.tagList);
						ProgressManager.getIns().hideProgress();
						// Index 1 is passed as a fixed value, unlike TagListFragment, which passes
						// its own position.
						activity.setTabText(1);
					}
				}

				@Override
				public void onError(final ConnectState connectState, final String errorMsg, final String errorCode, @Nullable Object errordeliver){
					// No detachment check is made here, because only the progress indicator is
					// touched.
					ProgressManager.getIns().hideProgress();
				}
			});
		}
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}
	
}
