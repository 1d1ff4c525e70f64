/*
 * Supplies the pages of the purchase history pager. In normal mode it serves two pages, gained
 * points then used points, each a PurchaseHistContentListFragment. In limit mode it serves a
 * single TicketLimitListFragment for HIST_TYPE_04. Every page is reported as changed, so a
 * data-set change recreates them.
 */
package jp.drasavia.plus.ui.billing.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;

public class PurchaseHistPagerAdapter extends FragmentPagerAdapter {

    public static final int PAGE_CNT = 2;
    private static int HIST_TYPE_01 = 1; //コイン購入
    public static int HIST_TYPE_02 = 2; //ポイント取得履歴
    public static int HIST_TYPE_03 = 3; //ポイント使用履歴
    public static int HIST_TYPE_04 = 4; //ポイント有効期限

    private Context mContext;
    private int currentPos = -1;
    private boolean isLimitViewType = false;

    private static final int GET_POINT = 0;
    private static final int USED_POINT = 1;

    public PurchaseHistPagerAdapter(Context context,boolean type, FragmentManager fm) {
        super(fm);
        mContext = context;
        isLimitViewType = type;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment result;
        if (isLimitViewType){
            result = TicketLimitListFragment.newInstance(HIST_TYPE_04);
        } else {
            switch (position) {
                case GET_POINT: result = PurchaseHistContentListFragment.newInstance(mContext, HIST_TYPE_02); break;
                case USED_POINT:result = PurchaseHistContentListFragment.newInstance(mContext, HIST_TYPE_03); break;
                default : result = PurchaseHistContentListFragment.newInstance(mContext, HIST_TYPE_02);
            }
        }
        return result;
    }

    @Override
    public int getCount() { return (isLimitViewType ? 1 : PAGE_CNT); }

    @Override
    public CharSequence getPageTitle(int position) {
        String result = null;
        switch (position) {
            case GET_POINT:  result = mContext.getResources().getString(R.string.get_point_tab_title);  break;
            case USED_POINT:   result = mContext.getResources().getString(R.string.used_point_tab_title);   break;
        }
        return result;
    }

    /**
     * ViewPagerのアイテム(Page)のキャッシュ(保持)をやめて、毎回新しく作成させる設定。
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * 表示中のページが通知される。
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this with the page being shown, often repeatedly for the same page, so
        // screenTrack filters out repeats.
        screenTrack(position);
    }

    /**
     * 表示中のページ位置を記録する
     *
     * @param pos
     */
    private void screenTrack(int pos) {
        // A repeated notice for the same page changes nothing. currentPos starts at -1, so the
        // first page is always recorded.
        if (currentPos == pos) {
            return;
        }

        currentPos = pos;
    }
}
