/*
 * Shows the card's list items as an auto-advancing image carousel with one navigation dot per
 * item. setData inflates the pager once and sizes it from the first item's thmw and thmh against
 * the display width. It then wraps a fresh CustomPagerAdapter in an InfinitePagerAdapter, rebuilds
 * the dots and starts a shared timer. Each timer completion moves the pager one item forward while
 * enableAutoScroll is true; a page-change listener clears that flag and stops the timer while the
 * user scrolls, restarts both when scrolling settles, and re-centres the index. onDestroy releases
 * the timer and pager so the next setData rebuilds them.
 */
package jp.drasavia.ui.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.drasavia.common.R;
import jp.drasavia.core.State;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.ui.common.pager.InfinitePagerAdapter;
import jp.drasavia.ui.common.pager.InfiniteViewPager;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CardBannerTop extends BaseCardView{
    private InfiniteViewPager mViewPager;
    private LinearLayout mPagerNaviLayout;
    private InfinitePagerAdapter adapter;
    /**
     * Last selected adapter position; when scrolling goes idle it decides whether to jump back
     * into the middle band.
     */
    private int mPrevPosition = 0;
    /**
     * mPrevPosition reduced modulo the real item count, i.e. the index of the active dot; it
     * survives setData calls, so rebuilt dots keep the same highlight.
     */
    private int mPrevRealPosition = 0;
    private RelativeLayout areaLayout;

    private int imageWidth = 0;
    private int imageHeight = 0;
    private int displayWidth = 0;
    private int displayHeight = 0;
    private float hrate = 1f;

    private Bitmap[] bannerList;
    /**
     * Cleared while the user scrolls and set again when scrolling is idle; the timer callback
     * checks it before advancing.
     */
    private boolean enableAutoScroll = true;
    /**
     * Created lazily in setData and destroyed in onDestroy; null means the next setData must build
     * a new one.
     */
    private TimerManager.TimerObject timer;

    public CardBannerTop(Context context, View parent) {
        super(context, parent);

        setVisibleCardBottomMargin(false);

    }

    @Override
    public void setData(JSONObject param) {
        super.setData(param);
        try {
            // An empty or missing list drops a pager left from earlier data; nothing is inflated
            // and no timer is created.
            if(mListContent == null || mListContent.length() == 0){ onDestroy(); mContentView.removeAllViews(); return; }
            // Only the first item's size fields set the pager height; every item still gets its
            // own page.
            JSONObject data = mListContent.getJSONObject(0);
            // The inflated layout is added to mContentView only once; later setData calls reuse
            // the same pager, dot container and area layout.
            if(mViewPager == null){
                View view = View.inflate(getContext(), R.layout.card_banner_top, null);
                mViewPager =  (InfiniteViewPager)view.findViewById(R.id.home_top_pager);
                mPagerNaviLayout = (LinearLayout)view.findViewById(R.id.home_top_pager_navi_mark);
                areaLayout = (RelativeLayout)view.findViewById(R.id.home_top_layout);
                mContentView.addView(view);
            }

            if( timer == null ){
                timer = TimerManager.instance.create().setListener(new TimerManager.TimerListener() {

                    @Override
                    public void onComplete(int time) {

                        // Advances by one adapter position from the current one, passing true
                        // where the idle re-centring below passes false.
                        if( enableAutoScroll ){
                            mViewPager.setCurrentItemIndex( mViewPager.getCurrentItem()+1 ,true );
                        }
                    }
                }).setDuration(5000);
            }

            imageWidth = getInt(data, "thmw");
            imageHeight = getInt(data, "thmh");
            hrate = getFloat(data, "hrate");
            displayWidth = DisplayUtil.getDiscplayWidth(getContext());
            // Scales the first image to the full display width: a 640x320 image on a 1080-pixel
            // display gives h = 1.6875 and displayHeight = 540. A zero thmw makes the float
            // quotient infinite, so the cast yields Integer.MAX_VALUE, or 0 when thmh is also zero
            // (NaN).
            float h = (float)displayWidth / (float)imageWidth;
            displayHeight = (int)((float)imageHeight * h);

            int margin = 0;
            int padding = 0;

            // Off smartphones the pager gets side padding and a page gap, and the height shrinks
            // by the padded width ratio: with padding at 160 px on that 1080-pixel display, w =
            // 760 and 540 becomes 540 * 760 / 1080 = 380.
            if (!State.isSmartphone) {
                margin = DisplayUtil.dpToPx(20, getContext());
                padding = DisplayUtil.dpToPx(80, getContext());
                int w = displayWidth - (padding * 2);
                displayHeight = (int)(((float)displayHeight * w) / displayWidth);
            }

            areaLayout.getLayoutParams().width = displayWidth;
            areaLayout.getLayoutParams().height = displayHeight;
            // The timer is halted while the adapter is replaced and started again only at the end,
            // after the dots exist.
            if(timer != null && timer.isRunning){
                timer.stop(false);
            }

            // A new adapter is built on every setData so the pager reflects the current
            // mListContent.
            adapter = new InfinitePagerAdapter( new CustomPagerAdapter() );

            mViewPager.setAdapter(adapter);
            mViewPager.setOffscreenPageLimit(adapter.getCount()); //プリロード

            // Clipping is turned off so content inside the pager's padding is drawn rather than
            // cut at the padding edge.
            mViewPager.setClipChildren(false);
            mViewPager.setClipToPadding(false);
            mViewPager.setPageMargin(margin);//ページ間の隙間を設定

            mViewPager.setPadding(padding, 0, padding, 0);

            mViewPager.addOnPageChangeListener( new ViewPager.SimpleOnPageChangeListener(){
                @Override
                public void onPageSelected(int position) {
                    // Any NullPointerException here, such as no dot existing for the new index, is
                    // swallowed so paging keeps working.
                    try{
                        // Both positions are recorded before the dots change, so a missing dot
                        // cannot leave them stale.
                        int prevReal = mPrevRealPosition;
                        mPrevPosition = position;
                        // Maps the infinite position back to an item index: position 4 with 3 real
                        // items gives 1.
                        mPrevRealPosition = position % adapter.getRealCount();
                        // 前回の位置のactive属性を削除
                        View prevDot = mPagerNaviLayout.getChildAt( prevReal );
                        if( prevDot != null ){
                            prevDot.setBackgroundResource( R.drawable.btn_circle );
                        }
                        // 次回の位置のactive属性を設定
                        mPagerNaviLayout.getChildAt( mPrevRealPosition ).setBackgroundResource( R.drawable.btn_circle_active );
                    }catch(NullPointerException e){}
                }
                @Override
                public void onPageScrollStateChanged(int state) {

                    // Idle resumes auto-advance and restarts the timer; any other scroll state
                    // pauses it by stopping the timer.
                    if (state == InfiniteViewPager.SCROLL_STATE_IDLE) {
                        enableAutoScroll = true;
                        timer.start();
                        //スクロールが終わったらとりあえずカレントページをreal内に収まるように
                        if( mPrevPosition < adapter.getRealCount() ){
                            // Together with the branch below, this keeps the index in the band
                            // [real, 2 * real): with 3 real items, position 1 jumps to 4 and
                            // position 7 jumps to 4, both showing the same item as before.
                            mViewPager.setCurrentItemIndex( mPrevPosition + adapter.getRealCount() ,false );
                        }else if( mPrevPosition >= (adapter.getRealCount() * 2) ){
                            mViewPager.setCurrentItemIndex( mPrevPosition - adapter.getRealCount() ,false );
                        }
                    } else {
                        enableAutoScroll = false;
                        timer.stop();
                    }
                }
                public void onPageScrolled(int position, float positionOffest, int positionOffsetPixels) {}
            });

            // Dots are rebuilt from scratch, one per list item, with the one at mPrevRealPosition
            // marked active.
            mPagerNaviLayout.removeAllViews();

            int cnt = mListContent.length();
            for (int i = 0; i < cnt; ++i) {
                ImageView ivNavi = new ImageView( getContext() );
                RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ivNavi.setLayoutParams(lparam);
                if (i == mPrevRealPosition) {
                    ivNavi.setBackgroundResource(R.drawable.btn_circle_active);
                } else {
                    ivNavi.setBackgroundResource(R.drawable.btn_circle);
                }
                mPagerNaviLayout.addView(ivNavi);
            }
            bannerList = new Bitmap[cnt];
            // Started only after the adapter and dots are in place.
            timer.start();
            ((LinearLayout.LayoutParams)mContentView.getLayoutParams()).setMargins( 0, 0, 0, 0);
            setVisibleContentBottomMargin( false );
            setVisibleCardBottomMargin(false);

        } catch (JSONException | NullPointerException e) {
            // Malformed JSON or any null reference during setup hides the whole card through the
            // base class's view field.
            e.printStackTrace();
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // The timer is destroyed and nulled so the next setData creates a fresh one.
        if(timer != null){
            timer.destroy();
            timer = null;
        }
        if(mViewPager != null){
            // Detaching the adapter may throw; that is ignored so the listener cleanup and
            // super.onDestroy still run.
            try{
                mViewPager.setAdapter(null);
            }catch(Exception e){}

            mViewPager.clearOnPageChangeListeners();
            // Nulling the pager makes the next setData inflate a new layout; setData's empty-list
            // path also clears mContentView.
            mViewPager = null;
        }
        super.onDestroy();
    }

    /** ViewPagerにセットするためのアダプタ */
    class CustomPagerAdapter extends PagerAdapter {

        /** コンストラクタ */
        public CustomPagerAdapter(){
        }

        /**
         * Each page is a RelativeLayout holding a CustomImageView, both filling the parent; the
         * layout, not the image, is the key object compared in isViewFromObject and removed in
         * destroyItem.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            CustomImageView iv = new CustomImageView(getContext());
            RelativeLayout.LayoutParams param  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            RelativeLayout layout = new RelativeLayout(getContext());
            layout.setLayoutParams(param);

            if(!State.isSmartphone){
            }

            iv.setLayoutParams(param);

            try {
                // The position indexes mListContent directly; on a JSON error the page is still
                // added, just without an image.
                final String url = getString( mListContent.getJSONObject(position), "thm" );
                setScheme( iv, mListContent.getJSONObject(position));
                DefaultImageLoader.getInstance().displayImage(url,iv);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(layout);
            layout.addView(iv);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View)object;
            container.removeView(v);
        }

        @Override
        public int getCount() {
            // Real item count, 0 when there is no list.
            return mListContent == null ? 0 : mListContent.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((View)object).equals(view);
        }

    }

}
