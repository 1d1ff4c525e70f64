package jp.drasavia.plus.ui.main;

import android.support.annotation.ColorInt;

/**
 * Implemented by the main screen; its page fragments tell it the colour of the page on show so
 * the title bar, status bar and bottom menu follow it.
 */
public interface MainFragmentListener {
	public void onColorChange(@ColorInt int color);
}
