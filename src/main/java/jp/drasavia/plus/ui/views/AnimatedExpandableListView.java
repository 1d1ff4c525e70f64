package jp.drasavia.plus.ui.views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose children fade in when their group opens, by a tap or by expandGroup.
 * Its adapter must be an AnimatedExpandableListAdapter, which gives the real child views and counts.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	/** 子ビューのフェードイン時間(ms) */
	private static final int ANIMATION_DURATION = 300;

	private AnimatedExpandableListAdapter mAdapter;
	private OnGroupExpandListener mOnGroupExpandListener;

	public AnimatedExpandableListView(Context context) {
		super(context);
		init();
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The list keeps this listener for itself; one set from outside is called after it.
		super.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				if (mAdapter != null) {
					mAdapter.startExpandAnimation(groupPosition);
				}
				if (mOnGroupExpandListener != null) {
					mOnGroupExpandListener.onGroupExpand(groupPosition);
				}
			}
		});
	}

	@Override
	public void setOnGroupExpandListener(OnGroupExpandListener onGroupExpandListener) {
		mOnGroupExpandListener = onGroupExpandListener;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter is shown without the fade.
		mAdapter = adapter instanceof AnimatedExpandableListAdapter ? (AnimatedExpandableListAdapter) adapter : null;
	}

	/**
	 * 破棄: アダプタとリスナーを外す
	 */
	public void destory() {
		mOnGroupExpandListener = null;
		setOnGroupClickListener(null);
		setOnChildClickListener(null);
		// The cast picks the ExpandableListAdapter overload. ExpandableListView's
		// setAdapter(ListAdapter) throws. This also clears mAdapter.
		setAdapter((ExpandableListAdapter) null);
	}

	/**
	 * Adapter whose subclasses give getRealChildView and getRealChildrenCount; the children of a
	 * group opened within the last ANIMATION_DURATION ms fade in as the list lays them out.
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		private int mAnimatingGroup = -1;
		private long mExpandTime = 0;

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		/**
		 * Only one group fades at a time. Opening another group moves the fade and its timer to
		 * that group.
		 */
		void startExpandAnimation(int groupPosition) {
			mAnimatingGroup = groupPosition;
			mExpandTime = SystemClock.uptimeMillis();
		}

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			if (view != null && groupPosition == mAnimatingGroup) {
				long elapsed = SystemClock.uptimeMillis() - mExpandTime;
				if (elapsed < ANIMATION_DURATION) {
					// Only the rest of the fade is played, so rows laid out late end with the first ones.
					Animation fade = new AlphaAnimation((float) elapsed / ANIMATION_DURATION, 1f);
					fade.setDuration(ANIMATION_DURATION - elapsed);
					view.startAnimation(fade);
				} else {
					// Once the time is up, the group stops fading, so later scrolling shows its
					// rows at once.
					mAnimatingGroup = -1;
				}
			}
			return view;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			// Final, so a subclass gives its count through getRealChildrenCount.
			return getRealChildrenCount(groupPosition);
		}
	}
}
