/*
 * Draws a toggle with a 48dp minimum size and a centred 20dp child view that plays a twelve-frame
 * check-mark sprite. A touch released inside the view flips the check flag and notifies the
 * listener. setChecked does the same from code and can skip the listener. While pressed, the outer
 * view paints a translucent circle. The inner Check view reads the outer check, step, maxStep and
 * sprite-size fields to animate forward when checked and backward when unchecked, swapping its
 * background drawable at each end.
 */
package jp.drasavia.plus.ui.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import jp.drasavia.plus.R;
import jp.drasavia.utils.DisplayUtil;

public class DrasaviaCheckBox extends DrasaviaButton{
	public boolean isLastTouch=false;
	boolean press=false;
	boolean check=false;
	Check checkView;
	int maxStep=11;
	int spriteSizeW = 48;
	int spriteSizeH = 48;
	int step = 0;
	public DrasaviaCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void setAttributes(AttributeSet attrs) {
		setBackgroundResource(R.drawable.drasavia_button_background);
		setMinimumHeight((int)DisplayUtil.dpToPx(getContext(), 48));
		setMinimumWidth((int)DisplayUtil.dpToPx(getContext(), 48));
		// The background comes from android:background: a resource id is resolved as a colour, a
		// literal colour string is parsed, and with neither the primary colour is used.
		int bacgroundColor = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android","background", -1);
		if(bacgroundColor != -1){
			setBackgroundColor(getResources().getColor(bacgroundColor));
		}else{
			String background = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","background");
			if(background != null){
				setBackgroundColor(Color.parseColor(background));
			}else{
				setBackgroundColor(getResources().getColor(R.color.primary));
			}
		}
		checkView = new Check(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)DisplayUtil.dpToPx(getContext(), 20), (int)DisplayUtil.dpToPx(getContext(), 20));
		params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		checkView.setLayoutParams(params);
		addView(checkView);

		// The initial check state is applied in a posted runnable, so it runs on a later turn of
		// the UI thread's queue after this method returns, and it notifies the listener like any
		// setChecked call.
		boolean check = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "check", false);
		if(check){
			post(new Runnable() {
				@Override
				public void run() {
					setChecked(true);
					setPressed(false);
				}
			});
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isEnabled()){return true;}
		isLastTouch = true;
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			press=true;
			invalidate();
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			press=false;
			invalidate();
			// Only a release inside the view's bounds toggles the state. Releasing outside just
			// clears the press and leaves isLastTouch true.
			if(event.getX() <= getWidth() && event.getX() >= 0 && event.getY() <= getHeight() && event.getY() >= 0){
				isLastTouch = false;
				check=!check;
				if(onCheckListener != null){
					onCheckListener.onCheck(check);
				}
				// Checking restarts the sprite at frame 0 and switches to the checked background.
				// Unchecking changes nothing here, because Check.onDraw counts step down and
				// restores the unchecked background itself.
				if(check) step = 0;
				if(check)checkView.changeBackground();
			}
		}else if(event.getAction() ==MotionEvent.ACTION_CANCEL){
			press=false;
			invalidate();
		}
		return true;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(press){
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(check ? makePressColor() : Color.parseColor("#446D6D6D"));
			canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2, paint);
			// Invalidating from onDraw keeps redrawing while press holds, so the circle stays
			// until ACTION_UP or ACTION_CANCEL clears it.
			invalidate();
		}
	}
	public void setChecked(boolean check){
		setChecked(check, true);
	}
	/**
	 * Passing isListener as false changes the state silently. When it is true, the listener runs
	 * after the background change.
	 */
	public void setChecked(boolean check, boolean isListener){
		this.check = check;
		setPressed(false);
		if(check) step = 0;
		if(check)checkView.changeBackground();
		if(onCheckListener != null && isListener){
			onCheckListener.onCheck(check);
		}
	}
	public boolean isChecked(){
		return this.check;
	}
	public boolean toggle(){
		setChecked(!check);
		return isChecked();
	}
	OnCheckListener onCheckListener;
	public void setOncheckListener(OnCheckListener listener){
		this.onCheckListener = listener;
	}
    public interface  OnCheckListener {
		void onCheck(boolean check);
    };

	@SuppressLint("DrawAllocation")
	class Check extends View{
		Bitmap sprite;
		public Check(Context context) {
			super(context);
			setBackgroundResource(R.drawable.background_checkbox_uncheck);
			try {
				sprite = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sprite_check);
				// The sprite holds maxStep + 1 = 12 frames side by side, so a 576-pixel-wide sheet
				// gives 48-pixel frames.
				spriteSizeW = sprite.getWidth() / (maxStep + 1);
				spriteSizeH = sprite.getHeight();
			}catch (NullPointerException e){
				spriteSizeW = 48;
				spriteSizeH = 48;
				sprite = Bitmap.createBitmap(spriteSizeW, spriteSizeH, Bitmap.Config.ARGB_4444);
			}
		}
		public void changeBackground(){
			if(check){
				setBackgroundResource(R.drawable.background_checkbox_check);
				LayerDrawable layer = (LayerDrawable)getBackground();
				GradientDrawable shape = (GradientDrawable)layer.findDrawableByLayerId(R.id.shape_bacground);
				shape.setColor(backgroundColor);
			}else{
				setBackgroundResource(R.drawable.background_checkbox_uncheck);
			}
		}
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Each draw moves step one toward 11 while checked, or one down while unchecked, and
			// reaching -1 swaps in the unchecked background. The source rectangle then picks frame
			// step: step 3 with 48-pixel frames reads x 144 to 192.
			if(check){
				if(step < maxStep){
					step++;
				}
			}else{
				if(step >= 0)step--;
				if(step == -1) changeBackground();
			}
			Rect src = new Rect(spriteSizeW * step,0,spriteSizeW * step + spriteSizeW ,spriteSizeH);
			Rect dst = new Rect(0, 0, getWidth() - 2, getHeight());
			canvas.drawBitmap(sprite, src, dst, null);
			// Invalidating here schedules the next draw, so the sprite keeps advancing frame by
			// frame.
			invalidate();
		}
	}
}
