package jp.drasavia.plus.ui.common.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.RawRes;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import jp.drasavia.plus.ui.common.view.PathView;

/**
 * Pull-to-refresh frame around a RecyclerView. When the list is at its top (and TermsEnableScroll
 * allows it), pulling down moves the list down and traces the SVG mark of a PathRefreshView above
 * it; letting go past REFRESH_DISTANCE_DP starts refreshing and calls OnRefreshListener. While
 * refreshing the mark is traced over and over; setRefreshing(false) moves the list back.
 */
public class RecyclerSvgRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Asked on every pull; false keeps the layout from refreshing (for example while the page is
	 * not the one shown).
	 */
	public interface TermsEnableScroll {
		boolean getEnable();
	}

	/**
	 * This is the distance to pass for a refresh, the height of the mark and the offset held while
	 * refreshing.
	 */
	private static final int REFRESH_DISTANCE_DP = 64;
	private static final int PATH_WIDTH_DP = 2;
	private static final int MARK_PADDING_DP = 12;
	private static final int BACK_DURATION = 250;

	private PathRefreshView mRefreshView;
	private RecyclerView mRecyclerView;
	private TermsEnableScroll mTermsEnableScroll;
	private OnRefreshListener mOnRefreshListener;
	private IDragDistanceConverter mDragDistanceConverter = new MaterialDragDistanceConverter();
	private ValueAnimator mBackAnimator;

	private final int mTouchSlop;
	private final float mRefreshDistance;
	private float mInitialDownY;
	private float mOffset = 0f;
	private boolean mIsBeingDragged = false;
	private boolean mRefreshing = false;

	public RecyclerSvgRefreshLayout(Context context) {
		this(context, null);
	}

	public RecyclerSvgRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Converted once: 64 dp at density 3 is 192 px.
		mRefreshDistance = dp(REFRESH_DISTANCE_DP);
	}

	/**
	 * Creates the mark from the SVG raw resource. Call once, before the user can pull.
	 */
	public void initRefreshView(@RawRes int svgResource) {
		// Calling this again replaces the mark rather than adding a second one.
		if (mRefreshView != null) {
			removeView(mRefreshView);
		}
		mRefreshView = new PathRefreshView(getContext(), svgResource, dp(PATH_WIDTH_DP), null, new PathView.AnimatorBuilder.ListenerEnd() {
			@Override
			public void onAnimationEnd() {
				// 更新中は繰り返し描く
				if (mRefreshing && mRefreshView != null) {
					mRefreshView.refreshing();
				}
			}
		});
		int padding = (int) dp(MARK_PADDING_DP);
		mRefreshView.setPadding(padding, padding, padding, padding);
		// The mark is exactly mRefreshDistance tall, so at offset 0 it sits fully above the view.
		addView(mRefreshView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) mRefreshDistance));
		// This places the new mark to match the current offset.
		moveTo(mOffset);
	}

	/**
	 * The list that is moved and whose scroll position decides whether a pull may start. Null stops
	 * pulling.
	 */
	public void setRecyclerView(RecyclerView recyclerView) {
		if (mRecyclerView != null && mRecyclerView != recyclerView) {
			// A replaced list is put back in place, so it is not left shifted down.
			mRecyclerView.setTranslationY(0f);
		}
		mRecyclerView = recyclerView;
	}

	public void setTermsEnableScroll(TermsEnableScroll termsEnableScroll) {
		mTermsEnableScroll = termsEnableScroll;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * true holds the list at the refresh distance and traces the mark; false moves it back. Setting
	 * this does not call OnRefreshListener.
	 */
	public void setRefreshing(boolean refreshing) {
		// Setting the same value again does nothing and does not restart the animation.
		if (mRefreshing == refreshing) return;
		mRefreshing = refreshing;
		if (refreshing) {
			animateTo(mRefreshDistance);
			if (mRefreshView != null) mRefreshView.refreshing();
		} else {
			animateTo(0f);
		}
	}

	private boolean canPull() {
		if (!isEnabled() || mRefreshing || mRecyclerView == null || mRefreshView == null) return false;
		// No new pull can start while the list is animating back or to the refresh distance.
		if (mBackAnimator != null && mBackAnimator.isRunning()) return false;
		// A pull starts only at the top. A list that can still scroll up keeps the gesture.
		if (mRecyclerView.canScrollVertically(-1)) return false;
		return mTermsEnableScroll == null || mTermsEnableScroll.getEnable();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mIsBeingDragged = false;
				mInitialDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				startDragIfPulled(ev.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				break;
		}
		// Returning true takes the rest of the gesture from the RecyclerView, which then receives
		// ACTION_CANCEL.
		return mIsBeingDragged;
	}

	/**
	 * A pull starts once the finger has moved down more than the touch slop while pulling is
	 * allowed.
	 */
	private void startDragIfPulled(float y) {
		// The slop keeps taps and small moves going to the list.
		if (!mIsBeingDragged && canPull() && y - mInitialDownY > mTouchSlop) {
			mIsBeingDragged = true;
			// The mark is reset at the start of each pull.
			mRefreshView.reset();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A touch that no child takes (an empty list) comes here from its start.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mIsBeingDragged = false;
			mInitialDownY = ev.getY();
			// The gesture is claimed only when a pull could start. Otherwise the touch goes on to
			// the parent.
			return canPull();
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startDragIfPulled(ev.getY());
		}
		if (!mIsBeingDragged) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// Distance is measured from where the slop ends, so the list does not jump by the
				// slop.
				float pull = Math.max(0f, ev.getY() - mInitialDownY - mTouchSlop);
				moveTo(mDragDistanceConverter.convert(pull, mRefreshDistance));
				// The second value is the fraction of the refresh distance. For example, an offset
				// of 96 px with a distance of 192 px gives 0.5.
				mRefreshView.pullProgress(mOffset, mOffset / mRefreshDistance);
				if (mOffset >= mRefreshDistance) {
					mRefreshView.releaseToRefresh();
				} else {
					mRefreshView.pullToRefresh();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				// CANCEL never refreshes, even past the distance.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset >= mRefreshDistance) {
					// The list animates from the current offset to the refresh distance, then the
					// listener is called.
					setRefreshing(true);
					if (mOnRefreshListener != null) mOnRefreshListener.onRefresh();
				} else {
					animateTo(0f);
				}
				return true;
		}
		return true;
	}

	/**
	 * Moves the list down by offset and the mark so that its bottom sits on the list's top.
	 */
	private void moveTo(float offset) {
		mOffset = offset;
		if (mRecyclerView != null) mRecyclerView.setTranslationY(offset);
		if (mRefreshView != null) mRefreshView.setTranslationY(offset - mRefreshDistance);
	}

	private void animateTo(float offset) {
		// The previous animation is cancelled so two animators do not both move the list.
		if (mBackAnimator != null) mBackAnimator.cancel();
		mBackAnimator = ValueAnimator.ofFloat(mOffset, offset);
		mBackAnimator.setDuration(BACK_DURATION);
		mBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveTo((Float) animation.getAnimatedValue());
			}
		});
		// Only the move back resets the mark. It is skipped if refreshing started again during the
		// animation.
		if (offset == 0f) {
			mBackAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (mRefreshView != null && !mRefreshing) {
						mRefreshView.reset();
						mRefreshView.setPercentage(0f);
					}
				}
			});
		}
		mBackAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mBackAnimator != null) {
			// This stops the animation so it does not keep moving the list after detach.
			mBackAnimator.cancel();
			mBackAnimator = null;
		}
		super.onDetachedFromWindow();
	}

	private float dp(int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
