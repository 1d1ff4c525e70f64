package jp.drasavia.plus.ui.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.annotation.RawRes;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.view.animation.Interpolator;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.drasavia.utils.du;

/**
 * Draws the stroke paths of a small SVG (raw resource) up to a percentage of their length, so the
 * drawing can be traced from 0 to 1. Only &lt;path d=".."&gt; elements are read, scaled from the
 * SVG's viewBox (or width and height) to fit the view and centred.
 */
public class PathView extends View {

	/**
	 * Splits path data into one command letter plus its argument text, which runs up to the next
	 * command letter. The "e" and "E" of exponents are not command letters, so they stay in the
	 * arguments.
	 */
	private static final Pattern PATTERN_COMMAND = Pattern.compile("([MmLlHhVvCcSsQqTtAaZz])([^MmLlHhVvCcSsQqTtAaZz]*)");
	/**
	 * Reads compact SVG numbers: "10-5" gives 10 and -5, and "1.5.5" gives 1.5 and .5. A leading
	 * "+" is not part of a number.
	 */
	private static final Pattern PATTERN_NUMBER = Pattern.compile("-?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

	/** One path of the SVG with its own colour; drawPath is the part shown at the current percentage. */
	private static class SvgPath {
		Path source;
		Path scaled = new Path();
		Path drawPath = new Path();
		int color;
	}

	private final List<SvgPath> mPaths = new ArrayList<SvgPath>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mSvgWidth = 0f;
	private float mSvgHeight = 0f;
	private float mSvgLeft = 0f;
	private float mSvgTop = 0f;
	private float mPercentage = 0f;
	private float mPathWidth = 0f;
	/**
	 * While off, every path is drawn in mPathColor.
	 */
	private boolean mNaturalColors = false;
	private int mPathColor = Color.BLACK;
	private ValueAnimator mAnimator;

	public PathView(Context context) {
		super(context);
		init();
	}

	public PathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setColor(mPathColor);
	}

	/**
	 * Reads the SVG. A resource that cannot be read leaves the view empty.
	 */
	public void setSvgResource(@RawRes int svgResource) {
		// Paths are dropped before reading, so a second call replaces the first SVG instead of
		// adding to it.
		mPaths.clear();
		InputStream in = null;
		try {
			in = getResources().openRawResource(svgResource);
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser take it from the XML declaration.
			parser.setInput(in, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) continue;
				if ("svg".equals(parser.getName())) {
					readSize(parser);
				} else if ("path".equals(parser.getName())) {
					String d = parser.getAttributeValue(null, "d");
					if (d == null) continue;
					SvgPath svgPath = new SvgPath();
					svgPath.source = parsePathData(d);
					// The colour falls back from stroke to fill to mPathColor; parseColor decides
					// what counts as a colour.
					svgPath.color = parseColor(parser.getAttributeValue(null, "stroke"), parseColor(parser.getAttributeValue(null, "fill"), mPathColor));
					// Only the first stroke-width found is used, and a width already set by
					// setForcePathWidth is kept.
					if (mPathWidth <= 0f) {
						mPathWidth = parseFloat(parser.getAttributeValue(null, "stroke-width"), 0f);
					}
					mPaths.add(svgPath);
				}
			}
		} catch (Exception e) {
			du.v("PathView setSvgResource", e);
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
		// Runs after a failure too. Before layout the paths stay empty until onSizeChanged fits
		// them.
		scalePaths();
	}

	/**
	 * Stroke width in pixels for every path, in place of the SVG's own.
	 */
	public void setForcePathWidth(float width) {
		mPathWidth = width;
		scalePaths();
		invalidate();
	}

	/**
	 * Draws each path in its SVG stroke colour (or fill colour when it has no stroke).
	 */
	public void useNaturalColors() {
		mNaturalColors = true;
		invalidate();
	}

	/**
	 * 0 draws nothing, 1 draws the whole paths; values outside are clamped.
	 */
	public void setPercentage(float percentage) {
		mPercentage = Math.max(0f, Math.min(1f, percentage));
		updateDrawPaths();
		invalidate();
	}

	public float getPercentage() {
		return mPercentage;
	}

