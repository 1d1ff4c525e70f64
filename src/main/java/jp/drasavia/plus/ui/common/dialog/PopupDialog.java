/*
 * Builds a modal dialog with an optional title and text, image or custom-view content, up to three
 * text buttons and a close icon, set up through chained setters that return the same dialog.
 * Dialogs come only from the static create(), which keeps one shared dialog and dismisses the
 * previous one before making a new one. All button clicks go to one handler: it checks a
 * fast-click guard, calls the listener stored for that button, then dismisses. The dismiss
 * listener passes the content image to MemoryUtil.clear, forwards to the caller's dismiss listener
 * and resets every stored button listener.
 */
package jp.drasavia.plus.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.utils.MemoryUtil;

public class PopupDialog extends Dialog{

    ///////////////////////////
    // Inner
    ///////////////////////////
    public static final int TYPE_DEFAULT = 0;

    // 미리 예약만 해놓은것
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_WHITH = 1;
    /**
     * Stays true until the first create(), which loads the BUTTON_ labels below from resources
     * once; before that they keep their initial values.
     */
    private static boolean IS_INIT = true;

    public static String BUTTON_OK = "";
    public static String BUTTON_CONFIRM = "";
    public static String BUTTON_CANCLE = "";
    public static String BUTTON_CLOSE = "";
    public static String BUTTON_DOWNLOAD = "";
    public static String BUTTON_SHARE = "";
    /**
     * The dialog that create() returned last, kept so the next create() can dismiss it.
     */
    private static PopupDialog dialog = null;

    public static PopupDialog create(Context ctx){
        return create(ctx, TYPE_DEFAULT);
    }

    /**
     * Loads the shared labels on first use, dismisses the previous dialog while ignoring any
     * exception, and returns a new dialog that becomes the shared one.
     */
    public static PopupDialog create(Context ctx, int type){
        if(IS_INIT){
            IS_INIT = false;
            Resources resource = ctx.getResources();

            BUTTON_OK = resource.getString(R.string.ok);
            BUTTON_CONFIRM = resource.getString(R.string.confirm);
            BUTTON_CANCLE = resource.getString(R.string.cancel);
            BUTTON_CLOSE = resource.getString(R.string.iamgecut_popup_button_close);
            BUTTON_DOWNLOAD = resource.getString(R.string.iamgecut_popup_button_download);
            BUTTON_SHARE = resource.getString(R.string.iamgecut_popup_button_share);
        }

        if(dialog != null){
            try{
                dialog.dismiss();
            }catch(Exception e){
                ;
            }
        }
        dialog = new PopupDialog(ctx, type);

        return dialog;
    }

    public static void close(){
        if(dialog != null && dialog.isShowing()){
        }
    }

    ///////////////////////////
    // VAR
    private DialogInterface.OnDismissListener dismissListenerTemp = null;
    /**
     * Filled by the setters; the constructor and every dismiss reset these three button listeners
     * to null, so each new setup must set them again.
     */
    private View.OnClickListener btnCancleClickListenerTemp = null;
    private View.OnClickListener btnLeftClickListenerTemp = null;
    private View.OnClickListener btnRightClickListenerTemp = null;
    ///////////////////////////
    /* Element */
    private ImageView mButtonClose;
    private CustomImageView mContentImage;
    private RelativeLayout mTitleLayout, mContentView, mButtonLayout;
    private TextView mTitleView, mContentText, mButtonLeft, mButtonRight, mButtonCancle;
    private RelativeLayout mTopMarginLayout;
    /**
     * Reachable only through create().
     */
    private PopupDialog(Context context, int type){
        super(context);

        // A new LayoutParams with FLAG_DIM_BEHIND dims whatever lies behind the dialog, with
        // dimAmount on the scale where 0.0 means no dim and 1.0 fully dark, so 0.8 dims it
        // heavily.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        // Must come before setContentView, since Android rejects window features requested after
        // the content is set; the layout's own title view is used instead of the system title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // A fully transparent window background, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        this.setContentView(R.layout.common_popup_dialog);

        /* Title */
        mTitleLayout = (RelativeLayout)findViewById(R.id.drasavia_dialog_title_layout);
        mTitleView = (TextView)findViewById(R.id.drasavia_dialog_title_text);
        /* Button Close */
        mButtonClose = (ImageView)findViewById(R.id.drasavia_dialog_btn_close);
        mButtonClose.setVisibility(View.GONE);
        /* Content */
        mTopMarginLayout = (RelativeLayout)findViewById(R.id.drasavia_dialog_top_margin);
        mTopMarginLayout.setVisibility(View.GONE);

        mContentText = (TextView)findViewById(R.id.drasavia_dialog_content_text);
        mContentImage = (CustomImageView)findViewById(R.id.drasavia_dialog_content_image);
        mContentView = (RelativeLayout)findViewById(R.id.drasavia_dialog_content_view);
        /* Buttons */
        mButtonLayout = (RelativeLayout)findViewById(R.id.drasavia_dialog_button_layout);

        mButtonCancle = (TextView)findViewById(R.id.drasavia_dialog_button_text_cancle);

        mButtonLeft = (TextView)findViewById(R.id.drasavia_dialog_button_left);
        mButtonRight = (TextView)findViewById(R.id.drasavia_dialog_button_right);

        /* 기본 값 */
        mTitleLayout.setVisibility(View.GONE);
        mButtonLayout.setVisibility(View.VISIBLE);

        mTitleView.setText("");
        mContentText.setText("");

        // Content parts start hidden; each content setter reveals its own part and the top margin
        // layout.
        mContentText.setVisibility(View.GONE);
        mContentImage.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);

