/*
 * Supplies the four ranking pages to a pager. Positions 0 to 3 map to the Male, Female, Original
 * and Genre orders; the Genre page is a RankingListGenreFragment and the others are
 * RankingListFragment. Fragments built by getItem or returned by instantiateItem are recorded in a
 * position-keyed map, and each fragment's order is filled in when it has none. Titles come from
 * string resources indexed by the same position. destory drops the context and the map once the
 * adapter is no longer used.
 */
package jp.drasavia.plus.ui.ranking;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.view.observablescrollview.CacheFragmentStatePagerAdapter;

public class RankingPagerAdapter extends CacheFragmentStatePagerAdapter {
	public static final int PAGE_CNT = 4;
    
	public enum Order {
		Male(0), Female(1), Original(2), Genre(3);

		private int position;
		Order(final int position) {
			this.position = position;
		}

		public int getPosition() {
			return position;
		}

		/**
		 * Linear scan of the constants; returns null for any position outside 0 to 3.
		 */
		public static Order getOrder(int position){
			for (Order order : values()) {
				if(order.getPosition() == position)return order;
			}
			return null;
		}
	}
	
	/**
	 * Indexed by page position, so its order must match the Order positions.
	 */
	static final int[] TITLES = new int[] {
		R.string.ranking_male,
		R.string.ranking_female,
		R.string.ranking_original,
		R.string.ranking_genre
	};
	private Context mContext;
	private int mScrollY;
	private int currentPos = -1;
	private Map<Integer,Fragment> mFragmentMap;
	public RankingPagerAdapter(Context ctx, FragmentManager fm) {
		super(fm);
		mContext = ctx;
		mFragmentMap = new HashMap<Integer, Fragment>();

	}
	public void setScrollY(int scrollY) {
		mScrollY = scrollY;
	}
	 
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	 BaseFragment f = null;
        if(Order.getOrder(position) == Order.Genre){
        	RankingListGenreFragment genreFragment = (RankingListGenreFragment)super.instantiateItem(container, position);
        	f = genreFragment;
        	// The order is set only when missing, so a fragment handed back with its order already
        	// set keeps it.
        	if(genreFragment.mOrder == null)genreFragment.mOrder = Order.getOrder(position);
        	mFragmentMap.put(position, f);
		}else{
			RankingListFragment listFragment = (RankingListFragment)super.instantiateItem(container, position);
			f = listFragment;
			if(listFragment.mOrder == null)listFragment.mOrder = Order.getOrder(position);
			mFragmentMap.put(position, f);
		}
       
        return f;
    }

    @Override
    public Fragment getItem(int position) {
    	Fragment fragment = null;
   	  if(Order.getOrder(position) == Order.Genre){
   		fragment = RankingListGenreFragment.newInstance(Order.getOrder(position));
   	   }else{
   		fragment = RankingListFragment.newInstance(Order.getOrder(position));
       }
   	   mFragmentMap.put(position,fragment);
   	   return fragment;
    }
    
	@Override
	public int getCount() {
		return PAGE_CNT;
	}
	   
	@Override
	public CharSequence getPageTitle(int position) {
	    return mContext.getResources().getString(TITLES[position]);
	}

	/**
	 * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so pages
	 * are rebuilt.
	 */
	@Override
	public int getItemPosition(Object object) {
	        return POSITION_NONE;
	}
 
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object){
		screenTrack(position);
	}
	
	private void screenTrack(int position) {
		if (currentPos != position) {
			currentPos = position;
			Order.getOrder(position);
		}
	}
	

	@Override
	protected Fragment createItem(int position) {
		Fragment f = null;
		f = new RankingListFragment();
		// When the stored scroll offset is positive, the new fragment gets ARG_INITIAL_POSITION 1;
		// at zero or below it gets no arguments.
		if (mScrollY > 0) {
			final Bundle args = new Bundle();
			args.putInt("ARG_INITIAL_POSITION", 1);
			f.setArguments(args);
		}
		return f;
	 
	}

	public void destory(){
		mContext = null;
		if(mFragmentMap != null){
			mFragmentMap.clear();
			mFragmentMap = null;
		}
	}
}
