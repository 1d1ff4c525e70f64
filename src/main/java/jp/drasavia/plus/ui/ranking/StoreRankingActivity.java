/*
 * Shows the store ranking screen. onCreate registers for two EventManager events, builds the
 * toolbar, pager and tabs, shows a progress indicator and asks RequestManager for the store
 * ranking. When the response event arrives, the progress is hidden and tabs are built from the
 * result: male, female, then one per genre group that has titles, after which direct may jump to a
 * tab named in the intent. A tap on a row in a list fragment comes back as the click event and
 * opens that title's article list. onDestroy removes both listeners and releases the data, pager
 * and adapter.
 */
package jp.drasavia.plus.ui.ranking;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.data.OfficialRankingListVO;
import jp.drasavia.plus.data.OfficialRankingListVO.GenreGroup;
import jp.drasavia.plus.data.OfficialRankingListVO.RankingTitleVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.search.StoreSearchActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.common.view.DrasaviaViewPager;

public class StoreRankingActivity extends BaseActivity implements EventManager.IEventListener{
	 /**
	  * Intent extra holding text to look for in tab titles; see direct.
	  */
	 public static String PARAM_KEY_TITLE = "param_key_title";
	private DrasaviaViewPager mViewPager;
	private MyPagerAdapter mPagerAdapter;
	private TabLayout mTabLayout;
	private OfficialRankingListVO mRankingListVO = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		EventManager.instance.addEventListener("responsestoreranking", this);
		EventManager.instance.addEventListener("storerankingclicklistener", this);
		
