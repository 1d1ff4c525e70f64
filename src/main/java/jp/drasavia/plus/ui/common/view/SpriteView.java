/*
 * Plays a frame animation by cropping cells out of a sprite-sheet bitmap and showing one at a
 * time. Setting a sprite runs initData, which works out the grid, the per-frame timer delay and
 * the ready flag, then shows the start frame. Playback is a chain: draw shows a frame and restarts
 * the timer while playing, and each timer completion calls nextFrame or prevFrame, which call draw
 * again. Frames are numbered 1 to totalframe, row by row, and draw clamps to that range and
 * handles looping at the ends.
 */
package jp.drasavia.plus.ui.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;

import jp.drasavia.manager.TimerManager;
import jp.drasavia.plus.R;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.utils.BitmapUtil;
import jp.drasavia.utils.MemoryUtil;

public class SpriteView extends CustomImageView {
	public SequenceViewListener listener;

	public int currentframe = 0;

	private int duration = 500;
	private int pieceWidthCount = -1;
	private int pieceHeightCount = -1;
	/** The grid was worked out from the sprite, so a new sprite works it out again. */
	private boolean isAutoCount = false;
	private TimerManager.TimerObject timerFrame;
	public boolean isLoop = false;
	public boolean isLoopReverse = false;

	public int repeatCount = 0;
	public boolean isPlaying = false;
	public boolean isReverse = false;
	private boolean isReady = false;

	private int pieceWidthSize = 0;
	private int pieceHeightSize = 0;
	private int totalframe = 0;
	private Bitmap sprite;

	public SpriteView(Context context, Bitmap sprite, int duration, int pieceWidthCount, int pieceHeightCount) {
		super(context);
		this.sprite = sprite;
		this.duration = duration;
		this.pieceWidthCount = pieceWidthCount;
		this.pieceHeightCount = pieceHeightCount;
		initData();
	}

	public SpriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(attrs != null){
			int bacgroundColor = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android","background", -1);
			if(bacgroundColor != -1){
				setBackgroundResource(bacgroundColor);
			}else{
				String background = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","background");
				if(background != null){
					setBackgroundColor(Color.parseColor(background));
				}
			}
			final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SequenceView);

			// Styleable indices: 3 is duration, 2 the start frame, 7 and 6 the column and row
			// counts, 4 loop, and 8 the sprite resource.
			duration = array.getInteger(3, duration);
			currentframe = array.getInteger(2, currentframe);
			pieceWidthCount = array.getInteger(7, -1);
			pieceHeightCount = array.getInteger(6, -1);
			isLoop = array.getBoolean(4, false);

