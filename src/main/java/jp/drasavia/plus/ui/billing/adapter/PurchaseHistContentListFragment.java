/*
 * Shows one kind of point history as a list that loads in pages of ten. initData requests the
 * first page. Each reply appends rows to PurchaseItemsAdapter, advances startNo and stores the
 * server's total. The scroll listener asks for the next page as the user nears the end, and
 * mIsUpdating keeps it to one request at a time. When nothing has loaded, a failed request or a
 * reply without products shows a message view in place of the list.
 */
package jp.drasavia.plus.ui.billing.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.data.PurchaseVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.billing.common.PurchaseConstants;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.utils.ToastUtil;

public class PurchaseHistContentListFragment extends BaseFragment {

    private ListView mListView;
    private PurchaseItemsAdapter mAdapter;
    private int mHistType;
    private PurchaseVO mPurchaseVO;
    /**
     * Starts true so scrolling cannot start a request before the first page returns. A successful
     * reply or an error sets it back to false.
     */
    boolean mIsUpdating = true;
    private TextView mHeaderTextView;
    private TextView mCommonMessageText;

    private static final int GET_HIST_COUNT = 10;
    /**
     * Offset of the next page. It stays 0 until the first successful reply, and the scroll
     * listener relies on that.
     */
    private int startNo = 0;
    /**
     * Total number of entries reported by the last reply, compared with startNo to stop paging.
     */
    private int totalPageCount;

    public static final PurchaseHistContentListFragment newInstance(Context context,int histType){
        PurchaseHistContentListFragment fragment = new PurchaseHistContentListFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("histtype", histType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set by newInstance. PurchaseHistPagerAdapter passes HIST_TYPE_02 or HIST_TYPE_03 here.
        mHistType = getArguments().getInt("histtype");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.common_list_layout, container, false);

        View topLineView = view.findViewById(R.id.diver_top_line);
        topLineView.setVisibility(View.GONE);
        View bottomLineView = view.findViewById(R.id.diver_line);
        bottomLineView.setVisibility(View.VISIBLE);
        mHeaderTextView = (TextView) view.findViewById(R.id.header_text);
        mHeaderTextView.setVisibility(View.VISIBLE);
        // The caption depends on the history type, and any other type hides the header.
        if(mHistType == PurchaseHistPagerAdapter.HIST_TYPE_02) {
            mHeaderTextView.setText(getActivity().getResources().getText(R.string.purchase_hist_cation_text));
        } else if (mHistType == PurchaseHistPagerAdapter.HIST_TYPE_03) {
            mHeaderTextView.setText(getActivity().getResources().getText(R.string.purchase_used_hist_cation_text));
        } else {
            mHeaderTextView.setVisibility(View.GONE);
        }

        mCommonMessageText = (TextView) view.findViewById(R.id.common_message_text);

        mAdapter = new PurchaseItemsAdapter(getActivity());
        mListView = (ListView) view.findViewById(R.id.common_content_list);
        mListView.setDividerHeight(0);
        // Below HONEYCOMB the list selector is set to transparent.
        if (DrasaviaState.sdkVersion < Build.VERSION_CODES.HONEYCOMB){
            mListView.setSelector(R.color.transparent);
        }
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {	}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Fires within six rows of the end. With 3 rows scrolled past, 5 visible and 10
                // loaded, 8 > 4 holds.
                if ( (firstVisibleItem+visibleItemCount) > totalItemCount - 6   ){
                    if ( mIsUpdating == false  ){
                        mIsUpdating = true;

                        //最初のインデックスか取得件数
                        if ( startNo != 0 && startNo < totalPageCount ){
                            loadComment();
                        }
                    }
                }
            }
        });

        mListView.setAdapter(mAdapter);
        initData();
        return view;
    }

    public void reload(){
        // Rows are cleared and the list redrawn before the request, so the reply's rows are
        // appended to an empty adapter.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();

        loadComment();
    }

    private void loadComment(){
        ApiUtil.getIns().getPurchasedHistoryInfo(mHistType, startNo, GET_HIST_COUNT, new Api.IResponseListener() {
            @Override
            public void onError(ConnectState state, String error, String data, @Nullable Object delivery) {
                // Reset so a later scroll can retry.
                mIsUpdating = false;
                ToastUtil.showJsonMessage(error);
                // The message replaces the list only when nothing has loaded yet, so earlier rows
                // stay visible.
                if (mAdapter.getCount() == 0) {
                    mListView.setVisibility(View.GONE);
                    mCommonMessageText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onComplete(String data, @Nullable Object delivery) {
                mPurchaseVO = new PurchaseVO(data, PurchaseConstants.PURCHASE_HIST_TYPE);
                if(mPurchaseVO != null && mPurchaseVO.products != null) {
                    mListView.setVisibility(View.VISIBLE);
                    mCommonMessageText.setVisibility(View.GONE);

                    // The adapter reads histStatus to choose between gained-point and used-point
                    // text and colour.
                    mPurchaseVO.histStatus = mHistType;
                    mAdapter.setPurchaseContentList(mPurchaseVO);
                    mAdapter.notifyDataSetChanged();

                    //次を取得
                    startNo = startNo + GET_HIST_COUNT;
                    totalPageCount = mPurchaseVO.totalCount;

                    mIsUpdating = false;
                }
                else{
                    mListView.setVisibility(View.GONE);
                    mCommonMessageText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initData(){
        loadComment();
    }
}
