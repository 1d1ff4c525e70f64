/*
 * ViewPager that adds a touch lock, an optional wrap-to-tallest-page height, and one listener
 * object for both page changes and gestures. setOnListener connects an internal page-change
 * listener and a gesture touch listener. Both forward into DrasaviaViewPagerListener, and destroy
 * disconnects them. The page-change listener converts the scroll states dragging, settling and
 * idle into onDrag, onDragEnd and onComplete. DrasaviaPagerListener builds on those calls to
 * follow whether a drag crosses between novel and comic pages, and reports a colour for each.
 */
package jp.drasavia.ui.common.view;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.IntDef;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import jp.drasavia.utils.DisplayUtil;

public class DrasaviaViewPager extends ViewPager {
	/**
	 * While true, both onTouchEvent and onInterceptTouchEvent return false. The pager then neither
	 * swipes nor takes touches from its children.
	 */
	public boolean isSwipeHold			= false;
	public boolean isInfinite			= false;
	/**
	 * When true, onMeasure sizes the pager to its tallest attached page.
	 */
	public boolean isResizePage			= false;

	private DrasaviaViewPagerListener mListener = null;
	/**
	 * Every callback is a no-op, so subclasses override only what they need.
	 */
	public static class DrasaviaViewPagerListener {
		public void onDrag(int position){}
		public void onDragging(int position, float positionOffset, int positionOffsetPixels){}
		public void onDragEnd(int position){}
		
		public void onSelected(int position, boolean isPageChange) {
		}
		
		public void onComplete(int position, boolean isPageChange) {
		}
		
		public void onClick(MotionEvent e) {
		}

		public void onDoubleClick(MotionEvent e) {
		}

		public void onLongClick(MotionEvent e) {
		}
		public void onSwipe(Swipe direction) {
		}
	}
	public enum Swipe {
		UP,
		DOWN,
		LEFT,
		RIGHT,
	}
	
	/**
	 * Non
	 */
	public static final int STATE_DRAGGING_NONE = 0;
	/**
	 * Novel
	 */
	public static final int STATE_DRAGGING_NOVEL = 1;
	/**
	 * Comic
	 */
	public static final int STATE_DRAGGING_COMIC = 2;


	@IntDef({STATE_DRAGGING_NONE, STATE_DRAGGING_NOVEL, STATE_DRAGGING_COMIC})
	@Retention(RetentionPolicy.SOURCE)
	public @interface StateDragging {
	}

	public DrasaviaViewPager(Context context) {
		super(context);
	}

	public DrasaviaViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier touch listener with a new gesture listener bound to this pager.
	 */
	public void setOnListener(DrasaviaViewPagerListener listener){
		mListener = listener;
		addOnPageChangeListener(onPageChangeListener);
		setOnTouchListener( new OnSwipeTouchListener( this.getContext() ) );
	}

	public void setSwipeHold(boolean bol){
		isSwipeHold = bol;
	}
	
	/**
	 * ViewPager clamps the index to the adapter range, so calling this on the last page stays
	 * there.
	 */
	public void nextPage(boolean animation){
		super.setCurrentItem(getCurrentItem()+1, animation);
	}
	
	public void prevPage(boolean animation){
		super.setCurrentItem(getCurrentItem()-1, animation);
	}
	
	@Override
	public void setCurrentItem(int item){
		super.setCurrentItem(item);
	}
	
	@Override
	public void setCurrentItem(int item, boolean animation){
		super.setCurrentItem(item, animation);
	}
	
	/**
	 * Returns 0 when no adapter is set.
	 */
	public int getCount(){
		if( getAdapter() != null ) return getAdapter().getCount();
		else return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(isSwipeHold) {
			return false;
		}else{
			return super.onTouchEvent(event);
		}
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(isSwipeHold) {
			return false;
		}else{
			return super.onInterceptTouchEvent(event);
		}
	}

