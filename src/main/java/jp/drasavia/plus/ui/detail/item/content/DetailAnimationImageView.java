/*
 * Shows one detail item as a frame animation, with optional vibration and shake. When readied, it
 * preloads the frame URLs one at a time through EmptyImageLoader, guarded by a one-second watchdog
 * timer and a limit of five retries, and then calls requestMediaFile once. play() calls nextFrame
 * at once, and each tick of the frame timer calls it again. Each call displays the next URL,
 * starts or stops vibration and the shake tween at set frame indices, and stops the item when the
 * frames run out. setVisible loads or releases the displayed bitmap as the item is shown or
 * hidden.
 */
package jp.drasavia.plus.ui.detail.item.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import jp.drasavia.manager.TimerManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.manager.VibrationManager;
import jp.drasavia.plus.data.ContentVO;
import jp.drasavia.plus.ui.common.base.BaseDetailEffectItemLayout;
import jp.drasavia.plus.ui.detail.common.IDetailImageView;
import jp.drasavia.plus.ui.detail.common.IDetailLayout;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.MemoryUtil;

@SuppressLint("NewApi")
public class DetailAnimationImageView extends BaseDetailEffectItemLayout implements IDetailImageView {

    /**
     * True only when the content flags frames and also supplies a frame list.
     */
    private boolean hasFrame = false;
    private boolean hasVibration = false;
    private boolean hasShake = false;
    /**
     * Makes requestMediaFile run at most once, even though preloading can end along several paths.
     */
    private boolean isImageLoadComplete = false;

    /**
     * The same list object as contentVo.frameImagePath, indexed by currentFrame during playback;
     * preloading does not consume it.
     */
    private ArrayList<String> frameImagePath;
    /**
     * A shallow copy that preloading consumes from the front, so the playback list stays whole. It
     * is null once preloading has ended.
     */
    private ArrayList<String> frameImagePathTemp;
    /**
     * The content's own list of [startFrame, stopFrame] pairs. nextFrame looks only at the first
     * pair and removes it once its stop frame is reached, so the pairs must be in ascending frame
     * order, and playing consumes the content's list.
     */
    public ArrayList<Integer[]> frameShake;

    /**
     * timerFrame paces playback at one frame per tick, and timerImageLoad is the preload watchdog.
     * Both are created only when the content has at least one frame.
     */
    private TimerManager.TimerObject timerFrame;
    private TimerManager.TimerObject timerImageLoad;
    private TweenManager.TweenObject twShake;

    /**
     * Starts as the content's still image and is replaced by each displayed frame, so setVisible
     * reloads whichever frame was shown last.
     */
    private String mImageUrl = "";

    Drawable[] dt = new Drawable[]{null};

    public ImageView imageView;

    /**
     * Frame indices at which vibration starts and stops, compared with currentFrame in nextFrame.
     */
    private int vibrationStart = 0;
    private int vibrationStop = 0;

    /**
     * Stored in ready so the watchdog can restart preloading. It is cleared in destroy, after
     * which a watchdog tick does nothing.
     */
    private IDetailLayout contentsViewLayout;

