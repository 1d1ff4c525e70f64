/*
 * Supplies the three genre tabs to the ViewPager. Labels come from TITLES, and getItem creates a
 * ToonGenreResultFragment for each position. Order gives names to the same positions, 0 to 2.
 * getItemPosition returns POSITION_NONE, so ViewPager rebuilds its pages whenever the adapter
 * reports a change. createItem builds a RankingListFragment whose arguments depend on the last
 * value passed to setScrollY.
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

public class ToonGenreResultPagerAdapter extends CacheFragmentStatePagerAdapter {

    public enum Order {
        Official(0), Best(1), STORE(2);

        private int position;
        Order(int pos){
            position = pos;
        }

        public int getPosition(){
            return position;
        }

        /**
         * Linear search over the three values; any other position returns null.
         */
        public static Order getOrder(int pos){
            for(Order order : Order.values()){
                if(order.getPosition() == pos){
                    return order;
                }
            }
            return null;
        }
    }
    private Context mContext;
    private int mScrollY;
    private int currentPos = -1;

    public ToonGenreResultPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        return ToonGenreResultFragment.newInstance(mContext, position);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    /**
     * Entry order must match the fragment positions (official, challenge, store), which
     * setTotalCnt also uses to pick the label.
     */
    public static final int[] TITLES = new int[]{
            R.string.search_pager_title_official,
            R.string.search_pager_title_challenge,
            R.string.search_pager_title_store
    };

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(TITLES[position]);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Only records the current page through screenTrack.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        screenTrack(position);
    }

    private void screenTrack(int position) {
        // Repeated calls for the same page are ignored.
        if(currentPos == position) return;
        currentPos = position;
    }

    public void setScrollY(int y) {
        mScrollY = y;
    }

    @Override
    protected Fragment createItem(int position) {
        Fragment f = new RankingListFragment();
        // Only a positive scroll offset adds ARG_INITIAL_POSITION set to 1; otherwise the fragment
        // gets no arguments.
        if (mScrollY > 0) {
            Bundle args = new Bundle();
            args.putInt("ARG_INITIAL_POSITION", 1);
            f.setArguments(args);
        }
        return f;
    }
}
