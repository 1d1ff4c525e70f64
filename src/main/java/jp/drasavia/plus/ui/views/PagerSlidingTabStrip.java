/*
 * Builds one TextView per adapter page title into tabsContainer and paints an indicator under the
 * current tab in onDraw. PageListener is installed on the pager and updates mCurrentPosition and
 * mCurrentPositionOffset as pages scroll or are selected. It then redraws the line, scrolls the
 * row so the current tab stays in view, and recolors the selected tab. setViewPager must be called
 * after the pager has an adapter. notifyDataSetChanged must be called again when the adapter's
 * titles or count change.
 */
package jp.drasavia.plus.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab row for a ViewPager: one TextView per page title in tabsContainer, an indicator line under
 * the current tab that follows the pager's scrolling, and a tap on a tab that opens its page. The
 * strip is the pager's page change listener and passes every call on to the one given to
 * setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** タブのTextViewを並べるレイアウト. 子の順番はページの順番 */
	public LinearLayout tabsContainer;

	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegatePageListener;
	private final PageListener mPageListener = new PageListener();

	private int mTabCount;
	private int mCurrentPosition = 0;
	private float mCurrentPositionOffset = 0f;
	private int mLastScrollX = 0;

	private final Paint mIndicatorPaint;
	private int mIndicatorColor = 0xFF666666;
	private int mIndicatorHeight;
	private int mTabPadding;
	private int mScrollOffset;

	private Typeface mTabTypeface = null;
	private int mTabTypefaceStyle = Typeface.BOLD;
	private int mTabTextSize;
	private int mTabTextColor = 0xFF666666;
	private int mTabTextColorSelected = 0xFF666666;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport stretches tabsContainer to the strip's width when the tabs are narrow, so
		// the weights can share the spare space. Drawing is turned on so that onDraw runs and
		// paints the indicator.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// Sizes are turned into pixels once. For example, at a density of 2 the line is 6px, the
		// padding 24px and the scroll offset 104px.
		mIndicatorHeight = dp(3);
		mTabPadding = dp(12);
		mScrollOffset = dp(52);
		mTabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

		mIndicatorPaint = new Paint();
		mIndicatorPaint.setAntiAlias(true);
		mIndicatorPaint.setStyle(Paint.Style.FILL);
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * The pager must have its adapter already; the tabs are made from its page titles.
	 */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// Throws here because notifyDataSetChanged reads the count and titles from the adapter.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// This replaces any listener already on the pager. Other code must listen through
		// setOnPageChangeListener on the strip, which receives every call.
		pager.setOnPageChangeListener(mPageListener);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	/**
	 * タブを作り直す
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		// The tab count is cached for onDraw and scrollToChild. A null title gives an empty tab.
		mTabCount = mPager.getAdapter().getCount();
		for (int i = 0; i < mTabCount; i++) {
			CharSequence title = mPager.getAdapter().getPageTitle(i);
			addTab(i, title != null ? title.toString() : "");
		}
		mCurrentPosition = mPager.getCurrentItem();
		mCurrentPositionOffset = 0f;
		updateTabStyles();
		// The scroll is posted to run after layout, because the tabs have no left positions before
		// they are laid out.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(mCurrentPosition, 0);
			}
		});
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setPadding(mTabPadding, 0, mTabPadding, 0);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only moves the pager. The listener's onPageSelected then restyles the tabs and
				// moves the line.
				mPager.setCurrentItem(position);
			}
		});
		// Tabs share the spare width when they fit; otherwise the row scrolls.
		tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View v = tabsContainer.getChildAt(i);
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
				tab.setTypeface(mTabTypeface, mTabTypefaceStyle);
				// The tab at mCurrentPosition gets the selected color and all other tabs get the
				// normal color.
				tab.setTextColor(i == mCurrentPosition ? mTabTextColorSelected : mTabTextColor);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		if (mTabCount == 0 || tabsContainer.getChildAt(position) == null) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// Subtracting mScrollOffset keeps part of the previous tab in view, for example a left of
		// 300 with offset 40 and 104px gives 236. The first tab at rest scrolls to its own left.
		if (position > 0 || offset > 0) {
			newScrollX -= mScrollOffset;
		}
		// onPageScrolled calls this many times per swipe, so an unchanged value skips scrollTo.
		if (newScrollX != mLastScrollX) {
			mLastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || mTabCount == 0) {
			return;
		}
		View currentTab = tabsContainer.getChildAt(mCurrentPosition);
		if (currentTab == null) {
			return;
		}
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();

		// While the pager scrolls, the line moves between the current tab and the next one.
		if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
			View nextTab = tabsContainer.getChildAt(mCurrentPosition + 1);
			// Linear blend by the offset. For example, with offset 0.25, the current tab spanning
			// 0–100 and the next spanning 100–220, the line spans 25–130.
			lineLeft = (mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft);
			lineRight = (mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight);
		}

		int height = getHeight();
		mIndicatorPaint.setColor(mIndicatorColor);
		// The line fills the bottom mIndicatorHeight pixels of the strip.
		canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mIndicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// The page offset times the tab width scrolls the row in step with the pager, for
				// example 0.5 of a 200px tab gives 100.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// At rest the row snaps to the current item with no offset.
				scrollToChild(mPager.getCurrentItem(), 0);
			}
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mCurrentPosition = position;
			// A selection clears the offset so the line sits fully under the new tab.
			mCurrentPositionOffset = 0f;
			updateTabStyles();
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setIndicatorColor(int indicatorColor) {
		mIndicatorColor = indicatorColor;
		invalidate();
	}

	public void setTypeface(Typeface typeface, int style) {
		mTabTypeface = typeface;
		mTabTypefaceStyle = style;
		// Setters restyle the existing tabs at once. Tabs rebuilt later get the same style,
		// because notifyDataSetChanged calls updateTabStyles after adding them.
		updateTabStyles();
	}

	/**
	 * @param textSizePx タブの文字サイズ(px)
	 */
	public void setTextSize(int textSizePx) {
		mTabTextSize = textSizePx;
		updateTabStyles();
	}

	/**
	 * The same color for every tab.
	 */
	public void setTextColor(int textColor) {
		// Gives the selected tab and the other tabs the same color.
		setTextColor(textColor, textColor);
	}

	/**
	 * @param selectedColor 選択中のタブの文字色
	 * @param textColor その他のタブの文字色
	 */
	public void setTextColor(int selectedColor, int textColor) {
		mTabTextColorSelected = selectedColor;
		mTabTextColor = textColor;
		updateTabStyles();
	}
}
