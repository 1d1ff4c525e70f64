package jp.drasavia.ui.common.view;

import android.graphics.Matrix;
import android.view.View;

/**
 * A width and height for VideoPlayerView: the measured size that keeps the video's aspect ratio,
 * and the matrix that places the video inside the view.
 */
public class VideoPlayerSize {

	public enum ScaleType {
		/** The video at its own size, anchored at the view's top left corner */
		LEFT_TOP,
	}

	public int width;
	public int height;

	public VideoPlayerSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public boolean invalid() {
		// Zero or negative on either side counts as unknown.
		return width <= 0 || height <= 0;
	}

	/**
	 * The largest size inside the measure specs with the video's aspect ratio. An exact spec on
	 * both sides keeps one side and shrinks the other; an unspecified one takes the video's size.
	 */
	public static VideoPlayerSize measureMediaSize(int widthMeasureSpec, int heightMeasureSpec, int videoWidth, int videoHeight) {
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

		// An unknown video size gives 0 x 0, which invalid() reports, so callers must check it.
		if (videoWidth <= 0 || videoHeight <= 0) {
			return new VideoPlayerSize(0, 0);
		}

		int width;
		int height;
		if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
			width = widthSize;
			height = heightSize;
			// Cross-multiplying in long compares the aspect ratios without int overflow or
			// rounding. E.g. a 1080 x 1080 spec with a 1920 x 1080 video keeps width 1080 and sets
			// height to 1080*1080/1920 = 607.
			if ((long) videoWidth * height < (long) width * videoHeight) {
				width = (int) ((long) height * videoWidth / videoHeight);
			} else if ((long) videoWidth * height > (long) width * videoHeight) {
				height = (int) ((long) width * videoHeight / videoWidth);
			}
		} else if (widthMode == View.MeasureSpec.EXACTLY) {
			width = widthSize;
			height = (int) ((long) width * videoHeight / videoWidth);
			// AT_MOST caps the derived height, and the width is then scaled back down to keep the
			// ratio.
			if (heightMode == View.MeasureSpec.AT_MOST && height > heightSize) {
				height = heightSize;
				width = (int) ((long) height * videoWidth / videoHeight);
			}
		} else if (heightMode == View.MeasureSpec.EXACTLY) {
			height = heightSize;
			width = (int) ((long) height * videoWidth / videoHeight);
			if (widthMode == View.MeasureSpec.AT_MOST && width > widthSize) {
				width = widthSize;
				height = (int) ((long) width * videoHeight / videoWidth);
			}
		} else {
			// Reached with UNSPECIFIED or AT_MOST on both sides: start from the video's own size
			// and shrink only as needed.
			width = videoWidth;
			height = videoHeight;
			if (heightMode == View.MeasureSpec.AT_MOST && height > heightSize) {
				height = heightSize;
				width = (int) ((long) height * videoWidth / videoHeight);
			}
			// Width is checked after height. Each shrink keeps the ratio, so the result fits both
			// limits.
			if (widthMode == View.MeasureSpec.AT_MOST && width > widthSize) {
				width = widthSize;
				height = (int) ((long) width * videoHeight / videoWidth);
			}
		}
		return new VideoPlayerSize(width, height);
	}

	/**
	 * The transform for a TextureView of viewSize showing a video of videoSize. A TextureView
	 * stretches the video over the whole view; the matrix undoes or changes that.
	 */
	public static class ScaleManager {
		private final VideoPlayerSize mViewSize;
		private final VideoPlayerSize mVideoSize;

		public ScaleManager(VideoPlayerSize viewSize, VideoPlayerSize videoSize) {
			mViewSize = viewSize;
			mVideoSize = videoSize;
		}

		/**
		 * Null when either size is not known.
		 */
		public Matrix getScaleMatrix(ScaleType scaleType) {
			if (mViewSize.invalid() || mVideoSize.invalid()) {
				return null;
			}
			Matrix matrix = new Matrix();
			// Only LEFT_TOP is handled; any other constant would leave the identity matrix, i.e.
			// the stretched video.
			switch (scaleType) {
				case LEFT_TOP:
					// Video size over view size undoes the stretch, and the pivot at 0,0 keeps the
					// top left corner. E.g. a 1080 x 1920 view with a 1080 x 608 video scales by
					// (1, 0.3167).
					matrix.setScale((float) mVideoSize.width / mViewSize.width, (float) mVideoSize.height / mViewSize.height, 0, 0);
					break;
			}
			return matrix;
		}
	}
}
