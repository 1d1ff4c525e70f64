/*
 * Configures a single-line text field from a type index given in XML or through setType. The type
 * picks the input type, IME action and hint text, and adds masking for passwords. Colours, a 16sp
 * size, the background drawable and padding are applied the same way whatever the type.
 */
package jp.drasavia.plus.ui.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import jp.drasavia.plus.R;

public class DrasaviaEditText extends EditText {
	private Resources resource;
	public final static int TYPE_DEFAULT					=  0x00000002;
	public final static int TYPE_EMAIL						=  0x00000004;
	public final static int TYPE_PASSWORD					=  0x00000008;
	public final static int TYPE_NICKNAME					=  0x00000010;
	public final static int TYPE_BIRTHDAY					=  0x00000040;
	public final static int TYPE_SEX						=  0x00000020;
	public final static int TYPE_REGISTER					=  0x00000080;
	public final static int TYPE_MODIFY						=  0x00000100;
	private int type										=  TYPE_DEFAULT;
	private String textHint									=  "";
	private int textColorHint								=  0;
	private int textColor									=  0;
	private int textSize									=  10;
	public DrasaviaEditText(Context context) {
		super(context);
		initView();
	}
	public DrasaviaEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray array 	= context.obtainStyledAttributes(attrs, R.styleable.DrasaviaEditText);
		// Styleable index 0 holds the type index. The default 0 becomes bit 1, which matches none
		// of the field types handled in initView.
		this.setType(array.getInteger(0, 0));
		array.recycle();
	}
	public boolean hasType(int val){
		// Tests bits, so a mask of several types is true if any one of them is set.
		return (type & val) > 0;
	}
    public void setType(int t){
    	// Stores a single bit: index 2 gives 0x4, TYPE_EMAIL. Java masks the shift count to five
    	// bits, so index 32 also gives 1.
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
			// Converts with the display density, so 10dp at density 2.0 becomes 20 pixels. Any
			// exception leaves the result at 0.
			returnVal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, floatDp, this.getResources().getDisplayMetrics());
		}
		catch (Exception e){}

		return (int)returnVal;

	}
    protected void initView(){
    	resource								=  getResources();


    	setLines(1);

    	textColorHint							=  resource.getColor(R.color.g_60);
    	textColor								=  resource.getColor(R.color.g_30);
    	textSize								=  16;
    	// Branches are tested in order and only the first matching type is configured. Other types
    	// keep the platform's input settings and an empty hint.
    	if(hasType(TYPE_EMAIL)){
    		setImeOptions(EditorInfo.IME_ACTION_GO);
    		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    		textHint							=  resource.getString(R.string.mail_adress_hint);
    	}else if(hasType(TYPE_PASSWORD)){
    		setImeOptions(EditorInfo.IME_ACTION_GO);
    		setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
    		textHint							=  resource.getString(R.string.password_hint);
    		PasswordTransformationMethod pass	= new PasswordTransformationMethod();
    		setTransformationMethod(pass);
    	}else if(hasType(TYPE_NICKNAME)){
    		setInputType(InputType.TYPE_CLASS_TEXT);
    		textHint							=  resource.getString(R.string.nickname_hint);
    	}else if(type == (TYPE_REGISTER | TYPE_EMAIL)){
    		setImeOptions(EditorInfo.IME_ACTION_GO);
    		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    		textHint							=  resource.getString(R.string.mail_adress_hint);
    	}

    	// A hint already set, for example from XML, is kept. Only a null hint falls back to the
    	// type's hint.
    	setHint(getHint() == null ? textHint : getHint());
    	setHintTextColor(textColorHint);
    	setTextColor(textColor);
    	setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	setBackgroundResource(R.drawable.drasavia_edit_text);
    	int rightPadding						=  getDpToPixel(10);
    	// Right and bottom get 10dp of padding, and left and top are zeroed.
    	setPadding(0, 0, rightPadding, rightPadding);
    }
}
