package jp.drasavia.plus.ui.detail.layout.touch;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.ui.detail.item.tail.DetailTailViewLayout;

/**
 * タッチ漫画の最終ページ
 *
 * The same tail as the scroll comic (author, recommend, favourite, share, next episode, ads),
 * in a scroll view the width of the page. The context must be a DetailMainActivity, as the tail
 * view requires.
 */
public class DetailTouchTailLayout extends FrameLayout {

	private ScrollView mScrollView;
	private DetailTailViewLayout mTailView;

	public DetailTouchTailLayout(Context context, int width) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

		mScrollView = new ScrollView(context);
		mScrollView.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT));
		// Fill the viewport so a tail shorter than the page still stretches to the page's full
		// height.
		mScrollView.setFillViewport(true);
		addView(mScrollView);

		mTailView = new DetailTailViewLayout(context);
		mTailView.setLayoutParams(new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
		mScrollView.addView(mTailView);
	}

	public void setData(ContentListVO contentListVO) {
		mTailView.setContentListVO(contentListVO);
		// New data always opens at the top. Without this, the scroll position from the previous
		// data would carry over.
		mScrollView.scrollTo(0, 0);
	}

	public void destroy() {
		if (mTailView != null) {
			mTailView.destroy();
		}
	}
}
