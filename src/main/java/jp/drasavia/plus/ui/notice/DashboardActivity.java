/*
 * Shows a paged list of notices from the network, loading more as the user nears the end and
 * opening a tapped notice in a web view. initView wires up the header, list and adapter. Scrolling
 * drives initData, whose reply appends rows to the adapter and passes the categories to the
 * header. A category picked in the header comes back through changeSortingOption, which empties
 * the list and starts over. isNetworking keeps a second request from starting while one is
 * pending.
 */
package jp.drasavia.plus.ui.notice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.NoticeListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.du;

/**
 * Notice Page에 들어왔을때 사용자에게 최초로 보여지는 Activity
 * <p/>
 * dashboard_activity.xml에 의해서 만들어지는 화면
 * <p/>
 */
public class DashboardActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private DashboardListAdapter mListAdapter;
    private DashboardHeader mHeader;
    /**
     * Paging cursor sent with each request; it starts at 0 and is replaced by the last document
     * number in each reply, so the next request continues after it.
     */
    private int lastDocno = 0;
    private int totcnt = 0;
    private boolean isNetworking = false;
    /**
     * Set while a load is pending or after an empty reply; while it is true, scrolling starts no
     * request.
     */
    private boolean mIsUpdating = false;
    private NoticeListVO mNoticeListVo;
    private String mSortingOption = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra becomes an empty string, so the equals checks in changeSortingOption and
        // the reply handler never see null.
        mSortingOption = getIntent().getStringExtra("notice_genre");
        if (mSortingOption == null) {
            mSortingOption = "";
        }

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.NoticeList);
    }

    /**
     * 화면의 세팅을 한다.
     */
    private void initView() {
        setActionBarTitle(R.string.pages_notice);
        setContentView(R.layout.dashboard_activity);

        mHeader = (DashboardHeader) findViewById(R.id.select_category);
        mHeader.setParent(this);

        mListView = (ListView) findViewById(R.id.dashboard_list);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totItemCount) {
                if (!mIsUpdating) {
                    // Fires when fewer than six rows remain below the visible window: with 20
                    // rows, first visible 10 and 5 visible, 15 > 14 loads more. With an empty list
                    // 0 > -6 holds, so the first scroll callback starts the first load.
                    if (firstVisibleItem + visibleItemCount > totItemCount - 6) {
                        mIsUpdating = true;
                        initData();
                    }
                }
            }
        });
        mListView.setOnItemClickListener(this);

        mNoticeListVo = new NoticeListVO();
        mListAdapter = new DashboardListAdapter(this);
        mListView.setAdapter(mListAdapter);
    }

    /**
     * Notice Page List을 API로부터 받아오는 구간
     */
    private void initData() {

        // A request skipped while offline clears mIsUpdating, so the scroll listener tries again
        // later; while a request is in flight it stays set until that reply arrives.
        if (isNetworking || !NetworkState.getIns().isNetworkConnected()) {
            mIsUpdating = isNetworking;
            return;
        }

        isNetworking = true;
        final String requestOption = mSortingOption;

        ApiUtil.getIns().getNoticePageList(mSortingOption, lastDocno, new Api.IResponseListener() {
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                final NoticeListVO vo = new NoticeListVO(ret);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the category changed while this request was pending, the reply is
                        // dropped and a new request goes out for the current category.
                        // changeSortingOption's own initData call had returned early because
                        // isNetworking was still true.
                        if (!requestOption.equals(mSortingOption)) {
                            isNetworking = false;
                            initData();
                            return;
                        }
                        mNoticeListVo = vo;
                        totcnt = mNoticeListVo.getTotalCount();
                        lastDocno = mNoticeListVo.getLastDocno();

                        // Appends one row for each index from 0 up to the reply's total count,
                        // after any rows already in the adapter.
                        for (int i = 0; i < mNoticeListVo.getTotalCount(); i++) {
                            mListAdapter.addContentList(mNoticeListVo.getNoticeVO(i));
                        }

                        mListAdapter.notifyDataSetChanged();
                        // With a total count of 0, mIsUpdating stays set and scrolling requests no
                        // more pages; a category change still calls initData directly.
                        if (totcnt > 0) {
                            mIsUpdating = false;
                        }
                        if (vo.categoryList != null) mHeader.setItems(vo.categoryList);
                        // The header label switches to the category name for the current key, when
                        // a key is set and the reply lists it.
                        if (!TextUtils.isEmpty(mSortingOption) && vo.getCategory(mSortingOption) != null) {
                            mHeader.setText(vo.getCategory(mSortingOption).cate);
                        }
                        isNetworking = false;
                    }
                });
            }

            @Override
            public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
                // Both flags are reset here, so scrolling can request the page again.
                du.d("getHelpPageList onError");
                isNetworking = false;
                mIsUpdating = false;
            }
        });
    }

    public void changeSortingOption(String sortingType) {
        // Picking the category already shown does nothing. Otherwise the cursor and count reset,
        // and the emptied adapter is attached again before the first page of the new category is
        // requested.
        if (!mSortingOption.equals(sortingType)) {
            mSortingOption = sortingType;
            lastDocno = 0;
            totcnt = 0;
            mListAdapter.clearList();
            mListView.setAdapter(mListAdapter);
            initData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the row's web view URL with its title, only when
        // DrasaviaUtil.enableClickFastCheck() returns true and the list has rows.
        if (DrasaviaUtil.enableClickFastCheck() && mListAdapter != null && mListAdapter.getCount() > 0) {
            NoticeListVO.NoticeVO vo = (NoticeListVO.NoticeVO) mListAdapter.getItem(position);
            ActivityUtil.startActivityWebview(this, vo.webviewURL, vo.title);
        }
    }
}
