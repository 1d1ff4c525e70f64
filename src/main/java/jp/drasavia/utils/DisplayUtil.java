package jp.drasavia.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.common.R;
import jp.drasavia.core.BaseDrasaviaApplication;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

public class DisplayUtil {

	public static float convertDpToPixel(float dp, Context context){
		// The result is not rounded. For example, 8dp at density 2 gives 16px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * This gives the same result as convertDpToPixel; only the argument order differs.
	 */
	public static float pxFromDp(Context context, float dp){
		return convertDpToPixel(dp, context);
	}

	public static float dpToPx(Context context, int dp){
		return convertDpToPixel(dp, context);
	}

	/**
	 * Rounded to whole pixels, e.g. 16dp at density 2.625 gives 42.
	 */
	public static int dpToPx(int dp, Context context){
		return Math.round(convertDpToPixel(dp, context));
	}

	/**
	 * Two digits for dates and times, e.g. 7 gives "07".
	 */
	public static String pad(int value){
		// Negative values and values of 100 or more are returned unchanged. For example, -5 gives
		// "-5".
		return (value < 10 ? "0" : "") + value;
	}

	public static int getDiscplayWidth(Context context){
		// Display metrics follow the current orientation, so the Portrate/Landscape variants
		// return the same values.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayWidth(Context context){
		return getDiscplayWidth(context);
	}

	public static int getDiscplayHeight(Context context){
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The width in the current orientation, portrait or landscape.
	 */
	public static int getScreenWidthForPortrateLandscape(Context context){
		return getDiscplayWidth(context);
	}

	public static int getScreenHeightForPortrateLandscape(Context context){
		return getDiscplayHeight(context);
	}

	/**
	 * The point is in the coordinates of the view's parent.
	 */
	public static boolean isTouchInside(View view, float x, float y){
		Rect rect = new Rect();
		view.getHitRect(rect);
		// Coordinates are truncated toward zero. Rect.contains includes the left and top edges but
		// excludes the right and bottom.
		return rect.contains((int)x, (int)y);
	}

	/**
	 * True while some part of the view is on the screen.
	 */
	public static boolean isViewHitScreen(View view, Context context){
		// getGlobalVisibleRect returns false when the view is entirely clipped.
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	/**
	 * True while the whole view is on the screen.
	 */
	public static boolean isViewInsideScreen(View view, Context context){
		Rect rect = new Rect();
		// A view that is partly off screen or clipped has a visible rect smaller than its full
		// size.
		return view.isShown() && view.getGlobalVisibleRect(rect)
				&& rect.width() == view.getWidth() && rect.height() == view.getHeight();
	}

	/**
	 * The colour on the way to a novel page (or to a comic page), percent of the way from the
	 * other one; 0 gives the colour left behind, 100 the colour reached.
	 */
	public static int blendColors(boolean isToNovel, int percent){
		// The colours come from the application instance, so this works only after the application
		// has been created.
		Context context = BaseDrasaviaApplication.getIns();
		int novel = ContextCompat.getColor(context, R.color.novel_common);
		int comic = ContextCompat.getColor(context, R.color.comic);
		// For example, a percent of 50 gives the colour halfway between the two.
		return isToNovel ? ColorUtils.blendARGB(comic, novel, percent / 100f) : ColorUtils.blendARGB(novel, comic, percent / 100f);
	}

	/**
	 * A 1dp divider, across the parent when horizontal, else from top to bottom. It has an id, so
	 * RelativeLayout rules can refer to it.
	 */
	public static View createLine(Context context, boolean isHorizontal){
		View line = new View(context);
		// Ids from generateViewId don't clash with the ids defined in resources.
		line.setId(View.generateViewId());
		line.setBackgroundResource(R.color.g_94);
		// The thickness is rounded to whole pixels: 1dp is 1px at density 0.75 and 2px at density
		// 1.5.
		int thickness = dpToPx(1, context);
		line.setLayoutParams(new ViewGroup.MarginLayoutParams(
				isHorizontal ? ViewGroup.LayoutParams.MATCH_PARENT : thickness,
				isHorizontal ? thickness : ViewGroup.LayoutParams.MATCH_PARENT));
		return line;
	}

	public static TextView createTextViewRes(Context context, int sizeResId, int colorResId, int minLines, int maxLines, String text){
		return createTextViewResSize(context, sizeResId, ContextCompat.getColor(context, colorResId), minLines, maxLines, text);
	}

	/**
	 * Text sized by a dimension resource, in the given colour, ellipsized past maxLines.
	 */
	public static TextView createTextViewResSize(Context context, int sizeResId, int color, int minLines, int maxLines, String text){
		TextView textView = new TextView(context);
		// getDimension already returns pixels, so the size is set in PX to avoid converting it a
		// second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(sizeResId));
		textView.setTextColor(color);
		textView.setMinLines(minLines);
		textView.setMaxLines(maxLines);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setText(text);
		return textView;
	}

	public static RelativeLayout createThumnailLayout(Context context, int widthDp, float aspect, String pathThm, String pathIcon){
		RelativeLayout layout = createThumnailLayout(context, aspect, pathThm, pathIcon);
		// The width is fixed in dp, and the height follows the thumbnail's aspect.
		layout.setLayoutParams(new ViewGroup.LayoutParams(dpToPx(widthDp, context), ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	/**
	 * A thumbnail as high as aspect times its width, with the icon over its top left corner. The
	 * icon is loaded only for a path containing "http", as the cards do.
	 */
	public static RelativeLayout createThumnailLayout(Context context, float aspect, String pathThm, String pathIcon){
		RelativeLayout layout = new RelativeLayout(context);
		CustomImageView thumnail = new CustomImageView(context);
		thumnail.setRate(aspect);
		thumnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layout.addView(thumnail, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		DefaultImageLoader.getInstance().displayImage(pathThm, thumnail);
		// For a null path, or one without "http", the layout holds only the thumbnail.
		if(pathIcon != null && pathIcon.contains("http")){
			ImageView icon = new ImageView(context);
			// The icon is added after the thumbnail so it draws on top of it. With no layout
			// rules, it sits at the top left.
			layout.addView(icon, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			DefaultImageLoader.getInstance().displayImage(pathIcon, icon);
		}
		return layout;
	}
}
