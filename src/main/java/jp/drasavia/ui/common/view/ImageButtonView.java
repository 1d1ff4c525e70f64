/*
 * Shows one of three drawable resources, for the off, on and disabled looks, picked from the
 * enabled flag and an on/off state. Every change to either state ends in changeImage. A resource
 * id of -1 means that state has no image, so whatever is already shown stays.
 */
package jp.drasavia.ui.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import jp.drasavia.common.R;

public class ImageButtonView extends AppCompatImageView {
	public ImageButtonView(Context context) {
		super(context);
	}

	/**
	 * Only when attributes are given: android:src becomes the fallback off image, while the on and
	 * disabled images default to -1 (none), and the first image is applied at once.
	 */
	public ImageButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (attrs != null) {
			int defaultimg = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", -1);
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageButtonView);
			this.resImageOff = array.getResourceId(R.styleable.ImageButtonView_imageoff, defaultimg);
			this.resImageOn = array.getResourceId(R.styleable.ImageButtonView_imageon, -1);
			this.resImageDisable = array.getResourceId(R.styleable.ImageButtonView_imagedisable, -1);
			this.isEffect = array.getBoolean(R.styleable.ImageButtonView_effect, true);
			changeImage();
		}

	}

	public boolean enable = true;
	public boolean isStateOn = false;
	private int resImageOn = 0;
	private int resImageOff = 0;
	private int resImageDisable = 0;
	public boolean isEffect = true;

	public void setImage(int resOff, int resOn, int resDisable) {
		this.resImageOff = resOff;
		this.resImageOn = resOn;
		this.resImageDisable = resDisable;
		changeImage();
	}

	public void setImage(int resOff, int resOn, int resDisable, boolean effect) {
		this.isEffect = effect;
		setImage(resOff, resOn, resDisable);
	}

	/**
	 * When enabled, the on image is used only if the state is on and an on image exists, and the
	 * off image is used otherwise. When disabled, only the disable image is used. A decode
	 * failure, including running out of memory, is swallowed, so the previous image stays.
	 */
	public void changeImage() {
		try {
			if (this.enable) {
				if (this.isStateOn && this.resImageOn != -1) {
					this.setImageResource(this.resImageOn);
				} else {
					if (this.resImageOff != -1)
						this.setImageResource(this.resImageOff);
				}
			} else {
				if (this.resImageDisable != -1)
					this.setImageResource(this.resImageDisable);
			}
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
	}

	@Override
	public void setEnabled(boolean isEnable) {
		// The flag is stored before changeImage so the image reflects the new state, and only then
		// is the platform enabled state updated.
		this.enable = isEnable;
		changeImage();
		super.setEnabled(enable);
	}

	/**
	 * setOn, setOff and setToggle all pass through here, so each redraws the image.
	 */
	public void setState(boolean onoff) {
		this.isStateOn = onoff;
		changeImage();
	}

	public void setOn() {
		setState(true);
	}

	public void setOff() {
		setState(false);
	}

	public void setToggle() {
		setState(!this.isStateOn);
	}

}