    public DetailAnimationImageView(Context context, ContentVO contentVo) {
        super(context, contentVo);

        mImageUrl = contentVo.imagePath;
        imageView = createImageView();

        hasFrame = contentVo.hasFrame && contentVo.frameImagePath != null;

        if (hasFrame && contentVo.frameImagePath.size() > 0) {
            this.frameImagePath = contentVo.frameImagePath;
            this.frameImagePathTemp = (ArrayList<String>) frameImagePath.clone();

            // Each frame gets an equal share of the duration. For example, 1000 ms over 10 frames
            // gives 100 ms per frame; the integer division truncates any remainder.
            int frameByTime = duration / frameImagePath.size();

            timerFrame = TimerManager.instance.create();
            timerFrame.setDuration(frameByTime);
            timerFrame.setListener(new TimerManager.TimerListener() {
                @Override
                public void onComplete(int count) {
                    nextFrame();
                }
            });

            // If no loader callback arrives within 1000 ms, the watchdog counts a retry and loads
            // the head of the list again.
            timerImageLoad = TimerManager.instance.create();
            timerImageLoad.setDuration(1000);
            timerImageLoad.setListener(new TimerManager.TimerListener() {
                @Override
                public void onComplete(int count) {
                    if(contentsViewLayout != null) {
                        reloadCurrent++;
                        imageLoadListener(contentsViewLayout);
                    }
                }
            });
        }

        hasVibration = contentVo.hasVibration;

        if (hasVibration) {

            vibrationStart = contentVo.frameVibrationStart;
            vibrationStop = contentVo.frameVibrationStop;

            // An empty or reversed range makes vibration stop on the last frame. This applies only
            // when frameImagePath has been set.
            if (vibrationStart >= vibrationStop && frameImagePath != null) {
                vibrationStop = frameImagePath.size() - 1;
            }
        }

        hasShake = contentVo.hasShake && contentVo.frameShake != null;

        if (hasShake) {
            this.frameShake = contentVo.frameShake;

            // The shake tween restarts itself on every completion, so it loops in 50 ms steps
            // until nextFrame stops it. Its target offset is drawn once, between -10 and +10 px
            // from the view's left and top: a Math.random() of 0.75 gives 0.75 × 20 − 10 = +5 px.
            twShake = TweenManager.instance.create(true)
                    .setListener(new TweenManager.TweenListener() {
                        @Override
                        public boolean onComplete(String category, float value) {
                            twShake.start();
                            return super.onComplete(category, value);
                        }
                    })
                    .setDuration(50)
                    .setTranslate((float) ((Math.random() * 20 - 10) + imageView.getLeft()),  (float) ((Math.random() * 20 - 10) + imageView.getTop()))
                    .setTarget(imageView);
        }
    }

