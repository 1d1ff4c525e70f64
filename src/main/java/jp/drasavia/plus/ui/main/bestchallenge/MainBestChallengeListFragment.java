/*
 * Shows one tab of the best challenge list as a paged RecyclerView. It fetches 30 titles per
 * request for one Order and the parent's genre, and appends each response to the adapter. Control
 * runs through initDataNew in two modes: when newRankVO holds a response, it pushes those titles
 * and the banner into the adapter; when newRankVO is null, it sends a request, and onComplete
 * stores the response and calls initDataNew again. The endless scroll listener clears newRankVO to
 * ask for the next page, and mNewCurrentNo advances by 30 after each applied response. A NOT_FOUND
 * error sets the state to END, after which initDataNew sends no request until the state is reset.
 */
package jp.drasavia.plus.ui.main.bestchallenge;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import jp.drasavia.manager.ProgressManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.BannerVO;
import jp.drasavia.plus.data.BestChallengeNewListVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.view.BannerImageView;
import jp.drasavia.plus.ui.common.viewholder.CellListTitleViewHolder;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.views.EndlessScrollListener;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

/**
 * ベスト
 */
public class MainBestChallengeListFragment extends BaseFragment implements Api.IResponseListener {
    /**
     * Page size sent with every request and the step added to mNewCurrentNo after each applied
     * response.
     */
    private static final int DOWNLOADCOUNT = 30;

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    /**
     * Last response applied to the adapter; null means a request is due or in flight, which is
     * what makes initDataNew fetch instead of add.
     */
    private BestChallengeNewListVO newRankVO = null;
    /**
     * Response held while the next page loads, put back into newRankVO if that load fails or the
     * device is offline so scrolling can retry.
     */
    private BestChallengeNewListVO mPrevRankVO = null;
    private EndlessScrollListener mScrollListener;
    private TextView mNoDataText;
    /**
     * Genre sent with each request, copied from the parent MainBestChallengeFragment when there is
     * one; the pager adapter compares it to decide which tabs to reload.
     */
    public int mGenre;

    private MainBestChallengePagerAdapter.Order mOrder;

    /**
     * Start index of the next request, not a page number: 1, then 31, then 61 after two applied
     * responses.
     */
    private int mNewCurrentNo = 1;
    private boolean mIsNewDownload = false;
    /**
     * END, set after a NOT_FOUND response, stops initDataNew from sending more requests.
     */
    NewDownloadState newDownloadState = NewDownloadState.NORMAL;

