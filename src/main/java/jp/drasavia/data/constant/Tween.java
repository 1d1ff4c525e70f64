package jp.drasavia.data.constant;

import android.animation.TimeInterpolator;

/**
 * Easings: tables that TweenManager's timer path reads by per-mille progress, and interpolators
 * for its animator path.
 */
public class Tween {

	public static class None{
		/**
		 * Linear: entry i holds (i + 1) / 1000, so the last of the 1000 entries is 1.
		 */
		public static final double[] none = new double[1000];

		static{
			// Indexed by per-mille progress, e.g. none[499] is 0.5.
			for(int i = 0; i < none.length; i++){
				none[i] = (i + 1) / 1000.0;
			}
		}
	}
	public static class QuintEaseIn implements TimeInterpolator{
		@Override
		public float getInterpolation(float t){
			// E.g. t 0.5 gives 0.03125.
			return t * t * t * t * t;
		}
	}
	public static class QuintEaseOut implements TimeInterpolator{
		@Override
		public float getInterpolation(float t){
			// Mirrors ease-in: e.g. t 0.5 gives -0.03125 + 1 = 0.96875.
			t -= 1f;
			return t * t * t * t * t + 1f;
		}
	}
	public static class BounceInterpolator extends android.view.animation.BounceInterpolator{
	}
}
