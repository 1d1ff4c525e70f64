/*
 * RelativeLayout button that keeps its color in backgroundColor, switches to a fixed gray when
 * disabled, and restores beforeBackground when enabled again.
 */
package jp.drasavia.plus.ui.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DrasaviaButton extends RelativeLayout {
	
	public int beforeBackground;
	public int enableBackgroundColor;
	public final int disabledBackgroundColor = Color.parseColor("#E2E2E2");
	public int countFrame = 0;

	private int currentFrame = 0;
	private int minimumSize = 48;

	public int backgroundColor = Color.parseColor("#ff5926");

	public DrasaviaButton(Context context) {
		super(context);
	}

	public DrasaviaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAttributes(attrs);
	}

	protected void setAttributes(AttributeSet attrs) {

	}

	/**
	 * Darkens each channel by 30, floored at 0, with alpha 70; for example, the default #ff5926
	 * gives argb(70, 225, 59, 8).
	 */
	protected int makePressColor(){
		int r = (backgroundColor >> 16) & 0xFF;
		int g = (backgroundColor >> 8) & 0xFF;
		int b = (backgroundColor >> 0) & 0xFF;

		r = r - 30 < 0 ? 0 : r-30;
		g = g - 30 < 0 ? 0 : g-30;
		b = b - 30 < 0 ? 0 : b-30;

		return Color.argb(70, r, g, b);
	}
	

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;

		// Remembered only while enabled, so the gray stored by setEnabled(false) doesn't overwrite
		// it; beforeBackground is 0 until a color is set while the button is enabled.
		if(isEnabled())	beforeBackground = backgroundColor;

		invalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(enabled){
			setBackgroundColor(beforeBackground);
		}else{
			setBackgroundColor(disabledBackgroundColor);
		}
	}
}
