package jp.drasavia.plus.ui.detail.layout.comic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.HashSet;
import java.util.Set;

import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.data.ContentVO;
import jp.drasavia.plus.ui.common.base.BaseDetailEffectItemLayout;
import jp.drasavia.plus.ui.detail.common.ToonEventListener;
import jp.drasavia.plus.ui.detail.item.tail.DetailTailViewLayout;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.du;

/**
 * 縦スクロール漫画のビュー（ComicFragment用）
 *
 * Holds the episode's images (mContentLayout) followed by the tail view. The position is the
 * scroll through the images only, 0 at the top and 1 at their end (the tail lies beyond 1). With
 * overscroll on, pulling past the tail into its overscroll area by more than half and letting go
 * asks for the next episode.
 */
public class DetailScrollView extends ScrollView {

	/** 次の話へ移動する通知 */
	public interface NextListener {
		void onNext();
	}

	/** 自動スクロールの1段階あたりの移動量(px/frame) */
	private static final int AUTO_SCROLL_STEP = 2;

	public DetailContentsViewLayout mContentLayout;
	private DetailTailViewLayout mTailView;
	private LinearLayout mInnerLayout;

	private ToonEventListener mEventListener;
	private NextListener mNextListener;
	private GestureDetector mGestureDetector;

	private ContentListVO mContentListVO;
	private boolean isEnableTouch = true;
	private boolean isAutoScroll = false;
	private int mAutoScrollSpeed = 0;
	private int mLastScrollY = 0;
	/** 演出を開始済みのアイテム */
	private final Set<BaseDetailEffectItemLayout> mStartedEffects = new HashSet<BaseDetailEffectItemLayout>();

	public DetailScrollView(Context context) {
		super(context);
		initView();
	}

	public DetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setFillViewport(true);
		setVerticalScrollBarEnabled(false);

