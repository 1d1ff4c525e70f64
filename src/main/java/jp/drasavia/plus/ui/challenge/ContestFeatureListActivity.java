/*
 * Shows a contest's feature list as paged tabs. When the server names a linked extra feature, it
 * also shows a banner that reopens this screen for that feature in the other category, novel or
 * toon. onCreate reads the feature number and novel flag from the launching intent and wires up
 * the pager and tab strip, and onPostCreate then selects the second page. Each onStart fetches the
 * feature data again and parses it into mVo. Then, on the UI thread, it picks an image banner, a
 * text banner or no banner before dispatching the responsecontest event. A banner tap relaunches
 * this activity with the extra feature number and the novel flag inverted.
 */
package jp.drasavia.plus.ui.challenge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import jp.drasavia.manager.EventManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.data.BestChallengeFeatureDetailListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.views.PagerSlidingTabStrip;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.common.view.DrasaviaViewPager;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

public class ContestFeatureListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Intent extra keys. A missing feature number defaults to 0, and a missing novel flag to
     * false.
     */
    public static String IS_NOVEL = "is_novel";
    public int mFeatureNo;
    public static String FEATURE_NO_KEY = "feature_no_key";
    private ContestPagerAdapter mContestPagerAdapter;

    /**
     * Latest parsed feature data. It is null until the first response arrives, and the banner
     * click handler reads it.
     */
    public BestChallengeFeatureDetailListVO mVo;
    public boolean isNovel = false;

    private DrasaviaViewPager mViewPager;
    private RelativeLayout mBannerArea;
    public ImageView mBanner;
    public RelativeLayout mBannerSub;
    public TextView mBannerSubText;
    private PagerSlidingTabStrip mSlidingTabStrip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onStart() {
        // Reloading in onStart fetches the data again every time the screen becomes visible, not
        // only when it is created.
        super.onStart();
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.BestChallengeContestList);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has set the adapter, so the second page is the one shown first.
        mViewPager.setCurrentItem(1);
    }

    public void initView() {
        isNovel = getIntent().getBooleanExtra(IS_NOVEL, false);
        mFeatureNo = getIntent().getIntExtra(FEATURE_NO_KEY, 0);

        setContentView(R.layout.contest_feature_list_page);

        mViewPager = (DrasaviaViewPager) findViewById(R.id.contest_pager);
        mBannerArea = (RelativeLayout) findViewById(R.id.contest_banner_area);
        mBanner = (ImageView) findViewById(R.id.contest_banner);
        mBannerSub = (RelativeLayout) findViewById(R.id.contest_banner_sub);
        mBannerSubText = (TextView) findViewById(R.id.contest_banner_sub_text);
        mContestPagerAdapter = new ContestPagerAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mContestPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        // On devices not flagged as low SDK, two pages on each side of the current one are kept
        // alive instead of the ViewPager default of one.
        if (!DrasaviaState.isLowSDK) {
            mViewPager.setOffscreenPageLimit(2);
        }

        mSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.contest_sliding_tabs);
        // The activity listens for page changes on both the pager and the tab strip.
        mSlidingTabStrip.setViewPager(mViewPager);
        mSlidingTabStrip.setOnPageChangeListener(this);
        mSlidingTabStrip.setTypeface(null, Typeface.NORMAL);
        mSlidingTabStrip.setTextColor(getResources().getColor(R.color.primary));
        // Novel screens override the primary text color set just above and also recolor the
        // indicator.
        if (isNovel) {
            mSlidingTabStrip.setTextColor(getResources().getColor(R.color.novel_common));
            mSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.novel_common));
        }
    }

    public void reload() {
        initData();
    }

    private void initData() {
        ApiUtil.getIns().getChallengeFeatureList(mFeatureNo, new Api.IResponseListener() {
            // Errors are ignored, so mVo and the banner keep their previous state and no
            // responsecontest event is sent.
            @Override
            public void onError(ConnectState connectState, String s, String s1, @Nullable Object obj) {
            }

            @Override
            public void onComplete(String ret, @Nullable Object obj) {
                // Parsing runs on the callback's thread. Only the mVo assignment and the view
                // updates are posted to the UI thread.
                final BestChallengeFeatureDetailListVO vo = new BestChallengeFeatureDetailListVO(ret);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mVo = vo;
                        // An extraFeatureNo of zero or less means there is no linked feature, so
                        // the whole banner area is hidden.
                        if (mVo.area.extraFeatureNo > 0) {
                            mBannerArea.setVisibility(View.VISIBLE);
                            if (mVo.area.bannerSmallPath != null && !"".equals(mVo.area.bannerSmallPath)) {
                                setBannerImage();
                                mBanner.setVisibility(View.VISIBLE);
                                setBannerClick(mBanner);
                                mBannerSub.setVisibility(View.GONE);
                            } else {
                                // The text banner advertises the opposite category. A non-novel
                                // screen shows the novel label in the novel color, and a novel
                                // screen shows the toon label in the comic color.
                                mBannerSubText.setText(getString(!isNovel ? R.string.contest_extra_button_novel : R.string.contest_extra_button_toon));
                                mBannerSubText.setTextColor(getResources().getColor(!isNovel ? R.color.novel_common : R.color.comic));
                                mBannerSub.setVisibility(View.VISIBLE);
                                setBannerClick(mBannerSub);
                                mBanner.setVisibility(View.GONE);
                            }
                        } else {
                            mBannerArea.setVisibility(View.GONE);
                        }
                        // Dispatched only after mVo is assigned, so any listener it triggers runs
                        // with the new data already in place.
                        EventManager.instance.dispatcher("responsecontest");
                    }
                });

            }
        });
    }

    private void setBannerImage() {
        DefaultImageLoader.getInstance().loadImage(mVo.area.bannerSmallPath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                Display disp = wm.getDefaultDisplay();
                float width = disp.getWidth();

                {
                    if (bitmap != null) {
                        // Scales the banner to screen width while keeping its aspect ratio. A 540
                        // by 200 bitmap on a 1080-pixel-wide screen gets ratio 2.0 and a 1080 by
                        // 400 layout.
                        float widthRaito = width / bitmap.getWidth();
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) (bitmap.getHeight() * widthRaito));
                        mBanner.setLayoutParams(params);
                        mBanner.setImageBitmap(bitmap);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed so no options menu opens, and other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mViewPager.setCurrentItem(position);
    }

    private void setBannerClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ContestFeatureListActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an instance of this activity already in the task,
                // and anything above it, is replaced by the new one rather than stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(FEATURE_NO_KEY, mVo.area.extraFeatureNo);
                // Flipping isNovel makes the relaunched screen use the other category's colors and
                // banner text.
                intent.putExtra(IS_NOVEL, !isNovel);
                startActivity(intent);
            }
        });
    }
}
