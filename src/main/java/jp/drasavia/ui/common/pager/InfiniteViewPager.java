package jp.drasavia.ui.common.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for an InfinitePagerAdapter. Setting such an adapter puts the pager on the first page
 * of the middle copy, so the user can swipe either way from the start.
 */
public class InfiniteViewPager extends ViewPager {

	public InfiniteViewPager(Context context) {
		super(context);
	}

	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof InfinitePagerAdapter) {
			// Done after super.setAdapter, since setCurrentItem needs the adapter. E.g. 5 real
			// pages gives item 5, real page 0 in the middle copy, shown without animation.
			setCurrentItem(((InfinitePagerAdapter) adapter).getRealCount(), false);
		}
	}

	/**
	 * Moves to a raw pager position (a position of the repeated pages, not a real page index).
	 */
	public void setCurrentItemIndex(int item, boolean smoothScroll) {
		// No mapping is done: passing a real index lands in the first copy, e.g. 2 stays raw
		// position 2.
		setCurrentItem(item, smoothScroll);
	}
}