    /**
     * Preloads frames one after another. Each call first stops the watchdog. If frames remain and
     * fewer than five retries have been used, it restarts the watchdog and loads the head URL. A
     * success removes the head and moves on, while a failure, cancellation or watchdog timeout
     * adds a retry and reloads the same head. This class never resets the retry count, so all
     * frames share it: after five failures in total, preloading ends even with frames left, just
     * as it does when the list is empty.
     */
    private void imageLoadListener(final IDetailLayout contentsViewLayout) {

        if (timerImageLoad != null) {
            timerImageLoad.stop(false);
        }

        if (frameImagePathTemp != null && frameImagePathTemp.size() > 0 && reloadCurrent < 5) {
            if (timerImageLoad != null) {
                timerImageLoad.start();
            }
            try {
                EmptyImageLoader.getInstance().loadImage(frameImagePathTemp.get(0), new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        reloadCurrent++;
                        imageLoadListener(contentsViewLayout);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // Watchdog retries can leave several loads pending, so a late callback may
                        // arrive after imageLoadComplete has nulled the list.
                        if (frameImagePathTemp != null
                                && frameImagePathTemp.size() > 0) {
                            frameImagePathTemp.remove(0);
                        }
                        // The decoded bitmap is not kept here; frames are shown later through
                        // displayImage.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        imageLoadListener(contentsViewLayout);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        reloadCurrent++;
                        imageLoadListener(contentsViewLayout);
                    }

                });
            } catch (Exception e) {
                imageLoadComplete(contentsViewLayout);
            }
        } else {
            imageLoadComplete(contentsViewLayout);
        }
    }

    /**
     * Ends preloading: the watchdog is destroyed rather than stopped, and the temporary list is
     * released. requestMediaFile is called only on the first completion, because several paths,
     * late callbacks among them, lead here.
     */
    private void imageLoadComplete(IDetailLayout contentsViewLayout) {

        if (timerImageLoad != null) {
            timerImageLoad.destroy();
        }

        if (frameImagePathTemp != null) {
            frameImagePathTemp.clear();
            frameImagePathTemp = null;
        }

        if (!isImageLoadComplete) {
            isImageLoadComplete = true;
            requestMediaFile(contentsViewLayout);
        }
    }

    /**
     * Acts only while isReading is false. The layout is stored before super.ready so that the
     * watchdog and the preload callbacks can reach it.
     */
    @Override
    public void ready(IDetailLayout contentsViewLayout) {

        if (!isReading) {
            this.contentsViewLayout = contentsViewLayout;

            super.ready(this.contentsViewLayout);

            imageLoadListener(this.contentsViewLayout);
        }

    }

    /**
     * Showing loads mImageUrl when there is no drawable or no bitmap behind it, and leaves an
     * existing bitmap alone. Hiding cancels any pending display. If a bitmap is shown, it also
     * posts a task to this thread's Handler that cancels again and passes the view to
     * MemoryUtil.clear once the current message is done.
     */
    @Override
    public void setVisible(boolean visible) {

        Drawable drawable = imageView.getDrawable();

        if (visible) {
            if (drawable == null) {
                EmptyImageLoader.getInstance().displayImage(mImageUrl, imageView);
            } else if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                if (bd == null || bd.getBitmap() == null) {
                    EmptyImageLoader.getInstance().displayImage(mImageUrl, imageView);
                }
            }
        } else {
            EmptyImageLoader.getInstance().cancelDisplayTask(imageView);
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                if (bd != null && bd.getBitmap() != null) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            EmptyImageLoader.getInstance().cancelDisplayTask(imageView);
                            MemoryUtil.clear(imageView);
                        }
                    });
                }
            }
        }

    }

    /**
     * When the item is not ready or animation is disabled, only isRunning is set, instead of
     * calling super.start().
     */
    @Override
    public void start() {
        if (isReady && enableAnimation) {
            super.start();
        } else {
            isRunning = true;
        }
    }

    /**
     * With frames, nextFrame handles the current frame at once and the timer paces the rest.
     * Without frames, the sound plays once and the item stops immediately.
     */
    @Override
    public void play() {

        if (hasFrame && frameImagePath != null) {
            nextFrame();
            timerFrame.start();
        } else {
            playSound();
            stop();
        }
    }

    /**
     * Handles one frame per call. Past the last frame it stops the item, the timer and the shake
     * tween. Otherwise it plays the sound and applies vibration and shake for currentFrame. It
     * then shows that frame, advances currentFrame and restarts the timer for the next tick.
     */
    public void nextFrame() {

        if (currentFrame >= frameImagePath.size()) {

            stop();

            if (timerFrame != null) {
                timerFrame.stop(false);
            }

            if (twShake != null) {
                twShake.destroy();
                twShake.stop();
            }

        } else {
            playSound();

            if (hasVibration) {
                // Vibration runs for duration ms from vibrationStart and is cancelled at
                // vibrationStop. With a start of 2 and a stop of 5, it begins on frame 2 and is
                // stopped on frame 5. Because of the else-if, equal indices only start it.
                if (vibrationStart == currentFrame) {
                    VibrationManager.getInstance().vibe(getContext(), duration);
                } else if (vibrationStop == currentFrame) {
                    VibrationManager.getInstance().stop(getContext());
                }
            }

            if (hasShake && frameShake.size() > 0) {
                // With the pairs [1,3] and [6,7], the shake starts on frame 1 and stops on frame
                // 3. [6,7] then becomes the pair checked.
                if (currentFrame == frameShake.get(0)[0]) {
                    twShake.start();
                } else if (currentFrame == frameShake.get(0)[1]) {
                    twShake.stop();
                    frameShake.remove(0);
                }
            }

            if (hasFrame) {
                // A failed display is ignored, so playback keeps advancing.
                try {
                    mImageUrl = frameImagePath.get(currentFrame);
                    EmptyImageLoader.getInstance().displayImage(mImageUrl, imageView);
                } catch (Exception e) {
                }
            }

            currentFrame++;
            timerFrame.start();
        }
    }

    /**
     * Runs the base teardown first. It then hands the timers and tween to MemoryUtil by method
     * name, along with the frame lists, clears the image view, and drops the layout reference so
     * pending watchdog ticks do nothing.
     */
    @Override
    public void destroy() {
        super.destroy();

        MemoryUtil.method("destroy", timerFrame, timerImageLoad, twShake);
        MemoryUtil.method("clear", frameShake, frameImagePath, frameImagePathTemp);
        MemoryUtil.clear(imageView);

        if(contentsViewLayout != null) {
            contentsViewLayout = null;
        }
    }
}
