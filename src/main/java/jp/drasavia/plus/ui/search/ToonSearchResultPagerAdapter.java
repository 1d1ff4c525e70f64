/*
 * Feeds the two result tabs to the ViewPager. The page count is fixed at PAGE_CNT, each page is a
 * ToonSearchResultFragment created by getItem with its index, and titles come from TITLES. Order
 * gives names to the two positions so the activity can address tab labels. setScrollY sets a value
 * that createItem reads; createItem builds a RankingListFragment instead of a result page.
 * currentPos records the primary page each time setPrimaryItem runs.
 */
package jp.drasavia.plus.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.view.observablescrollview.CacheFragmentStatePagerAdapter;
import jp.drasavia.plus.ui.ranking.RankingListFragment;

public class ToonSearchResultPagerAdapter extends CacheFragmentStatePagerAdapter {

    /**
     * Names for the tab positions: Official is 0 and Best is 1. They must match the fragment
     * indexes and TITLES.
     */
    public enum Order {
        Official(0),
        Best(1);

        private int position;

        Order(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        /**
         * Linear lookup by position; an index with no matching Order, such as 2, returns null.
         */
        public static Order getOrder(int position) {
            for (Order order : Order.values()) {
                if (order.getPosition() == position) {
                    return order;
                }
            }
            return null;
        }
    }


    /**
     * Must equal the length of TITLES, which getPageTitle indexes by position.
     */
    public static final int PAGE_CNT = 2;
    public static final int[] TITLES = {
            R.string.search_pager_title_official,
            R.string.search_pager_title_challenge
    };
    /**
     * Starts at -1 so the first primary page always counts as a change.
     */
    private int currentPos = -1;
    private int mScrollY;

    private Context mContext;

    public ToonSearchResultPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        return ToonSearchResultFragment.newInstance(mContext, position);
    }

    @Override
    public int getCount() {
        return PAGE_CNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(TITLES[position]);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager that every page is stale on a data-set change, so all
        // pages are rebuilt.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        screenTrack(position);
    }

    private void screenTrack(int position) {

        if (currentPos != position) {
            currentPos = position;
        }
    }

    public void setScrollY(int scrollY) {

        this.mScrollY = scrollY;
    }

    @Override
    protected Fragment createItem(int position) {
        Fragment f;

        f = new RankingListFragment();
        // Only a positive scroll value adds ARG_INITIAL_POSITION 1; at 0 the fragment gets no
        // arguments.
        if (mScrollY > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("ARG_INITIAL_POSITION", 1);
            f.setArguments(bundle);
        }

        return f;
    }

}
