/*
 * Shows a floating gacha badge in one of two layouts chosen from DrasaviaState: a countdown
 * (background plus remaining-time text) while a wait remains, or the on image once the wait has
 * passed. show() sets the layout and calls visibleFloatingGacha. In countdown mode that method's
 * pop-in tween chains into startOffAnimation. startOffAnimation fades the view out after a delay,
 * while a timer refreshes the text and calls show() again once the wait is over. The tween and
 * timer fields are shared by these methods and are stopped and released by hide(),
 * clearGachaMotion() and destory().
 */
package jp.drasavia.plus.ui.main.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;

public class FloatingGachaView extends RelativeLayout {

    /**
     * Duration in milliseconds given to the countdown polling timer created in startOffAnimation.
     */
    private static final int TIME_CHECKING_REMAINING_TIME = 10000;
    /**
     * Delay in milliseconds before the fade-out tween starts, so the countdown stays fully visible
     * for about 4 seconds after the pop-in ends.
     */
    private static final int MILLISECOND_TO_SHOW_REMAINING_TIME = 4000;

    private ImageView mOnImg = null;
    private ImageView mBackgroundTimer = null;
    private TextView mTvTimer = null;
    /**
     * The tweens and the timer are created lazily and reused across calls. Each is set back to
     * null when destroyed, so the next use builds a fresh one.
     */
    private TweenManager.TweenObject twAppearance = null;
    private TweenManager.TweenObject twMotion = null;
    private TimerManager.TimerObject timerGacha = null;

    public FloatingGachaView(Context context) {
        super(context);
        init();
    }

    public FloatingGachaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingGachaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates into this view itself. An id missing from the layout leaves its field null, and
     * every later access to these fields checks for null.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.floating_gacha_view, this);

        mBackgroundTimer = (ImageView) view.findViewById(R.id.floating_gacha_img);
        mOnImg = (ImageView) view.findViewById(R.id.floating_gacha_on_img);
        mTvTimer = (TextView) view.findViewById(R.id.floating_gacha_text);

    }

    /**
     * Picks the layout from DrasaviaState. A wait above zero shows the timer text and background and
     * later fades out; otherwise it shows the on image and stays visible. Always returns true.
     */
    public boolean show() {
        if(DrasaviaState.getTimeGachaRemain() > 0 ) {
            if(mBackgroundTimer != null){
                mBackgroundTimer.setVisibility(VISIBLE);
            }
            if(mTvTimer != null) {
                mTvTimer.setVisibility(VISIBLE);
                // The text is set once here from getGachaTime() and then kept current by the
                // polling timer in startOffAnimation.
                mTvTimer.setText(DrasaviaState.getGachaTime());
            }
            if(mOnImg != null) {
                mOnImg.setVisibility(GONE);
            }
            visibleFloatingGacha(false);
        } else {
            if(mBackgroundTimer != null){
                mBackgroundTimer.setVisibility(GONE);
            }
            if(mTvTimer != null) {
                mTvTimer.setText("ガチャる");
                mTvTimer.setVisibility(GONE);
            }
            if(mOnImg != null) {
                mOnImg.setVisibility(VISIBLE);
            }
            // Passing true means the pop-in listener never starts the fade-out, so the on image
            // stays up until hide().
            visibleFloatingGacha(true);
        }
        return true;
    }

    /**
     * Stops and releases all three tweens and timers before hiding, so no pending fade-out or
     * polling callback can change the view later. The next show() recreates them.
     */
    public void hide() {
        if(twAppearance != null){
            twAppearance.stop(false);
            twAppearance.destroy();
            twAppearance = null;
        }
        clearGachaMotion();
        setVisibility(GONE);
    }

    /**
     * Releases only the fade-out tween and the polling timer; the appearance tween is left to the
     * caller.
     */
    private void clearGachaMotion() {
        if(twMotion != null) {
            twMotion.stop(false);
            twMotion.destroy();
            twMotion = null;
        }
        if (timerGacha != null) {
            timerGacha.stop(false);
            timerGacha.destroy();
            timerGacha = null;
        }
    }

    /**
     * Replays the pop-in: alpha goes from 0 to 1 while scale goes 1 to 1.2 and back to 1, over 800
     * ms with quint ease-out.
     */
    public void visibleFloatingGacha(final boolean isOnGacha){
        if(twAppearance == null){
            twAppearance = TweenManager.instance.create(true)
                    .setTarget(this)
                    .setInterpolator(new Tween.QuintEaseOut())
                    .setDuration(800L);
        }
        // Stopping first keeps a run in progress from finishing with the old listener. The
        // listener is replaced on every call so the captured isOnGacha matches this call.
        twAppearance.stop(false);
        setVisibility(VISIBLE);
        twAppearance.setListener(
            new TweenManager.TweenListener() {
                @Override
                public boolean onComplete(String category, float value) {
                    // Completion is reported per category, so reacting only to alpha starts the
                    // fade-out once rather than once per scale axis as well.
                    if (!isOnGacha && category.equals("alpha")) {
                        startOffAnimation();
                    }
                    return super.onComplete(category, value);
                }
            }
        )
        .setScaleX(1f, 1.2f, 1f)
        .setScaleY(1f, 1.2f, 1f)
        .setAlpha(0f, 1f)
        .setDelay(0L)
        .start();
    }

    /**
     * Countdown-mode follow-up, started when the pop-in's alpha finishes.
     */
    private void startOffAnimation(){
        if(twMotion == null){
            twMotion = TweenManager.instance.create(true)
                    .setTarget(this)
                    .setInterpolator(new Tween.QuintEaseOut())
                    .setDuration(800L);
        }

        twMotion.stop(false);
        // After the 4000 ms delay, shrinks through 1.2 to 0.4 while fading to 0, then sets the
        // view GONE in the listener.
        twMotion
            .setListener(
                new TweenManager.TweenListener() {
                    @Override
                    public boolean onComplete(String category, float value) {
                        setVisibility(GONE);
                        return super.onComplete(category, value);
                    }
                }
            )
            .setScaleX(1f, 1.2f, 0.4f)
            .setScaleY(1f, 1.2f, 0.4f)
            .setAlpha(1f, 0f)
            .setDelay(MILLISECOND_TO_SHOW_REMAINING_TIME)
            .start();

        // Any earlier polling timer is released before it is replaced, so two timers never update
        // the text at once.
        if(this.timerGacha != null){
            timerGacha.destroy();
            timerGacha = null;
        }
        this.timerGacha = TimerManager.instance.create()
            .setCount(10)
            .setDuration(TIME_CHECKING_REMAINING_TIME)
            .setListener(new TimerManager.TimerListener() {
                @Override
                public void onUpdate(int count) {
                    super.onUpdate(count);
                    // Once the wait has passed, clearGachaMotion cancels the fade-out and this
                    // timer, and show() switches to the on-image layout. Until then only the
                    // countdown text is refreshed.
                    if(DrasaviaState.isPassedGachaRemain()){
                        clearGachaMotion();
                        show();
                    } else if(mTvTimer != null){
                        mTvTimer.setText(DrasaviaState.getGachaTime());
                    }
                }
            });
        this.timerGacha.start();
    }

    /**
     * Releases the tweens and the timer. Afterwards show() skips the background and the text,
     * because their fields are null and every use is guarded.
     */
    public void destory(){
        mBackgroundTimer = null;
        mTvTimer = null;
        if(twAppearance != null){
            twAppearance.destroy();
            twAppearance = null;
        }
        clearGachaMotion();
    }

}
