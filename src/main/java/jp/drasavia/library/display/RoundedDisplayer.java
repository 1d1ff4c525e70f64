/*
 * Image-loader displayer that wraps each loaded bitmap in a RoundedDrawable and fades the view in
 * when the image did not come from the memory cache. getDisplayImageOption builds complete options
 * and converts the dp radii to px through DisplayUtil. The drawable maps the bitmap to its bounds
 * with a shader matrix and rebuilds its clip path whenever the bounds change, so each draw is a
 * single drawPath.
 */
package jp.drasavia.library.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import jp.drasavia.utils.DisplayUtil;

/**
 * 角丸で表示する画像ローダー用 displayer. Each corner has its own radius, and an image loaded
 * from the network or disc fades in.
 */
public class RoundedDisplayer implements BitmapDisplayer {

	/** Radii in px for Path.addRoundRect: top-left, top-right, bottom-right, bottom-left, x and y each */
	private final float[] mRadii;
	/**
	 * Zero or less turns the fade off.
	 */
	private final int mFadeDurationMillis;

	public RoundedDisplayer(float topLeft, float topRight, float bottomRight, float bottomLeft, int fadeDurationMillis) {
		// Each corner appears twice because addRoundRect takes an x and a y radius for every
		// corner.
		mRadii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
		mFadeDurationMillis = fadeDurationMillis;
	}

	/**
	 * Options for rounded title images: the radii are in dp, defaultImage shows while loading and
	 * when the image is missing or fails, and images are cached in memory and on disc.
	 */
	public static DisplayImageOptions getDisplayImageOption(Context context, int defaultImage,
			int topLeft, int topRight, int bottomRight, int bottomLeft,
			Bitmap.Config config, ImageScaleType scaleType, int fadeDurationMillis) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.bitmapConfig(config)
				.imageScaleType(scaleType)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedDisplayer(
						DisplayUtil.dpToPx(topLeft, context),
						DisplayUtil.dpToPx(topRight, context),
						DisplayUtil.dpToPx(bottomRight, context),
						DisplayUtil.dpToPx(bottomLeft, context),
						fadeDurationMillis))
				.build();
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// Every drawable made by this displayer gets the same radii array, which none of them
		// modifies.
		imageAware.setImageDrawable(new RoundedDrawable(bitmap, mRadii));
		// A memory-cache hit shows at once; an image from the network or disc fades in over
		// mFadeDurationMillis.
		if (mFadeDurationMillis > 0 && loadedFrom != LoadedFrom.MEMORY_CACHE) {
			FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), mFadeDurationMillis);
		}
	}

	/**
	 * Draws the bitmap stretched to the bounds through a rounded-rectangle path.
	 */
	protected static class RoundedDrawable extends Drawable {
		private final float[] mRadii;
		private final RectF mBitmapRect;
		private final RectF mRect = new RectF();
		private final Path mPath = new Path();
		private final BitmapShader mShader;
		private final Paint mPaint;

		public RoundedDrawable(Bitmap bitmap, float[] radii) {
			mRadii = radii;
			// CLAMP only affects pixels outside the bitmap, and the local matrix maps the bitmap
			// exactly onto the bounds, so no edge stretching shows.
			mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// The source rectangle in bitmap pixels for the mapping in onBoundsChange.
			mBitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setShader(mShader);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			// The path and the shader are laid out from width and height starting at 0,0.
			mRect.set(0, 0, bounds.width(), bounds.height());
			Matrix matrix = new Matrix();
			// FILL scales each axis separately; for example, a 200x100 bitmap in 100x100 bounds is
			// scaled by 0.5 horizontally and 1 vertically, so the aspect ratio is not kept.
			matrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
			mShader.setLocalMatrix(matrix);
			mPath.reset();
			mPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
		}

		@Override
		public void draw(Canvas canvas) {
			// Before any bounds are set the path is empty and nothing is drawn.
			canvas.drawPath(mPath, mPaint);
		}

		@Override
		public int getOpacity() {
			// The clipped corners are transparent, so the drawable cannot report itself as opaque.
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			mPaint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			mPaint.setColorFilter(cf);
		}
	}
}
