/*
 * Shows an inline banner ad from the i-mobile SDK inside a view group and keeps that group hidden
 * until the SDK reports the ad as shown. showAd() registers the spot, starts it, shows it into the
 * target group and installs a listener that toggles the group's visibility. IMobileView is a
 * centered RelativeLayout that uses itself as that target: load() records the spot id, showing
 * again on reattach reuses it, and detaching calls the SDK teardown and clears the spot's
 * listener. load() must run before attach or detach so that mSpotId is set.
 */
package jp.drasavia.ad.imobile;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

public class IMobileView extends RelativeLayout{

    /**
     * Spot id from the last load(); used on reattach and to clear the listener on detach.
     */
    private String mSpotId;

    /**
     * Works for any ViewGroup, not only IMobileView; the listener captures the group, so
     * visibility follows the SDK's result for this spot.
     */
    public static void showAd(final Activity activity, final String spotId, final ViewGroup viewGroup){

        String publisherId = "YOUR_PUBLISHER_ID";
        String mediaId = "YOUR_MEDIA_ID";

        // Hidden up front so an empty or failed slot takes no layout space until onAdShowCompleted
        // makes it visible.
        viewGroup.setVisibility(GONE);

        // Ad初期化
        ImobileSdkAd.registerSpotInline(activity, publisherId, mediaId, spotId);

        // AdNetworkへの通信開始
        ImobileSdkAd.start(spotId);

        // バナー広告がある場合のみShowされ、ロードされます
        ImobileSdkAd.showAd(activity, spotId, viewGroup, true);

        // Replaces any listener already set for this spot id, so only the latest target group's
        // visibility is toggled.
        ImobileSdkAd.setImobileSdkAdListener(spotId, new ImobileSdkAdListener() {
            @Override
            public void onFailed(FailNotificationReason failNotificationReason) {
                super.onFailed(failNotificationReason);

                viewGroup.setVisibility(GONE);

            }
            @Override
            public void onAdShowCompleted() {
                super.onAdShowCompleted();

                viewGroup.setVisibility(VISIBLE);
            }

        });
    }

    public IMobileView(Context context) {
        super(context);
        initView();
    }

    public IMobileView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        // Keeps focus from entering the ad's child views.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    public void load(final Activity activity, String spotId){
        mSpotId = spotId;
        showAd(activity, spotId, this);
    }

    public void reset(){
        this.removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reshows only when the context is an Activity and the SDK reports the spot as showable;
        // any exception here, such as one from a null spot id, is ignored.
        try {
            if (getContext() instanceof Activity) {
                if(ImobileSdkAd.isShowAd(mSpotId)) {
                    showAd((Activity) getContext(), mSpotId, this);
                }
            }
        }catch (Exception e){
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // I-mobile: 強制クローズする場合に呼び出してください
        ImobileSdkAd.activityDestory();

        // I-mobile: リスナーの登録解除
        ImobileSdkAd.setImobileSdkAdListener(mSpotId, null);
    }
}