    /**
     * Stores the order in the arguments bundle so onCreateView can read it back, including after
     * the fragment is recreated.
     */
    public static final MainBestChallengeListFragment newInstance(MainBestChallengePagerAdapter.Order type) {
        MainBestChallengeListFragment view = new MainBestChallengeListFragment();

        Bundle b = new Bundle();
        b.putSerializable("order", type);
        view.setArguments(b);
        return view;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needs the arguments set by newInstance; without them getArguments returns null.
        mOrder = (MainBestChallengePagerAdapter.Order) getArguments().getSerializable("order");

        View view = inflater.inflate(R.layout.challenge_rank_page, container, false);

        mNoDataText = (TextView) view.findViewById(R.id.challenge_rank_page_no_data);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The listener is kept in mScrollListener so onError can call retry on it after a failed
        // page load.
        mRecyclerView.addOnScrollListener(mScrollListener = new EndlessScrollListener((LinearLayoutManager) mRecyclerView.getLayoutManager()) {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    // Shows the floating view while scrolling up or standing still (dy <= 0) and
                    // hides it while scrolling down; any exception from the activity is ignored.
                    if (getActivity() != null && getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).setShowFloatingView(dy <= 0);
                } catch (Exception e) {
                }
            }

            @Override
            public void onLoadMore(int current_page) {
                // Only asks for more once the last response has been applied. Clearing newRankVO
                // turns initDataNew into a fetch instead of a re-add, and it also blocks repeated
                // calls until onComplete or onError runs.
                if (newRankVO != null) {
                    mPrevRankVO = newRankVO;
                    newRankVO = null;
                    initDataNew();
                    // initDataNew sends nothing offline, so the held response is put back and the
                    // listener retries instead of waiting for a callback.
                    if (!NetworkState.getIns().isNetworkConnected()) {
                        newRankVO = mPrevRankVO;
                        retry();
                    }
                }
            }
        });

        mAdapter = new RecyclerAdapter(getActivity(), mOrder);
        mRecyclerView.setAdapter(mAdapter);

        // A recreated view starts with an empty adapter, so paging starts over from the first page.
        if (mNewCurrentNo != 1) {
            mNewCurrentNo = 1;
            newRankVO = null;
            mPrevRankVO = null;
            newDownloadState = NewDownloadState.NORMAL;
        }

        // First load: with newRankVO null this sends the request starting at mNewCurrentNo.
        initDataNew();

        return view;
    }


    @Override
    public void active() {
        // Loads only if nothing has been received yet and Constant.currentPosition equals 4.
        if (newRankVO == null && Constant.currentPosition == 4)
            initDataNew();
        super.active();
    }

    @Override
    public void onComplete(String ret, @Nullable Object delivery) {
        try {
            BestChallengeNewListVO rankVO = new BestChallengeNewListVO(ret);
            // The response is applied only if RequestManager.enableDispatcher accepts it against
            // the current newRankVO; otherwise only the progress indicator is hidden.
            if (RequestManager.instance.enableDispatcher(newRankVO, rankVO)) {
                this.newRankVO = rankVO;

                // newRankVO is now non-null, so this appends the titles and banner rather than
                // sending a request.
                initDataNew();

                // The no-data text shows only when the first request reports a total count of
                // zero; later pages always hide it.
                if (mNewCurrentNo == 1 && rankVO.getTotalCount() == 0)
                    visibleNoData(true);
                else
                    visibleNoData(false);

                // Advances after adding, so the next request starts right after this page; for
                // example, 1 becomes 31.
                mNewCurrentNo += DOWNLOADCOUNT;
                mIsNewDownload = true;
            }
            setProgress(false);
        } catch (Exception e) {
        }
    }

    @Override
    public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
        // NOT_FOUND ends paging; on the first request it shows the empty-list text.
        if (state == ConnectState.NOT_FOUND) {
            if (mNewCurrentNo == 1)
                visibleNoData(true);
            else
                visibleNoData(false);

            newDownloadState = NewDownloadState.END;
            setProgress(false);
        } else {
            ToastUtil.show(errorMessage);
            // Restores the held page only when a load-more request failed; mNewCurrentNo was not
            // advanced, so the retry asks for the same start index.
            if (newRankVO == null && mPrevRankVO != null) {
                newRankVO = mPrevRankVO;
                mScrollListener.retry();
            }
            setProgress(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the adapter and listeners from the old view; onCreateView builds new ones.
        if (mRecyclerView != null) {
            try {
                mRecyclerView.setAdapter(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.clearOnChildAttachStateChangeListeners();
            mRecyclerView = null;
        }
        if (mAdapter != null) {
            // clear also drops the context and list, so the adapter reports zero items afterwards.
            mAdapter.clear();
            mAdapter = null;
        }
    }

    /**
     * ダウンロード状態
     */
    public enum NewDownloadState {
        NORMAL,
        END
    }

    /**
     * Does nothing offline. With a held response, it appends that response's titles and banner and
     * resets the state to NORMAL. Without one, it sends a request unless paging has ended. Callers
     * choose the mode by setting or clearing newRankVO first.
     */
    private void initDataNew() {
        // ネットワークから取得
        if (NetworkState.getIns().isNetworkConnected()) {
            if (newRankVO != null) {
                mAdapter.addTitleVO(newRankVO.getTitleList());
                mAdapter.setBannerVO(newRankVO.mBannerVO);
                mAdapter.notifyDataSetChanged();
                newDownloadState = NewDownloadState.NORMAL;
            }
            else {
                if (newDownloadState != NewDownloadState.END) {
                    // Reads the genre right before each request, so a genre change in the parent
                    // applies to the next page.
                    if (getParentFragment() instanceof MainBestChallengeFragment) {
                        mGenre = ((MainBestChallengeFragment) getParentFragment()).mGenre;
                    }

                    setProgress(true);

                    try{
                        // A NullPointerException while sending the request is printed and not
                        // rethrown.
                        ApiUtil.getIns().getChallengeCategoryList(mGenre, mOrder.getCode(), mNewCurrentNo, DOWNLOADCOUNT, this);
                    } catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Starts the list over from index 1 with the parent's current genre. Nothing is requested if
     * onCreateView has not yet built the adapter, and unlike initDataNew this does not check the
     * network first.
     */
    public void reload() {
        du.d("/////MainBestChallengeListFragment reload", mOrder);
        mNewCurrentNo = 1;
        newDownloadState = NewDownloadState.NORMAL;

        if (mAdapter != null) {
            mAdapter.clearList();

            // With both responses cleared, onLoadMore does nothing until onComplete stores the new
            // first page.
            newRankVO = null;
            mPrevRankVO = null;

            if (getParentFragment() instanceof MainBestChallengeFragment) {
                mGenre = ((MainBestChallengeFragment) getParentFragment()).mGenre;
            }
            setProgress(true);
            ApiUtil.getIns().getChallengeCategoryList(mGenre, mOrder.getCode(), mNewCurrentNo, DOWNLOADCOUNT, this);
        }
    }

    /**
     * Shows the ProgressManager indicator over the host activity, or hides it.
     */
    private void setProgress(boolean visibility) {
        if (visibility)
            ProgressManager.getIns().showProgress(getActivity());
        else
            ProgressManager.getIns().hideProgress();
    }

    /**
     * Needs onCreateView to have run, since mNoDataText is set there.
     */
    public void visibleNoData(boolean visibility) {
        mNoDataText.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Holder for the banner row; the view passed in must be a BannerImageView.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private String nclickArea;

        public BannerImageView mBannerView;

        public HeaderViewHolder(View v) {
            super(v);
            mBannerView = (BannerImageView) v;
        }

        public void setData(final BannerVO vo) {
            mBannerView.init();

            // Builds a string through NClickUtil from nclickArea and the banner's sno, and hands
            // it to the banner view with the other banner fields.
            String sno = NClickUtil.createNclickURL(nclickArea, "", "", vo.sno + "", "");
            mBannerView.setBanner(vo.status, vo.imageUrl, vo.title, sno, vo.titleNo, vo.articleNo, vo.webUrl);
        }
    }

    /**
     * ベストチャレンジ一覧用アダプタ
     */
    static class RecyclerAdapter extends RecyclerView.Adapter {

        /**
         * The banner, when present, is the row at position 0, and every other row is a title cell.
         */
        private final static int VIEWTYPE_CELL = 0;
        private final static int VIEWTYPE_BANNER = 1;
        private static final int POSITION_BANNER = 0;


        private Context mContext = null;
        private List<TitleVO> mContentList = null;
        private LayoutInflater mInflater = null;
        private MainBestChallengePagerAdapter.Order mOrder = null;
        private BannerVO mBannerVO = null;
        /**
         * Rows before the first title: 0 until a non-null banner is set, then 1; clearList does
         * not reset it.
         */
        private int cntHeader = 0;

        public RecyclerAdapter(Context context, MainBestChallengePagerAdapter.Order order) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mOrder = order;
            mContentList = new LinkedList<>();
            cntHeader = 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == VIEWTYPE_BANNER) {
                BannerImageView iv = new BannerImageView(mContext);
                return new HeaderViewHolder(iv);
            } else {
                View view = mInflater.inflate(R.layout.cell_list_title, parent, false);
                return new CellListTitleViewHolder(mContext, view, false, false);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if (holder.getItemViewType() == VIEWTYPE_BANNER) { // バナー
                final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.setData(mBannerVO);

            } else {
                // Converts the row to a list index by skipping the banner row; with a banner, row
                // 5 is title index 4 and shows rank 5.
                int rankingPosition = position - cntHeader;
                final CellListTitleViewHolder wrapper = (CellListTitleViewHolder) holder;
                try {
                    // An empty list skips binding entirely.
                    if (mContentList != null && mContentList.size() > 0) {

                        wrapper.setRankVisible(false);

                        TitleVO vo = mContentList.get(rankingPosition);

                        wrapper.setTitle(vo.title);
                        wrapper.setDate(vo.lastUpdate);
                        wrapper.setSynopsis(vo.subTitle);
                        wrapper.setThumbnail(vo.pathThumbnail);
                        wrapper.setAuther(vo.artistName);
                        wrapper.setGoodCount(vo.goodcount);
                        wrapper.setGenreTextVisiblity(false);
                        wrapper.setIconUp(vo.isIconUp);

                        wrapper.setOnClick(mContext, vo, "");

                        // Orders with a default layout get a New, Complete or plain cell; the
                        // others show a rank icon for ranks 1 to 999 and a plain cell from 1000
                        // up.
                        if (mOrder.isDefaultLayout()) {
                            if (vo.isIconNew) {
                                // NEW
                                wrapper.setTitleRank(mContext, CellListTitleViewHolder.CellType.New, rankingPosition + 1);
                            } else if (vo.isIconComplete) {
                                // 完結
                                wrapper.setTitleRank(mContext, CellListTitleViewHolder.CellType.Complete, rankingPosition + 1);
                            } else {
                                // ノンタイプ
                                wrapper.setTitleRank(mContext, CellListTitleViewHolder.CellType.Default, rankingPosition + 1);
                            }
                        } else {
                            /* 3桁ランキング */
                            if (rankingPosition + 1 < 1000) {
                                // ランキングアイコン
                                wrapper.setTitleRank(mContext, CellListTitleViewHolder.CellType.Rank, rankingPosition + 1);
                            } else {
                                // ノンタイプ
                                wrapper.setTitleRank(mContext, CellListTitleViewHolder.CellType.Default, rankingPosition + 1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * A null banner is ignored, so an earlier banner and its header row stay.
         */
        public void setBannerVO(BannerVO data) {
            if (data != null) {
                this.mBannerVO = data;
                cntHeader = 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (mBannerVO != null && position == POSITION_BANNER) {
                return VIEWTYPE_BANNER;
            }

            return VIEWTYPE_CELL;
        }

        @Override
        public int getItemCount() {
            // After clear the list is null and the adapter reports zero rows.
            if (mContentList != null) {
                return mContentList.size() + cntHeader;
            }

            return 0;
        }

        public void clear() {
            mContext = null;
            if (mContentList != null) {
                mContentList.clear();
                mContentList = null;
            }
        }

        public void clearList() {
            if (mContentList != null)
                mContentList.clear();
            notifyDataSetChanged();
        }

        /**
         * Appends to the end of the list; the list must not have been nulled by clear.
         */
        public void addTitleVO(List<TitleVO> titleList) {
            mContentList.addAll(titleList);
        }
    }

    public MainBestChallengePagerAdapter.Order getmOrder() {
        return mOrder;
    }

    public void setmOrder(MainBestChallengePagerAdapter.Order mOrder) {
        this.mOrder = mOrder;
    }

}
