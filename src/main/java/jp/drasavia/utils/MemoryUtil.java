package jp.drasavia.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.json.JSONArray;

public class MemoryUtil {

	public static void clear(Bitmap bitmap){
		// A recycled bitmap must never be drawn again.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}

	/**
	 * Lets go of the view's image. Its bitmap is not recycled, because an image cache may still
	 * hold it.
	 */
	public static void clear(ImageView view){
		if(view == null){
			return;
		}
		Drawable drawable = view.getDrawable();
		if(drawable != null){
			// The drawable stops calling back into the view if it is invalidated later.
			drawable.setCallback(null);
		}
		view.setImageDrawable(null);
	}

	/**
	 * Card data holds no images of its own to let go of, and the card builds its new layout from
	 * the same array right after, so the array is left as it is.
	 */
	public static void clearAll(JSONArray array){
	}

	/**
	 * Calls the public method of that name without arguments on each target that is not null,
	 * e.g. "destroy" on timers and tweens or "clear" on lists.
	 */
	public static void method(String name, Object... targets){
		for(Object target : targets){
			if(target == null){
				continue;
			}
			try {
				// getMethod finds public methods only, inherited ones included. A failure is
				// printed and the loop moves on to the next target.
				target.getClass().getMethod(name).invoke(target);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
