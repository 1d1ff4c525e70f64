/*
 * Shows a floating gift badge for the login event held by LoginEventManager, loading its item and
 * base images and bringing it in with a one-shot tween. show() acts only when that manager reports
 * ad data, and its boolean result tells the caller whether anything was shown. hide() and
 * destory() release the tween that show() stores.
 */
package jp.drasavia.plus.ui.main.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.manager.LoginEventManager;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;

public class FloatingGiftView extends RelativeLayout {

    private ImageView mImageBase = null;
    private ImageView mImageItem = null;
    private TweenManager.TweenObject twAppearance = null;

    public FloatingGiftView(Context context) {
        super(context);
        init();
    }

    public FloatingGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.floating_gift_view, this);

        mImageBase = (ImageView) view.findViewById(R.id.floating_gift_base);
        mImageItem = (ImageView) view.findViewById(R.id.floating_gift_item);
    }

    /**
     * Returns false, leaving visibility unchanged, when there is no ad data. Otherwise it returns
     * true, even if loading or animating threw.
     */
    public boolean show(){
        if(LoginEventManager.getIns().isDataAD()){
            try{
                setVisibility(VISIBLE);

                EmptyImageLoader.getInstance().displayImage(LoginEventManager.getIns().giftImgUrl, mImageItem);
                // An empty base URL falls back to the bundled gift_base drawable instead of
                // loading an image.
                if(LoginEventManager.getIns().giftBaseUrl.isEmpty()){
                    mImageBase.setImageResource(R.drawable.gift_base);
                } else {
                    EmptyImageLoader.getInstance().displayImage(LoginEventManager.getIns().giftBaseUrl, mImageBase);
                }

                // Moves Y from 200 to 0, pops scale 1 to 1.2 to 1 and fades alpha from 0 to 1 with
                // quint ease-out; the tween is one-shot and started with 500L.
                twAppearance = TweenManager.instance.create(true)
                        .setTarget(this)
                        .setY(200f, 0f)
                        .setScaleX(1f, 1.2f, 1f)
                        .setScaleY(1f, 1.2f, 1f)
                        .setAlpha(0f, 1f)
                        .setInterpolator(new Tween.QuintEaseOut())
                        .setOneShot(true)
                        .start(500L);
            }catch (Exception e){
                // Failures are only logged, and the view may already be VISIBLE by this point.
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Stops and releases the entrance tween before hiding, so it cannot keep moving the view.
     */
    public void hide(){
        if (this.twAppearance != null) {
            this.twAppearance.stop(false);
            this.twAppearance.destroy();
            this.twAppearance = null;
        }
        setVisibility(GONE);
    }

    /**
     * Releases the tween without changing visibility.
     */
    public void destory() {
        if (this.twAppearance != null) {
            this.twAppearance.destroy();
            this.twAppearance = null;
        }
    }
}
