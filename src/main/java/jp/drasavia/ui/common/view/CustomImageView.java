/*
 * ImageView that derives one measured dimension from the other. By default it uses the drawable's
 * intrinsic aspect ratio. After setRate it uses a fixed ratio instead. isFixWidth decides whether
 * the width from the measure spec drives the height, or the height drives the width. When neither
 * case applies, normal ImageView measurement is used.
 */
package jp.drasavia.ui.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CustomImageView extends ImageView {

	public boolean isFixWidth		= true;
	private boolean isCustomSize	= false;
	private float rate				= 0f;

	public CustomImageView(Context context) {
		super(context);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		int width  = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);

		// Example: with width 300 and a 200x100 drawable, the height is ceil(300*100/200) = 150.
		if (d != null && isCustomSize==false) {
			if( isFixWidth ){
				height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / d.getIntrinsicWidth());
			}else{
				width = (int) Math.ceil(((float) height) * (float) d.getIntrinsicWidth() / d.getIntrinsicHeight());
			}
			setMeasuredDimension(width, height);
		}else if(isCustomSize == true && rate > 0){
			if( isFixWidth ){
				height = (int) (width * rate);
			}else{
				width = (int) (height * rate);
			}
			setMeasuredDimension(width, height);
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	/**
	 * isCustomSize is never reset, so the drawable ratio is not used again. A rate of 0 or less
	 * falls through to default measurement.
	 */
	public void setRate(float rate){
		this.isCustomSize = true;
		this.rate = rate;
	}
	
	/**
	 * This sets the measured size immediately, but the next onMeasure replaces it. That pass uses
	 * the stored rate, not this argument.
	 */
	public void setWidthSize(int height, float rate){
		this.isCustomSize = true;
		int width = (int) (height * rate);
		setMeasuredDimension(width, height);
	}

	public void setHeightSize(int width, float rate){
		this.isCustomSize = true;
		int height = (int) (width * rate);
		setMeasuredDimension(width, height);
	}
}