			// The sprite attribute is decoded only when SDK_INT is above Honeycomb's level.
			// Otherwise the sprite has to be set from code.
			if(Build.VERSION_CODES.HONEYCOMB < Build.VERSION.SDK_INT){
				int resid = array.getResourceId(8, -1);
				if(resid != -1){
					sprite = BitmapFactory.decodeResource(getResources(), resid);
					if(sprite != null){
						initData();
					}
				}
			}
		}
	}
	public void setSprite(Bitmap sprite){
		this.sprite = sprite;
		initData();
	}

	public void setBitmap(int resid){
		sprite = BitmapFactory.decodeResource(getResources(), resid);
		if(sprite != null)initData();
	}
	public void setBitmap(Bitmap spite){
		sprite = spite;
		if(sprite != null)initData();
	}

	public void setBitmap(int resid,int duration,int pieceWidthCount,int pieceHeightCount){
		sprite = BitmapFactory.decodeResource(getResources(), resid);
		this.duration = duration;
		this.pieceWidthCount = pieceWidthCount;
		this.pieceHeightCount = pieceHeightCount;
		// Clearing isAutoCount makes initData use the given grid instead of recomputing it from
		// the sheet.
		isAutoCount = false;
		if(sprite != null)initData();
	}
	public void setBitmap(Bitmap spite,int duration,int pieceWidthCount,int pieceHeightCount){
		sprite = spite;
		this.duration = duration;
		this.pieceWidthCount = pieceWidthCount;
		this.pieceHeightCount = pieceHeightCount;
		isAutoCount = false;
		if(sprite != null)initData();
	}
	private void initData(){
		if(pieceWidthCount == -1 || pieceHeightCount == -1 || isAutoCount){
			// Auto mode assumes square frames in a single row, so a 480x48 sheet gives 10 columns
			// of 48 pixels.
			pieceWidthCount = sprite.getWidth()  / sprite.getHeight();
			pieceHeightCount = 1;
			isAutoCount = true;
		}

		// A sheet narrower than it is tall gives 0 columns, so initData stops here and the view
		// never becomes ready.
		if(pieceWidthCount < 1 || pieceHeightCount < 1)return;
		pieceWidthSize = sprite.getWidth() / pieceWidthCount;
		pieceHeightSize = sprite.getHeight() / pieceHeightCount;
		totalframe = pieceWidthCount * pieceHeightCount;

		if(sprite == null || totalframe < 1 || duration < 1)return;

		timerFrame = TimerManager.instance.create();
		// The timer fires once per frame: 500 ms over 10 frames is 50 ms per step. With integer
		// division, a duration shorter than the frame count gives 0.
		timerFrame.setDuration(duration / totalframe);
		timerFrame.setListener(new TimerManager.TimerListener() {
			@Override
			public void onComplete(int currentIndex) {
				if(isReverse){
					prevFrame();
				}else{
					nextFrame();
				}
			}
		});
		isReady = true;
		int startFrame = currentframe;
		// currentframe is zeroed so draw sees a changed frame and crops, even when the start frame
		// equals the old value.
		currentframe = 0;
		gotoAndStop(startFrame);
	}

	private void draw(int frame){
		boolean isComplete = false;
		// Running past an end stops playback. It counts as completion only at the end in the
		// current direction, so going below frame 1 while playing forward just stops on frame 1.
		if(frame < 1){
			frame = 1;
			isPlaying = false;
			isComplete = isReverse ? true : false;
		}else if(frame > totalframe){
			frame = totalframe;
			isPlaying = false;
			isComplete = isReverse ? false : true;
		}

		if(isPlaying == false && isComplete){
			// On completion, looping or a positive repeatCount restarts from the first frame of
			// the current direction and decrements repeatCount each time. isLoopReverse instead
			// flips direction and keeps playing from the end just reached. The listener hears
			// every completion.
			if(isLoop || 0 < repeatCount){
				isPlaying = true;
				frame = isReverse ? totalframe : 1;
				repeatCount--;
			}
			if(isLoopReverse){
				isReverse = (isReverse ? false : true);
				isPlaying = true;
			}
			if(listener != null)listener.onComplete();
		}

		if(currentframe != frame){
			currentframe = frame;
			// Cells are taken row by row: with 4 columns, frame 6 gives cnt 5, which is column 1,
			// row 1.
			int cnt = (currentframe - 1);
			int x = pieceWidthSize * (cnt % pieceWidthCount);
			int y = pieceHeightSize * (cnt / pieceWidthCount);
			int w = pieceWidthSize;
			int h = pieceHeightSize;
			// A failed crop, including running out of memory, is ignored and the previous image
			// stays shown.
			try {
				Bitmap bitmap = BitmapUtil.cropBitmap(sprite, x, y, w, h);
				setImageBitmap(bitmap);
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
		}
		// Restarting the timer after each draw is what carries playback on to the next tick.
		if(isPlaying)timerFrame.start();
	}

	public void play(){
		play(currentframe);
	}

	public void play(int frame){
		// Calls made while already playing, or before initData has succeeded, are ignored.
		if(!isReady || isPlaying == true)return;
		isPlaying = true;
		isReverse = false;
		draw(frame);
		timerFrame.start();
	}

	public void reverse(){
		reverse(currentframe);
	}

	public  void reverse(int frame){
		if(!isReady || isPlaying == true)return;
		isPlaying = true;
		isReverse = true;
		draw(frame);

		timerFrame.start();
	}

	public void stop(){
		stop(true);
	}

	public void stop(boolean isGoFirstFrame){
		if(!isReady)return;
		isPlaying = false;
		if(timerFrame.isRunning) timerFrame.stop(false);
		// stop(true) shows frame 1 and stop(false) shows the last frame. pause, by contrast,
		// leaves the current frame shown.
		gotoAndStop(isGoFirstFrame ? 1 : totalframe);
	}

	public void gotoAndStop(int frame){
		if(!isReady)return;
		isPlaying = false;
		draw(frame);
	}

	public void pause(){
		if(!isReady)return;
		isPlaying = false;
		if(timerFrame.isRunning) timerFrame.stop(false);
	}

	public void nextFrame(){
		if(!isReady)return;
		draw(currentframe + 1);
	}
	public void prevFrame(){
		if(!isReady)return;
		draw(currentframe - 1);
	}

	public void destroy(){
		listener = null;
		// Releases the listener, the frame timer and the sprite bitmap, and also passes the view
		// itself to MemoryUtil.clear.
		if(timerFrame != null)timerFrame.destroy();
		MemoryUtil.clear(sprite);
		MemoryUtil.clear(this);
	}

	public interface SequenceViewListener {
		public void onComplete();
		public void onError(String msg);
	}
}
