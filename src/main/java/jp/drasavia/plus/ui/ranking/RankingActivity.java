/*
 * Hosts the ranking screen: a toolbar with a back arrow and a search action, and a tab strip tied
 * to a ViewPager whose pages come from RankingPagerAdapter. On creation it shows the shared
 * progress indicator, registers for "responsecategory" and requests the category list. The page
 * fragments read mCategory and both read and fill mOfficialRankingListVO, so this activity is the
 * cache they share. When a category event arrives, it may switch to the tab whose label matches
 * the title passed in the intent.
 */
package jp.drasavia.plus.ui.ranking;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.CategoryListVO;
import jp.drasavia.plus.data.OfficialRankingListVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;

public class RankingActivity extends BaseActivity implements ViewPager.OnPageChangeListener, EventManager.IEventListener{

	/**
	 * Intent extra key for the text that direct() looks for in the tab labels.
	 */
	public static String PARAM_KEY_TITLE = "param_key_title";
	/**
	 * Both this and mPos receive the selected page index in onPageSelected.
	 */
	public int mCurrentPage = 0;
	public int mPos = 0;
	private ViewPager mViewPager;
	public TabLayout mTabLayout;

	private RankingPagerAdapter mRankingPagerAdapter;
	/** 랭킹 데이터 */
	public OfficialRankingListVO mOfficialRankingListVO;
	/**
	 * Set from the "responsecategory" payload; RankingListGenreFragment groups titles with it and
	 * requests it again while it is null.
	 */
	public CategoryListVO mCategory;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Registered before initData sends the category request so its response is received;
		// removed in onDestroy.
		EventManager.instance.addEventListener("responsecategory", this, false);
		initView();
		initData();
	}

	private void initView(){
		setContentView(R.layout.ranking_main_layout);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.ranking_manga_title));
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		setSupportActionBar(toolbar);

		ActionBar ab = getSupportActionBar();
		ab.setHomeAsUpIndicator(R.drawable.ic_ab_back_white);
		ab.setDisplayHomeAsUpEnabled(true);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// Keeps up to four pages on each side of the current one alive, so their fragments, views
		// and event listeners survive tab switches.
		mViewPager.setOffscreenPageLimit(4);
		mRankingPagerAdapter = new RankingPagerAdapter(this, getSupportFragmentManager());

		mViewPager.setAdapter(mRankingPagerAdapter);

		mTabLayout = (TabLayout) findViewById(R.id.tabs);
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		mViewPager.setOnPageChangeListener(this);
        // The indicator stays up until a page fragment has ranking data and hides it.
        ProgressManager.getIns().showProgress(this);

		// Users whose stored sex code is "F" open on the Female tab instead of the first one.
		if(GlobalInfoUser.userSexChar.equals("F")){
			mViewPager.setCurrentItem(RankingPagerAdapter.Order.Female.getPosition());
		}
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuItem actionItem = menu.add(getString(R.string.pages_search));
		if(DrasaviaState.isLowSDK == false){
			actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		else{
			MenuItemCompat.setShowAsAction(actionItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		actionItem.setIcon(R.drawable.search);
		actionItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem item){
				NClickUtil.nclick("plusApp.ranking.SearchButton", "", "", "");
				ActivityUtil.startActivityToonSearch(RankingActivity.this.getApplicationContext());
				// Returning false leaves the click unconsumed, so normal menu handling still runs
				// after the search screen starts.
				return false;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();
		switch(id){
			// The up arrow closes the screen; the item is still passed on to the base class.
			case android.R.id.home:
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void initData(){
		RequestManager.instance.requestCategory(true);
	}

	@Override
	protected void onStart(){
		super.onStart();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(mRankingPagerAdapter != null){
			mRankingPagerAdapter.destory();
			mRankingPagerAdapter = null;
		}
		mViewPager = null;
		EventManager.instance.removeEventListener("responsecategory", this);
		System.gc();
	}

	/**
	 * Moves to the first tab whose label contains the intent's title. With labels "A", "Best", "C"
	 * and title "Be", cnt stops at 1, so page 1 is shown and the tab strip scrolls to it. Without
	 * a title nothing happens, and a match on tab 0 leaves the current page as it is.
	 */
	private void direct(){
		String title = getIntent().getStringExtra(PARAM_KEY_TITLE);
		if(null == title || "".equals(title)){
			return;
		}
		int cnt = 0;
		for(int titleCode : RankingPagerAdapter.TITLES){
			String tabString = getString(titleCode);
			if(tabString.contains(title)){
				break;
			}
			cnt++;
		}
		if(0 != cnt){
			if(null != mViewPager){
				mViewPager.setCurrentItem(cnt);
				mTabLayout.setScrollPosition(cnt, 0f, true);
			}
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
        NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.RankingManga);
	}

	@Override
	public void onPageScrollStateChanged(int state){
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
	}

	@Override
	public void onPageSelected(int position){
		mCurrentPage = position;
		mPos = position;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The hardware menu key is consumed, so it has no effect here.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onEventListener(String type, Object data){

		if(type == "responsecategory"){
			mCategory = (CategoryListVO) data;
		}
		// direct() is posted to the UI thread because it changes the pager and tab strip.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				direct();
			}
		});
	}
}
