package jp.drasavia.ui.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 右から左へ進むシークバー（右開きの本用）。
 * The bar is drawn mirrored and touches are mirrored the same way, so progress 0 sits at the
 * right end and getProgress/setProgress keep their usual meaning.
 */
public class ReverseSeekBar extends SeekBar {

	public ReverseSeekBar(Context context) {
		super(context);
	}

	public ReverseSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReverseSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.save();
		// Scaling by -1 about the centre mirrors the bar left to right; save and restore keep the
		// flip out of later drawing.
		canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is mirrored for the seek bar and put back afterwards, since the same object
		// may still be read by the caller.
		float x = event.getX();
		// E.g. width 500: a touch at 100 is handed to the seek bar as 400.
		event.setLocation(getWidth() - x, event.getY());
		boolean ret = super.onTouchEvent(event);
		event.setLocation(x, event.getY());
		return ret;
	}
}
