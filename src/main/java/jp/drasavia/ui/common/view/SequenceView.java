/*
 * Plays a frame animation cut from one sprite sheet laid out as a grid, read left to right and
 * then top to bottom. initData works out the grid and the frame size, creates a timer that ticks
 * once per frame, and shows the start frame. Each tick calls nextFrame or prevFrame, which go
 * through draw. draw clamps the frame, handles looping and end of play, crops and caches the frame
 * on first use, and restarts the timer while playing. Public controls only act after isReady is
 * set.
 */
package jp.drasavia.ui.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import jp.drasavia.common.R;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.utils.BitmapUtil;
import jp.drasavia.utils.MemoryUtil;

public class SequenceView extends AppCompatImageView{
	/**
	 * 1-based number of the frame on screen, and 0 before anything is drawn.
	 */
	public int currentframe = 0;
	private TimerManager.TimerObject timerFrame;
	/**
	 * Length of one full pass through every frame; each timer tick lasts duration / totalframe.
	 */
	private int duration = 500;
	private int pieceWidthCount = -1;
	private int pieceHeightCount = -1;
	private int basePxWidthImage = -1;
	private int basePxHeightImage = -1;
	public boolean isLoop = false;
	public boolean isLoopReverse = false;//終端に達したら逆にプレイする
	public boolean isPlaying = false;
	public boolean isReverse = false;
	private boolean isReady = false;
	private int pieceWidthSize = 0;
	private int pieceHeightSize = 0;
	private int totalframe = 0;
	private boolean isNotKnowCount = false;
	/**
	 * The grid was worked out from the sprite, so a new sprite works it out again.
	 */
	private boolean isAutoCount = false;
	private Bitmap sprite;
	/**
	 * Cropped frames indexed by frame number, with slot 0 unused. draw fills the slots lazily, and
	 * destroy recycles them.
	 */
	Bitmap[] bitmap = null;
	public SequenceView(Context context , Bitmap sprite , int duration, int pieceWidthCount, int pieceHeightCount) {
		super(context);
		this.sprite = sprite;
		this.duration = duration;
		this.pieceWidthCount = pieceWidthCount;
		this.pieceHeightCount = pieceHeightCount;
		this.initData();
	}

	/**
	 * For sheets whose grid size is unknown: the column and row counts are later found by dividing
	 * the sprite size by the base piece size.
	 */
	public SequenceView(Context context , Bitmap sprite , int duration , boolean isNotKnowCount, int basePxWidthImage, int basePxHeightImage) {
		super(context);
		this.sprite = sprite;
		this.duration = duration;
		this.pieceWidthCount = -1;
		this.pieceHeightCount = -1;
		this.isNotKnowCount = isNotKnowCount;
		this.basePxWidthImage = basePxWidthImage;
		this.basePxHeightImage = basePxHeightImage;
		this.initData();
	}
	/**
	 * android:background may be a resource or a colour string. The sprite comes from sequenceImage
	 * only on API levels above Honeycomb; on other levels it must be set through setBitmap or
	 * setSprite.
	 */
	public SequenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			int color = attrs.getAttributeResourceValue(
					"http://schemas.android.com/apk/res/android",
					"background", -1);
			if (color != -1) {
				setBackgroundResource(color);
			} else {
				String strcolor = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background");
				if (strcolor != null) {
					this.setBackgroundColor(Color.parseColor(strcolor));
				}
			}

