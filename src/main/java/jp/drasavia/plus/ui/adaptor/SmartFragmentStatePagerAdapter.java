package jp.drasavia.plus.ui.adaptor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import jp.drasavia.plus.ui.common.fragment.BaseFragment;

/**
 * FragmentStatePagerAdapter that remembers the page fragments it has instantiated, so the host can
 * reach a live page by position. A page is registered in instantiateItem and dropped again in
 * destroyItem, so only pages the pager currently keeps are returned.
 */
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Keyed by page position. It holds only pages between instantiateItem and destroyItem.
	 */
	private SparseArray<Fragment> mRegisteredFragments = new SparseArray<Fragment>();

	public SmartFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// super may return a fragment it already holds or restored from saved state, so whatever
		// it returns is the one registered.
		mRegisteredFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page is dropped before super.destroyItem, so getRegisteredFragment never returns a
		// page being torn down.
		mRegisteredFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * Returns null when the page at this position is not instantiated.
	 */
	public Fragment getRegisteredFragment(int position) {
		return mRegisteredFragments.get(position);
	}

	public int getRegisteredFragmentsCount() {
		return mRegisteredFragments.size();
	}

	/**
	 * Asks every live page to load its data again. Pages made later load when they are created.
	 */
	public void reload() {
		for (int i = 0; i < mRegisteredFragments.size(); i++) {
			Fragment f = mRegisteredFragments.valueAt(i);
			// Pages that are not a BaseFragment are skipped.
			if (f instanceof BaseFragment) {
				((BaseFragment) f).loadData();
			}
		}
	}

	/**
	 * Forgets the registered pages; the fragments themselves stay with the FragmentManager.
	 */
	public void destory() {
		// Until pages are instantiated again, getRegisteredFragment returns null and reload does
		// nothing.
		mRegisteredFragments.clear();
	}
}
