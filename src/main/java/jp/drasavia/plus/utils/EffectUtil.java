package jp.drasavia.plus.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * ボタン押下時のエフェクト
 */
public class EffectUtil {

	/** 押下中の透明度 */
	private static final float PRESSED_ALPHA = 0.5f;

	/**
	 * Sets the click listener on every view and dims each view while it is pressed. Null views
	 * are skipped, so callers may pass views that were never looked up.
	 */
	public static void addButtonClickEffect(View.OnClickListener listener, View... views) {
		if (views == null) return;
		for (View view : views) {
			if (view == null) continue;
			view.setOnClickListener(listener);
			// This replaces any touch listener the view had; one shared listener serves all views,
			// since it keeps no state.
			view.setOnTouchListener(sPressEffect);
		}
	}

	/**
	 * Only changes the alpha and never consumes the event, so the click still reaches the listener.
	 */
	private static final View.OnTouchListener sPressEffect = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(PRESSED_ALPHA);
					break;
				case MotionEvent.ACTION_UP:
				// CANCEL comes when a parent such as a scroll view takes over the gesture; without
				// it the view would stay dimmed.
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1f);
					break;
				default:
					break;
			}
			return false;
		}
	};
}
