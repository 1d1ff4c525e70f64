package jp.drasavia.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Timers on the main thread. A run spreads count ticks evenly over duration, reports every tick
 * to onUpdate and, after the last one, onComplete.
 */
public class TimerManager {

	/**
	 * Created when the class loads, so instance is set before any use.
	 */
	public static TimerManager instance = null;

	static{
		instance = new TimerManager();
	}

	private TimerManager(){
	}
	public TimerObject create(){
		return new TimerObject();
	}
	public class TimerObject implements Runnable{

		private TimerListener listener = new TimerListener();
		private long duration = 1000;
		private int count = 1;

		private int currentCount = 0;
		private long startTime = 0;
		/**
		 * Tied to the main looper: ticks and callbacks run on the main thread, whichever thread
		 * starts the timer.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());

		public boolean isRunning = false;

		public TimerObject setListener(TimerListener listener){
			this.listener = listener;
			return this;
		}
		public TimerObject setDuration(long duration){
			this.duration = duration;
			return this;
		}
		/**
		 * count must be at least 1; 0 makes the tick time divide by zero.
		 */
		public TimerObject setCount(int count){
			this.count = count;
			return this;
		}
		public TimerObject start(long duration){
			setDuration(duration);
			return start();
		}
		/**
		 * Starts a new run from tick 0; a run in progress is dropped without completing.
		 */
		public TimerObject start(){
			handler.removeCallbacks(this);
			currentCount = 0;
			// uptimeMillis is the clock Handler.postAtTime uses. Any other clock would misplace
			// every tick.
			startTime = SystemClock.uptimeMillis();
			isRunning = true;
			scheduleNext();
			return this;
		}
		public TimerObject stop(){
			return stop(false);
		}
		/**
		 * With isCompleteListener the listener's onComplete gets the ticks counted so far.
		 */
		public TimerObject stop(boolean isCompleteListener){
			// Removing the pending tick means no further onUpdate or onComplete comes from this
			// run.
			handler.removeCallbacks(this);
			isRunning = false;
			if(isCompleteListener && listener != null){
				listener.onComplete(currentCount);
			}
			return this;
		}
		/**
		 * Once destroyed, no callback runs, even if the timer is started again, until setListener
		 * is called.
		 */
		public void destroy(){
			stop(false);
			listener = null;
		}
		/**
		 * Each tick time is counted from startTime, not from the previous tick, so a late tick
		 * does not push the later ones back.
		 */
		private void scheduleNext(){
			// Ticks are placed from the start time, e.g. 60 ticks over 1200 ms fall every 20 ms.
			handler.postAtTime(this, startTime + duration * (currentCount + 1) / count);
		}
		@Override
		public void run(){
			currentCount++;
			final int tick = currentCount;
			final boolean isLast = tick >= count;
			// The run's state is settled before the callbacks, so a listener may restart, stop or
			// destroy this timer.
			if(isLast){
				isRunning = false;
			}else{
				scheduleNext();
			}
			if(listener != null) listener.onUpdate(tick);
			if(isLast && listener != null) listener.onComplete(tick);
		}
	}
	/**
	 * Default listener that ignores every tick; subclasses override what they need.
	 */
	public static class TimerListener{
		public void onUpdate(int count){ }
		public void onComplete(int count){ }
	}
}
