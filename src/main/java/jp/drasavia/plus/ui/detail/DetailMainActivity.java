/*
 * Opens one article, either a comic, touch or animation toon or a store book, and drives a chain
 * of server requests before showing it. onCreate picks the title and article numbers from a
 * deep-link URI, the saved state or the intent extras, and may first resolve the first or last
 * article from the article list. requestContent then fetches the content list, checks login, and
 * calls requestCertification, which fetches the auth data, then the animation data for animation
 * toons, then the article status. setDetailImageContent creates or reuses the display fragment,
 * hands it the data and records read history. mTitleNo, mArticleNo, mContentListVO and mFragment
 * are shared by every step, and a reward-video listener reloads the content after an ad is used.
 */
package jp.drasavia.plus.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.drasavia.ad.adfurikun.MovieRewardManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.manager.SoundManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.manager.DBFileManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.dao.ArticleReadHistoryDAO;
import jp.drasavia.plus.orm.tables.ArticleReadHistory;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.detail.common.IDetailFragment;
import jp.drasavia.plus.ui.detail.layout.ComicFragment;
import jp.drasavia.plus.ui.detail.layout.StoreDetailMainFragment;
import jp.drasavia.plus.ui.detail.layout.TouchFragment;
import jp.drasavia.plus.ui.dialog.LoginAlertFragment;
import jp.drasavia.plus.ui.dialog.LoginButtonDialogFragment;
import jp.drasavia.plus.ui.setting.CacheDeleteDialog;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailMainActivity extends BaseActivity {
    /**
     * Relative cache subdirectory name. deleteOldCacheFile resolves it under both the internal and
     * the external cache directory.
     */
    private static final String DRASAVIA_DETAIL = "drasavia/detail";

    /**
     * Title and article numbers that every content request uses. They are -1 when the intent
     * extras are absent, are changed by the requestContent overloads and the direct-show callback,
     * and are saved in onSaveInstanceState.
     */
    private int mTitleNo;
    private int mArticleNo;

    /**
     * Preference file whose "countView" counter setDetailImageContent increments once for each
     * display of enabled content.
     */
    private PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref("review.dat");

    /**
     * Starting position handed to the fragment in setData. It comes from the "detailpsition"
     * extra, is not saved with the instance state, and is reset to 0 after enabled content is
     * shown, so later loads in this activity start at 0.
     */
    private float mPosition = 0;
    /**
     * Chooses the store variant of the content, auth and status requests and the store fragment
     * instead of the toon fragments.
     */
    private boolean isStoreDetail = false;
    /**
     * Set to true after the auth response has been applied and the next request in the chain has
     * started.
     */
    private boolean mLoadComplete = false;


    /**
     * Data for the article on screen. requestContent sets it to null before each load, so the back
     * key, the reward handler and next/previous navigation treat a null value as "still loading".
     */
    public ContentListVO mContentListVO;
    /**
     * Fragment currently on screen. It is reused across loads when its type still matches, and it
     * is cast to IDetailFragment, so every fragment placed here must implement that interface.
     */
    public BaseFragment mFragment = null;
    /**
     * deleteCache checks this flag before each file and stops when it is true. The cache task
     * clears it before it starts deleting.
     */
    private boolean mCacheClearCancelFlag = false;

    /**
     * Hides the shared progress indicator. The end of the load chain, the server-error path and
     * onActivityResult call it.
     */
    public void progressDialogDismiss() {
        du.v("!!! progressDialogShow1");
        ProgressManager.getIns().hideProgress();
    }

    /**
     * Shows the shared progress indicator for this activity. requestContent and
     * requestCertification call it at the start of each load.
     */
    public void progressDialogShow() {
        du.v("!!! progressDialogShow0");
        ProgressManager.getIns().showProgress(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps the screen awake and locks portrait orientation while an article is being read.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.detail_main_activity);

        RelativeLayout baseBG = (RelativeLayout) findViewById(R.id.detail_background);
        // 타일 이미지 만들기
        BitmapDrawable tile = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
                R.drawable.toonview_bg));
        // x,y 축으로 타일이미지 무한반복
        tile.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
        // 레이아웃 background 로 지정
        baseBG.setBackgroundDrawable(tile);
        // Detaches the drawable's callback that setBackgroundDrawable installed, so the tile no
        // longer refers back to the layout for invalidation.
        tile.setCallback(null);

        Intent intent = getIntent();
        // Sources are tried in order: a VIEW deep link's query parameters, then the saved instance
        // state, then the intent extras.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri data = intent.getData();
            if (data != null) {
                String titleNoStr = data.getQueryParameter("titleNo");
                String articleNoStr = data.getQueryParameter("articleNo");
                String storeDetailStr = data.getQueryParameter("isStoreDetail");
                try {
                    // A missing or non-numeric parameter makes Integer.valueOf throw. The
                    // exception is caught, so whatever was parsed before it stays set and the rest
                    // keep their earlier values. Boolean.valueOf(null) does not throw and gives
                    // false.
                    mTitleNo = Integer.valueOf(titleNoStr);
                    mArticleNo = Integer.valueOf(articleNoStr);
                    isStoreDetail = Boolean.valueOf(storeDetailStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (savedInstanceState != null) {
            mTitleNo = savedInstanceState.getInt("titleNo");
            mArticleNo = savedInstanceState.getInt("articleNo");
            isStoreDetail = savedInstanceState.getBoolean("isstoredetail");

            // Position is not saved, so a restored activity always starts from 0.
            mPosition = 0;
        } else {
            // -1 marks an extra that is missing.
            mTitleNo = getIntent().getIntExtra("titleNo", -1);
            mArticleNo = getIntent().getIntExtra("articleNo", -1);
            mPosition = getIntent().getFloatExtra("detailpsition", 0);

            isStoreDetail = getIntent().getBooleanExtra("isstoredetail", false);
        }

        // A "directShow" extra means the article is not known yet. The article list is fetched and
        // "directNew" opens the last article, "directFirst" opens the first. Any other value, or a
        // request error, only sets mArticleNo to -1 and starts no content request.
        if (getIntent().getStringExtra("directShow") != null) {
            ApiUtil.getIns().getArticleList(mTitleNo, new Api.IResponseListener() {
                @Override
                public void onComplete(String ret, @Nullable Object delivery) {
                    ArticleListVO articleListVO = new ArticleListVO(ret);
                    if ("directNew".equals(getIntent().getStringExtra("directShow"))) {
                        requestContent(mTitleNo, articleListVO.getLastArticleId());
                    } else if ("directFirst".equals(getIntent().getStringExtra("directShow"))) {
                        requestContent(mTitleNo, articleListVO.getFirstArticleId());
                    } else {
                        mArticleNo = -1;
                    }
                }

                @Override
                public void onError(ConnectState state, String label, String message, @Nullable Object delivery) {
                    mArticleNo = -1;
                }
            });
        } else {

            // Same source order as above. After it, requestContent starts the load chain.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri data = getIntent().getData();
                if (data != null) {
                    String titleNoStr = data.getQueryParameter("titleNo");
                    String articleNoStr = data.getQueryParameter("articleNo");
                    try {
                        mTitleNo = Integer.valueOf(titleNoStr);
                        mArticleNo = Integer.valueOf(articleNoStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (savedInstanceState != null) {
                mTitleNo = savedInstanceState.getInt("titleNo");
                mArticleNo = savedInstanceState.getInt("articleNo");
                isStoreDetail = savedInstanceState.getBoolean("isstoredetail");

                mPosition = 0;
            } else {
                mTitleNo = getIntent().getIntExtra("titleNo", -1);
                mArticleNo = getIntent().getIntExtra("articleNo", -1);
                mPosition = getIntent().getFloatExtra("detailpsition", 0);

                isStoreDetail = getIntent().getBooleanExtra("isstoredetail", false);
            }

            requestContent();

        }

        // The Facebook viewed-content event is sent only when the article number at this point is
        // 1, 3 or 5.
        if (mArticleNo == 1 || mArticleNo == 3 || mArticleNo == 5) {
            faceBookCustomeLog();
        }

        // Registers the reward-video callbacks. onDestroy unregisters them.
        MovieRewardManager.setCustomMovieRewardListener(mListener);
    }

    /**
     * Logs a viewed-content event with the currency set to JPY and the title and article numbers
     * as strings. Any exception from the logger is printed and ignored.
     */
    public void faceBookCustomeLog() {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "JPY");
            parameters.putString("Title ID", String.valueOf(mTitleNo));
            parameters.putString("Article No", String.valueOf(mArticleNo));
            logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reward-video callbacks. A completed play is forwarded to the current fragment, and closing
     * the ad reports its use to the server through useAdvertisement.
     */
    private MovieRewardManager.MovieRewardListener mListener = new MovieRewardManager.MovieRewardListener() {

        @Override
        public void onReady() {
            du.v("@@@@@@@@ onReady");

        }

        @Override
        public void onPlayComplete() {
            du.v("@@@@@@@@ onPlayComplete", mContentListVO);
            // The cast assumes the current fragment implements IDetailFragment.
            if (mFragment != null) {
                ((IDetailFragment) mFragment).rewardMovieComplete();
            }
        }

        @Override
        public void onAdClose() {
            du.v("@@@@@@@@ 動画リワード広告を閉じました。onAdClose");
            useAdvertisement();

        }
    };

    /**
     * Reports a watched reward ad with the current content's product number and reward token. It
     * is skipped when no content is loaded or the activity is finishing. On success it shows the
     * rental time as a toast and reloads the content so the unlocked state is fetched. With no
     * connection a popup offers a retry (this method again) or a cancel (a reload), and any other
     * error reloads directly.
     */
    private void useAdvertisement() {
        if (mContentListVO == null || isFinishing()) return;
        ApiUtil.getIns().useAdvertisement(mTitleNo, mArticleNo, mContentListVO.productNo, mContentListVO.bannerRewardVodToken,
                new Api.IResponseListener() {
                    @Override
                    public void onComplete(String ret, @Nullable Object delivery) {
                        du.v("@@@@@@@@@@ Complete ", ret);
                        try {
                            // A formatting or resource failure is caught, so the reload below
                            // still runs.
                            String message = getResources().getString(R.string.detail_popup_reward_complete,
                                    getTimeFormatRent(mContentListVO.possibleTime));
                            ToastUtil.showLong(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        requestContent();
                    }

                    @Override
                    public void onError(ConnectState state, String label, String message, @Nullable Object delivery) {
                        du.v("@@@@@@@@@@ onError ", state.toString(), message);
                        ToastUtil.show(label);
                        if (state == ConnectState.NOT_CONNECT) {
                            PopupDialog.create(DetailMainActivity.this).setEnableCancel(false, false, true)
                                    .setTitle("通信エラーが発生しました。").setContent("通信状況をお確かめいただき再度お試しください。")
                                    .setButton(R.string.detail_popup_reward_error_popup_button, new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            useAdvertisement();

                                        }
                                    }).setButtonCancle(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    requestContent();

                                }
                            }).show();
                        } else {
                            requestContent();
                        }
                    }
                }
        );
    }

    /**
     * Turns a count of seconds into text. Anything of a day or more becomes the day string plus
     * the rental suffix, and shorter times become HH:MM:SS, each part being what is left after the
     * larger units are taken away. Example: 3725 gives 0 days, 1 hour, 62-60=2 minutes and
     * 3725-3720=5 seconds, so "01:02:05". 90000 is 1 day, so the hours are dropped. 0 gives an
     * empty string.
     */
    private String getTimeFormatRent(long time) {
        long day = TimeUnit.SECONDS.toDays(time);
        long hours = TimeUnit.SECONDS.toHours(time) - TimeUnit.DAYS.toHours(TimeUnit.SECONDS.toDays(time));
        long min = TimeUnit.SECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(time));
        long sec = TimeUnit.SECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(time));
        StringBuilder timeLeft = new StringBuilder();
        if (day > 0) {
            timeLeft.append(getResources().getString(R.string.detail_popup_left_date_day, day) + getResources().getString(R.string.detail_popup_rent_date_text));
        } else {
            if (hours > 0 || min > 0 || sec > 0) {
                timeLeft.append(String.format("%02d", hours) + ":");
                timeLeft.append(String.format("%02d", min) + ":");
                timeLeft.append(String.format("%02d", sec));
            }
        }
        return timeLeft.toString();
    }

    /**
     * Stores the identifiers under the keys that onCreate reads back. The scroll position is not
     * saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("titleNo", mTitleNo);
        outState.putInt("articleNo", mArticleNo);
        outState.putBoolean("isstoredetail", isStoreDetail);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onResume() {
        // Restarts background music and resumes the reward SDK each time the activity returns to
        // the foreground.
        super.onResume();
        SoundManager.instance.reStartBGM();

        MovieRewardManager.onResume();
    }

    @Override
    protected void onPause() {
        // The reward SDK is paused before super.onPause. Then sound stops, the music pauses and
        // the database file is backed up on every pause.
        MovieRewardManager.onPause();

        super.onPause();
        SoundManager.instance.stopSound();
        SoundManager.instance.pauseBGM();
        DBFileManager.instance.backup();
    }

    @Override
    protected void onDestroy() {
        // The reward listener is unregistered and dropped before teardown. Then the current
        // fragment is destroyed and the cache cleanup is queued.
        MovieRewardManager.removeCustomMovieRewardListener();
        mListener = null;
        super.onDestroy();

        if (mFragment != null) {
            mFragment.destroy();
            mFragment = null;
        }

        // Cleanup runs after the activity is destroyed, so the task below resolves its paths
        // through the application context.
        deleteOldCacheFile();
    }

    /****************************************************************************
     * 캐시 제거
     ****************************************************************************/
    private void deleteOldCacheFile() {

        // One-shot background task. It clears the cancel flag first, then empties the internal
        // cache subdirectory and removes it, and finally empties the external one while keeping
        // that directory.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            CacheDeleteDialog mProgress = new CacheDeleteDialog();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mCacheClearCancelFlag = false;
            }

            @Override
            protected Void doInBackground(Void... params) {
                // 내부캐쉬에 일치한 항목 삭제
                File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), DRASAVIA_DETAIL);
                // true: the internal directory itself is also removed once its files are gone.
                deleteCache(cacheDir, true);

                // 외부캐쉬에 일치한 항목 삭제
                cacheDir = new File(getApplicationContext().getExternalCacheDir(), DRASAVIA_DETAIL);
                // false: only the contents of the external directory are deleted.
                deleteCache(cacheDir, false);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        };
        asyncTask.execute();
    }

    /**
     * Deletes only the direct entries of cacheDir. File.delete fails on non-empty subdirectories,
     * so those remain, and removing the directory succeeds only if it ended up empty. It does
     * nothing when listFiles returns null, which happens for a missing path or one that is not a
     * directory. When the cancel flag stops the loop early, the directory is not removed.
     */
    private void deleteCache(File cacheDir, boolean isDirDelete) {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (mCacheClearCancelFlag) {
                    return;
                }
                f.delete();
            }

            if (isDirDelete) {
                cacheDir.delete();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Fade transition on exit. The sound manager is also torn down, since playback belongs to
        // this screen.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        SoundManager.instance.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Always hidden first, because a content load shows the progress before it launches the
        // login dialog.
        progressDialogDismiss();
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 70 with RESULT_OK needs no action.
                case 70:
                    break;
                case RequestResultCode.COMMENT_LIST:
                    // Copies the returned comment count into the current fragment's menu,
                    // defaulting to 0. Any failure is ignored.
                    try {
                        if (data != null && mFragment != null) {
                            if (mFragment instanceof ComicFragment) {
                                ((ComicFragment) mFragment).mMenuView.setCommentCount(data.getIntExtra("commentCount", 0));
                            } else if (mFragment instanceof TouchFragment) {
                                ((TouchFragment) mFragment).mMenuView.setCommentCount(data.getIntExtra("commentCount", 0));
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case RequestResultCode.DETAIL_LOGIN:
                    // The login dialog returned OK, so the content is requested again and the
                    // login check is passed through once more.
                    requestContent();
                    break;
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case RequestResultCode.DETAIL_LOGIN:
                    // Declining the login needed for paid content closes the detail screen.
                    finish();
                    break;
            }
        }

        // Checked separately from the switch above. A registration choice from code 9 opens the
        // registration screen.
        if (requestCode == 9 && resultCode == LoginAlertFragment.RESULT_CODE_REGISTRATION) {
            ActivityUtil.startActivityRegistrationForResult(this, RequestResultCode.REGRISTRATION);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // In animation-toon mode the release of a volume key only shows the volume panel without
        // changing the level (ADJUST_SAME) and consumes the event.
        if (Constant.isAnimationToon) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {

                // Nothing loaded yet, for example while a request is running, so Back closes the
                // screen at once.
                if (mContentListVO == null) {
                    finish();
                    return super.onKeyDown(keyCode, event);
                }

                try {
                    // && binds tighter than ||, so each instanceof pairs with its own
                    // onBackKeyDown. false means the fragment did not use the key, so the favorite
                    // flag is returned and the screen closes. A fragment of any other type matches
                    // no branch and the key is consumed without action.
                    if ((mFragment instanceof ComicFragment)
                            && !((ComicFragment) mFragment).mMenuView.onBackKeyDown()
                            || (mFragment instanceof TouchFragment)
                            && !((TouchFragment) mFragment).mMenuView.onBackKeyDown()
                            || (mFragment instanceof StoreDetailMainFragment)
                            && !((StoreDetailMainFragment) mFragment).onBackKeyDown()) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("articleFav", mContentListVO.isFavorite);
                        intent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        return super.onKeyDown(keyCode, event);
                    }

                } catch (NullPointerException e) {
                    finish();
                } catch (Exception e)
                {
                    finish();
                }
                // the current view consumed the back key
                return true;
            }
            default: {
                // In animation or smart toon mode the volume keys change the music stream in steps
                // with the system panel shown and are consumed. Elsewhere they fall through to the
                // default handling.
                if(Constant.isAnimationToon || Constant.isSmartToon) {
                    if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_VOLUME_UP: {
                                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                                return true;
                            }
                            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                                return true;
                            }
                        }
                    }
                }

            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Switches to another title and article and reloads.
     */
    public void requestContent(int titleNo, int articleNo) {
        mTitleNo = titleNo;
        mArticleNo = articleNo;
        requestContent();
    }

    /**
     * Moves to the next or previous article when the content data says one exists, otherwise does
     * nothing. While a load is running mContentListVO is null, and the resulting
     * NullPointerException is swallowed, so navigation is ignored then.
     */
    public void requestContent(boolean next) {
        try {
            if (next) {
                if (mContentListVO.hasNextActicle()) {
                    mArticleNo = mContentListVO.nextNo;
                    requestContent();
                }
            } else {
                if (mContentListVO.hasPrevActicle()) {
                    mArticleNo = mContentListVO.prevNo;
                    requestContent();
                }
            }
        } catch (NullPointerException e1) {
        }
    }

    /**
     * Start of the load chain. It tears down sound and stops pending comic image requests for the
     * old article before fetching the new content list. On success it needs login or free content
     * to go on to requestCertification. Otherwise it opens the login dialog, whose result comes
     * back with DETAIL_LOGIN in onActivityResult.
     */
    public void requestContent() {
        progressDialogShow();

        SoundManager.instance.destroy();
        if (mFragment != null && mFragment instanceof ComicFragment) {
            try {
                ((ComicFragment) mFragment).mScrollView.mContentLayout.stopImageRequest();
            } catch (Exception e1) {
            }
        }

        // Cleared before the request so handlers that check for null treat the screen as loading
        // until new data arrives.
        mContentListVO = null;

        Constant.indexArticle = mArticleNo;
        Constant.indexTitle = mTitleNo;


        ApiUtil.getIns().getContentList(mTitleNo, mArticleNo, isStoreDetail, new Api.IResponseListener() {
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                ContentListVO contentListVO = new ContentListVO(isStoreDetail, ret);
                try {
                    // A server-error payload leaves mContentListVO null and is routed into the
                    // onError path, so it ends in a toast and finish().
                    if (contentListVO.isServerError()) {
                        progressDialogDismiss();
                        onError(ConnectState.EXCEPTION, getResources().getString(R.string.popup_response_error), ret, null);
                    } else {
                        mContentListVO = contentListVO;
                        if (DrasaviaState.isLogin || mContentListVO.isFreeContent) {
                            requestCertification();
                        } else {
                            DialogActivity.startActivity(DetailMainActivity.this, LoginButtonDialogFragment.newInstance(DetailMainActivity.this, R.drawable.login_popup), true, false, RequestResultCode.DETAIL_LOGIN);
                        }
                    }
                } catch (Exception e) {
                    // Parse or UI failures while handling the response take the same
                    // toast-and-finish path.
                    onError(ConnectState.EXCEPTION, getResources().getString(R.string.popup_response_error), ret, null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ConnectState state, String label, String message, @Nullable Object delivery) {
                // Already closing: skip the toast and the second finish.
                if (isFinishing()) {

                } else {
                    ToastUtil.showJsonMessage(label);
                    finish();
                }
            }
        });
    }

    /**
     * Second step: fetches the auth data, then goes on to the animation data for animation toons
     * or straight to the article status for other content. Any error shows a toast and closes the
     * screen unless it is already finishing.
     */
    public void requestCertification() {
        progressDialogShow();

        /***************************************************************************
         * Reward Interval Check
         ***************************************************************************/

        long reward = 0;
        boolean countFlag = false;
        try {
            PreferenceManager.PreferenceObject prefSetting = PreferenceManager.instance.pref("setting.dat");
            reward = prefSetting.getLong("rewardinterval");
            // countFlag is true only once the current time in epoch milliseconds passes the stored
            // "rewardinterval" value. It is sent with the auth request, and any preference failure
            // leaves it false.
            if (System.currentTimeMillis() > reward) {
                countFlag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            countFlag = false;
        }


        ApiUtil.getIns().getAuthUrl(mTitleNo, mArticleNo, isStoreDetail, countFlag, new Api.IResponseListener() {
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                try {
                    mContentListVO.setDetailAuth(ret);
                    if (mContentListVO.isAniToon) {
                        requestAnimation();
                    } else {
                        requestDetailStatus();
                    }
                    // Set after the next request has been started, not after it completes.
                    mLoadComplete = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ConnectState state, String label, String message, @Nullable Object delivery) {
                if (isFinishing()) {

                } else {
                    ToastUtil.show(label);
                    finish();
                }
            }
        });
    }

    /**
     * Fetches the animation data into the content object, then always continues to the article
     * status. On a request error the status is still fetched, without animation data. When the
     * data flags that an update is needed, a popup offers to open the app market.
     */
    private void requestAnimation() {
        ApiUtil.getIns().getContentAnimaitonList(mTitleNo, mArticleNo, new Api.IResponseListener() {
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {
                try {
                    mContentListVO.setAnimationVO(ret);
                    requestDetailStatus();
                    if (mContentListVO.isNeedUpdate) {
                        PopupDialog dialog = PopupDialog.create(DetailMainActivity.this);
                        dialog.setTitle(getString(R.string.popup_updates_title));
                        dialog.setContent(getString(R.string.popup_updates_detailpage));
                        dialog.setButton(R.string.yes, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityUtil.startActivityMarket(DetailMainActivity.this, DrasaviaState.appDownloadURL);
                            }
                        }).show();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(ConnectState state, String label, String message, @Nullable Object delivery) {
                requestDetailStatus();
            }
        });
    }

    private void requestDetailStatus() {
        // The enabled state from the auth step is sent with the status request. Both success and
        // error end in setDetailImageContent, so the screen is built even without status data.
        ApiUtil.getIns().getArticleStatus(mTitleNo, mArticleNo, isStoreDetail, mContentListVO.getEnableContent(), new Api.IResponseListener() {
            @Override
            public void onComplete(String ret, @Nullable Object delivery) {

                // An empty or null body skips parsing and tracking but still builds the screen.
                if (ret != null && !"".equals(ret)) {
                    try {
                        JSONObject json = new JSONObject(ret).getJSONObject("data");
                        mContentListVO.setDetailStatuData(json);

                        //Tracking
                        try {
                            // The event item name is C, or CU for challenge works, followed by
                            // title and article. Example: title 12, article 3 gives "C_12_3".
                            String eventItems = mContentListVO.isChallenge ? TuneEventItems.CU.name() : TuneEventItems.C.name();
                            StringBuilder builder = new StringBuilder();
                            builder.append(eventItems).append("_").append(mContentListVO.titleNo).append("_").append(mContentListVO.articleNo);
                            TuneEventItem eventItem = new TuneEventItem(builder.toString());
                            List<TuneEventItem> eventItemList = new ArrayList<TuneEventItem>();
                            eventItemList.add(eventItem);


                            String contentState = "";
                            // contentState stays empty when the content is not enabled; the branches
                            // are checked in order, so purchase wins over rental.
                            if (mContentListVO.getEnableContent()) {
                                if (mContentListVO.isPurchase) {
                                    contentState = "P";//소장
                                } else if (mContentListVO.isRentCurrent) {
                                    contentState = "R";//현재 대여중
                                } else if (mContentListVO.isRentMaster) {
                                    contentState = "W";
                                } else {
                                    contentState = "F";
                                }
                            }
                            du.v("mobileAppTracker EVENT", builder.toString(), contentState, eventItems);

                            // The tracking user id is the global user number. Attributes 1 to 3
                            // carry title, article and content state, and attribute 5 carries the
                            // item prefix.
                            Tune tune = Tune.getInstance();
                            tune.setUserId(String.valueOf(GlobalInfoUser.userNo));
                            tune.measureEvent(new TuneEvent("content_view").withEventItems(eventItemList).withAttribute1(String.valueOf(mContentListVO.titleNo)).withAttribute2(String.valueOf(mContentListVO.articleNo)).withAttribute3(contentState).withAttribute5(eventItems));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                setDetailImageContent();
            }

            @Override
            public void onError(ConnectState state, String label, String message, @Nullable Object delivery) {
                setDetailImageContent();
            }
        });
    }

    /**
     * Last step: builds the display. With no content data it does nothing and the progress
     * indicator stays up. Otherwise it creates or reuses the fragment and hands it the data. For
     * enabled content it also records the state and read history, increments the view counter and
     * resets the position.
     */
    private void setDetailImageContent() {
        if (mContentListVO != null) {

            if (isStoreDetail) {
                createBookDetailFragment();
            } else {// TOON
                createDetailFragment(mContentListVO.isTouchComic);
            }

            ((IDetailFragment) mFragment).setData(mTitleNo, mArticleNo, mPosition, mContentListVO);

            if (mContentListVO.getEnableContent()) {
                //최근 읽은 작품 DB
                try {
                    // Stores the latest read state under the store or toon service code.
                    ArticleState articleState = new ArticleState(isStoreDetail ? ArticleDAO.Service.STORE.getCode() : ArticleDAO.Service.Toon.getCode(), mTitleNo, mArticleNo, mContentListVO.title, mContentListVO.authorName, mContentListVO.titleThm, 0, 0, 0, new Date(), mContentListVO.isChallenge);
                    ArticleDAO.getInstance(getApplicationContext()).margeArticleState(articleState);

                    // The history is tagged STORE for store books, BEST for challenge works and
                    // Toon otherwise.
                    if (isStoreDetail) {
                        ArticleReadHistory readHistory = new ArticleReadHistory(ArticleDAO.Service.STORE.getCode(), mTitleNo, 0, mContentListVO.title, mContentListVO.titleThm, mArticleNo, mContentListVO.article, mContentListVO.articleThm, mContentListVO.authorName, "N", new Date());
                        ArticleReadHistoryDAO.getInstance(getApplicationContext()).mergeAndDeleteLimitedArticle(readHistory);
                    } else if (mContentListVO.isChallenge) {
                        ArticleReadHistory readHistory = new ArticleReadHistory(ArticleDAO.Service.BEST.getCode(), mTitleNo, 0, mContentListVO.title, mContentListVO.titleThm, mArticleNo, mContentListVO.article, mContentListVO.articleThm, mContentListVO.authorName, "N", new Date());
                        ArticleReadHistoryDAO.getInstance(getApplicationContext()).mergeAndDeleteLimitedArticle(readHistory);

                    } else {
                        ArticleReadHistory readHistory = new ArticleReadHistory(ArticleDAO.Service.Toon.getCode(), mTitleNo, 0, mContentListVO.title, mContentListVO.titleThm, mArticleNo, mContentListVO.article, mContentListVO.articleThm, mContentListVO.authorName, "N", new Date());
                        ArticleReadHistoryDAO.getInstance(getApplicationContext()).mergeAndDeleteLimitedArticle(readHistory);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Incremented on every display of enabled content, reloads after a reward or login
                // included.
                pref.setInt("countView", pref.getInt("countView") + 1).save();


                // Later loads in this activity, such as next and previous, start from position 0.
                mPosition = 0;
            }
            progressDialogDismiss();
        }
    }

    private void createBookDetailFragment() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        du.v("(mFragment == null) = " + (mFragment == null));

        // A store fragment is created only when none exists, otherwise the current one is reused.
        boolean isFragmentInitialize = (mFragment == null);

        du.v("isFragmentInitialize1 = " + isFragmentInitialize);
        du.v("isFragmentInitialize2 = " + isFragmentInitialize);

        if (isFragmentInitialize) {
            mFragment = new StoreDetailMainFragment();
            try {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.detail_fragment_layout, mFragment);
                fragmentTransaction.addToBackStack(null);
                // commitAllowingStateLoss avoids the IllegalStateException that a plain commit
                // throws after the state has been saved. executePendingTransactions then attaches
                // the fragment before setData is called.
                fragmentTransaction.commitAllowingStateLoss();
                fm.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void createDetailFragment(boolean isTouchToon) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Decides whether to replace the fragment. None yet creates one. Comic shown with touch
        // content wanted becomes Touch, and Touch shown with comic content wanted becomes Comic. A
        // fragment that already matches is kept.
        boolean isFragmentInitialize = (mFragment == null);

        if (!isFragmentInitialize && isTouchToon) {
            if (mFragment instanceof ComicFragment) {
                isFragmentInitialize = true;
            }
        } else if (mFragment instanceof TouchFragment) {
            isFragmentInitialize = true;
        }

        if (isFragmentInitialize) {
            if (isTouchToon) {
                mFragment = new TouchFragment();
            } else {
                mFragment = new ComicFragment();
            }

            try {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.detail_fragment_layout, mFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
                fm.executePendingTransactions();
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forwards the start and stop lifecycle calls to the reward SDK.
        MovieRewardManager.onStart();
    }

    @Override
    protected void onStop() {
        MovieRewardManager.onStop();
        super.onStop();
    }


    /**
     * requestDetailStatus picks C or CU from isChallenge. The chosen name is the prefix of the
     * tracking item and is also sent as attribute 5.
     */
    public enum TuneEventItems {
        C,
        CU,
        N, NU,
        M;
    }
}
