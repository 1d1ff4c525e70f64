/*
 * Adds no behaviour of its own; both constructors pass straight to CustomImageView, so it can be
 * built from code or inflated from XML.
 */
package jp.drasavia.library.display;

import android.content.Context;
import android.util.AttributeSet;

import jp.drasavia.ui.common.view.CustomImageView;

/**
 * レイアウトやコードから使う画像ビュー。
 * 幅に合わせて高さを決める CustomImageView と同じもので、setRate で縦横比を固定できる。
 */
public class ImageView extends CustomImageView {

	public ImageView(Context context) {
		super(context);
	}

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
