/*
 * Hosts the gift and gacha floating views and decides which one appears. goStart() records the
 * wanted visibility. The first show() runs checkLoginReward(), which waits for login-event data
 * and, when ad data exists, for onADReady(). Each path ends in convertMode(), which fixes the mode
 * (gift for ad, gacha otherwise) and may call show() again. Later show() calls hide both children
 * and display the chosen one, falling back to gacha when the gift view declines. The boolean flags
 * carry this state between calls, and destory() releases the children and the retry timer.
 */
package jp.drasavia.plus.ui.main.floating;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import jp.drasavia.ad.adfurikun.LoginRewardManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.manager.LoginEventManager;
import jp.drasavia.plus.ui.dialog.GachaEventFragment;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

public class MainFloatingView extends RelativeLayout {

    private FloatingGiftView mFloatingGift = null;
    private FloatingGachaView mFloatingGacha = null;

    /**
     * Visibility last requested through goStart or show; hide() on its own leaves it unchanged.
     */
    private boolean isVisibleFloating = false;
    /**
     * Set only by convertMode. Until then show() runs the check instead of displaying a child.
     */
    private boolean isCheckedAd = false;
    /**
     * Chosen mode: true shows the gift view, false the gacha view.
     */
    private boolean isModeFromAD = true;
    /**
     * Keeps checkLoginReward from starting a second check while one is pending. It is cleared by
     * convertMode or by the retry timer.
     */
    private boolean isCheckingAD = false;
    private TimerManager.TimerObject objTimer = null;

    /**
     * Set by the first onADReady call.
     */
    private boolean isReadyAD = false;
    /**
     * Set once checkLoginReward has taken the ad path; onADReady changes the mode only after this.
     */
    private boolean isAllowPlayAD = false;

    public MainFloatingView(Context context) {
        super(context);
        init();
    }

    public MainFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Null when the view's context is not an Activity.
     */
    private Activity getActivity() {
        if (getContext() instanceof Activity) {
            return (Activity)getContext();
        }
        return null;
    }

    private void init() {
        du.v("##LOGINBONUS## MainFloatingView init()");

        View view = LayoutInflater.from(getContext()).inflate(R.layout.floating_view, this);

        mFloatingGacha = (FloatingGachaView) view.findViewById(R.id.floating_gacha);
        // A click goes through only when enableClickFastCheck(800) returns true.
        mFloatingGacha.setOnClickListener(v -> {
            if (DrasaviaUtil.enableClickFastCheck(800)) {
                GachaEventFragment.visibleGacha(getActivity());
            }
        });

        mFloatingGift = (FloatingGiftView) view.findViewById(R.id.floating_gift);
        mFloatingGift.setOnClickListener( v -> {

            // Opening the login event needs a connection: the floating views are hidden first,
            // otherwise a toast reports the error.
            if(DrasaviaUtil.enableClickFastCheck(800)){
                if(NetworkState.getIns().isNetworkConnected()){
                    hide();
                    LoginEventManager.getIns().showLoginEvent();
                } else {
                    ToastUtil.show(R.string.network_connect_err_msg);
                }
            }
        });

        isVisibleFloating = false;
        isCheckedAd = false;
        isModeFromAD = true;
        isCheckingAD = false;

        isReadyAD = false;
        isAllowPlayAD = false;
    }

    /**
     * Only the first call can pass isShow through; later calls record the mode without showing.
     * Example: checkLoginReward took the ad path, then onADReady(true) arrives, so isReadyAD
     * becomes true and convertMode(true, true) shows the gift view.
     */
    public void onADReady(boolean isShow){
        du.v("##LOGINBONUS## MainFloatingView onADReady(" + isShow + ")");
        if(this.isReadyAD) isShow = false;
        this.isReadyAD = true;
        if(this.isAllowPlayAD){
            convertMode(true, isShow);
        }
    }

    public void goStart(boolean isShow, boolean isForce){
        du.v("##LOGINBONUS## MainFloatingView goStart(" + isShow + ", " + isForce + ")");
        du.v("##LOGINBONUS## MainFloatingView goStart isVisibleFloating = " + isVisibleFloating);
        // Acts only when the requested visibility changes, unless isForce is set. For example, two
        // calls of goStart(true, false) show only once.
        if((isVisibleFloating != isShow) || isForce) {
            this.isVisibleFloating = isShow;
            if(isShow) {
                show();
            } else {
                hide();
            }
        }
    }

