package jp.drasavia.utils;

import android.graphics.Bitmap;

public class BitmapUtil {

	/**
	 * Copies the width x height area at (x, y) of src into a new bitmap, e.g. one frame of a
	 * sprite sheet.
	 */
	public static Bitmap cropBitmap(Bitmap src, int x, int y, int width, int height){
		// The area must lie inside src, or Bitmap.createBitmap throws IllegalArgumentException.
		return Bitmap.createBitmap(src, x, y, width, height);
	}
}
