package jp.drasavia.ui.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.drasavia.manager.EventManager;
import jp.drasavia.ui.store.ChangePageData;

/**
 * 縦読み/横読み（右開き）を切り替えられるViewPager（ストア詳細用）。
 * Orientation 0 turns pages right to left: the next page comes in from the left and a swipe to
 * the right turns forward. Orientation 1 turns pages top to bottom. Both are drawn by a page
 * transformer on a plain ViewPager, with touches mapped to the ViewPager's own axis.
 * Page changes are sent as "storedetailchangepage" (ChangePageData.TYPE_AT_VIEWPAGER) and scroll
 * states as "storedetailviewpagerstate".
 */
public class DirectionalViewPager extends ViewPager {

	public static final int ORIENTATION_HORIZONTAL = 0;
	public static final int ORIENTATION_VERTICAL = 1;

	/** The listener decides whether the pager may take a touch from the page under it. */
	public interface ViewPagerListener {
		boolean onInterceptTouchEvent(MotionEvent event);
	}

	private ViewPagerListener mListener = null;
	private int mOrientation = ORIENTATION_HORIZONTAL;
	private boolean mTouchable = true;
	private int mCurrentPage = 0;
	/** 最終ページへは大きくドラッグしたときだけ進む */
	private boolean mLastPageHardDrag = false;
	private float mDownPos = 0;
	private final DirectionTransformer mTransformer = new DirectionTransformer();

	public DirectionalViewPager(Context context) {
		super(context);
		init();
	}

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The edge glow would follow the ViewPager's own left-to-right axis, which is not the
		// direction shown on screen.
		setOverScrollMode(OVER_SCROLL_NEVER);
		setPageTransformer(true, mTransformer);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Touch that was switched off for a programmatic move comes back once the page
				// has changed.
				mTouchable = true;
				// A setCurrentItem to the page already recorded by setCurrentPage is not reported
				// again.
				if (position != mCurrentPage) {
					mCurrentPage = position;
					EventManager.instance.dispatcher("storedetailchangepage", new ChangePageData(ChangePageData.TYPE_AT_VIEWPAGER, position));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The state is one of ViewPager's SCROLL_STATE_ values.
				EventManager.instance.dispatcher("storedetailviewpagerstate", state);
			}
		});
	}

	public void setViewPagerListener(ViewPagerListener listener) {
		mListener = listener;
	}

	/** 0: horizontal, right to left; 1: vertical. */
	public void setOrientation(int orientation) {
		if (mOrientation == orientation) return;
		mOrientation = orientation;
		// Pages are re-placed at once for the new direction, without waiting for a scroll.
		applyTransform();
		requestLayout();
	}

	public int getOrientation() {
		return mOrientation;
	}

	public void setTouchable(boolean touchable) {
		mTouchable = touchable;
	}

	/**
	 * The page the caller is showing; a later setCurrentItem to this page is not reported as a
	 * page change.
	 */
	public void setCurrentPage(int page) {
		mCurrentPage = page;
	}

	public void setLastPageHardDrag(boolean hardDrag) {
		mLastPageHardDrag = hardDrag;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Pages added or re-created without a scroll would otherwise keep their old placement.
		applyTransform();
	}

	/** Places every page for the current scroll, as a scroll would. */
	private void applyTransform() {
		int clientWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Before the first layout the width is 0; onLayout calls this again once it is known.
		if (clientWidth <= 0) return;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Decor views are not pages and keep their place.
			if (lp.isDecor) continue;
			// 0 is the page on screen and 1 the next one along the ViewPager's own axis. E.g. left
			// 2160, scrollX 1080 and width 1080 give 1.
			float position = (child.getLeft() - getScrollX() - getPaddingLeft()) / (float) clientWidth;
			mTransformer.transformPage(child, position);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While untouchable every touch is taken from the pages and swallowed, so neither swipes
		// nor taps on a page act.
		if (!mTouchable) return true;
		// False leaves the whole touch to the page under the pager.
		if (mListener != null && !mListener.onInterceptTouchEvent(ev)) return false;
		MotionEvent mapped = mapEvent(ev);
		// Kept in mapped coordinates, the same ones isShortDragToLastPage compares against.
		if (mapped.getActionMasked() == MotionEvent.ACTION_DOWN) mDownPos = mapped.getX();
		boolean ret = super.onInterceptTouchEvent(mapped);
		// Events from obtain come from a pool and are given back once the ViewPager has read them.
		mapped.recycle();
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTouchable) return true;
		MotionEvent mapped = mapEvent(ev);
		if (mapped.getActionMasked() == MotionEvent.ACTION_DOWN) mDownPos = mapped.getX();
		if (mapped.getActionMasked() == MotionEvent.ACTION_UP && isShortDragToLastPage(mapped)) {
			// A cancel makes the ViewPager settle back on the current page.
			mapped.setAction(MotionEvent.ACTION_CANCEL);
		}
		boolean ret = super.onTouchEvent(mapped);
		mapped.recycle();
		return ret;
	}

	/**
	 * With hard drag on, leaving the page before the last one for the last page needs a drag of
	 * at least half the page.
	 */
	private boolean isShortDragToLastPage(MotionEvent mapped) {
		if (!mLastPageHardDrag || getAdapter() == null) return false;
		int count = getAdapter().getCount();
		if (count < 2 || getCurrentItem() != count - 2) return false;
		// A forward drag lowers the mapped x. In vertical mode y is scaled to the width, so
		// comparing with half the width still means half a page. E.g. width 1080: a 400 px drag is
		// cancelled, while 600 px goes on.
		float dragged = mDownPos - mapped.getX();
		return dragged > 0 && dragged < getWidth() / 2f;
	}

	/**
	 * Maps a touch onto the ViewPager's own left-to-right axis: mirrored for right to left, and
	 * with x and y swapped (scaled to the view) for vertical.
	 */
	private MotionEvent mapEvent(MotionEvent ev) {
		MotionEvent mapped = MotionEvent.obtain(ev);
		float w = getWidth();
		float h = getHeight();
		if (mOrientation == ORIENTATION_VERTICAL) {
			// Before layout the size is 0 and the event is passed on unmapped.
			if (w > 0 && h > 0) {
				// E.g. a view of 1080 x 1920: a touch at (0, 480) maps to (270, 0), so dragging up
				// is a forward drag.
				mapped.setLocation((ev.getY() / h) * w, (ev.getX() / w) * h);
			}
		} else {
			// Mirroring makes a drag to the right a forward drag for the ViewPager.
			mapped.setLocation(w - ev.getX(), ev.getY());
		}
		return mapped;
	}

	/**
	 * Draws each page where the direction wants it: position 1 (the next page) to the left for
	 * right to left, below for vertical.
	 */
	private class DirectionTransformer implements PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			if (mOrientation == ORIENTATION_VERTICAL) {
				// The ViewPager lays a page position widths to the right. -position widths cancels
				// that, and +position heights moves it below: position 1 sits one page height
				// down.
				page.setTranslationX(page.getWidth() * -position);
				page.setTranslationY(page.getHeight() * position);
			} else {
				// The layout offset of +position widths minus two times that leaves -position
				// widths, so position 1 ends one page width to the left.
				page.setTranslationX(page.getWidth() * -2f * position);
				page.setTranslationY(0);
			}
		}
	}
}
