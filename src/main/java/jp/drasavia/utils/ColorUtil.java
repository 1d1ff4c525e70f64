package jp.drasavia.utils;

import android.graphics.Color;

public class ColorUtil {

	/**
	 * The colour's RGB with its alpha replaced by the given rate, e.g. 0 (black) at 0.5f gives
	 * 0x80000000.
	 */
	public static int getAlphaColor(int color, float alpha){
		// alpha runs from 0 to 1. For example, 0.5f × 255 = 127.5, which rounds to 128 (0x80).
		return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
	}
}
