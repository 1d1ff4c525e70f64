/*
 * Shows one tab of the genre screen. It loads pages of COUNT titles for the genre from the API
 * call chosen by the tab position and feeds them into a ResultAdapter with endless scrolling.
 * mDataEnd gates requests: it starts true, is set true before each scroll-triggered request, and
 * is reset to false only by a successful response. The fragment is retained across configuration
 * changes, so the adapter and its loaded rows survive, and a recreated view reuses them without
 * fetching again. The host must be ToonGenreResultActivity, which supplies genreNo and receives
 * the total count.
 */
package jp.drasavia.plus.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.GenreTitleListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.views.EndlessScrollListener;

@SuppressLint("ValidFragment")
public class ToonGenreResultFragment extends BaseFragment {

    protected static final int COUNT = 20;
    protected static final int OFFICIAL_ORDER = 10;
    protected static final int BESTCHALLENGE_ORDER = 13;
    public static final int POSITION_OFFICIAL = 0;
    public static final int POSITION_CHALLENGE = 1;
    public static final int POSITION_STORE = 2;

    protected RecyclerView mRecyclerView;
    protected ResultAdapter mRecycleAdapter;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * This is the 1-based start index of the next page: after a first response of 20 titles, it
     * becomes 21.
     */
    protected int mCurrentCnt = 1;
    /**
     * Starting at true stops onLoadMore from requesting anything before the first response
     * arrives.
     */
    protected boolean mDataEnd = true;
    protected int mPosition;
    /**
     * Ensures the tab label count is written only from the first successful response.
     */
    protected boolean mCountSet = false;
    /**
     * Stays true until a response succeeds, so a NOT_FOUND on the first request labels the tab
     * with 0.
     */
    protected boolean isFirst = true;

    /**
     * context is unused; the position is stored in the arguments so it survives fragment
     * recreation.
     */
    public static ToonGenreResultFragment newInstance(Context context, int pos) {
        ToonGenreResultFragment f = new ToonGenreResultFragment();
        Bundle b = new Bundle();
        b.putInt("position", pos);
        f.setArguments(b);
        return f;
    }

    public ToonGenreResultFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_page_recycle_fragment, container, false);
        mPosition = getArguments().getInt("position");

        mRecyclerView = (RecyclerView) view.findViewById(R.id.main_page_list_fragment_recycleview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.main_date_swipelayout);
        mSwipeRefreshLayout.setEnabled(false);

        boolean isStore = false;
        boolean isBestChallenge = false;
        String clickNclickKey = "";
        // Position 2 is the store tab and position 1 the best-challenge tab; position 0 leaves
        // both flags false.
        isStore = (mPosition == POSITION_STORE);
        isBestChallenge = (mPosition == POSITION_CHALLENGE);
        clickNclickKey = (isStore) ?
                "plusStoreApp.genre.slcTitle" :
                 "plusApp.genre.slcTitle";

        // Because of setRetainInstance(true), mRecycleAdapter outlives the view, so only the first
        // onCreateView builds it and starts the initial load.
        boolean firstLoad = (mRecycleAdapter == null);
        if (firstLoad) {
            mRecycleAdapter = new ResultAdapter(getActivity(), isStore, isBestChallenge, clickNclickKey);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new listener is attached to each newly created RecyclerView. Setting mDataEnd before
        // addData keeps further scrolling from sending duplicate requests while a load is running.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) mRecyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                if(!mDataEnd){
                    mDataEnd = true;
                    addData();
                }
            }
        });
        mRecyclerView.setAdapter(mRecycleAdapter);

        if (firstLoad) {
            addData();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void addData(){
        // OFFICIAL_ORDER and BESTCHALLENGE_ORDER are passed as the order argument, and the store
        // call takes none. Any other position sends no request.
        switch (mPosition){
            case POSITION_OFFICIAL:
                ApiUtil.getIns().getGenreTitleList(((ToonGenreResultActivity)getActivity()).genreNo, mCurrentCnt, COUNT, OFFICIAL_ORDER, new GetGenreTitleListener());
                break;
            case POSITION_CHALLENGE:
                ApiUtil.getIns().getGenreBestChallengeTitleList(((ToonGenreResultActivity)getActivity()).genreNo, mCurrentCnt, COUNT, BESTCHALLENGE_ORDER, new GetGenreTitleListener());
                break;
            case POSITION_STORE:
                ApiUtil.getIns().getStoreGenreTitleList(((ToonGenreResultActivity)getActivity()).genreNo,mCurrentCnt, COUNT,  new GetGenreTitleListener());
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    public class GetGenreTitleListener implements Api.IResponseListener {

        @Override
        public void onComplete(String ret, @Nullable Object delivery) {
            GenreTitleListVO vo = new GenreTitleListVO(ret);
            if(!mCountSet){
                // The activity may be gone when the response arrives; the label update is then
                // skipped, but mCountSet still becomes true.
                if(getActivity()!=null){
                    ((ToonGenreResultActivity)getActivity()).setTotalCnt(mPosition, vo.totalTitleCount);
                }
                mCountSet = true;
            }
            mRecycleAdapter.addContentList(vo.listTitleAll);
            // Advances the start index by the number actually received, so a short last page still
            // points past the last loaded item.
            mCurrentCnt += vo.listTitleAll.size();
            // Reopens the gate so the next scroll to the end can request the following page.
            mDataEnd = false;
            isFirst = false;
        }

        @Override
        public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
            // Only NOT_FOUND is handled here. Other errors leave mDataEnd as it was, which is true
            // both initially and after a scroll request, so paging stops.
            if(state == ConnectState.NOT_FOUND){
                mDataEnd = true;
                if(isFirst && getActivity()!=null) {
                    ((ToonGenreResultActivity) getActivity()).setTotalCnt(mPosition, 0);
                }
            }
        }
    }
}