	public AnimatorBuilder getPathAnimator() {
		return new AnimatorBuilder(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		scalePaths();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no width from the SVG or setForcePathWidth, strokes are 1 px wide.
		mPaint.setStrokeWidth(mPathWidth > 0f ? mPathWidth : 1f);
		for (SvgPath svgPath : mPaths) {
			mPaint.setColor(mNaturalColors ? svgPath.color : mPathColor);
			canvas.drawPath(svgPath.drawPath, mPaint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A cancelled animation does not call the end listener (see AnimatorBuilder).
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	/**
	 * Fits the SVG area into the view's content area, keeping its aspect ratio, with half the stroke
	 * width kept free on every side.
	 */
	private void scalePaths() {
		// Example: a 200x100 view with no padding, stroke 4 and a 24x24 viewBox gives w 196, h 96
		// and scale min(8.17, 4) = 4. The 96x96 drawing is centred at x 52, y 2, which leaves 2 px
		// (half the stroke) above and below.
		float w = getWidth() - getPaddingLeft() - getPaddingRight() - mPathWidth;
		float h = getHeight() - getPaddingTop() - getPaddingBottom() - mPathWidth;
		// Nothing is drawn before layout or when the SVG has no size.
		if (w <= 0 || h <= 0 || mSvgWidth <= 0 || mSvgHeight <= 0) {
			for (SvgPath svgPath : mPaths) svgPath.scaled.reset();
			updateDrawPaths();
			return;
		}
		float scale = Math.min(w / mSvgWidth, h / mSvgHeight);
		Matrix matrix = new Matrix();
		// Moves the viewBox origin to 0,0 before scaling, then centres the scaled size in the
		// whole content area.
		matrix.setTranslate(-mSvgLeft, -mSvgTop);
		matrix.postScale(scale, scale);
		matrix.postTranslate(getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - mSvgWidth * scale) / 2f,
				getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mSvgHeight * scale) / 2f);
		for (SvgPath svgPath : mPaths) {
			svgPath.scaled.reset();
			svgPath.source.transform(matrix, svgPath.scaled);
		}
		updateDrawPaths();
	}

	/**
	 * Cuts every path (all its contours in order) at mPercentage of its length.
	 */
	private void updateDrawPaths() {
		for (SvgPath svgPath : mPaths) {
			svgPath.drawPath.reset();
			// This first pass sums every contour's length. forceClosed false keeps open strokes at
			// their drawn length.
			PathMeasure measure = new PathMeasure(svgPath.scaled, false);
			float total = 0f;
			do {
				total += measure.getLength();
			} while (measure.nextContour());
			// Example: contours of 30 and 70 at 0.5 give stop 50, so the first is drawn whole and
			// then 20 of the second.
			float stop = total * mPercentage;
			measure.setPath(svgPath.scaled, false);
			do {
				float length = measure.getLength();
				if (stop > 0f) {
					// startWithMoveTo true starts each contour at its own beginning, so it is not
					// joined to the previous one.
					measure.getSegment(0f, Math.min(length, stop), svgPath.drawPath, true);
				}
				// Once stop is used up, the loop ends before nextContour, so later contours are
				// left out.
				stop -= length;
			} while (stop > 0f && measure.nextContour());
		}
	}

	private void readSize(XmlPullParser parser) {
		String viewBox = parser.getAttributeValue(null, "viewBox");
		if (viewBox != null) {
			float[] box = numbers(viewBox);
			// A viewBox without exactly four numbers falls back to width and height, and the
			// current origin is kept.
			if (box.length == 4) {
				mSvgLeft = box[0];
				mSvgTop = box[1];
				mSvgWidth = box[2];
				mSvgHeight = box[3];
				return;
			}
		}
		// Units are dropped, so "300px" reads as 300. A missing value gives 0, which draws
		// nothing.
		mSvgWidth = parseFloat(parser.getAttributeValue(null, "width"), 0f);
		mSvgHeight = parseFloat(parser.getAttributeValue(null, "height"), 0f);
	}

	private static float parseFloat(String value, float defaultValue) {
		if (value == null) return defaultValue;
		Matcher m = PATTERN_NUMBER.matcher(value);
		return m.find() ? Float.parseFloat(m.group()) : defaultValue;
	}

	private static int parseColor(String value, int defaultValue) {
		try {
			// Only "#" values are read. Names, "none", url(..) and malformed hex all give the
			// default.
			if (value != null && value.startsWith("#")) return Color.parseColor(value);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	private static float[] numbers(String text) {
		List<Float> list = new ArrayList<Float>();
		Matcher m = PATTERN_NUMBER.matcher(text);
		while (m.find()) list.add(Float.parseFloat(m.group()));
		float[] result = new float[list.size()];
		for (int i = 0; i < result.length; i++) result[i] = list.get(i);
		return result;
	}

	/**
	 * SVG path data to a Path: M L H V C S Q Z, absolute and relative. T is drawn as a line and an
	 * arc (A) as a straight line to its end point.
	 */
	private static Path parsePathData(String d) {
		Path path = new Path();
		float cx = 0, cy = 0, sx = 0, sy = 0, lx = 0, ly = 0;
		char last = ' ';
		Matcher m = PATTERN_COMMAND.matcher(d);
		while (m.find()) {
			char c = m.group(1).charAt(0);
			char u = Character.toUpperCase(c);
			boolean rel = c != u;
			if (u == 'Z') {
				path.close();
				// The current point returns to the subpath start, so a relative command after Z
				// starts there.
				cx = sx;
				cy = sy;
				last = u;
				continue;
			}
			float[] a = numbers(m.group(2));
			// Numbers left over after the last full group are ignored. Repeated groups draw
			// repeated segments.
			int arity = (u == 'H' || u == 'V') ? 1 : (u == 'C') ? 6 : (u == 'S' || u == 'Q') ? 4 : (u == 'A') ? 7 : 2;
			for (int k = 0; k + arity <= a.length; k += arity) {
				// The relative origin is taken afresh for each group, from the end point of the
				// previous one.
				float ox = rel ? cx : 0, oy = rel ? cy : 0;
				switch (u) {
					case 'M':
						cx = ox + a[k];
						cy = oy + a[k + 1];
						// As SVG defines, pairs after the first one of a moveto are drawn as
						// lines.
						if (k == 0) {
							path.moveTo(cx, cy);
							sx = cx;
							sy = cy;
						} else {
							path.lineTo(cx, cy);
						}
						break;
					case 'H':
						cx = (rel ? cx : 0) + a[k];
						path.lineTo(cx, cy);
						break;
					case 'V':
						cy = (rel ? cy : 0) + a[k];
						path.lineTo(cx, cy);
						break;
					case 'C':
						path.cubicTo(ox + a[k], oy + a[k + 1], ox + a[k + 2], oy + a[k + 3], ox + a[k + 4], oy + a[k + 5]);
						// The second control point is stored in absolute terms so that a following
						// S can mirror it.
						lx = ox + a[k + 2];
						ly = oy + a[k + 3];
						cx = ox + a[k + 4];
						cy = oy + a[k + 5];
						break;
					case 'S':
						// The first control point mirrors the previous curve's second one.
						float x1 = (last == 'C' || last == 'S') ? 2 * cx - lx : cx;
						float y1 = (last == 'C' || last == 'S') ? 2 * cy - ly : cy;
						path.cubicTo(x1, y1, ox + a[k], oy + a[k + 1], ox + a[k + 2], oy + a[k + 3]);
						lx = ox + a[k];
						ly = oy + a[k + 1];
						cx = ox + a[k + 2];
						cy = oy + a[k + 3];
						break;
					case 'Q':
						path.quadTo(ox + a[k], oy + a[k + 1], ox + a[k + 2], oy + a[k + 3]);
						cx = ox + a[k + 2];
						cy = oy + a[k + 3];
						break;
					case 'A':
						cx = ox + a[k + 5];
						cy = oy + a[k + 6];
						path.lineTo(cx, cy);
						break;
					default: // L, T
						cx = ox + a[k];
						cy = oy + a[k + 1];
						path.lineTo(cx, cy);
						break;
				}
				last = u;
			}
		}
		return path;
	}

	/**
	 * Animates the percentage of one PathView from 0 to 1. Built with getPathAnimator(); start()
	 * replaces an animation still running on the same view.
	 */
	public static class AnimatorBuilder {

		public interface ListenerStart {
			void onAnimationStart();
		}

		public interface ListenerEnd {
			void onAnimationEnd();
		}

		private final PathView mPathView;
		private int mDelay = 0;
		/**
		 * Milliseconds.
		 */
		private int mDuration = 350;
		private Interpolator mInterpolator;
		private ListenerStart mListenerStart;
		private ListenerEnd mListenerEnd;

		public AnimatorBuilder(PathView pathView) {
			mPathView = pathView;
		}

		public AnimatorBuilder delay(int delay) {
			mDelay = delay;
			return this;
		}

		public AnimatorBuilder duration(int duration) {
			mDuration = duration;
			return this;
		}

		public AnimatorBuilder interpolator(Interpolator interpolator) {
			mInterpolator = interpolator;
			return this;
		}

		public AnimatorBuilder listenerStart(ListenerStart listenerStart) {
			mListenerStart = listenerStart;
			return this;
		}

		public AnimatorBuilder listenerEnd(ListenerEnd listenerEnd) {
			mListenerEnd = listenerEnd;
			return this;
		}

		public void start() {
			// Cancelling runs the old animator's end callback right away. That clears mAnimator
			// before the new animator is set.
			if (mPathView.mAnimator != null) {
				mPathView.mAnimator.cancel();
			}
			ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
			animator.setStartDelay(mDelay);
			animator.setDuration(mDuration);
			if (mInterpolator != null) animator.setInterpolator(mInterpolator);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// setPercentage clamps, so an interpolator that overshoots still stays within
					// 0..1.
					mPathView.setPercentage((Float) animation.getAnimatedValue());
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				private boolean mCanceled = false;

				@Override
				public void onAnimationStart(Animator animation) {
					if (mListenerStart != null) mListenerStart.onAnimationStart();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					mCanceled = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Compared by identity, so an old animator that ends late does not clear the
					// one that replaced it.
					if (mPathView.mAnimator == animation) mPathView.mAnimator = null;
					// A replaced or cancelled animation does not report its end.
					if (!mCanceled && mListenerEnd != null) mListenerEnd.onAnimationEnd();
				}
			});
			mPathView.mAnimator = animator;
			animator.start();
		}
	}
}