	/**
	 * isInitComplete makes the first onPageScrolled send onComplete(position, true) once, which
	 * reports the starting page. isPositionChange is cleared when a drag starts and set on
	 * selection, so the idle onComplete tells whether the page actually changed.
	 */
	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener()
	{
		private boolean isInitComplete		= true;
		private boolean isPositionChange	= false;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if(mListener != null){
				mListener.onDragging(position, positionOffset, positionOffsetPixels);
			}
			if(isInitComplete && mListener != null){
				isInitComplete = false;
				if(mListener != null) mListener.onComplete(position, true);
			}
		}

		@Override
		public void onPageSelected(int position) {
			isPositionChange = true;
			if(mListener != null){
				mListener.onSelected(position, isPositionChange);
            }
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if(state ==  ViewPager.SCROLL_STATE_DRAGGING){
				isPositionChange = false;
				if(mListener != null) mListener.onDrag(getCurrentItem());
			}else if(state ==  ViewPager.SCROLL_STATE_SETTLING){
				if(mListener != null) mListener.onDragEnd(getCurrentItem());
			}else if(state ==  ViewPager.SCROLL_STATE_IDLE){
				if(mListener != null){
					mListener.onComplete( getCurrentItem(), isPositionChange );
				}
			}
		}
	};

	/**
	 * Unregisters the page-change listener, drops the callback target and removes the touch
	 * listener.
	 */
	public void destroy(){
		if( onPageChangeListener != null){
			removeOnPageChangeListener(onPageChangeListener);
		}
		onPageChangeListener = null;
		mListener = null;
		setOnTouchListener( null );
	}

	/**
	 * Each attached child is re-measured with unbounded height, and the pager is measured again at
	 * exactly the tallest result. For example, pages of 300 and 420 give 420. Only pages inside
	 * the offscreen limit count.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(isResizePage){
			int height = 0;
			for(int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				int h = child.getMeasuredHeight();
				if(h > height) height = h;
			}
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	/**
	 * Subclasses supply getPageState for each position and receive colours through onColorChange.
	 */
	public abstract static class DrasaviaPagerListener extends DrasaviaViewPagerListener{
		/**
		 * existingPosition set to -1 forces stateDragging to be recomputed on the next onDragging.
		 */
		int existingPosition = -1;
		int existingStateDragging = STATE_DRAGGING_NONE;

		@StateDragging
		int stateDragging;

		@ColorInt
		public final int mColorNovel;
		@ColorInt
		public final int mColorComic;
		@ColorInt
		int color;
		
		public DrasaviaPagerListener(@ColorInt int colorNovel, @ColorInt int colorComic) {
			mColorNovel = colorNovel;
			mColorComic = colorComic;
		}

		private int positionStart = 0;
		/**
		 * Ensures that a colour is reported on the very first onDragging.
		 */
		private boolean isStart = true;
		
		@CallSuper
		@Override
		public void onDrag(int position) {
			super.onDrag(position);
			positionStart = position;
			existingPosition = -1;
			existingStateDragging = STATE_DRAGGING_NONE;
		}

		@Override
		public void onDragEnd(int position) {
			super.onDragEnd(position);
			positionStart = position;
			existingPosition = -1;
		}

		@CallSuper
		private int getStateDragging(int startPosition, int position){
			int startState = getPageState( position == startPosition ? startPosition+1 : startPosition);
			int currentState = getPageState( position );
			return startState == currentState ? STATE_DRAGGING_NONE : currentState;
		}

		@CallSuper
		@Override
		public void onDragging(int position, float positionOffset, int positionOffsetPixels) {
			super.onDragging(position, positionOffset, positionOffsetPixels);
			// getPageState is called again only when the straddled page index changes, not on
			// every scroll frame.
			if(existingPosition != position){
				stateDragging = getStateDragging(positionStart, position);
			}
			existingPosition = position;
			
			// && binds tighter than ||, so this fires when the kinds differ and differ from the
			// last settled state, or on the first call. A fractional offset is passed as a
			// percentage, so 0.37 becomes 37.
			if( stateDragging != STATE_DRAGGING_NONE && existingStateDragging != stateDragging || isStart) {
				isStart = false;
				if( positionOffset == 0 && positionOffsetPixels == 0 ){
					color = stateDragging == STATE_DRAGGING_NOVEL ? mColorNovel : mColorComic;
				}else{
					color = DisplayUtil.blendColors( stateDragging == STATE_DRAGGING_NOVEL, (int)(positionOffset*100) );
				}
				onColorChange(color);
			}
		}


		@CallSuper
		@Override
		public void onComplete(int position, boolean isPageChange) {
			super.onComplete(position, isPageChange);
			// Syncs to the settled page, so the next drag reports a colour only on reaching a
			// different kind. A NONE page reports no colour.
			stateDragging = getPageState( position );
			existingStateDragging = stateDragging;
			if( stateDragging != STATE_DRAGGING_NONE){
				onColorChange(stateDragging == STATE_DRAGGING_NOVEL ? mColorNovel : mColorComic);
			}
		}

		@StateDragging
		public abstract int getPageState(int position);
		public abstract void onColorChange( @ColorInt int color);
	}

	/**
	 * An inner non-static class, so it can reach the pager's mListener.
	 */
	public class OnSwipeTouchListener implements View.OnTouchListener {

		private GestureDetector gestureDetector;

		public OnSwipeTouchListener(Context c){
			gestureDetector = new GestureDetector(c, new GestureListener());
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			return gestureDetector.onTouchEvent(motionEvent);
		}

		private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
			/** スワイプ判定に必要なスワイプ距離の閾値 */
			private static final int SWIPE_THRESHOLD = 100;
			/** スワイプ判定に必要なスワイプ速度の閾値 */
			private static final int SWIPE_VELOCITY_THRESHOLD = 100;

			//GestureRecognizer扱いのmLastOnDownEvent。GestureRecognizerのをそのまま参照すると値がチラチラ変わるので保持しておく
			protected MotionEvent mLastOnDownEvent = null;


			//onDownがないとonFlingが発生しないのでtrueを返すようにしておく
			@Override
			public boolean onDown(MotionEvent e) {
				mLastOnDownEvent = e;
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if( mListener != null ) mListener.onClick(e);
				return super.onSingleTapUp(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if( mListener != null ) mListener.onDoubleClick(e);
				return super.onDoubleTap(e);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if( mListener != null ) mListener.onLongClick(e);
				super.onLongPress(e);
			}

			/**
			 * e1 can be null, in which case the stored down event is used. The larger absolute
			 * displacement picks the axis, and both the distance and the velocity must exceed 100
			 * on that axis. Example: diffX -150, diffY 40 and velocityX -800 report LEFT. The
			 * method returns false on every path, so the fling is never consumed.
			 */
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				boolean result = false;
				try {
					float diffY = 0;
					float diffX = 0;

					try{
						if(e1 == null) e1 = mLastOnDownEvent;

						if( e1 != null && e2 != null){
							diffY = e2.getY() - e1.getY();
							diffX = e2.getX() - e1.getX();
						}else{
							// With no known down event, no swipe is reported.
							return result;
						}
					}catch(Exception e){
						ThrowableExtension.printStackTrace(e);
					}


					if( Math.abs( diffX ) > Math.abs( diffY ) ){//左右にスワイプしているので、縦のタッチは無視
						if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
							if (diffX > 0) {//右の場合
								if( mListener != null ) mListener.onSwipe(Swipe.RIGHT);
                            }else{//左の場合
								if( mListener != null ) mListener.onSwipe(Swipe.LEFT);
                            }
						}
					}
					else{//縦にスワイプしているので横のタッチは無視
						if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
							if (diffY > 0) {//下の場合
								if( mListener != null ) mListener.onSwipe(Swipe.DOWN);
							} else {//上の場合
								if( mListener != null ) mListener.onSwipe(Swipe.UP);
							}
						}
					}
				} catch (Exception exception) {
					ThrowableExtension.printStackTrace(exception);
				}
				return result;
			}
		}
	}
}