    private void show(){
        this.isVisibleFloating = true;
        du.v("##LOGINBONUS## MainFloatingView show()");
        // First display: decide the mode; convertMode calls show() again once the mode is known.
        if(!isCheckedAd){
            checkLoginReward();
        } else {
            // Both children are hidden first, so a mode switch never leaves the other one up.
            hide();
            if(isModeFromAD && LoginEventManager.getIns().isDataAD()){
                if(mFloatingGift != null){
                    du.v("##LOGINBONUS## MainFloatingView mFloatingGift.show()");
                    // A false result means the gift view found no ad data. convertMode(false)
                    // switches to gacha and calls show() again, which then takes the gacha branch.
                    if(!mFloatingGift.show()){
                        convertMode(false);
                    }
                }
            } else {
                du.v("##LOGINBONUS## MainFloatingView mFloatingGacha.show()");
                if(mFloatingGacha != null){
                    mFloatingGacha.show();
                }
            }
        }
    }

    public void hide() {
        du.v("##LOGINBONUS## MainFloatingView hide()");

        if(mFloatingGift != null) {
            mFloatingGift.hide();
        }
        if(mFloatingGacha != null) {
            mFloatingGacha.hide();
        }
    }

    private void convertMode(boolean isAD){
        convertMode(isAD, true);
    }

    private void convertMode(boolean isAD, boolean isShow){

        du.v("##LOGINBONUS## MainFloatingView convertMode(" + isAD + ", " + isShow + ")");

        // Ends any pending check and marks the mode as decided, so later show() calls skip
        // checkLoginReward.
        this.isCheckingAD = false;
        this.isCheckedAd = true;
        this.isModeFromAD = isAD;
        if(isShow) {
            show();
        }
    }

    /**
     * Waits 1000 ms once for the login-event data. The previous timer is stopped before it is
     * replaced.
     */
    private void repeatCheckLoginReward(){
        du.v("##LOGINBONUS## MainFloatingView repeatCheckLoginReward()");

        if(objTimer != null){
            objTimer.stop(false);
        }
        objTimer = TimerManager.instance.create()
            .setDuration(1000L)
            .setListener(new TimerManager.TimerListener() {
                @Override
                public void onComplete(int count) {
                    // If the data has arrived, the guard is cleared and, if still wanted, show()
                    // runs checkLoginReward again with the data. If it is still missing, gacha
                    // mode is fixed and shown only if visibility is wanted.
                    if(LoginEventManager.getIns().isCheckedData){
                        isCheckingAD = false;
                        if(isVisibleFloating){
                            show();
                        }
                    } else {
                        convertMode(false, isVisibleFloating);
                    }
                    super.onComplete(count);
                }
            })
            .start();
    }

    private void checkLoginReward(){
        du.v("##LOGINBONUS## MainFloatingView checkLoginReward() isCheckingAD = " + this.isCheckingAD);
        if(!isCheckingAD){
            isCheckingAD = true;
            // No ad data: gacha mode if the data has already been checked, otherwise wait and
            // retry.
            if(!LoginEventManager.getIns().isDataAD()){
                if(LoginEventManager.getIns().isCheckedData){
                    convertMode(false);
                } else {
                    repeatCheckLoginReward();
                }
            } else {
                // Ad path: if onADReady already fired, the mode is decided now from isPrepared().
                // Otherwise isCheckingAD stays set until onADReady converts the mode.
                LoginRewardManager.onStart();
                LoginRewardManager.onResume();
                if(isReadyAD){
                    du.v("##LOGINBONUS## MainFloatingView checkLoginReward() isReadyAD = true");
                    convertMode(LoginRewardManager.isPrepared());
                }
                isAllowPlayAD = true;
            }
        }
    }

    /**
     * Clears the click listeners and releases the children and the retry timer. The child fields
     * become null, which later show() and hide() calls check for.
     */
    public void destory(){
        du.v("##LOGINBONUS## MainFloatingView destory()");
        if(mFloatingGacha != null) {
            mFloatingGacha.setOnClickListener(null);
            mFloatingGacha.destory();
            mFloatingGacha = null;
        }
        if(mFloatingGift != null){
            mFloatingGift.setOnClickListener(null);
            mFloatingGift.destory();
            mFloatingGift = null;
        }
        if(objTimer != null) {
            objTimer.destroy();
            objTimer = null;
        }
    }

}
