/*
 * Vertical LinearLayout that wraps one TextView configured by chained calls, each returning this.
 * The order matters. initLinearLayout creates the TextView, and the text setters fail with
 * NullPointerException before it runs. setLayoutHeight adds the TextView as child 0.
 * setVisibleUnderLine then inserts a divider after it. Sizes given in dp go through getDpToPixel.
 */
package jp.drasavia.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.drasavia.common.R;

public class CommonTextView extends LinearLayout{

    TextView mTextView;
    boolean isUnderLine = false;
    Context mContext;


    public CommonTextView(Context context) {
        super(context);
        mContext = context;
    }

    public CommonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CommonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Must be called before any other builder method. Each call creates a fresh TextView and
     * repoints mTextView at it.
     */
    public CommonTextView initLinearLayout(){
        this.setOrientation(LinearLayout.VERTICAL);
        mTextView = new TextView(mContext);
        return this;
    }

    /**
     * -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT; any other value is taken as dp,
     * so 48 becomes 48dp in pixels. A second call re-adds the same TextView, which Android rejects
     * because the child already has a parent.
     */
    public CommonTextView setLayoutHeight(int height){
        if(height == -1){
            this.addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }else if(height == -2){
            this.addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }else{
            this.addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, getDpToPixel(height)));
        }
        return this;
    }

    /**
     * getText keeps any styling spans that the string resource has.
     */
    public CommonTextView setTitle(int resId) {
        mTextView.setText(this.getResources().getText(resId));
        return this;
    }

    public CommonTextView setSize(int sp){
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,sp);
        return this;
    }

    /**
     * Takes a colour resource id, not a colour value.
     */
    public CommonTextView setTextColor(int resId){
        mTextView.setTextColor(this.getResources().getColor(resId));
        return this;
    }

    public CommonTextView setPaddingDp(int mLeft, int mTop, int mRight, int mBottom){
        mTextView.setPadding(getDpToPixel(mLeft), getDpToPixel(mTop), getDpToPixel(mRight), getDpToPixel(mBottom));
        return this;
    }

    /**
     * Gravity.LEFT already contains the CENTER_HORIZONTAL bit, so the result is left-aligned and
     * vertically centred.
     */
    public CommonTextView setGravity(){
        mTextView.setGravity(Gravity.LEFT | Gravity.CENTER);
        return this;
    }

    /**
     * Acts only when the flag is true and a child already exists at index 0, meaning
     * setLayoutHeight has run. The line is 1 pixel, not 1dp, and goes at index 1 directly below
     * the text. Each call adds another line.
     */
    public CommonTextView setVisibleUnderLine(boolean isUnderLine){
        if(isUnderLine){
            if(this.getChildAt(0) != null){
                View underLineVeiw = new View(mContext);
                this.addView(underLineVeiw, 1, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
                underLineVeiw.setBackgroundColor(this.getResources().getColor(R.color.g_94));
            }
        }
        return this;
    }

    /**
     * Any exception leaves the result at 0. The cast truncates: at density 1.5, 15dp is 22.5 and
     * becomes 22.
     */
    private int getDpToPixel(int DP) {
        float px = 0;
        try {
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DP, this.getResources().getDisplayMetrics());
        }
        catch (Exception e) {}
        return (int) px;
    }

    /**
     * Colours the wrapper layout, not the TextView.
     */
    public CommonTextView setCustomBackGroundColor(int resId){
        this.setBackgroundColor(this.getResources().getColor(resId));
        return this;
    }

}
