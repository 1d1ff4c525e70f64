package jp.drasavia.ui.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ピンチ・ダブルタップで拡大できるImageView。
 * The image is fitted to the view (centred) at scale 1; pinching zooms between 1x and MAX_SCALE,
 * a drag pans a zoomed image inside its bounds, and a double tap that the TapListener lets through
 * toggles between 1x and DOUBLE_TAP_SCALE around the tapped point.
 */
public class ZoomImageView extends ImageView {

	/**
	 * zoomTo clamps every requested scale into [1, MAX_SCALE], so the image never shrinks below
	 * its fitted size.
	 */
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2.5f;
	/** 端に着いたとみなす誤差(px) */
	private static final float EDGE_SLOP = 1f;

	/** タップ通知 */
	public interface TapListener {
		void onSingleTapConfirmed(MotionEvent e);

		/** Returns true to let the view toggle its zoom for this double tap. */
		boolean onDoubleTapConfirmed(MotionEvent e);
	}

	/**
	 * destory sets these to null, and onTouchEvent then falls back to ImageView's own handling.
	 */
	private TapListener mTapListener = null;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;

	/** 等倍表示の行列 */
	private final Matrix mBaseMatrix = new Matrix();
	/** 拡大・移動分の行列 */
	private final Matrix mZoomMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private float mScale = 1f;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// setImageMatrix only takes effect with ScaleType.MATRIX; with the other scale types
		// ImageView ignores the image matrix.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The focus point is the scaling centre, so the content under the fingers stays
				// under them.
				zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning pauses during a pinch so the two gestures don't move the image at once.
				// At 1x applyMatrix recentres the image anyway.
				if (isZoomed() && !mScaleDetector.isInProgress()) {
					mZoomMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mTapListener != null) mTapListener.onSingleTapConfirmed(e);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// With no listener set, every double tap toggles the zoom.
				if (mTapListener == null || mTapListener.onDoubleTapConfirmed(e)) {
					if (isZoomed()) {
						resetZoom();
					} else {
						// From 1x this scales by a factor of 2.5 about the tapped point.
						zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
					}
				}
				return true;
			}
		});
	}

	public void setTabListener(TapListener listener) {
		mTapListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetZoom();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// destory clears both detectors together, so checking this one covers both.
		if (mGestureDetector == null) return super.onTouchEvent(event);
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	public boolean isZoomed() {
		// Scales within 0.1% of 1 count as unzoomed, so a pinch that ends just above 1 still
		// behaves as 1x.
		return mScale > 1.001f;
	}

	/** 等倍に戻す */
	public void resetZoom() {
		// ImageView's constructor may set a drawable before this class's fields exist.
		if (mZoomMatrix == null) return;
		mScale = 1f;
		// The zoom is cleared first so the applyMatrix below starts from the plain fit.
		mZoomMatrix.reset();
		// The fit depends on both the view size and the drawable, so it is rebuilt on every reset.
		updateBaseMatrix();
		applyMatrix();
	}

	/**
	 * True when the image does not reach past both side edges of the view, that is when it is not
	 * wider than the view or has been panned to its left or right edge.
	 */
	public boolean getInOutsideX() {
		RectF r = getImageRect();
		if (r == null) return true;
		return r.left >= -EDGE_SLOP || r.right <= getWidth() + EDGE_SLOP;
	}

	/** The same as getInOutsideX for the top and bottom edges. */
	public boolean getInOutsideY() {
		RectF r = getImageRect();
		if (r == null) return true;
		return r.top >= -EDGE_SLOP || r.bottom <= getHeight() + EDGE_SLOP;
	}

	/** 破棄 */
	public void destory() {
		mTapListener = null;
		mGestureDetector = null;
		mScaleDetector = null;
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		float target = Math.max(1f, Math.min(MAX_SCALE, scale));
		// The factor is relative to the current scale. For example, at 2x a request for 6 clamps
		// to 4, giving a factor of 2.
		float factor = target / mScale;
		mScale = target;
		mZoomMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/** Fits the drawable inside the view, centred, keeping its aspect ratio. */
	private void updateBaseMatrix() {
		mBaseMatrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (d == null || vw <= 0 || vh <= 0) return;
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			// A colour drawable has no size of its own and simply fills the view.
			return;
		}
		// Worked example: a 1000x500 image in a 400x400 view gives s = 0.4, an image of 400x200,
		// and a shift of (0, 100).
		float s = Math.min(vw / (float) dw, vh / (float) dh);
		mBaseMatrix.postScale(s, s);
		mBaseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
	}

	/** Keeps the zoomed image covering the view where it can, and centred where it is smaller. */
	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		// The zoom is post-concatenated, so it acts in view coordinates after the fit.
		mDrawMatrix.postConcat(mZoomMatrix);
		RectF r = getImageRect(mDrawMatrix);
		if (r != null) {
			float dx = 0, dy = 0;
			int vw = getWidth();
			int vh = getHeight();
			// An axis no larger than the view is centred. A larger axis is pushed back so that no
			// gap shows at either edge.
			if (r.width() <= vw) {
				dx = (vw - r.width()) / 2f - r.left;
			} else if (r.left > 0) {
				dx = -r.left;
			} else if (r.right < vw) {
				dx = vw - r.right;
			}
			if (r.height() <= vh) {
				dy = (vh - r.height()) / 2f - r.top;
			} else if (r.top > 0) {
				dy = -r.top;
			} else if (r.bottom < vh) {
				dy = vh - r.bottom;
			}
			if (dx != 0 || dy != 0) {
				// Both matrices are shifted, so the next pan starts from the corrected position.
				mZoomMatrix.postTranslate(dx, dy);
				mDrawMatrix.postTranslate(dx, dy);
			}
		}
		setImageMatrix(mDrawMatrix);
	}

	private RectF getImageRect() {
		Matrix m = new Matrix(mBaseMatrix);
		m.postConcat(mZoomMatrix);
		return getImageRect(m);
	}

	private RectF getImageRect(Matrix matrix) {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return null;
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(mRect);
		// A copy is returned because mRect is reused on every call.
		return new RectF(mRect);
	}
}
