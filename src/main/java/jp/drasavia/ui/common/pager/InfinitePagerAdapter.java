package jp.drasavia.ui.common.pager;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a PagerAdapter so its pages repeat three times in a row. The pager is kept in the middle
 * copy (positions realCount to realCount*2-1), so there is always a page to swipe to on both sides;
 * position p shows real page p % realCount.
 */
public class InfinitePagerAdapter extends PagerAdapter {

	private static final int COPIES = 3;

	private PagerAdapter mAdapter;

	public InfinitePagerAdapter(PagerAdapter adapter) {
		this.mAdapter = adapter;
	}

	/**
	 * The number of pages of the wrapped adapter.
	 */
	public int getRealCount() {
		return mAdapter.getCount();
	}

	@Override
	public int getCount() {
		// With no real pages the count is 0, so the modulo below is never reached with a zero
		// divisor.
		return getRealCount() * COPIES;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// E.g. with 4 real pages, position 9 shows real page 1.
		return mAdapter.instantiateItem(container, position % getRealCount());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The wrapped adapter sees real positions only, never the repeated ones.
		mAdapter.destroyItem(container, position % getRealCount(), object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return mAdapter.isViewFromObject(view, object);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		mAdapter.startUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		mAdapter.finishUpdate(container);
	}

	@Override
	public Parcelable saveState() {
		// Only the wrapped adapter's state is kept; the repeated position is not.
		return mAdapter.saveState();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		mAdapter.restoreState(state, loader);
	}
}
