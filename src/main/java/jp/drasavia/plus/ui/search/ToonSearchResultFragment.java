/*
 * One page of the search pager. Position 0 lists officialTitleList and position 1 lists
 * bcTitleList from the SearchTitleListVO that ToonSearchActivity broadcasts. Search events are
 * subscribed in onCreateView and unsubscribed in onDestroy. A full-result event replaces the list,
 * a refine event filters the full list locally by vo.message, and a clear event empties it; each
 * writes the new count back through the activity's setTotalCnt. Touching the list broadcasts
 * "responsesearchkeybord" so the activity drops search focus.
 */
package jp.drasavia.plus.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.SearchTitleListVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;

@SuppressLint("ValidFragment")
public class ToonSearchResultFragment extends BaseFragment implements EventManager.IEventListener {

    //クラス変数
    private int mPosition;
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected ResultAdapter mRecycleAdapter;

    /**
     * インスタンス生成
     * 
     */
    public static ToonSearchResultFragment newInstance(Context context, int position) {

        // The position is kept in the arguments so a recreated fragment still knows its page.
        ToonSearchResultFragment nFragment = new ToonSearchResultFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        nFragment.setArguments(bundle);

        return nFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.main_page_recycle_fragment, container, false);

        this.mPosition = getArguments().getInt("position");

        mRecyclerView = (RecyclerView)v.findViewById(R.id.main_page_list_fragment_recycleview);

        // ＊＊＊＊＊＊＊＊＊＊＊＊＊　Swipe Refresh 　＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
        mSwipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.main_date_swipelayout);
        // Pull-to-refresh is switched off; results change only through search events.
        mSwipeRefreshLayout.setEnabled(false);
        // ＊＊＊＊＊＊＊＊＊＊＊＊＊　END Swipe Refresh 　＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊

        mRecycleAdapter = new ResultAdapter(getActivity(), false, mPosition == 1, "plusApp.search.slcTitle");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mRecycleAdapter);
        // Returns false so the list still scrolls after the focus request.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                EventManager.instance.dispatcher("responsesearchkeybord");
                return false;
            }
        });

        // Registration happens per view creation, so the page only sees results broadcast after
        // its view exists.
        EventManager.instance.addEventListener("responsesearch", this, false);
        EventManager.instance.addEventListener("responsesearchrefine", this, false);
        EventManager.instance.addEventListener("responsesearchclear", this, false);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The fragment object is kept across configuration changes, so mPosition and the adapter
        // survive them.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    // ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    // イベントリスナ

    @Override
    public void onEventListener(String msg, Object data) {

        // Events are global and can arrive after the page has left its activity; they are ignored
        // then.
        if (isDetached() || getActivity() == null)
            return;

        switch (msg)
        {
            case "responsesearch":
            {
                SearchTitleListVO vo = (SearchTitleListVO)data;

                // Only positions 0 and 1 are handled; any other index ignores the event.
                if (mPosition == 0) {
                    ((ToonSearchActivity)getActivity()).setTotalCnt(mPosition, vo.officialTitleList.size());
                    mRecycleAdapter.setContesntList(vo.officialTitleList);
                } else if (mPosition == 1) {
                    ((ToonSearchActivity)getActivity()).setTotalCnt(mPosition, vo.bcTitleList.size());
                    mRecycleAdapter.setContesntList(vo.bcTitleList);
                }

                break;
            }
            case "responsesearchrefine":
            {
                SearchTitleListVO vo = (SearchTitleListVO)data;
                if (mPosition == 0) {
                    // Each refine filters the full list again, so shortening the word from "abcd"
                    // to "abc" brings back titles that "abcd" removed.
                    List<TitleVO> oList = refine(vo.officialTitleList, vo.message);
                    ((ToonSearchActivity)getActivity()).setTotalCnt(mPosition, oList.size());
                    mRecycleAdapter.setContesntList(oList);
                } else if (mPosition == 1) {
                    List<TitleVO> bList = refine(vo.bcTitleList, vo.message);
                    ((ToonSearchActivity)getActivity()).setTotalCnt(mPosition, bList.size());
                    mRecycleAdapter.setContesntList(bList);
                }

                break;
            }
            case "responsesearchclear":
            {
                // The count drops to zero at the same time, so the tab never shows a stale number
                // while a request is pending.
                mRecycleAdapter.clearList();
                ((ToonSearchActivity)getActivity()).setTotalCnt(mPosition, 0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 文字入力途中の場合にリストを絞り込む場合の処理
     */
    private List<TitleVO> refine(List<TitleVO> list, String keyword) {

        // Builds a new list and leaves the cached server list untouched. Example: for titles A, B
        // and C where only A and C match, the count becomes 2.
        List<TitleVO> resList = new ArrayList<TitleVO>();
        for (TitleVO vo : list) {
            if (vo.search(keyword)) {
                resList.add(vo);
            }
        }
        return resList;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Stops this page from receiving search events once it is destroyed.
        EventManager.instance.removeEventListener(this);
    }

}