		setContentView(R.layout.activity_store_ranking);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.act_store_ranking_toolbar);
		toolbar.setTitle(getResources().getString(R.string.store_ranking_title));
		toolbar.setTitleTextColor(getResColor(R.color.white));
		setSupportActionBar(toolbar);
		
		ActionBar ab = getSupportActionBar();
		ab.setHomeAsUpIndicator(R.drawable.ic_ab_back_white);
		ab.setDisplayHomeAsUpEnabled(true);
		
		mViewPager = (DrasaviaViewPager) findViewById(R.id.act_store_ranking_viewpager);
		mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		
		mTabLayout = (TabLayout) findViewById(R.id.act_store_ranking_tabs);
		mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		mTabLayout.setBackgroundResource(R.color.primary);
		mTabLayout.setupWithViewPager(mViewPager);

		// Hidden again when the ranking response event arrives.
		ProgressManager.getIns().showProgress(this);

		
		RequestManager.instance.requestStoreRanking(true);

	}
	@Override
	protected void onResume() {
		super.onResume();
		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.RankingStore);
	}
	@Override
	protected void onDestroy() {
		EventManager.instance.removeEventListener("responsestoreranking", this);
		EventManager.instance.removeEventListener("storerankingclicklistener", this);
	
		if(mRankingListVO != null){
			mRankingListVO.destory();
			mRankingListVO = null;
		}
		
		if (mViewPager != null) {
			mViewPager.destroy();
			try {
				// Exceptions from clearing the adapter are swallowed so the rest of the teardown
				// still runs.
				mViewPager.setAdapter(null);
			} catch (Exception ex){
			}
			mViewPager = null;
		}
		if(mPagerAdapter != null){
			mPagerAdapter.destroy();
			mPagerAdapter = null;
		}
		super.onDestroy();
	}
	

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuItem actionItem = menu.add(getString(R.string.pages_search));
		if(!DrasaviaState.isLowSDK)
			actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		else
			MenuItemCompat.setShowAsAction(actionItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		actionItem.setIcon(R.drawable.search);
		actionItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				NClickUtil.nclick("plusStoreApp.ranking.SearchButton","","","");
				ActivityUtil.startActivity(StoreRankingActivity.this, StoreSearchActivity.class);
				return false;
			}
		});
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// When the fast-click check fails the item is reported as not handled, so home does not
		// finish the activity.
		if(!DrasaviaUtil.enableClickFastCheck()) return false;
		
		final int id = item.getItemId();
		if(id == android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onEventListener(final String type, final Object data) {
		// Matched with contains, so any event type that includes this text is treated as the
		// ranking response; data must be an OfficialRankingListVO.
		if (type.contains("responsestoreranking")) {
	
			ProgressManager.getIns().hideProgress();
			mRankingListVO = (OfficialRankingListVO) data;
		
			if(mPagerAdapter != null && mRankingListVO != null){
				Fragment farg_male = StoreRankingListFragment.newInstance((ArrayList) mRankingListVO.sort(0));
				String title_male = getString(R.string.store_ranking_fragment_title_male);
				mPagerAdapter.addFragment(farg_male,title_male);
				// Notified after the first tab so the pager sees it before the rest are added; it
				// is notified again once all tabs exist.
				mPagerAdapter.notifyDataSetChanged();
				
				Fragment farg_female = StoreRankingListFragment.newInstance((ArrayList) mRankingListVO.sort(1));
				String title_female = getString(R.string.store_ranking_fragment_title_female);
				mPagerAdapter.addFragment(farg_female,title_female);
				
				List<RankingTitleVO> genreSortList = mRankingListVO.getTitleList();

				// Groups whose no is 0 get no tab, and a group whose filtered list ends up empty
				// gets none either.
				for (GenreGroup vo : mRankingListVO.genreGroups) {
					if (vo.no == 0) continue;
					// A title whose genres match several numbers of the group is added once; the
					// set records titles already in the list.
					Set<RankingTitleVO> set = new HashSet<RankingTitleVO>();
					ArrayList<RankingTitleVO> list = new ArrayList<RankingTitleVO>();
					for (int genreno : vo.arrGranreNo) {
						for (RankingTitleVO rankingVO : genreSortList) {
							// Titles with rankkey1 of -1 or with an official icon are left out of
							// every genre tab.
							if (rankingVO.rankkey1 == -1 ||rankingVO.isIconOfficial) continue;
							if (rankingVO.titlegenre.contains(genreno) && !set.contains(rankingVO)) {
								list.add(rankingVO);
								set.add(rankingVO);
							}
						}
					}
					
					if (list.size() > 0) {
						// Orders by rankkey1 from high to low, with ties broken by titleID from
						// high to low: rankkey1 5 against 3 gives 3 - 5 = -2, so the 5 comes
						// first.
						Collections.sort(list, new Comparator<RankingTitleVO>() {
							@Override
							public int compare(RankingTitleVO lhs, RankingTitleVO rhs) {
								if (lhs.rankkey1 != rhs.rankkey1) {
									return rhs.rankkey1 - lhs.rankkey1;
								} else {
									return rhs.titleID - lhs.titleID;
								}
							}
						});
						
						mPagerAdapter.addFragment(StoreRankingListFragment.newInstance(list), vo.name);
					}
				}
				
				mPagerAdapter.notifyDataSetChanged();
				direct();
			}

		} else if (type.contains("storerankingclicklistener")) {
			// data must be the RankingTitleVO sent by a list cell's click.
			RankingTitleVO click_data = (RankingTitleVO) data;
			NClickUtil.nclick("plusStoreApp.ranking.slcTitle","",String.valueOf(click_data.titleID),"","");
			ActivityUtil.startActivityStoreArticleList(this, click_data.titleID);
		}
	}
	
	private void direct() {
		String title = getIntent().getStringExtra(PARAM_KEY_TITLE);
		// No extra, or an empty one, leaves the pager on its first tab.
		if(title == null || "".equals(title))return;
		
		// cnt ends at the index of the first tab title containing the text, or at the list size
		// when none match; with titles male, female, X and text X it stops at 2.
		int cnt=0;	
		for(String tabString : mPagerAdapter.mFragmentTitles){
			if(tabString.contains(title))break;
			cnt++;
		}
		// no tab matches the title
		if(cnt >= mPagerAdapter.mFragmentTitles.size())return;
		// A match at index 0 needs no move, as the pager starts on its first page.
		if(cnt == 0)return;
		if (mViewPager != null) {
			 mViewPager.setCurrentItem(cnt);
			 // The tab strip is scrolled to match, since in scrollable mode the selected tab may
			 // be off screen.
			 mTabLayout.setScrollPosition(cnt, 0, true);
		}
	}
	/**
	 * タブのアダプタークラス.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * addFragment keeps the fragments and titles in step, so index i of each describes page i.
		 */
		private List<Fragment> mFragments = new ArrayList<Fragment>();
		private List<String> mFragmentTitles = new ArrayList<String>();
		/**
		 * When true, destroyItem skips the superclass call, leaving the page's fragment in place.
		 */
		public boolean disableDestroyItem = false;
		
		/**
		 * コンストラクタ.
		 */
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(Fragment fragment, String title) {
			mFragments.add(fragment);
			mFragmentTitles.add(title);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitles.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (!disableDestroyItem) {
				super.destroyItem(container, position, object);
			}
		}

		/**
		 * Called from onDestroy after the pager's adapter has been cleared; both lists are emptied
		 * and dropped.
		 */
		public void destroy() {
			if (mFragments != null) {
				mFragments.clear();
				mFragments = null;
			}
			if (mFragmentTitles != null) {
				mFragmentTitles.clear();
				mFragmentTitles = null;
			}
		}
	}
}
