/*
 * Builds a vertical column of image buttons, keeps at most one of them "on" and reports selections
 * by index. Buttons are appended with setButton, optionally tagged with a value whose string form
 * is an integer. setButtonSelect first looks for a child whose tag parses to the index and
 * otherwise uses the child at that position. onClick routes taps through the same method, and
 * tempOnView remembers the button that is currently on.
 */
package jp.drasavia.plus.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.drasavia.ui.common.view.ImageButtonView;

public class SideMenuView extends LinearLayout implements View.OnClickListener{
	
	public interface ISideMenuButtonListener {
		public abstract void onSideButtonSelect(int index);
	}
	
	private ISideMenuButtonListener listenerButton;
	/**
	 * Button currently turned on, or null before the first selection.
	 */
	private ImageButtonView tempOnView;
	
    public SideMenuView(Context context) {
        super(context);
        init();
    }
    public SideMenuView(Context context,AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    private void init() {
    	this.setOrientation(VERTICAL);
    }
    public SideMenuView setButtonListener(ISideMenuButtonListener listener) {
    	listenerButton = listener;
    	return this;
    }
    /**
     * Uses the off image as the capture image.
     */
    public SideMenuView setButton(int off, int on) {
    	setButton(off, on, off);
    	return this;
    }
    public SideMenuView setButton(int off, int on, int capture) {
    	ImageButtonView iv = new ImageButtonView(this.getContext());
    	iv.setImage(off,on,capture);
    	iv.setOnClickListener(this);
    	this.addView(iv);
    	
    	return this;
    }
    /**
     * setButtonSelect parses the tag's string form. Tags that do not parse as integers are skipped
     * there.
     */
    public SideMenuView setButton(int off, int on, int capture, Object o) {
    	ImageButtonView iv = new ImageButtonView(this.getContext());
    	iv.setImage(off, on,capture);
    	iv.setOnClickListener(this);
    	this.addView(iv);
    	
       	iv.setTag(o);

       	return this;
    }
    public SideMenuView setButtonSelect(int index) {
    	setButtonSelect(index,true);
    	return this;
    }
    /**
     * A matching tag wins over position: if child 0 has tag 2, index 2 selects child 0.
     * Reselecting the current button changes nothing and calls no listener.
     */
    public SideMenuView setButtonSelect(int index, boolean isSelectListener) {
    	ImageButtonView iv = null;
    	boolean checkTag; 
    	for (int i = 0; i < this.getChildCount(); i++) {
    		checkTag = (getChildAt(i).getTag() != null) ? true : false;
    		
			try {
				if (checkTag && Integer.parseInt(getChildAt(i).getTag().toString()) == index) {
					iv = ((ImageButtonView)this.getChildAt(i));
					
					if(iv == tempOnView){
						break;
					}else{
		    			if (tempOnView != null) {
		    				tempOnView.setOff();
		    			}
		    			iv.setOn();
		    			tempOnView = iv;
		    			
		    			if(listenerButton != null && isSelectListener)listenerButton.onSideButtonSelect(index);
						break;
					}
	    		  }
			} catch (Exception e) {
				
            }
    		
    	}
    	// Position fallback when no tag matched. Hidden children still count toward positions.
    	if (iv == null && index < this.getChildCount()) {
    		iv = ((ImageButtonView)this.getChildAt(index));
    	}
		// Skipped when the loop has already switched buttons, because tempOnView then equals iv,
		// so the listener is called only once.
		if (iv != null && iv != tempOnView) {
			if (tempOnView != null) {
				tempOnView.setOff();
			}
			iv.setOn();
			tempOnView = iv;
			
			if(listenerButton != null && isSelectListener)listenerButton.onSideButtonSelect(index);
		}
    	return this;
    }
    
    /**
     * Uses the child position, not the tag.
     */
    public SideMenuView setButtonDisable(int index) {
    	if(index < this.getChildCount()){
    		((ImageButtonView)this.getChildAt(index)).setEnabled(false);
    	}
		return this;
    }
    
    public SideMenuView setButtonGone(int index){
    	if(index < this.getChildCount()){
    		((ImageButtonView)this.getChildAt(index)).setVisibility(View.GONE);
    	}
    	return this;
    }

	@Override
	public void onClick(View v) {
		// A parsable tag selects by tag. Otherwise the button's position in this layout is used.
		if (v.getTag() != null) {
			try {
				setButtonSelect(Integer.parseInt(v.getTag().toString()));
				return ;
			}catch(Exception e) {
            }
		}
		
		for (int i = 0; i < this.getChildCount(); i++) {
    		if (this.getChildAt(i) == v) {
    			setButtonSelect(i);
    		}
    	}
	}

}
