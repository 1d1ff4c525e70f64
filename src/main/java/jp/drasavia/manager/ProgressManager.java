/*
 * Shows a full-screen loading overlay for each activity instance and hides it with a minimum
 * on-screen time and a fade. A shared manager maps a key made from the activity's class name and
 * identity hash to one ProgressView. It builds that view on the first showProgress, adds it to the
 * activity's content root, and re-shows it later. Icon, drawable, drawer class and image URL are
 * set on the manager and read when a view is built. Every show and hide bumps a per-view token, so
 * a delayed hide acts only if no later call came after it.
 */
package jp.drasavia.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

import jp.drasavia.common.R;
import jp.drasavia.ui.common.view.SequenceView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

public class ProgressManager {

    /**
     * -1 means unset; initView then keeps the layout's own icon and progress drawable.
     */
    private int mResIdIcon = -1;
    private int mResIdProgressAni = -1;


    /* アニメーション遅延時間（ミリ秒）*/
    private static final long BASICE_DELAY_TIME = 400;
    /**
     * Length in milliseconds of the alpha fade that hide runs before setting the view GONE;
     * BASICE_DELAY_TIME is the shortest time a shown view stays up before that fade starts.
     */
    private static final long FADEAWAY_DURATION_TIME = 200;

    /* シングルトン・オブジェクト */
    private static ProgressManager instante = null;

    /* DrawerLayoutクラス。DrawerLayoutの場合はレイヤー最下位に追加する必要あり */
    private Class<?> mDrawerLayoutClass = null;

    /* ローディング画像URL */
    private String urlLoadingImage = null;

    /* 呼び出し元インスタンスをキーとしてマッチングするマップ：ProgressViewない包含する */
    private HashMap<String, ProgressView> progressMap = null;

    // constructor
    private ProgressManager() {
        progressMap = new HashMap<String, ProgressView>();
    }

    // Instantiate
    public static ProgressManager getIns() {
        if (instante == null) {
            instante = new ProgressManager();
        }
        return instante;
    }

    /**
     * リソースIDセット
     * ステータスアイコン画像とプログレスアニメーション画像のリソースIDをセット
     *
     * @param resIdIcon          ステータスアイコン
     * @param resIdProgressAni   プログレスアニメーション
     * @param drawer_layout      DrawerLayoutハンドルクラス
     */
    public void init(int resIdIcon, int resIdProgressAni, Class drawer_layout) {
        // These values are read only in initView, so views already built for an activity keep
        // their earlier icon and drawables; call this before the first showProgress.
        mResIdIcon = resIdIcon;
        mResIdProgressAni = resIdProgressAni;
        mDrawerLayoutClass = drawer_layout;
    }

    /**
     * プログレス画面に表示するローディング画像URL設定
     * @param url　ローディング画像URL
     */
    public void setUrlLoadingImage(String url) {
        // Also read only when a view is built; a null URL keeps the default progress view.
        urlLoadingImage = url;
    }

    /* 呼び出し元インスタンスごとのマップキー */
    private static String keyOf(Context context) {
        // An activity of class MainActivity with identity hash 12345 gives "MainActivity@12345",
        // so two live instances of one class get separate views.
        return context.getClass().getSimpleName().trim() + "@" + System.identityHashCode(context);
    }

    /**
     * プログレス表示
     * 指定時間、プログレス画面を表示
     *
     * @param act        呼び出し元Activityのコンテキスト
     * @param delay_time 表示時間
     */
    public void showProgressDelay(@NonNull final Activity act, @IntRange(from = BASICE_DELAY_TIME) int delay_time) {
        try {
            showProgress(act);
            // The Handler binds to the calling thread's Looper; on a thread without one its
            // construction throws and the catch prints it. With delay_time 1000, hide is posted at
            // 1000 ms, more than 400 ms have passed, so the fade starts at once and ends about 200
            // ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgress(act);
                }
            }, delay_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * プログレス表示
     * ロード画面を表示する。
     * 外部でhideProgress()をコールしなければ、サーバーローディング画面が消えない。
     *
     * @param act   呼び出し元Activityのコンテキスト
     */
    public void showProgress(@NonNull Activity act) {
        // A color of 0 leaves the layout's background unchanged.
        showProgress(act, 0);
    }

