/*
 * GridView that, when expanded, measures itself with a near-unbounded height so that all rows are
 * laid out at once. It then writes that height into its layout params. Before measuring, it
 * captures the tallest measured height among the attached children. It uses that value once as its
 * own height, then switches to the full measured height. All exceptions during measurement,
 * including OutOfMemoryError, are printed and swallowed.
 */
package jp.drasavia.ui.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

@SuppressLint("NewApi")
public class DrasaviaGridView extends GridView{

	/**
	 * Set by both setExpanded and setExpandedOnePage, which behave the same.
	 */
	boolean expanded = false;
	private boolean gridViewResized = true;
	private int gridViewHeight = 0;
	private int tempViewHeight = 0;
	private int countCheck = 0;

	public DrasaviaGridView(Context context) {
		super(context);
	}

	public DrasaviaGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrasaviaGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
    protected void layoutChildren()
    {
		super.layoutChildren();
    }

    public boolean isExpanded()
    {
        return this.expanded;
    }


    /**
     * 0 means not yet captured, and -1 means captured and used, or failed. The scan below runs
     * only while the value is 0.
     */
    int mMaxHeight = 0;
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	// Before the first layout there may be no children, so the value stays 0 and the scan
    	// repeats on the next pass.
    	if(mMaxHeight == 0 ){
    		try{
    			int count = getChildCount();
    			for(int i=0; i<count; i++){
    				int childHiehgt = getChildAt(i).getMeasuredHeight();
    				if(mMaxHeight < childHiehgt){
    					mMaxHeight = childHiehgt;
    				}
    			}
    		}catch(Exception e){
    			mMaxHeight = -1;
    			e.printStackTrace();
    		}
    	}

    	try{
	        if (isExpanded())
	        {
	            // Calculate entire height by providing a very large height hint.
	            // But do not use the highest 2 bits of this integer; those are
	            // reserved for the MeasureSpec mode.
	            int expandSpec = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
	            super.onMeasure(widthMeasureSpec, expandSpec);

	            // Example: for children of 120 and 180 pixels, this pass reports 180. Setting the
	            // value to -1 makes later passes take the else branch.
	            if(mMaxHeight > 0){
	            	this.setMeasuredDimension(this.getMeasuredWidth(), mMaxHeight);
	            	mMaxHeight = -1;
	            }else{
	                // Fixing params.height to the measured value makes the parent treat the grid
	                // as a fixed-height view.
	                ViewGroup.LayoutParams params = getLayoutParams();
	                params.height = getMeasuredHeight();
	            }
	        }
        
	        else
	        {
	        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        }
    	}catch(OutOfMemoryError e){
    		e.printStackTrace();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    public void setExpandedOnePage(boolean bool){
    	this.expanded = bool;
    }

    public void setExpanded(boolean expanded){
        this.expanded = expanded;
    }
}
