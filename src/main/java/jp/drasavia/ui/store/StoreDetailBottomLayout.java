/*
 * Bottom control bar of the store's book detail screen. It inflates layout_book_detail_bottom into
 * itself, slides up and down by animating its Y translation, and reports each user action as an
 * EventManager event. Seek bar drags send "storedetailchangepage" with a ChangePageData at once,
 * then again with trans set after the drag pauses; clicks send "storedatailclicklistener" with the
 * view id. A floating button fades in or out depending on two flags, one requested by callers and
 * one enabling it, and on the bar's open state. The tweens and timer built in init live until
 * destory releases them.
 */
package jp.drasavia.ui.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import jp.drasavia.common.R;
import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.ui.common.view.ReverseSeekBar;
import jp.drasavia.utils.du;

public class StoreDetailBottomLayout extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Fade time in milliseconds for the floating button's alpha tweens; ANIMATION_DURATION is the
	 * 400 ms slide of the whole bar.
	 */
	private static final int DURATION_FAB_FLOATION = 200;	

	private final int ANIMATION_DURATION = 400;

	/** 開いているかどうかのフラグ */
	private boolean mIsOpen = false;

    /** 閉じる時になる高さ */
    private float mHideY = 0;

    /** アニメーション途中（ステートの切り替わり）のタイミングになる高さ */
    private float mHideYHalf = 0;

    /** アニメーション遷移制御用の値 */
    private boolean isStartFabFlaotion = false;
    /** アニメ */
    private TweenManager.TweenObject mTweenOpenAndClose = null;
    /**
     * Delays the settled page event after seek bar drags; created in init and nulled by destory.
     */
    private TimerManager.TimerObject mTimerPage = null;
    private TweenManager.TweenObject mTweenFabFlaotionIn = null;
    private TweenManager.TweenObject mTweenFabFlaotionOut = null;

	/** 縦読み/横読み */
	private TextView mTvCrosswise = null;
	/** 縦読み/横読み */
	private LinearLayout mLayoutCrosswise = null;
	/** 縦読み/横読み */
	private ImageView mImgCrosswise = null;
	/** シェア */
	private ImageView mImgShare = null;
	/** シークバー */
	private ReverseSeekBar mSeekBarPage = null;
	/** 戻る */
	private FrameLayout mLayoutPrev = null;
	/** 次へ */
	private FrameLayout mLayoutNext = null;
	/** 戻る */
	private ImageView mImgPrev = null;
	/** 次へ */
	private ImageView mImgNext = null;
	/** FAB */
	private ImageView mImgFabFloating = null;
	/**
	 * Hidden by setCountPage when there are no pages.
	 */
	private RelativeLayout mLayoutSeekBar = null;
	/**
	 * Last progress the user set on the seek bar; the timer sends this value when it completes.
	 */
	private int mCurrentPage = 0;

	public StoreDetailBottomLayout(Context context) {
		super(context);
		init(context);
	}

	public StoreDetailBottomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StoreDetailBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

    /**
     * Every constructor calls this, so the child views, listeners, tweens and timer exist as soon
     * as the view is created.
     */
    private void init(Context context){
    	mIsOpen = false;

    	// Passing this as the root attaches the inflated content to this layout, and the returned
    	// rootview is this layout itself.
    	final View rootview = View.inflate(context, R.layout.layout_book_detail_bottom, this);

		mLayoutCrosswise = (LinearLayout)rootview.findViewById(R.id.layout_book_detail_bottom_layout_crosswise);
		mLayoutCrosswise.setOnClickListener(this);

		mTvCrosswise = (TextView)rootview.findViewById(R.id.layout_book_detail_bottom_tv_crosswise);
		mImgCrosswise = (ImageView)rootview.findViewById(R.id.layout_book_detail_bottom_img_crosswise);

		mImgShare = (ImageView)rootview.findViewById(R.id.layout_book_detail_bottom_share);
        mImgShare.setOnClickListener(this);

		mLayoutPrev = (FrameLayout)rootview.findViewById(R.id.layout_book_detail_bottom_layout_prev);
		mLayoutNext = (FrameLayout)rootview.findViewById(R.id.layout_book_detail_bottom_layout_next);
		mImgPrev = (ImageView)rootview.findViewById(R.id.layout_book_detail_bottom_img_before);
		mImgNext = (ImageView)rootview.findViewById(R.id.layout_book_detail_bottom_img_next);

		mLayoutSeekBar = (RelativeLayout)rootview.findViewById(R.id.layout_book_detail_bottom_layout_seekBar);

		mImgFabFloating = (ImageView) rootview.findViewById(R.id.layout_book_detail_bottom_img_fab_floating);

		mSeekBarPage = (ReverseSeekBar)rootview.findViewById(R.id.layout_book_detail_bottom_seekBar);
        mSeekBarPage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags dispatch events; setProgress calls from setCurrentPage and
                // setCountPage arrive with fromUser false and are ignored.
                if (fromUser) {
                    ChangePageData data = new ChangePageData(ChangePageData.TYPE_AT_SEEKBAR, progress);
                    mCurrentPage = progress;
                    // This event goes out immediately with trans false, so dragging through pages
                    // 3, 4 and 5 sends three of them.
                    EventManager.instance.dispatcher("storedetailchangepage", data);
                    // ドラッグ中に複数回イベントが発行されるため、タイマーによる遅延でP複数回呼ばれないようにする
                    if (mTimerPage != null){
                        // Restarting the 300 ms wait on each change lets the timer's single trans
                        // event follow the last page of the drag rather than every step.
                        mTimerPage.stop(false);
                        // イベント実行
                        mTimerPage.start(300);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Receivers get true when a drag starts and false when it ends.
                EventManager.instance.dispatcher("storedetailseekbarontouch", true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EventManager.instance.dispatcher("storedetailseekbarontouch", false);
            }
        });
        // シークバーページ送り用タイマー
        mTimerPage = TimerManager.instance.create()
                .setListener(new TimerManager.TimerListener() {
                    @Override
                    public void onComplete(int timerid) {
                        super.onComplete(timerid);
                        // Uses mCurrentPage rather than the seek bar's progress, so the page sent
                        // is the last one the user chose.
                        ChangePageData data = new ChangePageData(ChangePageData.TYPE_AT_SEEKBAR, mCurrentPage);
                        data.setTrans(true);
                        EventManager.instance.dispatcher("storedetailchangepage", data);
                    }
                });

        mTweenOpenAndClose = TweenManager.instance.create(true)
                .setDuration(ANIMATION_DURATION)
                .setInterpolator(new Tween.QuintEaseOut())
                .setListener(new TweenManager.TweenListener() {
                    @Override
                    public boolean onUpdate(String category, float value) {
                        // The tween's value is the bar's Y translation: 0 is fully open and larger
                        // values push it down.
                        setTranslationY(value);
                        // isStartFabFlaotion, set by setOpenAndClose, lets the button fade in at
                        // most once per slide, at the first frame past the midpoint mHideYHalf:
                        // below it while opening, above it while closing.
                        if (isStartFabFlaotion) {
                            if (mIsOpen && value < mHideYHalf) {
                                isStartFabFlaotion = false;
                                if (visiableFabFloating && enableFabFloating && ! isShowingFabFloating()){
                                    showAniFabFloation();
                                }
                            } else if (mIsOpen == false && value > mHideYHalf) {
                                isStartFabFlaotion = false;
                                if (visiableFabFloating && enableFabFloating && ! isShowingFabFloating()) {
                                    showAniFabFloation();
                                }
                            }
                        }
                        return super.onUpdate(category, value);
                    }

                    @Override
                    public boolean onComplete(String category, float value) {
                        // A slide that ends without crossing the midpoint leaves no pending
                        // fade-in.
                        isStartFabFlaotion = false;
                        return super.onComplete(category, value);
                    }
                });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes touches that no child takes, so they do not reach views
                // behind the bar.
                return true;
            }
        });

        // FAB表示アニメ
        mTweenFabFlaotionIn = TweenManager.instance.create(true)
                .setTarget(mImgFabFloating)
                .setInterpolator(new Tween.QuintEaseIn())
                .setDuration(DURATION_FAB_FLOATION)
                .setAlpha(0.0f, 1.0f)
                .setListener(new TweenManager.TweenListener() {
                    @Override
                    public boolean onComplete(String category, float value) {
                        return super.onComplete(category, value);
                    }
                });
        // FAB非表示アニメ
        mTweenFabFlaotionOut = TweenManager.instance.create(true)
                .setTarget(mImgFabFloating)
                .setInterpolator(new Tween.QuintEaseIn())
                .setDuration(DURATION_FAB_FLOATION)
                .setAlpha(1.0f, 0.0f)
                .setListener(new TweenManager.TweenListener() {
                    @Override
                    public boolean onComplete(String category, float value) {
                        // Hiding only after the fade ends keeps the button visible while its alpha
                        // drops; afterwards isShowingFabFloating returns false and the button no
                        // longer takes clicks.
                        if(mImgFabFloating != null) mImgFabFloating.setVisibility(GONE);
                        return super.onComplete(category, value);
                    }
                });

        mImgFabFloating.setOnClickListener(this);
    }

    /**
     * ページ数の設定
     */
    public void setCountPage(int cntPage){
    	// Negative counts become 0. With 0 the seek bar row is hidden and its progress reset;
    	// otherwise the maximum is cntPage, so a count of 10 gives positions 0 to 10.
    	if(cntPage < 0) cntPage = 0;
    	if(cntPage == 0){
    		if(mLayoutSeekBar != null)mLayoutSeekBar.setVisibility(GONE);
    		if(mSeekBarPage != null)mSeekBarPage.setProgress(0);
    	}else{
    		if(mLayoutSeekBar != null)mLayoutSeekBar.setVisibility(VISIBLE);
    		if(mSeekBarPage != null)mSeekBarPage.setMax(cntPage);
    	}
    }

    /**
     * 現在ページの設定
     */
	public void setCurrentPage(int currentPage){
        if(mSeekBarPage != null) {
            // A programmatic change, so the listener sees fromUser false and sends no page event.
            mSeekBarPage.setProgress(currentPage);
        }
    }

    /**
     * 強制取得
     */
    public int getCurrentPage(){
        // Reads the seek bar directly, so the value reflects a drag even before its page event is
        // handled; returns 0 without a seek bar.
        if(mSeekBarPage != null){
            return mSeekBarPage.getProgress();
        } else {
            return 0;
        }
    }
    
    /**
     * 「戻る」ボタン状態設定
     */
    public void setButtonEnablePrev(boolean enable){
    	du.v("StoreDetailBottomLayout setButtonEnablePrev("+enable+")");
    	if (mLayoutPrev != null && mImgPrev != null) {
    		// Enabled shows the on icon and routes taps to onClick; disabled shows the off icon
    		// and removes the listener, so taps send no event.
    		if(enable){
    			mImgPrev.setImageResource(R.drawable.ic_store_detail_before_on);
				mLayoutPrev.setOnClickListener(this);
    		}else{
    			mImgPrev.setImageResource(R.drawable.ic_store_detail_before_off);
				mLayoutPrev.setOnClickListener(null);
    		}
    	}
    }
    
    /**
     * 「次へ」ボタン状態設定
     */
    public void setButtonEnableNext(boolean enable){
    	du.v("StoreDetailBottomLayout setButtonEnableNext("+enable+")");
    	if (mLayoutNext != null && mImgNext != null) {
    		// Same rule as setButtonEnablePrev, applied to the next button.
    		if(enable){
    			mImgNext.setImageResource(R.drawable.ic_store_detail_next_on);
				mLayoutNext.setOnClickListener(this);
    		}else{
    			mImgNext.setImageResource(R.drawable.ic_store_detail_next_off);
				mLayoutNext.setOnClickListener(null);
    		}
    	}
    }
    
	public void setClickableMoveBtn(boolean enabled){
		du.v("StoreDetailBottomLayout setClickableMoveBtn("+enabled+")");
		if (mLayoutPrev != null) {
		}
		if (mLayoutNext != null) {
		}
	}
	
    @Override
    public void setEnabled(boolean enabled) {
        // Propagates to the prev, next, crosswise and share controls; the seek bar and floating
        // button are left unchanged.
        super.setEnabled(enabled);
        if (mLayoutPrev != null) {
			mLayoutPrev.setClickable(enabled);
			mLayoutPrev.setEnabled(enabled);
		}
		if (mLayoutNext != null) {
			mLayoutNext.setClickable(enabled);
			mLayoutNext.setEnabled(enabled);
		}
        if(mLayoutCrosswise != null) {
        	mLayoutCrosswise.setClickable(enabled);
        	mLayoutCrosswise.setEnabled(enabled);
        }
        if(mImgShare != null) {
        	mImgShare.setClickable(enabled);
        	mImgShare.setEnabled(enabled);
        }
    }

    public Boolean getTweenRunning(){
    	// Returns false once destory has released the tween.
    	return mTweenOpenAndClose != null ? mTweenOpenAndClose.isRunning : false;
    }

    public void setOpenAndClose(boolean isOpen) {
		// Re-reads the bar's height whenever it differs from the cached hide distance, so a layout
		// change is picked up on the next call; before the first layout the height is 0 and the
		// slide has no distance.
		if (Float.valueOf(0).equals(mHideY) || (mHideY != getHeight())) {
			mHideY = getHeight();
		}

		/**
		 * FABの出現非出現の高さ
		 */
		float heightOfFAB = 0;

		if (mImgFabFloating != null) {
			// FABの高さを取得
			if (Float.valueOf(0).equals(heightFabFloating) || (heightFabFloating != mImgFabFloating.getHeight())) {
				// Refreshed the same way as mHideY, from the button's current height.
				heightFabFloating = mImgFabFloating.getHeight();
			}
			// FABが出現しているときのみ補正
			if (mImgFabFloating.getVisibility() == VISIBLE) {
				// A hidden button adds nothing, so the closed bar then slides its full height.
				heightOfFAB = heightFabFloating;
			}
		}

        mIsOpen = isOpen;
        if(mTweenOpenAndClose != null){
        	isStartFabFlaotion = true;
            // When closed, the bar stops short by the visible button's height, leaving that strip
            // on screen. Example: bar 300 px with an 80 px visible button gives a closed target of
            // 220 and a midpoint of 110; with the button gone, 300 and 150.
            mHideYHalf = (mHideY - heightOfFAB)/2;
            // Starts from the current translation, so a call during a slide reverses it smoothly
            // instead of jumping.
            mTweenOpenAndClose.setValue(null, new float[]{getTranslationY(), mIsOpen ? 0 : (mHideY - heightOfFAB)}).start();
        }
    }

    /**
     * Afterwards slides and fades do nothing and drags send only the immediate page events. An
     * exception is printed and skips the releases not yet done.
     */
    public void destory(){
    	try {
    		if(mTweenOpenAndClose != null){
    			mTweenOpenAndClose.destroy();
    			mTweenOpenAndClose = null;
    		}
            if(mTweenFabFlaotionIn != null){
                mTweenFabFlaotionIn.destroy();
                mTweenFabFlaotionIn = null;
            }
            if(mTweenFabFlaotionOut != null){
                mTweenFabFlaotionOut.destroy();
                mTweenFabFlaotionOut = null;
            }
			if (mTimerPage != null) {
                mTimerPage.destroy();
                mTimerPage = null;
            }
        } catch (Exception e) {
        	ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onClick(View v) {
    	// All click sources (crosswise, share, prev, next and the floating button) share this
    	// handler; receivers tell them apart by view id.
    	EventManager.instance.dispatcher("storedatailclicklistener", v.getId());
    }
    
    public void setMode(boolean isVerticalMode){
    	if(mImgCrosswise != null && mTvCrosswise != null) {
	    	if(isVerticalMode){
	    		// The icon is rotated a quarter turn for vertical mode and kept upright for
	    		// horizontal mode.
	    		mImgCrosswise.setRotation(90);
	    		mTvCrosswise.setText(getContext().getString(R.string.store_vertical_mode));
	    	}else{
	    		mImgCrosswise.setRotation(0);
	    		mTvCrosswise.setText(getContext().getString(R.string.store_horizontal_mode));
	    	}
    	}
    }

    // FloatingActionButton
    boolean enableFabFloating = false;
    /**
     * Set by showFabFloating and cleared by hideFabFloating; records that callers want the button
     * even while it cannot appear yet.
     */
    boolean visiableFabFloating = false;
    /**
     * Cached button height used by setOpenAndClose.
     */
    float heightFabFloating = 0;

    public void showFabFloating(){
        visiableFabFloating = true;
        // Appears at once, without fading, only when enabled and the bar is open; otherwise the
        // request waits for enableFabFloating or the next slide.
        if(enableFabFloating && mIsOpen && mImgFabFloating != null){
            mImgFabFloating.setAlpha(1);
            mImgFabFloating.setVisibility(VISIBLE);
        }
    }
    public void initFabFloating(){
        // Resets to disabled and not requested, hiding the button without a fade.
        enableFabFloating = false;
        hideFabFloating();
    }
    public void hideFabFloating(){
        visiableFabFloating = false;
        if(mImgFabFloating != null){
            mImgFabFloating.setVisibility(GONE);
        }
    }
    public void showAniFabFloation(){
        if(mTweenFabFlaotionIn != null && mImgFabFloating != null){
            mTweenFabFlaotionIn.start();
            // Made visible right after the alpha tween starts from 0, so it appears as the fade
            // runs; the bar's open state is not checked here.
            mImgFabFloating.setVisibility(VISIBLE);
        }
    }
    public void hideAniFabFloation(){
        if(mTweenFabFlaotionOut != null && mImgFabFloating != null) {
            // Visibility stays VISIBLE until the fade-out completes, so isShowingFabFloating still
            // returns true during it.
            mTweenFabFlaotionOut.start();
        }
    }
    private boolean isShowingFabFloating(){
        return mImgFabFloating == null ? false : (mImgFabFloating.getVisibility() == VISIBLE ? true : false);
    }
    public void enableFabFloating(boolean _enable){
        // Enabling with a pending request fades the button in, and disabling while it is visible
        // fades it out; any other combination changes only the flag.
        this.enableFabFloating = _enable;
        if(this.enableFabFloating && visiableFabFloating){
            showAniFabFloation();
        }else if(! this.enableFabFloating && mImgFabFloating != null && mImgFabFloating.getVisibility() == VISIBLE){
            hideAniFabFloation();
        }
    }
}
