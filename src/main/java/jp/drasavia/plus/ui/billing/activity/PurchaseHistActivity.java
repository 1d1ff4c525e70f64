/*
 * Hosts the purchase history screen: a toolbar and a ViewPager whose pages come from
 * PurchaseHistPagerAdapter. The boolean extra "viewtype" (false when absent) switches the screen
 * to a single-page limit view. In that view the title changes, the adapter serves one page and the
 * tabs are hidden.
 */
package jp.drasavia.plus.ui.billing.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.billing.adapter.PurchaseHistPagerAdapter;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.NClickUtil;

public class PurchaseHistActivity extends BaseActivity {

    private boolean isLimitViewType = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, which depends on it for the title, the page count and tab
        // visibility.
        isLimitViewType = getIntent().getBooleanExtra("viewtype",false);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, not only when the screen is first shown.
        NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.PointPurchaseHistory);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if ( !"".equals(GlobalInfoUser.accessToken) && GlobalInfoUser.accessToken == null){
        }
    }

    protected void initView(){
        setContentView(R.layout.toon_genre_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(isLimitViewType ? getResources().getString(R.string.ticket_limit_term_title) : getResources().getString(R.string.purchase_hist_toobar_title));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // The toolbar must be installed as the action bar before getSupportActionBar can return it
        // for the back-arrow setup below.
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_ab_back_white);
        ab.setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager)findViewById(R.id.pager);
        if(viewPager != null) {
            PurchaseHistPagerAdapter adapter = new PurchaseHistPagerAdapter(this, isLimitViewType, getSupportFragmentManager());
            viewPager.setAdapter(adapter);
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        if (!isLimitViewType){
            // Tab labels come from the adapter's getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
        } else {
            // The limit view has a single page, so the tabs are hidden.
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish(){
        super.finish();
    }
}