		mInnerLayout = new LinearLayout(getContext());
		mInnerLayout.setOrientation(LinearLayout.VERTICAL);
		mInnerLayout.setLayoutParams(new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
		addView(mInnerLayout);

		mContentLayout = new DetailContentsViewLayout(getContext());
		mInnerLayout.addView(mContentLayout);

		mTailView = new DetailTailViewLayout(getContext());
		mTailView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mTailView.setVisibility(View.INVISIBLE);
		mInnerLayout.addView(mTailView);

		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mEventListener != null) mEventListener.onSingleTap();
				return true;
			}
		});
	}

	public void setEventListener(ToonEventListener listener) {
		mEventListener = listener;
	}

	public void setNextListener(NextListener listener) {
		mNextListener = listener;
	}

	public void setEnableTouch(boolean enable) {
		isEnableTouch = enable;
	}

	public void setTailViewVisiblity(int visibility) {
		if (mTailView != null) mTailView.setVisibility(visibility);
	}

	/**
	 * Shows an episode: the images are rebuilt, the tail filled, and once laid out the view moves
	 * to position (0..1, as getPosition gives it).
	 */
	public void setData(ContentListVO vo, final float position) {
		mContentListVO = vo;
		endAutoScroll();
		mStartedEffects.clear();
		mContentLayout.clearImageViewAll();
		// Back to the top with mLastScrollY reset, so the next scroll direction is measured from
		// 0. Effects, cleared above, can start again.
		scrollTo(0, 0);
		mLastScrollY = 0;

		if (vo.getEnableContent()) {
			mContentLayout.addImageView(vo);
			mTailView.setContentListVO(vo);
		}
		isEnableTouch = true;

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed at once, so it runs on the first layout only.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (mContentListVO != null && mContentListVO.getEnableContent()) {
					setTailViewVisiblity(View.VISIBLE);
				}
				// The position needs the laid-out heights, so it is applied here. A position of 0
				// needs no scroll.
				if (position > 0) {
					scrollToFast(position);
				}
				// Called directly because onScrollChanged does not come when the scroll stays
				// where it was.
				mContentLayout.setVisibleImagePositionY(getScrollY());
				checkEffect(getScrollY());
			}
		});
		requestLayout();
	}

	/**
	 * 0 at the top of the images, 1 at (or past) their end.
	 */
	public float getPosition() {
		int range = getContentRange();
		if (range <= 0) return 0;
		// Example: images 5000 px high in a 1000 px view give a range of 4000. A scrollY of 2000
		// is 0.5, and any scroll into the tail is 1.
		float pos = getScrollY() / (float) range;
		if (pos < 0) pos = 0;
		if (pos > 1) pos = 1;
		return pos;
	}

	/** position 0..1 へ移動 */
	public void scrollToFast(float position) {
		if (position < 0) position = 0;
		if (position > 1) position = 1;
		scrollTo(0, (int) (getContentRange() * position));
	}

	/** 縦横切替時にレイアウトを作り直し、位置を保つ */
	public void setChangeViewMode() {
		// Read before the new layout changes the range, then applied again to the new heights.
		final float position = getPosition();
		int width = DisplayUtil.getDiscplayWidth(getContext());
		int height = DisplayUtil.getDiscplayHeight(getContext());
		mContentLayout.setChangeViewMode(width, height);
		mContentLayout.requestLayout();
		post(new Runnable() {
			@Override
			public void run() {
				scrollToFast(position);
			}
		});
	}

	/** 自動スクロール開始（ジョイスティック） */
	public void startAutoScroll() {
		// A second loop would run alongside the first and double the speed.
		if (isAutoScroll) return;
		isAutoScroll = true;
		mAutoScrollSpeed = 0;
		postOnAnimation(mAutoScrollRunnable);
	}

	/**
	 * Joystick speed from -10 to 10: positive moves up the episode, negative down.
	 */
	public void setAutoScroll(int speed) {
		mAutoScrollSpeed = speed;
	}

	public void endAutoScroll() {
		isAutoScroll = false;
		mAutoScrollSpeed = 0;
		removeCallbacks(mAutoScrollRunnable);
	}

	private final Runnable mAutoScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isAutoScroll) return;
			if (mAutoScrollSpeed != 0) {
				// Example: speed 10 moves 20 px up each frame and -10 moves 20 px down. Speed 0
				// waits without ending the loop.
				scrollBy(0, -mAutoScrollSpeed * AUTO_SCROLL_STEP);
			}
			// Reposts itself every frame until endAutoScroll clears isAutoScroll and removes it.
			postOnAnimation(this);
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With touch off, every event is taken here, so nothing reaches the children or the
		// scrolling.
		if (!isEnableTouch) return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!isEnableTouch) return true;
		// The listener and the tap detector see each event before the scroll view handles it.
		if (mEventListener != null) mEventListener.touchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		boolean ret = super.dispatchTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Checked after super has handled the release, so the final scroll position is used.
			checkOverscrollRelease();
		}
		return ret;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		boolean isUnder = t > mLastScrollY;
		mLastScrollY = t;
		mContentLayout.setVisibleImageScroll(t, isUnder, isAutoScroll);
		checkEffect(t);
		checkOverscrollArrow(t);

		if (mEventListener != null) {
			mEventListener.onScrollChanged();
			// onTop and onBottom fire only when the scroll crosses the top or the end of the
			// images, not on every scroll beyond them.
			if (t <= 0 && oldt > 0) {
				mEventListener.onTop();
			} else if (mContentListVO != null && getContentRange() > 0 && t >= getContentRange() && oldt < getContentRange()) {
				mEventListener.onBottom();
			}
		}
	}

	/**
	 * Starts each effect item once per episode, when it reaches its line on the screen: its top
	 * at the screen top (AGLIN_TOP), its middle at the screen middle (AGLIN_CENTER) or its bottom
	 * at the screen bottom (AGLIN_BOTTOM).
	 */
	private void checkEffect(int scrollY) {
		// Nothing starts before the images are laid out.
		if (!Constant.isAnimationToon || mContentLayout.mDetailEffectViewList == null || mContentLayout.getHeight() <= 0) return;
		int screen = getHeight();
		for (BaseDetailEffectItemLayout item : mContentLayout.mDetailEffectViewList) {
			// Each item starts only once. mStartedEffects is cleared only by setData and destroy.
			if (mStartedEffects.contains(item)) continue;
			int top = item.getTop();
			int bottom = item.getBottom();
			boolean reached;
			switch (item.aglin) {
				case ContentVO.AGLIN_CENTER:
					// Example: on a 1000 px screen, an item from 3000 to 3400 starts at scrollY
					// 2700.
					reached = scrollY + screen / 2 >= (top + bottom) / 2;
					break;
				case ContentVO.AGLIN_BOTTOM:
					reached = scrollY + screen >= bottom;
					break;
				default:
					// Items that are already on the first screen start at the top, even though
					// scrollY never reaches their top.
					reached = scrollY >= top || (top < screen && scrollY == 0);
					break;
			}
			if (reached) {
				mStartedEffects.add(item);
				item.start();
			}
		}
	}

	/** The scroll range over the images alone. */
	private int getContentRange() {
		return Math.max(0, mContentLayout.getHeight() - getHeight());
	}

	/** The scroll at which the tail's real content ends and its overscroll area begins. */
	private int getTailEnd() {
		// Example: images 5000 px, tail 800 px and view 1000 px give 4800. Scrolling past that is
		// in the overscroll area.
		return mContentLayout.getHeight() + mTailView.getMyMeasuredHeight() - getHeight();
	}

	private boolean isOverscrollActive() {
		return mContentListVO != null && mContentListVO.enableOverscroll && mTailView.getHeightOverScrollArea() > 0;
	}

	private void checkOverscrollArrow(int scrollY) {
		if (!isOverscrollActive()) return;
		int over = scrollY - getTailEnd();
		// The arrow turns once the pull passes half the overscroll area. A release at that point
		// asks for the next episode.
		mTailView.turnOverscrollArrow(over < mTailView.getHeightOverScrollArea() / 2);
	}

	/**
	 * On release inside the overscroll area: past its half the next episode is asked for,
	 * otherwise the view goes back to the end of the tail.
	 */
	private void checkOverscrollRelease() {
		if (!isOverscrollActive()) return;
		int over = getScrollY() - getTailEnd();
		// A release above the overscroll area is left to the normal scrolling.
		if (over <= 0) return;
		// With no next episode, even a long pull only springs back.
		if (over >= mTailView.getHeightOverScrollArea() / 2 && mContentListVO.hasNextActicle()) {
			du.v("DetailScrollView overscroll next");
			if (mNextListener != null) mNextListener.onNext();
		} else {
			smoothScrollTo(0, getTailEnd());
		}
	}

	/** 破棄 */
	public void destroy() {
		endAutoScroll();
		mEventListener = null;
		mNextListener = null;
		mStartedEffects.clear();
		if (mContentLayout != null) mContentLayout.clearImageViewAll();
		if (mTailView != null) mTailView.destroy();
	}
}
