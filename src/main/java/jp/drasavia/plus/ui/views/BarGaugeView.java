/*
 * Draws a horizontal gauge bar over an inflated layout that holds a caption. setGaugeLayout stores
 * the maximum and current values, sets the caption and invalidates the view. onDraw then paints an
 * orange line as tall as the gauge layout, with its length set by value / max times the gauge
 * layout's width.
 */
package jp.drasavia.plus.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.plus.R;

public class BarGaugeView extends FrameLayout {
    public RelativeLayout mGaugeLayout;
    public Paint           mPaint;
    public TextView mGaugeText;

    public float mMaxValue;
    public float mGaugeValue;

    public BarGaugeView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
        initPaint();
    }

    public BarGaugeView(Context context){
        super(context);
        initView();
        initPaint();
    }

    public void initView(){
        LayoutInflater infService = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view= infService.inflate(R.layout.bar_graph, this);
        mGaugeLayout = (RelativeLayout)view.findViewById(R.id.graph_layout);
        mGaugeText = (TextView)view.findViewById(R.id.graph_text);
        this.setBackgroundResource(R.color.g_50);
    }

    public void initPaint(){
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.orange));
        // FrameLayout skips onDraw by default; without this call the bar would never be painted.
        this.setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A zero maximum, including the initial state, draws no bar rather than dividing by zero.
        if(mMaxValue != 0){
            // Stroke width equal to the layout height, drawn through its vertical middle, makes
            // the line fill the gauge height.
            mPaint.setStrokeWidth(mGaugeLayout.getHeight());
            float eRatio = mGaugeLayout.getWidth();
            // For a width of 200 px, value 30 and max 120, the bar is 200 × 0.25 = 50 px; values
            // are not clamped, so value above max runs past the width.
            eRatio *= mGaugeValue / mMaxValue;
            float posy = mGaugeLayout.getHeight() / 2;
            canvas.drawLine(0, posy, eRatio , posy, mPaint);
        }
    }

    /**
     * Values are stored as given; negative or over-max values are not checked.
     */
    public void setGaugeLayout(float allvalue, float value, CharSequence message){
        this.mMaxValue = allvalue;
        this.mGaugeValue = value;

        mGaugeText.setText(message);

        this.invalidate();
    }
}
