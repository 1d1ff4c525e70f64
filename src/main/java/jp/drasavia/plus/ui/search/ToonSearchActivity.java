/*
 * Shows a genre list while the query is empty and a two-tab result pager once a word is searched.
 * Each keystroke goes from the SearchView listener into searchData, which either replays the
 * cached SearchTitleListVO, asks the pages to filter it locally, or fetches a new list through
 * ApiUtil. Results reach the pages only as EventManager messages ("responsesearch",
 * "responsesearchrefine", "responsesearchclear"). The pages report their counts back through
 * setTotalCnt. searchData and its asynchronous callbacks share mSearchWord, mLatestWord and
 * mResultVO. Genre data is requested by initData(null) and comes back through the
 * "responsecategory" event.
 */
package jp.drasavia.plus.ui.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.drasavia.manager.EventManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.CategoryListVO;
import jp.drasavia.plus.data.SearchTitleListVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.views.GenreLayoutView;
import jp.drasavia.plus.ui.views.PagerSlidingTabStrip;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.ToastUtil;

public class ToonSearchActivity extends BaseActivity
		implements
		GenreLayoutView.OnGenreClickListener,
		EventManager.IEventListener,
		ViewPager.OnPageChangeListener
{

	/**
	 * Intent extra values for REFELER_KEY, which double as pager indexes: 0 opens the official tab
	 * and 1 the challenge tab. REFELER_OFFICIAL is also the default when the extra is missing.
	 */
	public static final int REFELER_OFFICIAL = 0;
	public static final int REFELER_CHALLENGE = 1;
	public static final String REFELER_KEY = "refeler_key";

	private GenreLayoutView mGenreLayout;
	private SearchView mSearchView;
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mSlidingTabStrip;
	private ToonSearchResultPagerAdapter mAdapter;
	private SearchView.SearchAutoComplete mSearchAutoComplete;
	private int mRefeler;

	/**
	 * mSearchWord is the word of the last request sent, and empty means no request. mLatestWord is
	 * the last word typed, which a late reply uses to refine itself.
	 */
	private String mSearchWord = "";
	private String mLatestWord = "";
	/**
	 * Full result for mSearchWord. It is null while a request is pending, after a not-found reply,
	 * or in genre mode.
	 */
	public SearchTitleListVO mResultVO;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		mRefeler = getIntent().getIntExtra(REFELER_KEY, REFELER_OFFICIAL);
		setContentView(R.layout.toon_search);

		getSupportActionBar().setTitle("");

		// Genre Layout
		mGenreLayout = (GenreLayoutView)findViewById(R.id.genre_select_view);
		mGenreLayout.setOnGenreClickListener(this);
		// The menu builds mSearchView after onCreate, so a touch can arrive while it is still
		// null; the catch covers that. Returning false lets the genre list still scroll and take
		// clicks.
		mGenreLayout.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				try
				{
					mSearchView.clearFocus();
				}
				catch (NullPointerException e)
				{}
				return false;
			}
		});

		// pager
		mViewPager = (ViewPager)findViewById(R.id.pager);
		mAdapter = new ToonSearchResultPagerAdapter(this, getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);

		// page indecator
		mSlidingTabStrip = (PagerSlidingTabStrip)findViewById(R.id.sliding_tabs);
		mSlidingTabStrip.setViewPager(mViewPager);
		mSlidingTabStrip.setOnPageChangeListener(this);
		mSlidingTabStrip.setTypeface(null, Typeface.NORMAL);
		mSlidingTabStrip.setTextSize((int)DisplayUtil.dpToPx(getApplicationContext(), 14));
		mSlidingTabStrip.setTextColor(getResources().getColor(R.color.white),
				getResources().getColor(R.color.drasavia_tab));

		// Starts in genre mode and resets the search cache.
		showCategory();

		EventManager.instance.addEventListener("responsecategory", this, true);
		EventManager.instance.addEventListener("responsesearchkeybord", this, true);

		// mRefeler is used directly as a page index, so REFELER_CHALLENGE (1) selects the second
		// tab.
		if (mRefeler != REFELER_OFFICIAL) mViewPager.setCurrentItem(mRefeler);

		// Passing null sends a category request; the reply comes back through onEventListener and
		// calls initData again with the data.
		initData(null);
	}

	@Override
	protected void onResume()
	{

		super.onResume();
		NClickUtil.lcs(getApplicationContext(),NClickUtil.LcsParamerter.Search);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		getMenuInflater().inflate(R.menu.search_input_mune, menu);
		MenuItem menuItem = menu.findItem(R.id.menu_search);
		mSearchView = (SearchView)MenuItemCompat.getActionView(menuItem);
		// Keeps the field expanded instead of collapsing it to an icon.
		mSearchView.setIconifiedByDefault(false);
		mSearchView.setSubmitButtonEnabled(false);

		((ImageView)mSearchView.findViewById(R.id.search_mag_icon))
				.setImageResource(R.drawable.search);
		((ImageView)mSearchView.findViewById(R.id.search_close_btn))
				.setImageResource(R.drawable.search_close);
		mSearchView.findViewById(R.id.search_plate).setBackgroundResource(
				R.drawable.input_text_search);

		mSearchView.setQueryHint(getString(R.string.hint_search));
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{

			@Override
			public boolean onQueryTextSubmit(String text)
			{

				searchData(text);
				mSearchView.clearFocus();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String text)
			{

				// Clearing the text returns to genre mode. One character leaves the current view
				// as it is. Two or more characters search on every keystroke, so typing "ab" then
				// "abc" fetches once and then refines.
				if (text.length() == 0)
				{
					showCategory();
				}
				else if (text.length() >= 2)
				{
					searchData(text);
				}

				return false;
			}
		});
		mSearchView.setFocusable(true);

		mSearchAutoComplete = (SearchView.SearchAutoComplete)mSearchView
				.findViewById(R.id.search_src_text);
		mSearchAutoComplete.setHintTextColor(getResources().getColor(R.color.white));
		mSearchAutoComplete.setTextColor(getResources().getColor(R.color.white));
		mSearchView.requestFocusFromTouch();

		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{

		super.onWindowFocusChanged(hasFocus);
		// This callback can run before onCreateOptionsMenu has built the search view.
		if(mSearchView != null) {
			mSearchView.clearFocus();
		}
	}

	private void showCategory()
	{

		mGenreLayout.setVisibility(View.VISIBLE);
		mGenreLayout.fullScroll(ScrollView.FOCUS_UP);
		mSlidingTabStrip.setVisibility(View.GONE);
		mViewPager.setVisibility(View.GONE);
		// Clearing the cache and the word means the next search always hits the network.
		mResultVO = null;
		mSearchWord = "";
	}

	private void showSearchResult()
	{

		mGenreLayout.setVisibility(View.GONE);
		mSlidingTabStrip.setVisibility(View.VISIBLE);
		mViewPager.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy()
	{

		super.onDestroy();
		EventManager.instance.removeEventListener(this);
	}

	/**
	 * 検索関連処理
	 */
	private void searchData(final String word)
	{

		showSearchResult();
		mLatestWord = word;

		// Three cases. The same word replays the cache. A word containing the previous one
		// anywhere refines locally: with mSearchWord "ab", both "abc" and "cab" refine. Any other
		// word fetches. Since mSearchWord is reset to empty in genre mode, the refine check is
		// skipped then.
		if (mSearchWord.equals(word))
		{
			if (mResultVO != null)
				EventManager.instance.dispatcher("responsesearch",
						mResultVO);
		}
		else if (!mSearchWord.equals("")
				&& word.indexOf(mSearchWord) != -1)
		{
			if (mResultVO != null)
			{
				// message carries the filter word to the pages; the title lists stay the full
				// server result.
				mResultVO.message = word;
				EventManager.instance.dispatcher(
						"responsesearchrefine", mResultVO);
			}
		}
		else if (NetworkState.getIns().isNetworkConnected())
		{
			// Pages empty their lists and zero their counts before the request. mResultVO is
			// nulled so that refine calls made while waiting do nothing.
			EventManager.instance.dispatcher("responsesearchclear");
			mResultVO = null;
			ApiUtil.getIns().getSearchTitleList(word, new Api.IResponseListener()
			{

				@Override
				public void onComplete(String ret, @Nullable Object delivery)
				{

					// A reply for a word that a later request has replaced is dropped.
					if (!word.equals(mSearchWord)) return;
					mResultVO = new SearchTitleListVO(ret);
					// Example: request "ab" is pending, and then "abc" and "abcd" are typed. The
					// reply for "ab" is filtered by "abcd". If the user instead typed "xy", that
					// started a new request and this reply was already dropped.
					if (!word.equals(mLatestWord) && mLatestWord.indexOf(word) != -1)
					{
						mResultVO.message = mLatestWord;
						EventManager.instance.dispatcher("responsesearchrefine", mResultVO);
					}
					else
					{
						EventManager.instance.dispatcher("responsesearch",
								mResultVO);
					}
				}

				@Override
				public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {

					if (!word.equals(mSearchWord)) return;
					// On not found, both tab labels show zero; the lists were already emptied by
					// the clear event. mResultVO stays null, so later refines are ignored until a
					// new fetch.
					if (state == ConnectState.NOT_FOUND)
					{
						setTotalCnt(ToonSearchResultPagerAdapter.Order.Official.getPosition(), 0);
						setTotalCnt(ToonSearchResultPagerAdapter.Order.Best.getPosition(), 0);
						mResultVO = null;
					}
					else if (state == ConnectState.NOT_CONNECT)
					{
					}
				}
			});
			// Set as soon as the request is sent, not when it completes. A refine typed before the
			// reply arrives finds mResultVO null; the reply is then refined by the latest word.
			mSearchWord = word;
		}
		else
		{
			// The result view is already shown, so when offline it stays on whatever it last held.
			ToastUtil.show(R.string.network_connect_err_msg);
		}
	}

	public void initData(CategoryListVO vo)
	{

		if (vo != null)
		{
			mGenreLayout.init(vo, GenreLayoutView.UseType.OfficialSearch);
		}
		else
		{
			RequestManager.instance.requestCategory(true);
		}
	}

	@Override
	public void onEventListener(String msg, Object data)
	{

		if (msg == "responsecategory")
		{
			initData((CategoryListVO)data);
		}
		else if (msg == "responsesearchkeybord")
		{
			// Pages dispatch this event when their list is touched.
			mSearchView.clearFocus();
		}
	}

	@Override
	public void onSelectGenre(CategoryListVO.CategoryVO vo)
	{

		// The genre screen opens only when this check passes. Its start tab follows the tab this
		// screen was opened for.
		if (DrasaviaUtil.enableClickFastCheck())
		{
			NClickUtil.nclick("plusApp.search.genre", "", "", String.valueOf(vo.genreNo));
			Intent intent = new Intent(ToonSearchActivity.this, ToonGenreResultActivity.class);
			intent.putExtra("genreno", vo.genreNo);
			intent.putExtra("genrename", vo.genreName);
			intent.putExtra("inittab", mRefeler == REFELER_OFFICIAL ? ToonGenreResultActivity.INIT_TAB_OFFICIAL : ToonGenreResultActivity.INIT_TAB_CHALLENGE);
			startActivity(intent);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// Keeps the pager in step when a tab strip click reports the page, and drops search focus
		// on every page change.
		if(mViewPager != null) {
			mViewPager.setCurrentItem(position);
		}
        if(mSearchView != null) {
            mSearchView.clearFocus();
        }
	}

	/**
	 * タブのタイトル更新
	 */
	public void setTotalCnt(int position, int cnt)
	{
		// The tab strip's child at position is the tab's TextView. Its label is rebuilt from
		// ToonGenreResultPagerAdapter.TITLES, so position 0 with cnt 3 reads "<title> ( 3 ) ".
		View view = mSlidingTabStrip.tabsContainer.getChildAt(position);
		((TextView)view).setText(getString(ToonGenreResultPagerAdapter.TITLES[position]) + " ( " + cnt + " ) ");
	}
}
