/*
 * Shows one fragment inside a dialog-style activity, either full screen or inset with a tinted
 * background. The static startActivity overloads put the fragment in a static field, put the
 * display flags in Intent extras, then launch this activity. onCreate reads those flags from the
 * saved Bundle or the intent, sizes the content area and attaches the stored fragment. The
 * mainte-api flag picks which static field, supportFragment or fragment, is shown. Because the
 * fragment goes through static state and not the intent, a startActivity overload has to run
 * before each launch.
 */
package jp.drasavia.plus.ui.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.DisplayUtil;

public class PopupActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These keys name both the Intent extras and the saved-state Bundle entries, so onCreate can
     * read the same settings from either source.
     */
    private static final String KEY_IS_FULLSIZE = "save_key_is_fullsize";
    private static final String KEY_IS_VISIBLE_CLOSE = "save_key_is_visible_close";
    private static final String KEY_IS_MAINTE_API = "save_key_is_mainte_api";
    private static final String KEY_TITLE = "save_key_title";
    private static final String KEY_IS_NEVER_CLOSE = "save_key_is_never_close";
    private static final String KEY_SUPPORT_FRAGMENT = "save_key_support_fragment";
    private static final String KEY_FRAGMENT = "save_key_fragment";
    /**
     * Shared by every PopupActivity instance; starting a new popup replaces it, and onDestroy of
     * the instance showing it clears it.
     */
    private static BaseFragment fragment = null;
    /**
     * Shown only when the mainte-api flag is set, and set only by the overload that takes a plain
     * Fragment; onDestroy does not clear it.
     */
    private static Fragment supportFragment = null;
    public static int REQUEST_CODE_CLOSE = 1;

    private String mTitle = null;
    private boolean mIsFullsize = true;
    private boolean mIsVisibleClose = true;
    private boolean mIsNeverClose = false;
    private boolean mIsMainteApi = false;
    public FrameLayout buttonClose;
    /**
     * Optional handler for the close button; while it is null, the close button finishes the
     * activity.
     */
    private View.OnClickListener clickListener;

    public static void startActivity(Activity mActivity, Fragment child, boolean isFullsize, boolean isVisibleClose, boolean isMainteApi) {
        // Passing -9999 as the request code means no result is wanted, so the activity is started
        // with startActivity instead of startActivityForResult.
        PopupActivity.startActivity(mActivity, "", child, isFullsize, isVisibleClose, isMainteApi, -9999, false);
    }

    public static void startActivity(Activity mActivity, BaseFragment child, boolean isFullsize, boolean isVisibleClose) {
        startActivity(mActivity, child, isFullsize, isVisibleClose, -9999, false);
    }

    public static void startActivity(Activity mActivity, BaseFragment child, boolean isFullsize, boolean isVisibleClose, int requestCode) {
        startActivity(mActivity, child, isFullsize, isVisibleClose, requestCode, false);
    }

    public static void startActivity(Activity mActivity, BaseFragment child, boolean isFullsize, boolean isVisibleClose, boolean isNeverClose) {
        startActivity(mActivity, child, isFullsize, isVisibleClose, -9999, isNeverClose);
    }

    public static void startActivity(Activity mActivity, String title, BaseFragment child, boolean isFullsize, boolean isVisibleClose) {
        PopupActivity.startActivity(mActivity, title, child, isFullsize, isVisibleClose, -9999, false);
    }

    /**
     * This is the only overload that puts KEY_IS_MAINTE_API, so it is the only path that shows
     * supportFragment. It replaces the static field without destroying the previous one. For
     * example, requestCode 5 leads to startActivityForResult(intent, 5).
     */
    public static void startActivity(Activity mActivity, String title, Fragment child, boolean isFullsize, boolean isVisibleClose, boolean isMainteApi, int requestCode, boolean isNeverClose) {
        supportFragment = child;
        Intent intent = new Intent(mActivity, PopupActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_IS_FULLSIZE, isFullsize);
        intent.putExtra(KEY_IS_VISIBLE_CLOSE, isVisibleClose);
        intent.putExtra(KEY_IS_MAINTE_API, isMainteApi);
        intent.putExtra(KEY_IS_NEVER_CLOSE, isNeverClose);

        if (requestCode == -9999) {
            mActivity.startActivity(intent);
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * This overload does not put the mainte-api extra, so the new activity reads false and shows
     * the BaseFragment stored in fragment.
     */
    public static void startActivity(Activity mActivity, String title, BaseFragment child, boolean isFullsize, boolean isVisibleClose, int requestCode, boolean isNeverClose) {
        try {
            // Any earlier stored fragment is torn down before it is replaced. Exceptions from
            // destroy are swallowed so that a failed teardown cannot stop the new popup.
            if (fragment != null) {
                fragment.destroy();
            }
        } catch (Exception e) {
        }

        fragment = child;
        Intent intent = new Intent(mActivity, PopupActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_IS_FULLSIZE, isFullsize);
        intent.putExtra(KEY_IS_VISIBLE_CLOSE, isVisibleClose);
        intent.putExtra(KEY_IS_NEVER_CLOSE, isNeverClose);

        if (requestCode == -9999) {
            mActivity.startActivity(intent);
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same as the titled overload, but no title extra is sent, so mTitle stays null. If the
     * activity or the child is null, nothing is done at all.
     */
    public static void startActivity(Activity mActivity, BaseFragment child, boolean isFullsize, boolean isVisibleClose, int requestCode, boolean isNeverClose) {
        if (mActivity != null && child != null) {
            try {
                if (fragment != null) {
                    fragment.destroy();
                }
            } catch (Exception e) {
            }

            fragment = child;
            Intent intent = new Intent(mActivity, PopupActivity.class);
            intent.putExtra(KEY_IS_FULLSIZE, isFullsize);
            intent.putExtra(KEY_IS_VISIBLE_CLOSE, isVisibleClose);
            intent.putExtra(KEY_IS_NEVER_CLOSE, isNeverClose);

            if (requestCode == -9999) {
                mActivity.startActivity(intent);
            } else {
                mActivity.startActivityForResult(intent, requestCode);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_activity);

        try {
            // On recreation the Bundle is used instead of the intent. The fragments the framework
            // restored are re-read into the static fields so that they point at live instances.
            // getFragment gives null for a key that was never saved. If any read fails, the field
            // defaults stay in place.
            if (savedInstanceState != null) {
                mIsFullsize = savedInstanceState.getBoolean(KEY_IS_FULLSIZE, true);
                mIsVisibleClose = savedInstanceState.getBoolean(KEY_IS_VISIBLE_CLOSE, true);
                mTitle = savedInstanceState.getString(KEY_TITLE, null);
                mIsMainteApi = savedInstanceState.getBoolean(KEY_IS_MAINTE_API, false);
                mIsNeverClose = savedInstanceState.getBoolean(KEY_IS_NEVER_CLOSE, false);

                fragment = (BaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, KEY_FRAGMENT);
                supportFragment = getSupportFragmentManager().getFragment(savedInstanceState, KEY_SUPPORT_FRAGMENT);
            } else {
                mIsFullsize = getIntent().getBooleanExtra(KEY_IS_FULLSIZE, true);
                mIsVisibleClose = getIntent().getBooleanExtra(KEY_IS_VISIBLE_CLOSE, true);
                mTitle = getIntent().getStringExtra(KEY_TITLE);
                mIsMainteApi = getIntent().getBooleanExtra(KEY_IS_MAINTE_API, false);
                mIsNeverClose = getIntent().getBooleanExtra(KEY_IS_NEVER_CLOSE, false);
            }
        } catch (Exception e) {
        }

        buttonClose = (FrameLayout) findViewById(R.id.dialog_activity_close);

        // When the close button is hidden, no listener is attached, so onClick never sees it.
        if (mIsVisibleClose) {
            buttonClose.setVisibility(View.VISIBLE);
            buttonClose.setOnClickListener(this);
        } else {
            buttonClose.setVisibility(View.GONE);
        }

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.dialog_activity_flagment_layout);
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(layout.getLayoutParams());
        // Full size means zero margins and a transparent window. Otherwise every side gets a 20dp
        // inset and the window gets dialog_background, which gives the dialog look.
        if (mIsFullsize) {
            margin.setMargins(0, 0, 0, 0);
        } else {
            int value = (int) DisplayUtil.convertDpToPixel(20, getApplicationContext());
            margin.setMargins(value, value, value, value);
        }

        // The new params take their width, height and margins from the copied margin params, so
        // the margins chosen above take effect.
        RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(margin);
        layout.setLayoutParams(relParam);

        try {
            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(mIsFullsize ? R.color.transparent : R.color.dialog_background)));
            }
            FragmentTransaction transaction;
            // If attaching the chosen fragment throws, for example because the static field was
            // never set, the activity finishes instead of showing an empty frame.
            if (mIsMainteApi) {
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.dialog_activity_flagment_layout, supportFragment);
                transaction.commit();
            } else {
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.dialog_activity_flagment_layout, fragment);
                transaction.commit();
            }
        } catch (Exception e) {
            finish();
        }

        onNewIntent(getIntent());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (fragment != null) {
                getSupportFragmentManager().putFragment(outState, KEY_FRAGMENT, fragment);
            }
            // putFragment only accepts a fragment held by this manager. So supportFragment is
            // saved only when it is attached here, and any other failure is logged.
            if (supportFragment != null && supportFragment.getFragmentManager() == getSupportFragmentManager()) {
                getSupportFragmentManager().putFragment(outState, KEY_SUPPORT_FRAGMENT, supportFragment);
            }
            outState.putString(KEY_TITLE, mTitle);
            outState.putBoolean(KEY_IS_FULLSIZE, mIsFullsize);
            outState.putBoolean(KEY_IS_MAINTE_API, mIsMainteApi);
            outState.putBoolean(KEY_IS_NEVER_CLOSE, mIsNeverClose);
            outState.putBoolean(KEY_IS_VISIBLE_CLOSE, mIsVisibleClose);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            if (intent.getAction().equals(Intent.ACTION_MAIN)) {

            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by default. With never-close set, it does nothing and the popup stays
        // open.
        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!mIsNeverClose) {
                    if (mIsMainteApi) {
                        // In mainte-api mode, back asks for maintenance info and leaves for the
                        // main screen only when the request succeeds. Errors are ignored, so the
                        // popup stays.
                        ApiUtil.getIns().getMainteInfo(new Api.IResponseListener() {
                            @Override
                            public void onComplete(String ret, @Nullable Object deliverData) {
                                startMainActivity();
                            }

                            @Override
                            public void onError(ConnectState connectState, String message, String ret, @Nullable Object deliverData) {

                            }
                        });
                    } else {
                        // When the fast-click check fails, back is still consumed and nothing
                        // happens. Otherwise DrasaviaUtil.closeBackbutton decides both what
                        // happens and the return value.
                        if (DrasaviaUtil.enableClickFastCheck()) {
                            result = DrasaviaUtil.closeBackbutton(this, keyCode, event);
                        }
                    }
                }
                break;
            default:
                // Other keys return false without being passed to super.
                result = false;
                break;
        }

        return result;
    }

    /**
     * Opens the main activity through ActivityUtil, then finishes this popup so that it is not
     * left underneath.
     */
    private void startMainActivity() {
        ActivityUtil.startActivityMain(this, 0);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Ownership is checked before super.onDestroy, while the stored fragment still reports its
        // host. Only the instance showing the stored fragment destroys and clears it. A popup
        // whose fragment was already replaced by a newer startActivity call leaves the newer
        // fragment alone.
        boolean isOwnFragment = fragment != null && fragment.getActivity() == this;
        super.onDestroy();


        try {
            clickListener = null;

            if (isOwnFragment) {
                fragment.destroy();
            }
        } catch (NullPointerException ne) {
        }
        if (isOwnFragment) {
            fragment = null;
        }
    }

    @Override
    public void onClick(View v) {
        // A listener set through setOnClickListener takes the place of finishing. The listener is
        // then responsible for closing the popup if it wants to.
        if (v == buttonClose) {
            if (clickListener != null) {
                clickListener.onClick(v);
            } else {
                this.finish();
            }
        }
    }

    public void setVisibleCloseButton(boolean isVisible) {
        // buttonClose is assigned only in onCreate, so calls made before that do nothing.
        if (buttonClose != null) {
            buttonClose.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // Passing null brings back the default behaviour, where the close button finishes the
        // activity.
        clickListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 finishes with RESULT_OK whatever the child returned. Request code 300
        // passes the child's result code and data on to this popup's caller. Any other code leaves
        // the popup open.
        switch (requestCode) {
            case 100:
                this.setResult(Activity.RESULT_OK);
                this.finish();
                break;
            case 300:
                this.setResult(resultCode, data);
                this.finish();
                break;
        }
    }
}
