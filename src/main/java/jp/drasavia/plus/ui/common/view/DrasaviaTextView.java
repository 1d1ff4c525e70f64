/*
 * Styles a text view from a type index given in XML or through setType. Each type picks a colour
 * resource and an sp text size, and some also set padding, a line count or a background. Every
 * type ellipsizes at the end, and only the title and author types are single-line.
 */
package jp.drasavia.plus.ui.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import jp.drasavia.plus.R;

public class DrasaviaTextView extends TextView {
	private Resources resource;
	public final static int TYPE_DEFAULT				=  0x00000002;
	public final static int TYPE_TITLE				    =  0x00000004;
	public final static int TYPE_ARTICLE				=  0x00000008;
	public final static int TYPE_AUTHOR				    =  0x00000010;
	public final static int TYPE_SYNOPSIS				=  0x00000020;
	public final static int TYPE_FAVORITY_DATE			=  0x00000080;
	public final static int TYPE_BUTTON					=  0x00000040;
	public final static int TYPE_NOTICE_TITLE			=  0x00000100;
	public final static int TYPE_CHALLENGE_SYNOPSIS		=  0x00000200;
	private int type									=  TYPE_DEFAULT;
	private int textColor								=  0;
	private int textSize								=  10;
	public DrasaviaTextView(Context context) {
		super(context);
		initView();
	}
	public DrasaviaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DrasaviaTextView);
		// Styleable index 0 holds the type index. The default 0 becomes bit 1, which matches no
		// case and falls to default.
		this.setType(array.getInteger(0, 0));
		array.recycle();
	}
	public boolean hasType(int val){
		return (type & val) > 0;
	}
    public void setType(int t){
    	// Index 1 gives TYPE_DEFAULT (0x2) and index 6 gives TYPE_BUTTON (0x40).
    	type=1 << t;
    	initView();
    }
    /**
	 * DPサイズをピクセルサイズに変換する
	 */
	private int getDpToPixel(int intDp){
		float returnVal = 0;
		float floatDp = 0;

		floatDp = Float.valueOf(intDp).floatValue();

		try{
			// Uses the display density, so 3dp at density 2.0 becomes 6 pixels. An exception
			// yields 0.
			returnVal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, floatDp, this.getResources().getDisplayMetrics());
		} catch (Exception e){}

		return (int)returnVal;
	}
    protected void initView(){
    	resource = getResources();
    	// The OR mask makes this true when type is TYPE_TITLE or TYPE_AUTHOR, and false for every
    	// other single-bit type.
    	setSingleLine(hasType(DrasaviaTextView.TYPE_TITLE | DrasaviaTextView.TYPE_AUTHOR));
        setEllipsize(TextUtils.TruncateAt.END);
    	// Matches the exact bit value. Cases that set no size, such as TYPE_ARTICLE and default,
    	// keep the previous textSize, which is 10 on first use. Default also keeps the previous
    	// colour.
    	switch (type) {
		case TYPE_DEFAULT:
			textColor                    =  resource.getColor(R.color.g_30);
			textSize                     =  10;
			break;
		case TYPE_BUTTON:
			textColor                    =  resource.getColor(R.color.text_color_00);
			textSize                     =  18;
			setBackgroundResource(R.drawable.drasavia_text_view_button);
			break;
		case TYPE_TITLE:
			textColor                    =  resource.getColor(R.color.g_30);
			textSize                     =  14;
			break;
		case TYPE_ARTICLE:
			textColor                    =  resource.getColor(R.color.g_30);
			break;
		case TYPE_AUTHOR:
			textColor                    =  resource.getColor(R.color.g_50);
			textSize                     =  11;
			setPadding(0, getDpToPixel(3), 0, 0);
			break;
		case TYPE_SYNOPSIS:
			textColor                    =  resource.getColor(R.color.g_60);
			textSize                     =  12;
			setPadding(0, getDpToPixel(3), 0, 0);
			setLines(2);
			break;
		case TYPE_NOTICE_TITLE:
			textColor 					 = resource.getColor(R.color.g_30);
			// This padding and the one for TYPE_FAVORITY_DATE are raw pixels, unlike the
			// dp-converted paddings of the other cases.
			setPadding(5, 5, 5, 5);
	        setLines(2);
	        setEllipsize(TextUtils.TruncateAt.END);
			textSize                     =  16;
			break;
		case TYPE_FAVORITY_DATE:
			textColor 					 =  resource.getColor(R.color.g_70);
			setPadding(0, 5, 0, 0);
			textSize                     =  12;
			break;
		case TYPE_CHALLENGE_SYNOPSIS:
			textColor                    =  resource.getColor(R.color.g_60);
			textSize                     =  12;
			setPadding(0, getDpToPixel(3), 0, 0);
			setLines(1);
			break;
		default:
			break;
		}
		setTextColor(textColor);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
}