			TypedArray array = context.obtainStyledAttributes(attrs , R.styleable.SequenceView);
			this.duration = array.getInteger(R.styleable.SequenceView_duration, this.duration);
			this.currentframe = array.getInteger(R.styleable.SequenceView_currentframe, this.currentframe);
			this.pieceWidthCount = array.getInteger(R.styleable.SequenceView_pieceWidthCount, -1);
			this.pieceHeightCount = array.getInteger(R.styleable.SequenceView_pieceHeightCount, -1);
			this.isNotKnowCount = array.getBoolean(R.styleable.SequenceView_isNotKnowCount, false);
			this.basePxWidthImage = array.getInteger(R.styleable.SequenceView_basePxWidthImage, -1);
			this.basePxHeightImage = array.getInteger(R.styleable.SequenceView_basePxHeightImage, -1);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
				int seq = array.getResourceId(R.styleable.SequenceView_sequenceImage, -1);
				if ( seq != -1 ){
					this.sprite = BitmapFactory.decodeResource(getResources(), seq);
					if (this.sprite != null) this.initData();
				}
			}
		}
	}

	public void setSprite(Bitmap bmp){
		this.sprite = bmp;
		this.initData();
	}

	public void setBitmap(int resid){
		this.sprite = BitmapFactory.decodeResource(getResources(), resid);
		if (this.sprite != null) this.initData();
	}
	public void setBitmap(Bitmap sprite){
		this.sprite = sprite;
		if (this.sprite != null) this.initData();
	}

	private void initData(){
		// Base piece sizes win over any given counts. Example: a 600x200 sprite with 100x100
		// pieces gives 6 columns and 2 rows.
		if(this.isNotKnowCount && this.basePxWidthImage > 0 && this.basePxHeightImage > 0){
			this.pieceWidthCount = this.sprite.getWidth() / this.basePxWidthImage;
			this.pieceHeightCount = this.sprite.getHeight() / this.basePxHeightImage;
		}else
		if (this.pieceWidthCount == -1 || this.pieceHeightCount == -1 || this.isAutoCount){
			// Assumes square frames in a single row. Example: a 400x100 sprite gives 4 columns, 1
			// row, 4 frames of 100x100.
			this.pieceWidthCount = this.sprite.getWidth() / this.sprite.getHeight();
			this.pieceHeightCount = 1;
			this.isAutoCount = true;
		}
		// A sprite smaller than one piece gives a zero count, and then no grid or timer is built.
		if (this.pieceWidthCount < 1 || this.pieceHeightCount < 1) return;
		// frames are indexed from 1 to totalframe
		bitmap = new Bitmap[pieceWidthCount * pieceHeightCount + 1];
		this.pieceWidthSize = this.sprite.getWidth() / pieceWidthCount;
		this.pieceHeightSize = this.sprite.getHeight() / pieceHeightCount;
		this.totalframe = pieceWidthCount * pieceHeightCount;

		if (this.sprite != null && this.totalframe > 0 && this.duration > 0) {
			timerFrame = TimerManager.instance.create();
			// Example: duration 500 over 4 frames gives ticks of 125.
			timerFrame.setDuration(this.duration / this.totalframe);
			timerFrame.setListener(new TimerManager.TimerListener() {
				@Override
				public void onComplete(int count) {
					if (isReverse){
						prevFrame();
					}else{
						nextFrame();
					}
				}
			});
			isReady = true;
			// Starts from 0 so draw always crops the start frame; 0 itself clamps to frame 1.
			int startFrame = this.currentframe;
			this.currentframe = 0;
			gotoAndStop(startFrame);
		}
	}
	/**
	 * An out-of-range frame stops play and is clamped to 1 or totalframe. Running off the end in
	 * the current play direction counts as the end of the sequence. Running off the other end only
	 * clamps.
	 */
	private void draw(int frame) {
		boolean isReverseEvent = false;
		if ( frame < 1 ) {
			frame = 1;
			this.isPlaying = false;
			isReverseEvent = this.isReverse;
		} else if ( frame > this.totalframe ) {
			frame = this.totalframe;
			this.isPlaying = false;
			isReverseEvent = !this.isReverse;
		}
		if ( !this.isPlaying && isReverseEvent ){
			// A plain loop restarts from the far end in the same direction. Example: forward play
			// past the last frame jumps back to frame 1.
			if ( this.isLoop ) {
				this.isPlaying = true;
				if ( this.isReverse ){
					frame = this.totalframe;
				}else{
					frame = 1;
				}
			}
			// Turns play around at the end instead. The listener hears about every end reached,
			// whether or not play goes on.
			if ( this.isLoopReverse ){
				this.isReverse = !this.isReverse;
				this.isPlaying = true;
			}
			if (this.listener != null) this.listener.onComplete();
		}


		// Asking for the frame already shown skips cropping and setImageBitmap.
		if ( this.currentframe != frame ){
			this.currentframe = frame;
			try {
				if(bitmap[currentframe] == null){
					int cnt = this.currentframe-1;
					// Example: with 3 columns, frame 5 gives cnt 4, so the crop is column 1, row 1
					// (both counted from 0).
					int leftlen = pieceWidthSize * (cnt % this.pieceWidthCount);
					int toplen = pieceHeightSize * (cnt / this.pieceWidthCount);
					bitmap[currentframe] = BitmapUtil.cropBitmap(sprite, leftlen, toplen, pieceWidthSize, pieceHeightSize);
				}
				setImageBitmap(bitmap[currentframe]);
			}catch ( OutOfMemoryError e ){
			}catch ( Exception e ){
			}
		}

		// Each tick is one shot, so play continues only while this restarts the timer.
		if ( this.isPlaying ){
			timerFrame.start();
		}

	}
	public void play(){
		this.play(this.currentframe);
	}
	/**
	 * Ignored while already playing. It always plays forward from the given frame, and reverse is
	 * its backward twin.
	 */
	public void play(int frame){
		if ( this.isReady && !this.isPlaying ){
			this.isPlaying = true;
			this.isReverse = false;
			this.draw(frame);
			this.timerFrame.start();
		}
	}
	public void reverse(){
		this.reverse(this.currentframe);
	}
	public void reverse(int frame){
		if ( this.isReady && !this.isPlaying ){
			this.isPlaying = true;
			this.isReverse = true;
			this.draw(frame);
			this.timerFrame.start();
		}
	}
	public void stop(){
		this.stop(true);
	}
	/**
	 * Unlike pause, this also jumps to frame 1, or to the last frame when isGoFirstFrame is false.
	 */
	public void stop(boolean isGoFirstFrame){
		if ( this.isReady ){
			this.isPlaying = false;
			if (this.timerFrame.isRunning) this.timerFrame.stop(false);
			this.gotoAndStop(isGoFirstFrame ? 1 : this.totalframe);
		}
	}
	public void gotoAndStop(int frame){
		if ( this.isReady ){
			this.isPlaying = false;
			this.draw(frame);
		}
	}
	/**
	 * Keeps the current frame so play() resumes from it.
	 */
	public void pause(){
		if ( this.isReady ){
			this.isPlaying = false;
			if (this.timerFrame.isRunning){
				this.timerFrame.stop(false);
			}
		}
	}
	public void nextFrame(){
		if ( this.isReady ) this.draw(this.currentframe+1);
	}
	public void prevFrame(){
		if ( this.isReady ) this.draw(this.currentframe-1);
	}

	/**
	 * Subclasses override only what they need; draw fires onComplete.
	 */
	public static class SequenceViewListener{
		public void onError(String message){}
		public void onComplete(){}
	}
	public SequenceViewListener listener;

	public void destroy(){
		// The listener is dropped first so no further completion reaches it while the frames and
		// the timer are released.
		this.listener = null;
		if(bitmap != null){
			for(Bitmap bit : bitmap){
				if(bit != null) bit.recycle();
			}
			bitmap = null;
		}
		if ( this.timerFrame != null ) this.timerFrame.destroy();
		MemoryUtil.clear(this.sprite);
		MemoryUtil.clear(this);
	}

}
