/*
 * Singleton that creates tween objects which animate view properties or named float values and
 * report each step to a TweenListener. Each TweenObject is configured through chained setters,
 * then start runs it either with Android property animators or, when animators are disabled or
 * unsupported, with a Timer whose ticks are posted to a Handler and mapped through an easing
 * table. The shared frame rate sets both the timer period and the step count, and tweenList holds
 * each created object until its destroy removes it.
 */
package jp.drasavia.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import jp.drasavia.data.constant.Tween;

public class TweenManager {

	public static TweenManager instance = null;

	static{
		instance = new TweenManager();
	}

	private ArrayList<TweenObject> tweenList = null;
	/**
	 * Read by every TweenObject: 30 gives a timer period of 1000/30 = 33 ms and, for a 1000 ms
	 * duration, 33 steps. Existing tweens keep their completeCount until setDuration runs again.
	 */
	private int frameRate = 30;

	private TweenManager(){
		if(instance != null){
			throw new Error("Singleton double-instantiation, should never happen!");
		}
	}
	public int getFrameRate() {
		return frameRate;
	}
	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}
	/**
	 * The list is built lazily on first use.
	 */
	public TweenObject create(boolean enableAnimator){
		TweenObject obj = new TweenObject(enableAnimator);

		if(tweenList == null)tweenList = new ArrayList<TweenObject>();
		tweenList.add(obj);
		return obj;
	}
	/**
	 * Only drops references; the objects keep running, and their later destroy returns false
	 * because the list is gone.
	 */
	public void clearTweenList(){
		if(tweenList != null){
			tweenList.clear();
			tweenList = null;
		}
	}
	public class TweenObject{

		private boolean enableAnimator = true;

		private View target;
		private TimeInterpolator interpolator = new LinearInterpolator();
		private double[] ease = Tween.None.none;
		private TweenListener listener = new TweenListener();
		private String[] propertys = {"x","y","scaleX","scaleY","rotation","alpha"};
		private long duration = 1000;
		private long delay = 0;

		private int currentCount = 0;
		/**
		 * Step count for timer mode, from the default duration and the frame rate at construction;
		 * setDuration recomputes it.
		 */
		private int completeCount = (int) (duration / frameRate);
		/**
		 * Bound to the constructing thread, so timer ticks run on that thread's looper;
		 * construction needs a thread with a Looper.
		 */
		private final Handler handler = new Handler();
		private Timer timer = new Timer();
		private TimerTask mTimerTask;
		private boolean isOneShot = false;

		private TimerManager.TimerObject timerDelay;

		private HashMap<String, PropertyValuesHolder> listProperty;
		private HashMap<String, PropertyValuesHolder> listValue;
		private ArrayList<String> listValueCategory;
		private HashMap<String, ValueObject> listValueObject;
		private ObjectAnimator animatorView;
		private ValueAnimator animatorValue;

		public boolean isRunning = false;

		private TweenObject(boolean enableAnimator){
			this.enableAnimator = enableAnimator;
			// Below Ice Cream Sandwich the timer path is used.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) this.enableAnimator = false;
			if(enableAnimator){
				listProperty = new HashMap<String, PropertyValuesHolder>();
				listValue = new HashMap<String, PropertyValuesHolder>();
			}
			listValueCategory = new ArrayList<String>();
			listValueObject = new HashMap<String, ValueObject>();
		}
		public TweenObject setListener(TweenListener listener){
			this.listener = listener;
			return this;
		}
		public TweenObject setOneShot(boolean isOneShot){
			this.isOneShot = isOneShot;
			return this;
		}
		public TweenObject setEasing(double[] ease){
			this.ease = ease;
			return this;
		}
		public TweenObject setInterpolator(TimeInterpolator value){
			this.interpolator = value;
			return this;
		}
		public TweenObject setTarget(View v){
			this.target = v;
			return this;
		}
		@SuppressLint("NewApi")
		public TweenObject setTarget(View v,float pivotX,float pivotY){
			this.target = v;
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				v.setPivotX(pivotX);
				v.setPivotY(pivotY);
			}
			return this;
		}
		public TweenObject setDuration(long duration){
			this.duration = duration;
			this.completeCount = (int) (duration / frameRate);
			return this;
		}
		/**
		 * A positive delay makes start run the tween from this timer's completion; each call
		 * creates a new timer.
		 */
		public TweenObject setDelay(long delay){
			this.delay = delay;
			timerDelay = TimerManager.instance.create().setDuration(delay).setListener(new TimerManager.TimerListener(){
				@Override public void onComplete(int count) {
					startTween();
				}
			});
			return this;
		}
		public TweenObject setX(float... changeX){
			setValue("x",changeX);
			return this;
		}
		public TweenObject setY(float... changeY){
			setValue("y",changeY);
			return this;
		}
		public TweenObject setTranslate(float toX,float toY){
			setX(toX);
			setY(toY);
			return this;
		}
		public TweenObject setWidth(float... changeWidth){
			return this;
		}
		public TweenObject setHeight(float... changeHeight){
			return this;
		}
		public TweenObject setScaleX(float... changeScaleX){
			setValue("scaleX", changeScaleX);
			return this;
		}
		public TweenObject setScaleY(float... changeScaleY){
			setValue("scaleY", changeScaleY);
			return this;
		}
		public TweenObject setScale(float toScaleX,float toScaleY){
			setScaleX(toScaleX);
			setScaleY(toScaleY);
			return this;
		}
		public TweenObject setRotate(float... changeRotate){
			setValue("rotation", changeRotate);
			return this;
		}
		public TweenObject setAlpha(float... changeAlpha){
			setValue("alpha", changeAlpha);
			return this;
		}
		public TweenObject setValue(float... changeValue){
			return setValue("value",changeValue);
		}

		@SuppressLint("NewApi")
		public TweenObject setValue(String category,float...changeValue){
			if(enableAnimator){
				if(category == "x" || category == "y" || category == "scaleX" || category == "scaleY" || category == "rotation" || category == "alpha"){
					listProperty.put(category, PropertyValuesHolder.ofFloat(category,changeValue));
					return this;
				}
				listValue.put(category, PropertyValuesHolder.ofFloat(category,changeValue));
			}
			if(listValueObject.get(category) == null){
				listValueCategory.add(category);
			}
			listValueObject.put(category, new ValueObject(category,changeValue));
			return this;
		}
		@SuppressLint("NewApi")
		private void initTween(){
			if(enableAnimator){
				if(animatorView != null && animatorView.isRunning()){
					animatorView.removeAllListeners();
					animatorView.cancel();
					animatorView = null;
				}
				if(animatorValue != null && animatorValue.isRunning()){
					animatorValue.removeAllListeners();
					animatorValue.cancel();
					animatorValue = null;
				}
			}else{
				if(mTimerTask != null){
					currentCount = 0;
					isRunning = false;
					mTimerTask.cancel();
					mTimerTask = null;
				}
			}
		}

		@SuppressLint("NewApi")
		private void startTween(){
			if(enableAnimator){
				// Holders are gathered in the fixed order of propertys rather than insertion
				// order; listProperty only ever holds those names, so the array is filled
				// completely.
				PropertyValuesHolder[] list = new PropertyValuesHolder[listProperty.size()];
				int cnt = 0;
				for(String property : propertys){
					if(listProperty.get(property) != null){
						list[cnt++] = listProperty.get(property);
					}
				}
				if(target != null){
					animatorView = ObjectAnimator.ofPropertyValuesHolder(target, list);
					animatorView.setDuration(duration).setInterpolator(interpolator);
					animatorView.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							for(PropertyValuesHolder holder : animation.getValues()){
								try{
									listener.onUpdate(holder.getPropertyName(),(Float)animation.getAnimatedValue(holder.getPropertyName()));
								}catch(NullPointerException e){  }
							}
						}
					});
					animatorView.addListener(new Animator.AnimatorListener(){
						@Override public void onAnimationCancel(Animator animation){ }
						@Override
						public void onAnimationEnd(Animator animation) {
							// Clears the animators before reporting each property's final animated
							// value.
							initTween();
							for(PropertyValuesHolder holder : ((ValueAnimator)animation).getValues()){
								try{
									listener.onComplete(holder.getPropertyName(),(Float)((ValueAnimator)animation).getAnimatedValue(holder.getPropertyName()));
								}catch(NullPointerException e){ }
								if(isOneShot)destroy();
							}
						}
						@Override public void onAnimationRepeat(Animator animation){ }
						@Override public void onAnimationStart(Animator animation){ }
					});
					animatorView.start();
				}
				// Runs even with no target, so value-only tweens need no view; categories are read
				// in first-set order.
				list = new PropertyValuesHolder[listValue.size()];
				int cnt2 = 0;
				for(String category : listValueCategory){
					list[cnt2++] = listValue.get(category);
				}
				animatorValue = ValueAnimator.ofPropertyValuesHolder(list);
				animatorValue.setDuration(duration).setInterpolator(interpolator);
				animatorValue.start();
				animatorValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						for(PropertyValuesHolder holder : animation.getValues()){
							try{
								listener.onUpdate(holder.getPropertyName(),(Float)animation.getAnimatedValue(holder.getPropertyName()));
							}catch(NullPointerException e){  }
						}
					}
				});
				animatorValue.addListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation) {
						// Completion goes through stop, which reports each category's endValue.
						stop();
					 }
				});
			}else{
				isRunning = true;
				mTimerTask = new TimerTask(){
					@Override
					public void run() {
						handler.post(new Runnable(){
							@Override
							public void run(){
								if(isRunning){
									currentCount++;
									// Integer step-to-index mapping: with completeCount 33, step 1
									// gives 1000/33 = 30, minus 1 = 29, and step 33 gives 999, so
									// the easing table is read at indexes up to 999.
									double tmp = ease[(int) (Math.floor(currentCount * 1000 / completeCount) - 1)];
									for(String category : listValueCategory){
										listener.onUpdate(category,listValueObject.get(category).getCurrentValue(tmp));
									}
									// After the last step, stop reports each category's end value.
									if(currentCount >= completeCount){
										stop();
									}
								}
							}
						});
					}
				};
				// Runs at once, then every 1000/frameRate ms on the Timer's own thread; the posted
				// Runnable moves each tick to the Handler's thread.
				timer.schedule(mTimerTask, 0, 1000 / frameRate);
			}
		}
		public TweenObject start(long duration){
			setDuration(duration);
			return start();
		}
		public TweenObject start(){
			initTween();
			// initTween halts any run in progress first; a pending delay timer is restarted so the
			// delay counts from this call.
			if(delay > 0 && timerDelay != null){
				if(timerDelay.isRunning){
					timerDelay.stop(false);
				}
				timerDelay.start();
			}else{
				startTween();
			}
			return this;
		}
		@SuppressLint("NewApi")
		public TweenObject pause(){
			if(enableAnimator){
				// Animator pausing needs KitKat and does nothing on older versions. In timer mode
				// each call toggles, so a second call resumes; ticks while paused do not advance
				// the step count.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
					if(animatorView != null) animatorView.pause();
					if(animatorValue != null) animatorValue.pause();
				}
			}else{
				isRunning = !isRunning;
			}
			return this;
		}
		public TweenObject stop(){
			return stop(true);
		}
		/**
		 * With false the tween halts silently; with true each category's end value is reported and
		 * a one-shot tween destroys itself. That destroy clears listValueCategory mid-iteration,
		 * raising the ConcurrentModificationException caught below.
		 */
		public TweenObject stop(boolean isCompleteListener){
			initTween();
			try{
				for(String category : listValueCategory){
					if(isCompleteListener){
						listener.onComplete(category,listValueObject.get(category).endValue);
						if(isOneShot)destroy();
					}
				}
			}catch(ConcurrentModificationException e){}
			return this;
		}
		public TweenObject reverse(){
			if(enableAnimator){
				try {
					// Acts only when both animators exist, which needs a target to have been set.
					if(animatorView != null && animatorValue != null){
						animatorView.reverse();
						animatorValue.reverse();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return this;
		}
		/**
		 * Cancelling the java.util.Timer is permanent, so scheduling on it afterwards throws
		 * IllegalStateException. Returns true only if the object was still in tweenList.
		 */
		public boolean destroy(){
			try{
				initTween();
				timer.cancel();
				target = null;
				listener = null;
				if(listProperty != null)listProperty.clear();
				if(listValue != null)listValue.clear();
				if(listValueObject != null)listValueObject.clear();
				if(listValueCategory != null)listValueCategory.clear();
				if(timerDelay != null)timerDelay.destroy();
				if(tweenList != null)return tweenList.remove(this);
			}catch(Exception e){
				e.printStackTrace();
			}
			return false;
		}
		private class ValueObject{
			private String category = "";
			private float startValue = 0.0f;
			private float endValue = 0.0f;
			/**
			 * One value animates from 0 to it; two give start and end, and extra values are
			 * ignored. An empty array reaches the else branch and throws
			 * ArrayIndexOutOfBoundsException.
			 */
			private ValueObject(String category,float...changeValue){
				this.category = category;
				if(changeValue.length == 1){
					this.endValue = changeValue[0];
				}else{
					this.startValue = changeValue[0];
					this.endValue = changeValue[1];
				}
			}
			public String getCategory(){
				return category;
			}
			public float getEndValue(){
				return endValue;
			}
			/**
			 * Linear blend by the eased fraction: start 10, end 20 and ease 0.25 give 12.5.
			 */
			public float getCurrentValue(double currentEase){
				return (float)(startValue + ((endValue - startValue) * currentEase));
			}
		}
	}
	/**
	 * Default listener does nothing; the returned booleans are not read in this class.
	 */
	public static class TweenListener{
		public boolean onUpdate(String category,float value){ return true; }
		public boolean onComplete(String category,float value){ return true; }
	}
}
