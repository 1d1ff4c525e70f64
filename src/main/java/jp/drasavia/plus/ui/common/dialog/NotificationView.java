/*
 * Shows one in-app notification banner at a time as an overlay window above other apps, sliding it
 * down from the top and back up after a timer. Callers go through open(), which queues an Intent
 * in the shared static list. The head of that list is the banner on screen, and the service is
 * started only when the list had been empty. Each start delivers its intent to onStart, which
 * fills the image and text, starts the 3500 ms timer and slides the view in. When the timer
 * completes, the view slides out and close() stops the service for the head intent, then starts
 * the service again with the next queued intent, if any.
 */
package jp.drasavia.plus.ui.common.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;

import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.imageloader.BannerImageLoader;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.utils.MemoryUtil;

public class NotificationView extends Service{

    private WindowManager mManager;
    private View mView;
    private CustomImageView mImageView;
    private TextView mTextView;
    private WindowManager.LayoutParams mParams;
    private AnimatorSet mNotificationAnimation;
    private TimerManager.TimerObject mTimerObject;

    /**
     * Counter that open() post-increments to fill each queued intent's sno extra.
     */
    private static int test = 0;

    /**
     * Shared by every service instance: index 0 is the intent being shown, and later entries wait
     * until close() starts them.
     */
    private static ArrayList<Intent> stackNotification = new ArrayList<Intent>();

    /**
     * Returns null because the service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // Inflated with a null parent because the view is attached straight to the window manager,
        // not to a layout.
        mView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.notification_view, null);
        mImageView = (CustomImageView)mView.findViewById(R.id.notification_view_image);
        mTextView = (TextView)mView.findViewById(R.id.notification_view_text);

        mImageView.isFixWidth = false;

        mNotificationAnimation = new AnimatorSet();
        mNotificationAnimation.setInterpolator(new Tween.QuintEaseOut());
        mNotificationAnimation.setTarget(mView);

        // Built once per service instance and restarted by every onStart; when it completes it
        // starts the slide-out, whose end calls close().
        mTimerObject = TimerManager.instance.create()
            .setDuration(3500)
            .setListener(new TimerManager.TimerListener(){
                @Override
                public void onComplete(int checkCode){
                    visibleFloatingImage(false);
                }
            });

        // Full width and only as tall as its content, as a phone-type overlay; FLAG_NOT_FOCUSABLE
        // keeps key input going to the window underneath, and TRANSLUCENT allows see-through
        // pixels.
        mParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        mParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        // 맨 처음 시작할때 윈도 매니저에 View를 등록해야한다.
        mManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        mManager.addView(mView, mParams);
    }

    @Override
    public void onStart(Intent intent, int startId){
        super.onStart(intent, startId);

        // Empty strings are the values used when the intent is null.
        String scheme = "";
        String imagePath = "";
        String message = "";
        String sno = "";
        if(intent != null){
            scheme = intent.getStringExtra("scheme");
            imagePath = intent.getStringExtra("imagePath");
            message = intent.getStringExtra("message");
            sno = intent.getStringExtra("sno");
        }

        // Copied into final locals so the anonymous click listener can capture them.
        final String finalSno = sno;
        final String finalScheme = scheme;
        // Replaced on every onStart, so a click always uses the scheme and sno of the banner now
        // shown.
        mView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // If tracking or launching throws, the exception is only printed and the timer is
                // not stopped, so the banner still hides when the timer completes.
                try{
                    NClickUtil.nclick("plusCommonApp.notify", "", "", finalSno);
                    ActivityUtil.startUrlScheme(BaseActivity.getTopActivity(), finalScheme);
                    mTimerObject.stop(true);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        BannerImageLoader.getInstance().displayImage(imagePath, mImageView);
        mTextView.setText(message);
        // The timer starts together with the slide-in, so the 3500 ms count includes the 1500 ms
        // entry animation.
        mTimerObject.start();

        visibleFloatingImage(true);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Nulling mView after removal turns any later visibleFloatingImage call into a no-op.
        if(mView != null){
            MemoryUtil.clear(mImageView);
            mManager.removeView(mView);
            mView = null;
        }
    }

    /**
     * Slides the banner by animating translationY between 0 and minus (measured height + 50) with
     * quint ease-out; for a 200 px view, showing runs from -250 to 0 over 1500 ms and hiding runs
     * from 0 to -250 over 1000 ms.
     */
    @SuppressLint("NewApi")
    public void visibleFloatingImage(boolean visible){
        if(mView != null){
            // Listeners are removed before cancel() because AnimatorSet.cancel() calls
            // onAnimationEnd, which would otherwise run an interrupted hide's close().
            mNotificationAnimation.removeAllListeners();
            mNotificationAnimation.cancel();
            mNotificationAnimation = new AnimatorSet();
            mNotificationAnimation.setInterpolator(new Tween.QuintEaseOut());
            mNotificationAnimation.setTarget(mView);
            if(visible){
                mNotificationAnimation.setDuration(1500);
                mNotificationAnimation.play(ObjectAnimator.ofFloat(mView, "translationY", new float[] { mView.getMeasuredHeight() * -1 - 50, 0 }));
                mNotificationAnimation.start();
            }else{
                mNotificationAnimation.setDuration(1000);
                mNotificationAnimation.play(ObjectAnimator.ofFloat(mView, "translationY", new float[] { 0, mView.getMeasuredHeight() * -1 - 50 }));
                // This listener belongs to this hide's own AnimatorSet, so close() runs once per
                // hide.
                mNotificationAnimation.addListener(new Animator.AnimatorListener(){
                    @Override
                    public void onAnimationStart(Animator animation){}

                    @Override
                    public void onAnimationEnd(Animator animation){
                        close();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation){

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation){

                    }
                });
                mNotificationAnimation.start();
            }
        }
    }

    /**
     * Ends the current banner: it stops a running timer, removes the head intent and stops the
     * service with it, then starts the service with the new head so the next banner appears.
     */
    private void close(){
        if(mTimerObject != null && mTimerObject.isRunning){
            mTimerObject.stop(false);
        }

        if(stackNotification.size() > 0){
            Intent intent = stackNotification.remove(0);
            DrasaviaApplication.getIns().stopService(intent);
        }
        // Checked again after the removal, so it only sees intents that are still waiting.
        if(stackNotification.size() > 0){
            Intent intent = stackNotification.get(0);
            DrasaviaApplication.getIns().startService(intent);
        }
    }

    /**
     * Queues a banner and starts the service only when this intent is the only entry; otherwise
     * the current banner's close() starts it later.
     */
    public static void open(String scheme, String imagePath, String message, String sno){
        // The loop removes entries from index 1 upward and never touches index 0, the banner on
        // screen.
        if(stackNotification.size() > 1){
            for(int i = 1; i < stackNotification.size(); i++){
                stackNotification.remove(i);
            }
        }

        Intent intent = new Intent(DrasaviaApplication.getIns(), NotificationView.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("scheme", scheme);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("message", message);
        // The sno extra is taken from the static counter, not from the sno argument.
        intent.putExtra("sno", test++ + "");
        stackNotification.add(intent);

        if(stackNotification.size() == 1){
            DrasaviaApplication.getIns().startService(intent);
        }
    }

    /**
     * Stops the service for the head intent and empties the whole queue; any exception is
     * swallowed.
     */
    public static void clear(){
        try{
            if(stackNotification.size() > 0){
                Intent intent = stackNotification.remove(0);
                DrasaviaApplication.getIns().stopService(intent);
            }
            stackNotification.clear();
        }catch(Exception e){

        }
    }

}
