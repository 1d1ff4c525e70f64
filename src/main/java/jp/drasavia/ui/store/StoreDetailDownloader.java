/*
 * Shows a download overlay whose progress is a blend of a fixed-length timed delay and the real
 * download. A timer counts up to 20 over 2.8 seconds while the download fills the other 80, and
 * both parts are summed into the bar and percentage text. The expected order is initStartDownload
 * to reset the view and optionally load an ad, then startDownload to start the timer, then
 * setProgress calls, and finally completeDownload. The complete screen appears only once both the
 * delay and the download have finished. Taps on the complete area are forwarded as an event.
 */
package jp.drasavia.ui.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.ad.five.FiveADView;
import jp.drasavia.common.R;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.utils.DebugLog;

public class StoreDetailDownloader extends RelativeLayout implements View.OnClickListener {

    private TextView mTvMent = null;
    private FrameLayout mLayoutProgress = null;
    private TextView mTvProgress = null;
    private FrameLayout mLayoutComplete = null;
    private ProgressBar mProgressBar = null;

    private View mRootView = null;
    private boolean isSuccessDownload = false;
    private FiveADView mFiveAdView;
    /**
     * Total length of the timed delay that runs alongside the download.
     */
    private static final long MILLS_DELAY_TIME = 2800L;
    /**
     * Share of the 100% bar given to the timer, so the download itself can add at most 80.
     */
    private static final int PERSENT_DELAY_WEIGHT = 20;

    private TimerManager.TimerObject timerDefaultDelay = null;
    /**
     * Timer part of the progress, 0 up to PERSENT_DELAY_WEIGHT, taken from the count the timer
     * reports.
     */
    private int perDelayWeight = 0;
    /**
     * Download part of the progress, 0 up to 100 - PERSENT_DELAY_WEIGHT.
     */
    private int perDownloadWeight = 0;
    int weight = 0;

    public StoreDetailDownloader(Context context) {
        super(context);
        init();
    }

