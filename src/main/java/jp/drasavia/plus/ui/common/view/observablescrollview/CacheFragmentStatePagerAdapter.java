package jp.drasavia.plus.ui.common.view.observablescrollview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * FragmentStatePagerAdapter whose pages are made by createItem; a subclass that overrides getItem
 * makes its pages there instead. The FragmentManager keeps the pages' state while they are off
 * the pager.
 */
public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	public CacheFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * FragmentStatePagerAdapter asks for this only when it holds no fragment for the position.
	 * createItem must return a new instance.
	 */
	@Override
	public Fragment getItem(int position) {
		return createItem(position);
	}

	/**
	 * 新しいページのFragmentを作る
	 */
	protected abstract Fragment createItem(int position);
}
