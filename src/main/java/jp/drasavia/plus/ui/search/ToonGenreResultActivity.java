/*
 * Hosts three paged tabs of titles for one genre (official, best challenge, store), reading the
 * genre number, name and starting tab from the launching Intent. onCreate reads the extras before
 * initView, because initView uses initTab and genreName, and the tab fragments later read genreNo
 * from this activity. Each fragment calls setTotalCnt to add its result count to its tab label.
 * onResume reports the genre number through NClickUtil each time the screen returns to the
 * foreground.
 */
package jp.drasavia.plus.ui.search;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.ToastUtil;

/**
 * ジャンル別の作品リストページ
 */
public class ToonGenreResultActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ToonGenreResultPagerAdapter mPagerAdapter;
    Toolbar toolbar;
    TabLayout tabLayout;

    public static String PARAM_KEY_TITLE = "param_key_title";
    public static String PARAM_KEY_GENRE = "param_key_genre";

    public static final String GENRENO = "genreno";

    public static final String GENRENAME = "genrename";
    public static final String INITTAB = "inittab";
    public static final int INIT_TAB_OFFICIAL = 0;
    public static final int INIT_TAB_CHALLENGE = 1;
    public static final int INIT_TAB_STORE = 2;

    public int genreNo;
    public String genreName;
    public int initTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.toon_genre_activity);

        // Missing extras fall back to genre 0, a null name and the official tab.
        genreNo = getIntent().getIntExtra(GENRENO, 0);
        genreName = getIntent().getStringExtra(GENRENAME);
        initTab = getIntent().getIntExtra(INITTAB, INIT_TAB_OFFICIAL);
        initView();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_ab_back_white);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // With three pages, a limit of 2 keeps every page alive whichever tab is selected.
        viewPager.setOffscreenPageLimit(2);
        mPagerAdapter = new ToonGenreResultPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(mPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs take their initial labels from the adapter's getPageTitle, which setTotalCnt
        // later overwrites.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.primary));

        setToolBarScrollEnble();

        // Page 0 is already current after setAdapter, so only the other tabs need selecting;
        // initTab is used as a page index from 0 to 2.
        if(initTab!=INIT_TAB_OFFICIAL){
            viewPager.setCurrentItem(initTab);
        }
        ab.setTitle(genreName);

        // Being offline only shows a toast; the pager and its fragments are still built.
        if(!NetworkState.getIns().isNetworkConnected()){
            ToastUtil.show(R.string.network_connect_err_msg);
        }
    }

    public void setToolBarScrollEnble(){

    }

    @Override
    public void onPageSelected(int position) {
        // nothing to do
    }

    /**
     * Example: position 1 with cnt 42 sets the tab text to the challenge title string followed by
     * " (42)". position indexes both TITLES and the tab list, so it must be 0 to 2.
     */
    public void setTotalCnt(int position, int cnt){
        tabLayout.getTabAt(position).setText(getString(ToonGenreResultPagerAdapter.TITLES[position])+" ("+cnt+")");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing to do
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing to do
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so each return to the screen is reported.
        NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.GenreManga,"genreNo",String.valueOf(genreNo));
    }
}
