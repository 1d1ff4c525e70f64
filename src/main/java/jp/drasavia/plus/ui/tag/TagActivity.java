/*
 * Reads the tag from PARAM_KEY_TAG and uses it as the toolbar title. Two pages go into a
 * ViewPager, and a TabLayout is linked to it and takes its titles from TITLES. PARAM_KEY_TAB picks
 * the opening page through direct. The public fields are shared with the tab fragments: a fragment
 * stores its result in mVo or sVo, and setTabText later reads that field to build the count shown
 * on the tab.
 */
package jp.drasavia.plus.ui.tag;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.NClickUtil;

/**
 * タグ検索結果: タグの付いた作品を公式タブ(TagListFragment)とストアタブ(TagStoreListFragment)で表示する.
 * The tab fragments keep their parsed responses here, in mVo and sVo, and call setTabText once a
 * tab's count is known.
 */
public class TagActivity extends BaseActivity {

	public static final String PARAM_KEY_TAG = "param_key_tag";
	public static final String PARAM_KEY_TAB = "param_key_tab";

	public static final int TAB_OFFICIAL = 0;
	public static final int TAB_STORE = 1;
	/** Indexed by tab position. */
	static final int[] TITLES = new int[]{
			R.string.search_pager_title_official,
			R.string.search_pager_title_store
	};

	/** 検索するタグ */
	public String mTag;
	/** 公式タブの検索結果 */
	public TagTitleListVO mVo;
	/** ストアタブの検索結果 */
	public TagTitleStoreListVO sVo;

	private ViewPager mViewPager;
	private TabLayout mTabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTag = getIntent().getStringExtra(PARAM_KEY_TAG);
		// A missing extra becomes an empty string, so the toolbar title is never null.
		if (mTag == null) mTag = "";
		setContentView(R.layout.tag_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(mTag);
		toolbar.setTitleTextColor(getResColor(R.color.white));
		setSupportActionBar(toolbar);

		// Not null here, because setSupportActionBar was just called with the toolbar.
		ActionBar ab = getSupportActionBar();
		ab.setHomeAsUpIndicator(R.drawable.ic_ab_back_white);
		ab.setDisplayHomeAsUpEnabled(true);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new TagPagerAdapter(getSupportFragmentManager()));

		mTabLayout = (TabLayout) findViewById(R.id.tabs);
		// setupWithViewPager builds the tabs from getPageTitle, so the titles start without a
		// count until setTabText runs.
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.setBackgroundColor(getResColor(R.color.primary));

		// Hidden by each tab fragment when its list arrives.
		ProgressManager.getIns().showProgress(this);

		// Runs after the adapter is set, because setCurrentItem needs the pager's pages.
		direct(getIntent().getStringExtra(PARAM_KEY_TAB));
	}

	@Override
	protected void onResume() {
		super.onResume();
		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.TagManga);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the tab given by the link: a tab index, or text contained in a tab's title. Empty or
	 * unmatched values keep the first tab.
	 */
	private void direct(String tab) {
		if (TextUtils.isEmpty(tab)) return;
		int position = -1;
		// A value of only digits is taken as an index, for example "1" gives the store tab. An
		// empty value has already returned above.
		if (TextUtils.isDigitsOnly(tab)) {
			position = Integer.parseInt(tab);
		} else {
			for (int i = 0; i < TITLES.length; i++) {
				// The first title that contains the text wins, so a value that appears in both
				// titles picks the official tab.
				if (getString(TITLES[i]).contains(tab)) {
					position = i;
					break;
				}
			}
		}
		// Position 0 is already showing, so only 1 moves the pager. For example "5" or unmatched
		// text (-1) leaves the first tab.
		if (position > 0 && position < TITLES.length) {
			mViewPager.setCurrentItem(position);
		}
	}

	/**
	 * タブのタイトルに件数を付ける. For example the store tab with 12 titles reads its title
	 * followed by " ( 12 ) ".
	 */
	public void setTabText(int position) {
		if (mTabLayout == null || position < 0 || position >= TITLES.length) return;
		int cnt = 0;
		if (position == TAB_STORE) {
			if (sVo != null) {
				// totalCnt wins when it is positive. Otherwise the size of tagList is used, for
				// example totalCnt 0 and 7 items gives 7.
				cnt = sVo.totalCnt > 0 ? sVo.totalCnt : (sVo.tagList != null ? sVo.tagList.size() : 0);
			}
		} else if (mVo != null) {
			// The official count is the sum of both lists, for example 3 official and 4 best
			// challenge gives 7.
			if (mVo.plusOfficialList != null) cnt += mVo.plusOfficialList.size();
			if (mVo.plusBestChallengeList != null) cnt += mVo.plusBestChallengeList.size();
		}
		TabLayout.Tab tab = mTabLayout.getTabAt(position);
		if (tab != null) {
			tab.setText(getString(TITLES[position]) + " ( " + cnt + " ) ");
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the view references, so a late setTabText call returns early at its null check.
		mViewPager = null;
		mTabLayout = null;
		super.onDestroy();
	}

	/**
	 * 公式タブとストアタブ
	 */
	private class TagPagerAdapter extends FragmentPagerAdapter {

		TagPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 1 gets the store list. Any other position gets TagListFragment with that
			// position, and with a count of 2 that is only 0.
			if (position == TAB_STORE) {
				return TagStoreListFragment.newInstance();
			}
			return TagListFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(TITLES[position]);
		}
	}
}
