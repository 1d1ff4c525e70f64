/*
 * Turns a drag gesture into an auto-scroll speed and draws a fading arrow that shows the direction
 * and strength. touchEvent records the start point and the current finger point. A drag longer
 * than 10 px switches joystick mode on, which starts the fragment's auto scroll. While joystick
 * mode is on, onDraw maps the drag distance to a step from -10 to 10, passes it to setAutoScroll,
 * draws an arrow bitmap and calls invalidate, so it keeps redrawing frame after frame.
 * Construction requires a DetailMainActivity context whose mFragment is already a ComicFragment.
 */
package jp.drasavia.plus.ui.detail.layout.comic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.detail.layout.ComicFragment;

@SuppressLint("Recycle")
public class DetailJoystickView extends View{
	private DetailMainActivity mActivity;
	private ComicFragment mFragment;
	
	private final int ANIMATION_DURATION = 150;

	public boolean isDrawJoystick = false;

	public boolean isDrawJoystickTemp = false;
	
	/**
	 * Holds the full value from getAction(), including pointer index bits; onDraw compares it
	 * against the plain down, move and up codes to choose the fade direction.
	 */
	private int touchState = 0;
	
	private Paint paintCurrent;
	private Paint paintTop;
	private Paint paintBottom;
	
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	private float distanceSize = 200.0f;
	private PointF pointInit = new PointF(0,0);
	private PointF pointCurrent = new PointF(0,0);
	private float  distanceCurrent = 0;
	
	public DetailJoystickView(Context context) {
		super(context);
		initView(context);
	}
	public DetailJoystickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DetailJoystickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	private void initView(Context context){
		mActivity = (DetailMainActivity) context;
		// The fragment is read once at construction, so it must already be set on the activity.
		mFragment = (ComicFragment) mActivity.mFragment;
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		distanceSize = screenHeight / 2;
		
		paintTop = new Paint();
		// Both arrow paints start fully transparent and fade in by 10 per frame in onDraw.
		paintTop.setAlpha(0);
		paintBottom = new Paint();
		paintBottom.setAlpha(0);
	}
	
	
	public void setJoystickDraw(boolean isDraw){
		// Only real state changes reach the fragment; the start call comes before the flag is set,
		// and the end call comes after it is cleared.
		if(isDraw != isDrawJoystick){
			if(isDraw){
				mFragment.setStartAutoScroll();
				isDrawJoystick = isDraw;
			}else{
				isDrawJoystick = isDraw;
				mFragment.setEndAutoScroll();
			}
		}
	}
	private float getDistance(PointF p1, PointF p2)
	{
	    return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
	}
	private double getAngle(float x, float y){
		double angle = 0;
	    if(x >= 0 && y >= 0){
			angle = Math.toDegrees(Math.atan(y/x));
		}else if( x < 0 && y >= 0){
			angle = 180 + Math.toDegrees(Math.atan(y/x));
		}else if( x < 0 && y < 0){
			angle = 180 + Math.toDegrees(Math.atan(y/x));
		}else if( x >= 0 && y < 0){
			angle = 360 + Math.toDegrees(Math.atan(y/x));
		}
	    return angle;
	}
	public void touchEvent(MotionEvent event) {
		switch ((touchState = event.getAction()) & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			isDrawJoystickTemp = isDrawJoystick;
			// A new touch first stops any running joystick and remembers whether it was on, then
			// falls through to the move case, which records a distance of 0.
			setJoystickDraw(false);
			pointInit.set(event.getX(), event.getY());
			pointCurrent.set(event.getX(), event.getY());
		case MotionEvent.ACTION_MOVE:
			pointCurrent.set(event.getX(), event.getY());
			distanceCurrent = getDistance(pointInit, pointCurrent);
			
			if(isDrawJoystick){
				invalidate();
			}else{
				// A drag longer than 10 px turns joystick mode on; onDraw then needs a distance of
				// at least 20 before it scrolls or draws.
				if(distanceCurrent > 10){
					setJoystickDraw(true);
				}
			}
			break;
		// Putting down a second finger ends joystick mode.
		case MotionEvent.ACTION_POINTER_DOWN:
			if(isDrawJoystick){
				setJoystickDraw(false);
			}
			break;
		case MotionEvent.ACTION_UP:
			if(!isDrawJoystick && isDrawJoystickTemp){
			}
			break;
		}
		
	}
	@Override
	protected void onDraw (Canvas canvas){
		if(isDrawJoystick){
			canvas.save();
			int distance = (int)distanceCurrent;
			if(distance >= 20){
				// The distance becomes a speed step: 130 px gives 6, which selects the middle up
				// arrow; 250 px gives 12, which is capped at 10.
				distance = (distance / 20);
				if(distance > 10)distance = 10;
				// A finger below its start point gives a negative step, so it scrolls the other
				// way and shows a down arrow.
				if(pointCurrent.y > pointInit.y){
					distance *= -1;
				}
				mFragment.setAutoScroll(distance);
				
				int alpha = 0;
				Paint pt = null;
				Bitmap bm = null;
				float x = 0;
				float y = 0;
				// The display size is read again on every frame so that arrow placement follows
				// rotation.
				Display display = mActivity.getWindowManager().getDefaultDisplay();
				screenWidth = display.getWidth();
				screenHeight = display.getHeight();
				
				if(distance > 0){
					pt = paintTop;
					if(distance > 6){
						bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_up_03);
					}else if(distance > 3){
						bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_up_02);
					}else{
						bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_up_01);
					}
					x = (screenWidth / 2) - (bm.getWidth() / 2);
					y = bm.getHeight();
					paintBottom.setAlpha(0);
				}else if(distance < 0){
					pt = paintBottom;
					if(distance < -6){
						bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_down_03);
					}else if (distance < -3){
						bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_down_02);
					}else{
						bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_down_01);
					}
					x = (screenWidth / 2) - (bm.getWidth() / 2);
					// The down arrow sits three bitmap heights above the bottom edge, and the up
					// arrow one bitmap height below the top.
					y = (screenHeight) - (bm.getHeight() * 3);
					paintTop.setAlpha(0);
				}
				
				if(bm != null){
					// Alpha rises by 10 per frame and needs 26 frames to reach 255. For any other
					// stored action, such as a pointer action carrying index bits, alpha is set to
					// 0.
					if((touchState == MotionEvent.ACTION_DOWN) || (touchState == MotionEvent.ACTION_MOVE)){
						alpha = pt.getAlpha() + 10;
						if(alpha > 255)alpha = 255;
					}else if(touchState == MotionEvent.ACTION_UP){
						alpha = pt.getAlpha() - 10;
						if(alpha < 0)alpha = 0;
					}
					pt.setAlpha(alpha);
					
					canvas.drawBitmap(bm, x, y, pt);
				}
				canvas.restore();
				// Calling invalidate asks for another frame, so drawing continues while the
				// joystick is on and the drag is at least 20 px.
				invalidate();
			}
		}
	}
	
	
	
	public void start(){
		this.invalidate();
		this.setVisibility(View.VISIBLE);
	}
	public void stop(){
		this.setVisibility(View.GONE);
	}
	/**
	 * After this, touch handling that reaches setJoystickDraw or onDraw has no fragment or
	 * activity to call.
	 */
	public void destroy() {
		mActivity = null;
		mFragment = null;
	}
}