        // By default the cancel button is the only visible button.
        mButtonCancle.setVisibility(View.VISIBLE);
        mButtonLeft.setVisibility(View.GONE);
        mButtonRight.setVisibility(View.GONE);

        // All four buttons share one click handler, which tells them apart by view identity.
        mButtonCancle.setOnClickListener(buttonClickListener);
        mButtonLeft.setOnClickListener(buttonClickListener);
        mButtonRight.setOnClickListener(buttonClickListener);
        mButtonClose.setOnClickListener(buttonClickListener);

        setOnDismissListener(dismissListener);
        setOnCancelListener(cancleListener);

        btnCancleClickListenerTemp = null;
        btnLeftClickListenerTemp = null;
        btnRightClickListenerTemp = null;
    }

    /*
     * Method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    /**
     * Routes the platform setTitle overloads to the custom title view; a null title throws
     * NullPointerException from toString().
     */
    @Override
    public void setTitle(CharSequence title){
        setTitle(title.toString());
    }

    @Override
    public void setTitle(int titleId){
        setTitle(getContext().getResources().getString(titleId));
    }

    /**
     * Sets the three ways to dismiss without choosing an action: touching outside, the back key,
     * and whether the cancel button is visible.
     */
    public PopupDialog setEnableCancel(boolean enableTouchOutside, boolean enablePressBack, boolean enableCancleButton){
        setCanceledOnTouchOutside(enableTouchOutside);
        setCancelable(enablePressBack);
        enableCancleButton(enableCancleButton);
        return this;
    }

    public PopupDialog setStyle(int style){
        switch(style){

            default:
                break;
        }
        return this;
    }

    /**
     * Besides the title, this shows the top margin layout, which every content setter also
     * reveals.
     */
    public PopupDialog setTitle(String title){
        mTitleView.setText(title);
        mTitleLayout.setVisibility(View.VISIBLE);
        mTopMarginLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public PopupDialog setTitleText(int resid){
        setTitle(getContext().getResources().getString(resid));
        return this;
    }

    public PopupDialog setContent(String msg){
        mContentText.setText(msg);
        mContentText.setVisibility(View.VISIBLE);
        mTopMarginLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public PopupDialog setContentText(int resid){
        return setContent(getContext().getResources().getString(resid));
    }

    /**
     * The image view holding this bitmap is passed to MemoryUtil.clear when the dialog is
     * dismissed.
     */
    public PopupDialog setContent(Bitmap bitmap){
        mContentImage.setImageBitmap(bitmap);
        mContentImage.setVisibility(View.VISIBLE);
        mTopMarginLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * addView appends, so calling this more than once stacks every view in the content layout.
     */
    public PopupDialog setContent(View view){
        mContentView.addView(view);
        mContentView.setVisibility(View.VISIBLE);
        mTopMarginLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The close icon starts hidden; once shown, clicking it dismisses the dialog without calling
     * any stored listener.
     */
    public PopupDialog enableCloseButton(boolean isEnable){
        mButtonClose.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        return this;
    }

    public PopupDialog enableCancleButton(boolean isEnable){
        mButtonCancle.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * The stored listener runs on every dismiss, after the content image has been cleared.
     */
    public PopupDialog setDismissListener(DialogInterface.OnDismissListener listener){
        this.dismissListenerTemp = listener;
        return this;
    }

    /**
     * Keeps the cancel button's current label and only replaces its listener.
     */
    public PopupDialog setButtonCancle(View.OnClickListener listener){
        return setButtonCancle((String)mButtonCancle.getText(), listener);
    }

    public PopupDialog setButtonCancle(int residLeft, View.OnClickListener listenerLeft){
        return setButtonCancle(getContext().getResources().getString(residLeft), listenerLeft);
    }

    /**
     * Makes the cancel button visible again even if setEnableCancel or enableCancleButton hid it.
     */
    public PopupDialog setButtonCancle(String text, View.OnClickListener listener){
        mButtonCancle.setVisibility(View.VISIBLE);
        mButtonCancle.setText(text);
        btnCancleClickListenerTemp = listener;
        return this;
    }

    public PopupDialog setButton(int resid){
        return setButton(getContext().getResources().getString(resid));
    }

    /**
     * Shows the left button without storing a listener, so clicking it runs only a listener stored
     * earlier, if any, and then dismisses.
     */
    public PopupDialog setButton(String text){
        mButtonLeft.setVisibility(View.VISIBLE);
        mButtonLeft.setText(text);
        return this;
    }

    public PopupDialog setButton(int residLeft, View.OnClickListener listenerLeft){
        return setButton(getContext().getResources().getString(residLeft), listenerLeft);
    }

    public PopupDialog setButton(String textLeft, View.OnClickListener listenerLeft){
        mButtonLeft.setVisibility(View.VISIBLE);
        mButtonLeft.setText(textLeft);
        btnLeftClickListenerTemp = listenerLeft;
        return this;
    }

    public PopupDialog setButton(int residLeft, View.OnClickListener listenerLeft, int residRight, View.OnClickListener listenerRight){
        return setButton(getContext().getResources().getString(residLeft), listenerLeft, getContext().getResources().getString(residRight), listenerRight);
    }

    /**
     * Shows both side buttons, each with its own label and listener; the cancel button keeps
     * whatever visibility it already had.
     */
    public PopupDialog setButton(String textLeft, View.OnClickListener listenerLeft, String textRight, View.OnClickListener listenerRight){
        mButtonLeft.setVisibility(View.VISIBLE);
        mButtonLeft.setText(textLeft);
        btnLeftClickListenerTemp = listenerLeft;

        mButtonRight.setVisibility(View.VISIBLE);
        mButtonRight.setText(textRight);
        btnRightClickListenerTemp = listenerRight;
        return this;
    }

    public PopupDialog setButtonRight(int residRight, View.OnClickListener listener){
        return setButtonRight(getContext().getResources().getString(residRight), listener);
    }

    public PopupDialog setButtonRight(String text, View.OnClickListener listener){
        mButtonRight.setVisibility(View.VISIBLE);
        mButtonRight.setText(text);
        btnRightClickListenerTemp = listener;
        return this;
    }

    private OnCancelListener cancleListener = new OnCancelListener(){
        @Override
        public void onCancel(DialogInterface dialog){
        }
    };
    /**
     * Runs for every dismiss, including those after button clicks, after a cancel and after
     * create() replaces this dialog; it clears the image, calls the caller's listener, then resets
     * the button listeners.
     */
    private OnDismissListener dismissListener = new OnDismissListener(){
        @Override
        public void onDismiss(DialogInterface dialog){
            MemoryUtil.clear(mContentImage);
            if(dismissListenerTemp != null){
                dismissListenerTemp.onDismiss(dialog);
            }
            btnCancleClickListenerTemp = null;
            btnLeftClickListenerTemp = null;
            btnRightClickListenerTemp = null;
        }
    };

    private OnShowListener showListener = new OnShowListener(){

        @Override
        public void onShow(DialogInterface dialog){
        }
    };

    /**
     * All four buttons send their clicks here, and each listener runs while the dialog is still
     * showing.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // When enableClickFastCheck() returns false the click is ignored entirely, dismiss
            // included.
            if(DrasaviaUtil.enableClickFastCheck()){
                if(v == mButtonCancle){
                    if(btnCancleClickListenerTemp != null){
                        btnCancleClickListenerTemp.onClick(v);
                    }
                }else if(v == mButtonLeft){
                    if(btnLeftClickListenerTemp != null){
                        btnLeftClickListenerTemp.onClick(v);
                    }
                }else if(v == mButtonRight){
                    if(btnRightClickListenerTemp != null){
                        btnRightClickListenerTemp.onClick(v);
                    }
                }else if(v == mButtonClose){

                }
                // Reached after any button, the close icon included, so no stored listener can
                // keep the dialog open.
                dismiss();
            }
        }
    };

}
