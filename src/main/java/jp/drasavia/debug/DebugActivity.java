/*
 * Debug screen with four tabs, Controll, Log, Preference and Memory, each a fragment shown in a
 * paged view whose tab strip is linked to it. The fragments are created up front and kept in an
 * inner adapter that hands them out by index. The static mServerState is read by the control tab
 * to mark the chosen server.
 */
package jp.drasavia.debug;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.common.R;
import jp.drasavia.ui.common.view.DrasaviaViewPager;
import jp.drasavia.utils.du;

public class DebugActivity extends AppCompatActivity
{
	private TabLayout   mTabLayout;
	public DrasaviaViewPager mViewPager;

	/**
	 * Name of the SharedPreferences file that the control tab writes the server choice into, under
	 * KEY_DEBUG_MODE_SERVER_STATE.
	 */
	public static final String KEY_DEBUG_MODE = "debugMode";
	public static final String KEY_DEBUG_MODE_SERVER_STATE = "serverState";
	public static final String EXTRA_KEY_SERVER_STATE = "serverState";
	/**
	 * 1 alpha, 2 beta, 3 real as read by the control tab; the default -1 matches no button, so
	 * none is highlighted.
	 */
	public static int mServerState = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_activity);
		{
			mViewPager = (DrasaviaViewPager)findViewById(R.id.debug_act_viewpager);
			// With four pages, a limit of 4 keeps every tab's page alive while swiping instead of
			// rebuilding it.
			mViewPager.setOffscreenPageLimit(4);

			MyPagerAdapter PagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
			PagerAdapter.addFragment(DebugControllFragment.newInstance(), "Controll");
			PagerAdapter.addFragment(DebugLogFragment.newInstance(), "Log");
			PagerAdapter.addFragment(DebugPreferenceFragment.newInstance(), "Preference");
			PagerAdapter.addFragment(DebugMemoryFragment.newInstance(), "Memory");
			mViewPager.setAdapter(PagerAdapter);

			mTabLayout = (TabLayout)findViewById(R.id.debug_act_tabs);
			mTabLayout.setTabMode(TabLayout.MODE_FIXED);
			mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
			mTabLayout.setBackgroundResource(R.color.primary);
			mTabLayout.setupWithViewPager(mViewPager);
		}
		// This check comes after the layout is built, so when du.isDebugMode is false the activity
		// still inflates its tabs and then closes at once.
		if(  !du.isDebugMode ){
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		if( mViewPager != null ){
			mViewPager.destroy();
			mViewPager = null;
		}
		if( mTabLayout != null ){
			// Unlinks the tab strip from the pager before both references are dropped.
			mTabLayout.setupWithViewPager(null);
			mTabLayout = null;
		}
		super.onDestroy();
	}

	/**
	 * Titles live in a list parallel to the fragments; addFragment appends to both, so index n
	 * gives the nth tab's fragment and title.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		@SuppressWarnings("FieldCanBeLocal")
		private List<Fragment> mFragments = new ArrayList<>();
		private List<String> mFragmentTitles = new ArrayList<>();
		public boolean disableDestroyItem = false;

		public MyPagerAdapter( FragmentManager fm )
		{
			super(fm);
		}

		public void addFragment(Fragment fragment, String title)
		{
			mFragments.add(fragment);
			mFragmentTitles.add(title);
		}

		@Override
		public Fragment getItem(int position)
		{
			return mFragments.get(position);
		}

		@Override
		public int getCount()
		{
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return mFragmentTitles.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// While disableDestroyItem is true, pages leaving the offscreen window aren't torn
			// down by the base adapter.
			if (!disableDestroyItem) {
				super.destroyItem(container, position, object);
			}
		}

		/**
		 * Both lists become null here, so call this only once the pager no longer asks for items
		 * or titles.
		 */
		public void destroy()
		{
			if( mFragments!= null ){
				mFragments.clear();
				mFragments = null;
			}
			if( mFragmentTitles != null ){
				mFragmentTitles.clear();
				mFragmentTitles = null;
			}
		}
	}
}
