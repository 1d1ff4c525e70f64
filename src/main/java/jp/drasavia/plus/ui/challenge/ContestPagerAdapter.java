package jp.drasavia.plus.ui.challenge;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import jp.drasavia.plus.R;

/**
 * Tabs of a contest feature: its outline, then its titles by update date and by good count. Each
 * tab is a ContestFeatureListFragment for its Order.
 */
public class ContestPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Declaration order is the tab order: getItem and getPageTitle index values() by position, and
	 * getCount is its length. Moving or adding a constant changes the tabs.
	 */
	public enum Order {
		/** the contest's banner and description, no list */
		OutLine(R.string.challenge_tab_feature),
		/** titles, the last updated first */
		ModifyDtOrder(R.string.challenge_tab_update),
		/** titles, the most cheered first */
		GoodCountOrder(R.string.challenge_tab_heart);

		public int titleResId;

		Order(int titleResId) {
			this.titleResId = titleResId;
		}
	}

	private Context mContext;

	public ContestPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		mContext = context;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when it has no fragment for the position yet.
		return ContestFeatureListFragment.newInstance(Order.values()[position]);
	}

	@Override
	public int getCount() {
		return Order.values().length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mContext.getString(Order.values()[position].titleResId);
	}
}