    public StoreDetailDownloader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StoreDetailDownloader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mRootView = inflate(getContext(), R.layout.layout_book_detail_downloader, this);
        mFiveAdView = (FiveADView) mRootView.findViewById(R.id.layout_book_detail_downloader_ad_view);
        mTvMent = (TextView) mRootView.findViewById(R.id.layout_book_detail_downloader_tv_ment);
        mLayoutProgress = (FrameLayout) mRootView.findViewById(R.id.layout_book_detail_downloader_layout_progress);
        mTvProgress = (TextView) mRootView.findViewById(R.id.layout_book_detail_downloader_tv_progress);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.layout_book_detail_downloader_progress);
        mLayoutComplete = (FrameLayout) mRootView.findViewById(R.id.layout_book_detail_downloader_layout_complete);

        // Only the complete area is clickable, and onClick forwards its id as an event.
        mLayoutComplete.setOnClickListener(this);

        // The timer reports its running count into perDelayWeight. When it finishes, it shows the
        // complete screen if completeDownload has already set isSuccessDownload while the delay
        // was still running.
        timerDefaultDelay = TimerManager.instance.create()
                .setDuration(MILLS_DELAY_TIME)
                .setCount(PERSENT_DELAY_WEIGHT)
                .setListener(new TimerManager.TimerListener() {
                    @Override
                    public void onUpdate(int count) {
                        super.onUpdate(count);
                        perDelayWeight = count;
                        setProgress();
                        DebugLog.v("###EpubDownload### timerDefaultDelay onUpdate count = " + count);
                    }

                    @Override
                    public void onComplete(int count) {
                        super.onComplete(count);
                        perDelayWeight = count;
                        DebugLog.v("###EpubDownload### timerDefaultDelay onComplete count = " + count);
                        if (isSuccessDownload) {
                            showComplete();
                        }
                    }
                });

        // Returning true consumes any touch that no child handled, so taps don't reach the views
        // beneath the overlay.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Puts the view back into its in-progress state: the flag is cleared, the text and percentage
     * are reset, the progress area is shown and the complete area is hidden. The ad is reset every
     * time but loaded only when isFiveAd is true.
     */
    public void initStartDownload(final boolean isFiveAd, String adFiveAppID, String adFivePopupSlotID,
                                  String gender, String birthday) {
        isSuccessDownload = false;
        if(mFiveAdView != null) {
            mFiveAdView.reset();
            if(isFiveAd) {
                mFiveAdView.load(getContext(), adFiveAppID, adFivePopupSlotID, gender, birthday);
            }
        }

        if (mTvMent != null) {
            mTvMent.setText(R.string.store_detail_downloader_ment_during);
        }
        if (mLayoutProgress != null) {
            mLayoutProgress.setVisibility(View.VISIBLE);
        }
        if (mLayoutComplete != null) {
            mLayoutComplete.setVisibility(View.GONE);
        }
        if (mTvProgress != null) {
            mTvProgress.setText("0%");
        }
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
        }
    }

    public void completeDownload() {
        DebugLog.v("###EpubDownload### completeDownload");
        // If the timer has not reached 20 yet, completion is only recorded, and the timer's
        // onComplete shows it later. Otherwise the complete screen is shown at once.
        if (perDelayWeight < PERSENT_DELAY_WEIGHT) {
            isSuccessDownload = true;
        } else {
            showComplete();
        }
    }

    private void showComplete() {
        DebugLog.v("###EpubDownload### showComplete");
        if (mTvMent != null) {
            mTvMent.setText(R.string.store_detail_downloader_ment_complete);
        }
        if (mLayoutProgress != null) {
            mLayoutProgress.setVisibility(View.GONE);
        }
        if (mLayoutComplete != null) {
            mLayoutComplete.setVisibility(View.VISIBLE);
        }
        if (mTvProgress != null) {
            mTvProgress.setText("100%");
        }
    }

    /**
     * Both weights are reset before the timer starts, so progress restarts at 0%.
     */
    public void startDownload() {
        perDelayWeight = 0;
        perDownloadWeight = 0;
        if (timerDefaultDelay != null) {
            timerDefaultDelay.start();
        } else {
            // With no timer, the delay share counts as already used, so completeDownload shows the
            // result right away.
            perDelayWeight = PERSENT_DELAY_WEIGHT;
        }
    }

    public void setProgress(long progress, long progressMax) {
        // Scales the download fraction into the 80-point share. For example, 512 of 1024 bytes
        // gives 0.5 × 80 = 40, which shows as 60% once the timer has reached 20.
        weight = (int) (((float) progress / progressMax) * (100 - PERSENT_DELAY_WEIGHT));
        // Redraws only when the integer weight changes, so many small byte updates cause few UI
        // updates.
        if (perDownloadWeight != weight) {
            perDownloadWeight = weight;
            DebugLog.v("###EpubDownload### perDownloadWeight(" + perDownloadWeight +" / 100)");
            setProgress();
        }
    }

    private void setProgress() {
        // The sum stays at 100 or below because each part is capped by its own share.
        int per = perDownloadWeight + perDelayWeight;
        if (mProgressBar != null) {
            mProgressBar.setProgress(per);
        }
        if (mTvProgress != null) {
            mTvProgress.setText(per + "%");
        }
    }

    @Override
    public void onClick(View v) {
        EventManager.instance.dispatcher("storedatailclicklistener", v.getId());
    }

    /**
     * Drops view references and destroys the timer. The later null checks in the other methods
     * make calls after this point do nothing to the views.
     */
    public void destory() {
        setOnTouchListener(null);
        mTvMent = null;
        mLayoutProgress = null;
        mTvProgress = null;
        mProgressBar = null;
        if (mLayoutComplete != null) {
            mLayoutComplete.setOnClickListener(null);
            mLayoutComplete = null;
        }
        mRootView = null;
        if(timerDefaultDelay != null) {
            timerDefaultDelay.destroy();
            timerDefaultDelay = null;
        }
    }
}