    /**
     * プログレス表示
     * ロード画面を表示する。
     * 外部でhideProgress()をコールしなければ、サーバーローディング画面が消えない。
     *
     * @param act   呼び出し元Activityのコンテキスト
     */
    public void showProgress(@NonNull Activity act, @ColorInt int background_color) {
        try {
            // Views are keyed by the activity instance, so each live activity has its own
            // ProgressView.
            String className = keyOf(act);
            // An existing view is only re-shown, so background_color has an effect only when the
            // view is first built.
            if (progressMap.containsKey(className)) {
                // すでに生成済みの場合は再表示
                progressMap.get(className).show();
            } else {
                // 新規にProgressViewをcompositeする
                ProgressView progressView = new ProgressView(act, urlLoadingImage, background_color);
                progressMap.put(className, progressView);
                // The first child of android.R.id.content is the root of the activity's own
                // layout, and the overlay is added to it.
                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);

                if( mDrawerLayoutClass != null ) {
                    /* DrawerLayoutの場合は最下位レイヤーに設定する */
                    if (viewGroup.getClass() == mDrawerLayoutClass) {
                        // Inserting before the last child keeps the drawer above the overlay: with
                        // children [content, drawer], index 1 gives [content, overlay, drawer].
                        viewGroup.addView(progressView, viewGroup.getChildCount() - 1);
                    }
                    else {
                        viewGroup.addView(progressView);
                    }
                }
                else {
                    viewGroup.addView(progressView);
                }
                // show records the start time that hide measures its minimum display window from.
                progressView.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress画面Close
     * 全画面に表示しているProgress画面を終了する。
     */
    public void hideProgress() {
        try {
            // Covers every registered view, including those of other activities.
            for (ProgressView progress : progressMap.values()) {
                progress.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress画面Close
     * Progress画面を終了する。
     *
     * @param context 呼び出し元のコンテキスト
     */
    public void hideProgress(@NonNull Context context) {
        try {
            String className = keyOf(context);
            // A context that has no view, or whose view was destroyed, is ignored.
            if (progressMap.containsKey(className)) {
                progressMap.get(className).hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress画面破棄
     * 呼び出し元インスタンスに対応するProgress画面を破棄する。
     *
     * @param context
     */
    public void destroyProgress(@NonNull Context context) {
        try {
            String className = keyOf(context);
            if (progressMap.containsKey(className)) {
                // destoryView is called before the map entry is removed. After this, a later
                // showProgress for the activity builds and attaches a new view, and this one stays
                // detached from the map but is still in the hierarchy.
                progressMap.get(className).destoryView();
                // Drops the inflated children, so the view left in the hierarchy shows nothing.
                progressMap.get(className).removeAllViews();
                progressMap.remove(className);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Progress画面クラス
     */
    private class ProgressView extends RelativeLayout {
        /**
         * Set only when a loading-image URL was given when the view was built.
         */
        SequenceView mServerProgressView = null;
        View mBasicProgressView = null;
        String mUrlLoadingImage = null;
        RelativeLayout mRootView = null;

        long startTime = 0;
        @ColorInt int mBackgroundColor = 0;
        /**
         * Bumped by every show and hide; a delayed hide or its fade checks it to learn whether it
         * is still the latest request.
         */
        int mHideToken = 0;

        public ProgressView(@NonNull Context context, @Nullable String url_loading_image, @ColorInt int background_color) {
            super(context);
            mUrlLoadingImage = url_loading_image;
            mBackgroundColor = background_color;
            initView();
        }

        /**
         * プログレス画面初期化
         */
        private void initView() {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates the layout as children of this view.
            inflater.inflate(R.layout.server_progress_layout, this);
            mRootView = (RelativeLayout) this.findViewById(R.id.server_progress_root_view);
            // Consuming every touch on the root stops the screen behind the overlay from reacting
            // while it is shown.
            mRootView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    /* タッチパネルイベント処理を無効化 */
                    return true;
                }
            });

            ImageView imgLog = (ImageView) findViewById(R.id.server_progress_logo);
            if( mResIdIcon != -1 ) {
                imgLog.setImageResource(mResIdIcon);
            }

            ProgressBar imgProgress = (ProgressBar) findViewById(R.id.server_progress_ani);
            if( mResIdProgressAni != -1 ) {
                // Context.getDrawable exists from Lollipop on; older versions use the Resources
                // overload.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imgProgress.setIndeterminateDrawable(getContext().getDrawable(mResIdProgressAni));
                }else{
                    imgProgress.setIndeterminateDrawable(getContext().getResources().getDrawable(mResIdProgressAni));
                }
            }

            /* バックグランド色指定時 */
            if( mBackgroundColor != 0 ) {
                // 0 also stands for no color given, so a fully transparent color keeps the
                // layout's background.
                mRootView.setBackgroundColor(mBackgroundColor);
            }

            mBasicProgressView = findViewById(R.id.server_progress_base_view);
            if (mUrlLoadingImage != null) {
                // The default progress view is hidden while the image loads. A failure or
                // cancellation shows it again, and a loaded bitmap plays on the sequence view in a
                // loop.
                mBasicProgressView.setVisibility(View.GONE);
                mServerProgressView = (SequenceView) findViewById(R.id.server_progress_sequence_view);
                DefaultImageLoader.getInstance().loadImage(mUrlLoadingImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        if (mBasicProgressView != null) {
                            mBasicProgressView.setVisibility(View.VISIBLE);
                        }
                        if (mServerProgressView != null) {
                            mServerProgressView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (mServerProgressView != null) {
                            mServerProgressView.setVisibility(View.VISIBLE);
                            mServerProgressView.setBitmap(bitmap);
                            mServerProgressView.isLoop = true;
                            mServerProgressView.play();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        if (mBasicProgressView != null) {
                            mBasicProgressView.setVisibility(View.VISIBLE);
                        }
                        if (mServerProgressView != null) {
                            mServerProgressView.setVisibility(View.GONE);
                        }
                    }
                });
            }
            // Registers under the same key that showProgress uses, so the put there repeats the
            // same entry.
            progressMap.put(keyOf(getContext()), this);
        }

        /**
         * Afterwards mRootView is null, so a later hide skips the fade and show skips its alpha
         * reset.
         */
        private void destoryView() {
            if (mServerProgressView != null) {
                mServerProgressView.setVisibility(View.GONE);
                mServerProgressView.stop();
                mServerProgressView.destroy();
                mServerProgressView = null;
            }
            if (mRootView != null) {
                mRootView.setVisibility(View.GONE);
                mRootView = null;
            }
        }

        /**
         * プログレス画面非表示
         */
        private void hide() {
            long currentTime = System.currentTimeMillis();
            // Waits out the rest of the minimum window: shown at 1000 ms and hidden at 1150 ms
            // gives 400 - 150 = 250 ms of delay, while hidden at 1500 ms gives 0.
            long delay_time = (currentTime - startTime) > BASICE_DELAY_TIME ? 0 : BASICE_DELAY_TIME - (currentTime - startTime);

            // Capturing the incremented token lets the runnable below detect a later show or hide.
            final int token = ++mHideToken;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A show or hide made after this one supersedes it.
                    if (token != mHideToken) {
                        return;
                    }
                    if (mRootView != null) {
                        TweenManager.TweenObject aniObject = TweenManager.instance.create(true).setOneShot(true);
                        aniObject.setTarget(mRootView).setAlpha(1, 0).setListener(new TweenManager.TweenListener() {
                            @Override
                            public boolean onComplete(String id, float value) {
                                // If a show came during the fade, the view stays visible and the
                                // root's alpha, which the fade took to 0, is restored.
                                if (token == mHideToken) {
                                    ProgressView.this.setVisibility(View.GONE);
                                } else if (mRootView != null) {
                                    mRootView.setAlpha(1.0f);
                                }
                                return super.onComplete(id, value);
                            }
                        }).start(FADEAWAY_DURATION_TIME);
                    } else {
                        // Without a root, as after destoryView, the view is hidden without a fade.
                        ProgressView.this.setVisibility(View.GONE);
                    }
                }
            }, delay_time);
        }

        /**
         * プログレス画面表示
         */
        private void show() {
            // Clears animation state on the sequence view so a re-show starts fully opaque.
            if (mServerProgressView != null) {
                mServerProgressView.clearAnimation();
                mServerProgressView.setAlpha(1.0f);
            }

            // The start time is reset on every show, so a re-show restarts the minimum display
            // window. A hide posted before this show is skipped.
            mHideToken++;
            startTime = System.currentTimeMillis();
            // A finished fade leaves the root at alpha 0, so it must be made opaque again.
            if (mRootView != null) {
                mRootView.setAlpha(1.0f);
            }
            setVisibility(View.VISIBLE);
        }
    }
}
