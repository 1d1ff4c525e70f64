/*
 * Drives the overlay for the comic viewer. It slides the top and bottom bars in and out, opens a
 * drop-down menu with favorite, bookmark and joystick toggles, and slides in an article list that
 * is fetched on its first open. A dim box sits behind an open panel, and a fast-scroll track moves
 * the fragment's scroll view. The constructor inflates the layout, wires every listener, builds
 * the tweens only on SDKs above Gingerbread MR1, registers for "setfavorite" events and opens the
 * bar. setData then supplies the per-article state that controls navigation, comments, sharing and
 * fast scroll, and scrollChange keeps the fast-scroll thumb in step with reading. The menu and the
 * article list close each other when opened, onBackKeyDown closes whichever is open, and destroy
 * unregisters the listener and releases the tweens.
 */
package jp.drasavia.plus.ui.detail.layout.comic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.adaptor.DetailArticleListAdapter;
import jp.drasavia.plus.ui.comment.CommentActivity;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.detail.layout.ComicFragment;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.common.view.ImageButtonView;
import jp.drasavia.utils.ToastUtil;

/**
 * The translation and rotation calls below are used only after the runtime checks on
 * DrasaviaState.sdkVersion or isLowSDK, so the lint warning is suppressed for the whole class.
 */
@SuppressLint("NewApi")
public class DetailMenuBar extends FrameLayout implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener
{
    /**
     * Duration in milliseconds of the top and bottom bar tween; the article list and menu tweens
     * use a fixed 200 instead.
     */
    private final int ANIMATION_DURATION = 400;
    /* layout */
    private DetailMainActivity mActivity;
    private RelativeLayout mLayoutTop, mLayoutBottom, mLayoutMenuView, mLayoutDimbox, mLayoutPrev, mLayoutNext, mLayoutComment,
            mLayoutShare;
    private LinearLayout mLayoutArticleList;
    private LinearLayout mLoadingProgress;
    private ImageView mToolTip;
    private RelativeLayout mToolTipLayout;
    private ImageView mUpdateView, mButtonGoListView, mButtonPrev, mButtonNext, mButtonMenu;
    private TextView mTextViewArticleName;
    private ImageButton mButtonComment, mButtonShare;
    /* 状態管理 */
    private boolean isFavorite = false;
    /**
     * Set while a favorite or bookmark request is in flight and cleared in its callback, so
     * further taps on either button are ignored until the reply arrives.
     */
    private boolean isNetworking;
    private boolean isBookmark = false;
    private boolean isJoystick = false;
    /**
     * Tracks whether the top and bottom bars are open; toggle, show and hide branch on it.
     */
    private boolean isOpenBar = false;
    private boolean isOpenArticleList = false;
    private boolean isOpenMenu = false;
    /* バーのデータ */
    private int titleIndex = 0;
    /**
     * Starts from the launching intent and is overwritten by setData each time new content
     * arrives, so analytics and requests use the article currently shown.
     */
    private int articleIndex = 0;
    private String titleName = "";
    private String titleShortName = "";
    private String articleName = "";
    private String artistName = "";
    private String shareURL = "";
    private String shareWord = "";
    private String shareImage = "";
    /**
     * Compared with "Y" to pick the challenge share type and the challenge flag for the favorite
     * request; it is also forwarded to the comment screen.
     */
    private String challengeFlg = "";
    /**
     * Forwarded to CommentActivity as ENABLECOMMENT.
     */
    private boolean writeFlg = false;
    /**
     * When false, the fast-scroll track is kept GONE by setBarOpen, setDimboxOpen and
     * scrollChange.
     */
    private boolean enableFastScroll = true;
    /**
     * True while a finger is on the fast-scroll track; setBarOpen does nothing in that time, so
     * the bar cannot close under the finger.
     */
    private boolean isFastScrolling = false;
    /**
     * Only stored here; goMovePage resets it before requesting a new page.
     */
    private boolean isLastPosition = false;
    private String inviteAndroidImg = "";
    /**
     * When false, setBarOpen returns at once, so the bars stay as they are for content that cannot
     * be read.
     */
    private boolean enableReadContent = true;
    /* その他リスナーリセットなど */
    private EventManager.IEventListener mListenerFavorite;
    /* コメント */
    private TextView mCommentbadgeTextView;
    /* 二次バー */
    private ListView mArticleListView;
    private TextView mArticleListTitleName, mArticleListArtistName;
    private DetailArticleListAdapter mArticleListAdapter;
    /**
     * Null until the first successful article-list response; setArticleListOpen fetches while it
     * is null and reuses it afterwards.
     */
    private ArticleListVO mArticleListVO;
    /* 三次バー */
    private ImageButtonView mButtonFavorite, mButtonBookmark, mButtonJoystick;
    /* ファストスクロール */
    private TextView mFastScrollPosition;
    private RelativeLayout mFastScrollBar;
    private ImageView mFastScrollCurrent;
    private ComicFragment mFragment;
    /* バー */
    private TweenManager.TweenObject tweenBar;
    /**
     * Offsets in pixels that hide the bars, the negative top-bar height and the positive
     * bottom-bar height; they are measured lazily because heights are not known at construction.
     */
    private float twHideValueTopBar;
    private float twHideValueBottomBar;
    /* ァーティクルリスト */
    private TweenManager.TweenObject tweenArticleList;
    /**
     * Negative width of the article list; zero means it has not been measured yet.
     */
    private float twHideValueArticleList;
    /* メニュー */
    private TweenManager.TweenObject tweenMenu;
    /**
     * Negative height of the menu panel; zero means it has not been measured yet.
     */
    private float twHideValueMenu;
    /* バーの表示状態 */
    public static boolean isShow = false;

    /**
     * The context must be a DetailMainActivity whose mFragment is already a ComicFragment, because
     * both casts run before anything else.
     */
    public DetailMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);

        mActivity = (DetailMainActivity)context;
        mFragment = (ComicFragment)mActivity.mFragment;
        // Both indexes fall back to -1 when the intent lacks the extra; setData replaces them
        // later.
        titleIndex = mActivity.getIntent().getIntExtra("titleNo", -1);
        articleIndex = mActivity.getIntent().getIntExtra("articleNo", -1);
        View view = null;

        view = View.inflate(getContext(), R.layout.detail_menu_bar, null);
        addView(view);
        /* トップバー */
        mLayoutTop = (RelativeLayout) findViewById(R.id.toonbarTopLayout);
        // Consumes every touch on the top bar so it does not reach the views underneath.
        mLayoutTop.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(android.view.View v, MotionEvent event) {
                return true;
            }
        });
        mLoadingProgress = (LinearLayout) findViewById(R.id.toonbarLodingProgress);
        /* ボトムバー */
        mLayoutBottom = (RelativeLayout) findViewById(R.id.toonbarBottomLayout);
        // Consumes every touch on the bottom bar for the same reason as the top bar.
        mLayoutBottom.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(android.view.View v, MotionEvent event) {
                return true;
            }
        });
        mLayoutMenuView = (RelativeLayout) findViewById(R.id.toonViewerMenuLayout);
        mLayoutArticleList = (LinearLayout) findViewById(R.id.toonbarArticleListLayout);
        mUpdateView = (ImageView) findViewById(R.id.toonbarUpdate);
        mLayoutDimbox = (RelativeLayout) findViewById(R.id.detail_menu_dimbox);
        // Touches on the dim box go to this class's onTouch, which closes the open panel.
        mLayoutDimbox.setOnTouchListener(this);
        mButtonGoListView = (ImageView) findViewById(R.id.toonbarIconGoListView);
        mTextViewArticleName = (TextView) findViewById(R.id.toonbarArticleTextView);
        mButtonMenu = (ImageView) findViewById(R.id.toonbarButtonMenu);
        mButtonGoListView.setOnClickListener(this);
        mButtonMenu.setOnClickListener(this);
        mButtonPrev = (ImageView) findViewById(R.id.toonbarButtonPrev);
        mButtonNext = (ImageView) findViewById(R.id.toonbarButtonNext);
        mButtonComment = (ImageButton) findViewById(R.id.toonbarButtonCommnet);
        mButtonShare = (ImageButton) findViewById(R.id.toonbarButtonShare);
        mLayoutPrev = (RelativeLayout) findViewById(R.id.toonbarLayoutPrev);
        mLayoutNext = (RelativeLayout) findViewById(R.id.toonbarLayoutNext);
        mLayoutComment = (RelativeLayout) findViewById(R.id.toonbarLayoutCommnet);
        mLayoutShare = (RelativeLayout) findViewById(R.id.toonbarLayoutShare);
        mCommentbadgeTextView = (TextView) findViewById(R.id.toonbarCommentCountBadge);
        mCommentbadgeTextView.setVisibility(GONE);
        mLayoutPrev.setOnClickListener(this);
        mLayoutNext.setOnClickListener(this);
        mLayoutComment.setOnClickListener(this);
        mLayoutShare.setOnClickListener(this);
        mUpdateView.setOnClickListener(this);
        mButtonPrev.setOnClickListener(this);
        mButtonNext.setOnClickListener(this);
        mButtonComment.setOnClickListener(this);
        mButtonShare.setOnClickListener(this);
        /* 二次メニュー（アーティクルリスト） */
        mArticleListView = (ListView) findViewById(R.id.toonbarArticleListView);
        // A transparent cache hint keeps the list from painting a solid background while it
        // scrolls.
        mArticleListView.setCacheColorHint(0x00000000);
        mArticleListView.setOnItemClickListener(this);
        mArticleListTitleName = (TextView) findViewById(R.id.toonbarArticleListTitleName);
        mArticleListArtistName = (TextView) findViewById(R.id.toonbarArticleListArtistName);
        // The adapter is only attached to the list once article data exists, in
        // setArticleListOpen.
        mArticleListAdapter = new DetailArticleListAdapter(getContext());

        /* 三次メニュー */
        mButtonFavorite = (ImageButtonView) findViewById(R.id.toonbarMenuStateFavorite);
        mButtonBookmark = (ImageButtonView) findViewById(R.id.toonbarMenuStateBookmark);
        mButtonJoystick = (ImageButtonView) findViewById(R.id.toonbarMenuStateJoystick);
        mButtonFavorite.setOnClickListener(this);
        mButtonBookmark.setOnClickListener(this);
        mButtonJoystick.setOnClickListener(this);
        /* fastScroll */
        mFastScrollPosition = (TextView) findViewById(R.id.detail_menu_factscroll_position);
        mFastScrollBar = (RelativeLayout) findViewById(R.id.detail_menu_factscroll);
        // Maps a vertical drag on the track to a scroll fraction and shows the percentage label
        // while the finger is down.
        mFastScrollBar.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(android.view.View v, MotionEvent event) {
                switch (event.getAction())
                {
                case MotionEvent.ACTION_DOWN:
                    mFastScrollPosition.setVisibility(View.VISIBLE);
                    isFastScrolling = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The fraction is the touch Y over the track height, clamped to 0..1. For
                    // example, Y = 150 on a 300 px track gives 0.5, and a drag above the track
                    // gives a negative value that becomes 0.
                    float val = event.getY() / v.getMeasuredHeight();
                    if (val < 0)
                        val = 0;
                    else if (val > 1) val = 1;
                    try {
                        // Any exception from the scroll view, such as when it is not ready, drops
                        // this move event but still consumes it.
                        mFragment.mScrollView.scrollToFast(val);
                    } catch (Exception e) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mFastScrollPosition.setVisibility(View.GONE);
                    isFastScrolling = false;
                    // Lifting the finger clears isFastScrolling first, so this close of the bar is
                    // not ignored.
                    setBarOpen(false);
                    break;
                }
                return true;
            }
        });
        mFastScrollCurrent = (ImageView) findViewById(R.id.detail_menu_factscroll_current);
        // Restores the joystick from the global setting, which also sets the fragment's joystick
        // view and the stored preference.
        setStateJoystick(DrasaviaState.isEnableJoystick);

        /* 非表示にする */
        mLayoutArticleList.setVisibility(INVISIBLE);
        mLayoutMenuView.setVisibility(INVISIBLE);

        /* tween */
        if (DrasaviaState.sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            tweenBar = TweenManager
                    .instance
                    .create(true)
                    .setDuration(ANIMATION_DURATION)
                    .setInterpolator(new Tween.QuintEaseOut())
                    .setListener(new TweenManager.TweenListener()
                    {
                        @Override
                        public boolean onUpdate(String key, float value) {
                            // The key "top" moves the top bar; every other key, which setBarOpen
                            // only sends as "bottom", moves the bottom bar.
                            if (key == "top")
                            {
                                if (mLayoutTop != null)
                                    mLayoutTop.setTranslationY(value);
                            } else /* "bottom" */
                            {
                                mLayoutBottom.setTranslationY(value);
                            }
                            return super.onUpdate(key, value);
                        }

                        @Override
                        public boolean onComplete(String key, float value) {
                            return super.onComplete(key, value);
                        }
                    });

            tweenArticleList = TweenManager.instance.create(true).setDuration(200).setInterpolator(new Tween.QuintEaseIn())
                    .setListener(new TweenManager.TweenListener()
                    {
                        @Override
                        public boolean onUpdate(String key, float value) {
                            mLayoutArticleList.setTranslationX(value);
                            return super.onUpdate(key, value);
                        }

                        @Override
                        public boolean onComplete(String key, float value) {
                            // When a close finishes, the list is set GONE so it neither draws nor
                            // takes touches while off-screen.
                            if (!isOpenArticleList)
                                mLayoutArticleList.setVisibility(GONE);
                            return super.onComplete(key, value);
                        }
                    });

            tweenMenu = TweenManager.instance.create(true).setDuration(200).setInterpolator(new Tween.QuintEaseIn())
                    .setListener(new TweenManager.TweenListener()
                    {
                        @Override
                        public boolean onUpdate(String key, float value) {
                            // The "menu" key slides the panel and the other key rotates the menu
                            // button, so one tween animates both.
                            if (key == "menu")
                                mLayoutMenuView.setTranslationY(value);
                            else
                                mButtonMenu.setRotation(value);
                            return super.onUpdate(key, value);
                        }

                        @Override
                        public boolean onComplete(String key, float value) {
                            // When a close finishes, the menu is set GONE for the same reason as
                            // the article list.
                            if (!isOpenMenu)
                                mLayoutMenuView.setVisibility(GONE);
                            return super.onComplete(key, value);
                        }
                    });
        }

        // お気に入りイベント
        mListenerFavorite = new EventManager.IEventListener()
        {
            @Override
            public void onEventListener(String inType, Object inEvent) {
                // Favorite changes dispatched anywhere, including by this bar's own favorite
                // click, come through here to update the button and the activity's data.
                DetailMenuBar.this.setStateFavorite((Boolean)inEvent);
            }
        };
        EventManager.instance.addEventListener("setfavorite", mListenerFavorite, true);

        setVisibility(View.VISIBLE);
        // Opens the bar right after construction; if the bars are not laid out yet, their heights
        // read as 0 and the hide offsets are measured again on the next call.
        show();
    }

    /** バーの開閉 */
    private void setBarOpen(boolean isOpen) {
        // Returns without changing anything while a fast-scroll drag is active or when the content
        // cannot be read.
        if (isFastScrolling || !enableReadContent)
            return;

        isOpenBar = isOpen;
        isShow = isOpen;
        // Closing the bar also closes an open menu or article list through onBackKeyDown.
        if (!isOpenBar)
            onBackKeyDown();
        if (DrasaviaState.sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            // Measured only while both offsets are still 0. For example, a 120 px top bar and a 96
            // px bottom bar give -120 and 96; opening then tweens each bar from its current
            // translation to 0, and closing tweens them back to those offsets.
            if (twHideValueTopBar == 0 && twHideValueBottomBar == 0)
            {
                twHideValueTopBar = (mLayoutTop != null ? mLayoutTop.getHeight() : 0) * -1;
                twHideValueBottomBar = mLayoutBottom != null ? mLayoutBottom.getHeight() : 0;
            }
            tweenBar.setValue("top", (mLayoutTop != null ? mLayoutTop.getTranslationY() : 0), (isOpenBar ? 0 : twHideValueTopBar))
                    .setValue("bottom", (mLayoutBottom != null ? mLayoutBottom.getTranslationY() : 0), (!isOpenBar ? twHideValueBottomBar : 0))
                    .start();
        } else {
            if (mLayoutTop != null)
                mLayoutTop.setVisibility(isOpenBar ? View.VISIBLE : View.GONE);
            if (mLayoutBottom != null)
                mLayoutBottom.setVisibility(isOpenBar ? View.VISIBLE : View.GONE);
        }

        if (!enableFastScroll)
        {
            mFastScrollBar.setVisibility(View.GONE);
        } else
        {
            try {
                // A position of 1 means the end of the content, where the track is made INVISIBLE
                // so it is hidden but keeps its place in the layout.
                if (mFragment.mScrollView.getPosition() == 1)
                    mFastScrollBar.setVisibility(View.INVISIBLE);
                else {
                    if (isOpen)
                        mFastScrollBar.setVisibility(View.VISIBLE);
                    else
                        mFastScrollBar.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                // If the fragment or its scroll view is null, the track just follows the open
                // state.
                if (isOpen)
                    mFastScrollBar.setVisibility(View.VISIBLE);
                else
                    mFastScrollBar.setVisibility(View.GONE);

            }
        }
    }

    /** メニューバーの開閉 */
    private void setMenuOpen(boolean isOpen) {
        isOpenMenu = isOpen;

        // Opening the menu closes the article list first, so at most one panel is open at a time.
        if (isOpen && isOpenArticleList)
        {
            setArticleListOpen(false);
        }

        if (DrasaviaState.sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            // On the first call the menu is measured, placed one full height above its slot and
            // made visible, so the tween slides it down from there.
            if (twHideValueMenu == 0) {
                twHideValueMenu = mLayoutMenuView.getHeight() * -1;
                mLayoutMenuView.setTranslationY(twHideValueMenu);
                mLayoutMenuView.setVisibility(View.VISIBLE);
            }
            // Tweens from the current translation and rotation, so reversing halfway through
            // continues smoothly. Open means offset 0 and the button turned 180 degrees; closed
            // means the hide offset and 0 degrees.
            tweenMenu
                    .setValue("menu",
                            mLayoutMenuView.getTranslationY(),
                            (isOpenMenu ? 0 : twHideValueMenu))
                    .setValue("button",
                            mButtonMenu.getRotation(),
                            (isOpenMenu ? 180F : 0)).start();
            // Closing leaves the menu visible until the tween's onComplete sets it GONE.
            if (isOpenMenu)
                mLayoutMenuView.setVisibility(View.VISIBLE);
        } else {
            mLayoutMenuView.setVisibility(isOpenMenu ? View.VISIBLE : View.GONE);
        }

        // The menu button is tinted with the selected color while the menu is open.
        int menuButtonColor = getResources()
                .getColor(
                        isOpenMenu ? R.color.main_menu_select_color : R.color.main_menu_info_color);
        mButtonMenu.setBackgroundColor(menuButtonColor);

        // The dim box stays up while either panel is open.
        setDimboxOpen(isOpenMenu || isOpenArticleList);
    }

    /** アーティクルリストの開閉 */
    public void setArticleListOpen(boolean isOpen) {
        isOpenArticleList = isOpen;

        // Opening the list closes the menu, the mirror of the check in setMenuOpen.
        if (isOpen && isOpenMenu)
            setMenuOpen(false);
        if (DrasaviaState.sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            // On the first call the list is measured, placed one full width to the left and made
            // visible, so it slides in from the left edge.
            if (twHideValueArticleList == 0) {
                twHideValueArticleList = mLayoutArticleList.getWidth() * -1;
                mLayoutArticleList.setTranslationX(twHideValueArticleList);
                mLayoutArticleList.setVisibility(View.VISIBLE);
            }
            // This tween is driven without a key, which is why its onUpdate ignores the key and
            // always moves the list horizontally.
            tweenArticleList
                    .setValue(mLayoutArticleList.getTranslationX(), (!isOpenArticleList ? twHideValueArticleList : 0))
                    .start();

            if (isOpenArticleList)
                mLayoutArticleList.setVisibility(View.VISIBLE);
        } else {
            mLayoutArticleList.setVisibility(isOpenArticleList ? View.VISIBLE : View.GONE);
        }
        int iconButtonColor = getResources().getColor(
                isOpenArticleList ? R.color.main_menu_select_color : R.color.main_menu_info_color);

        mButtonGoListView.setBackgroundColor(iconButtonColor);

        setDimboxOpen(isOpenMenu || isOpenArticleList);

        if (isOpenArticleList)
        {
            if (mArticleListVO == null)
            {
                // The first open fetches the list for titleIndex; the response is parsed off the
                // UI thread and applied on it. onError does nothing, so a failed fetch leaves the
                // list empty until it is opened again.
                ApiUtil.getIns().getArticleList(titleIndex, new Api.IResponseListener()
                {

                    @Override
                    public void onComplete(final String ret, @Nullable final Object delivery) {
                        final ArticleListVO vo = new ArticleListVO(ret);
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run() {
                                    // Assigned on the UI thread only on success, so a
                                    // failed response is fetched again on the next open.
                                    if (!vo.isServerError())
                                    {
                                        mArticleListVO = vo;
                                        mArticleListAdapter.setContentList(mArticleListVO, titleIndex, articleIndex);
                                        mArticleListView.setAdapter(mArticleListAdapter);
                                        // The selection is placed one row above the current
                                        // article so the row before it shows too. For example, a
                                        // current position of 5 selects row 4, and 0 stays 0.
                                        int pos = mArticleListAdapter.getmCurrentPos();
                                        if (pos > 0)
                                            pos--;
                                        mArticleListView.setSelection(pos);
                                        mArticleListTitleName.setText(titleName);
                                        mArticleListArtistName.setText(artistName);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
                    }
                });
            } else
            {
                // Later opens rebind the cached list with the current title and article indexes,
                // so the highlighted row follows navigation.
                if (mArticleListAdapter != null)
                {
                    mArticleListAdapter.setContentList(mArticleListVO, titleIndex, articleIndex);
                    mArticleListView.setAdapter(mArticleListAdapter);
                    int pos = mArticleListAdapter.getmCurrentPos();
                    if (pos > 0)
                        pos--;
                    mArticleListView.setSelection(pos);
                    mArticleListTitleName.setText(titleName);
                    mArticleListArtistName.setText(artistName);
                }
            }
        }
    }

    /** ディムボックスの表示切替 */
    private void setDimboxOpen(boolean isOpen) {
        // Returns early when the dim box is already in the requested state, so repeated calls do
        // not touch the fast-scroll track.
        if (isOpen && mLayoutDimbox.getVisibility() == View.VISIBLE)
            return;
        if (!isOpen && mLayoutDimbox.getVisibility() == View.GONE)
            return;

        try {
            mLayoutDimbox.setVisibility(isOpen ? View.VISIBLE : View.GONE);
            // The percentage label is always hidden here, because it is shown only during a drag.
            mFastScrollPosition.setVisibility(View.GONE);
            if (!enableFastScroll)
            {
                mFastScrollBar.setVisibility(View.GONE);
            } else
            {

                // The track is hidden while the dim box covers the screen and shown again when it
                // closes, except at position 1 where it stays INVISIBLE. Any exception, such as a
                // null scroll view, is ignored.
                if (mFragment.mScrollView.getPosition() == 1)
                    mFastScrollBar.setVisibility(View.INVISIBLE);
                else {
                    if (isOpen)
                        mFastScrollBar.setVisibility(View.GONE);
                    else
                        mFastScrollBar.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    /** バーの開閉を切り替える */
    public void toggle() {
        if (isOpenBar)
            hide();
        else
            show();
    }

    /** バーを開く */
    public void show() {
        // show does nothing while the bar tween is still running, so a quick second tap cannot
        // re-target a slide in progress; hide uses the same guard.
        if (tweenBar == null || !tweenBar.isRunning)
            if (!isOpenBar)
                setBarOpen(true);
    }

    /**
     * The flag is ignored, so this behaves the same as show().
     */
    public void show(boolean isDispTipView) {
        show();
    }

    public void showTips(int evtno, String imgURL) {

    }

    public void hideTips() {

    }

    /** バーを閉じる */
    public void hide() {
        if (tweenBar == null || !tweenBar.isRunning)
            if (isOpenBar)
                setBarOpen(false);
    }

    /** スクロール状態を更新する */
    public void scrollChange() {
        if (!enableFastScroll)
        {
            mFastScrollPosition.setVisibility(View.GONE);
            mFastScrollBar.setVisibility(View.GONE);
        } else
        {
            try {
                // The position is a 0..1 fraction. For example, 0.25 on a 400 px track with a 40
                // px thumb shows "25%" and moves the thumb down (400 - 40) * 0.25 = 90 px.
                mFastScrollPosition.setText(((int)(mFragment.mScrollView.getPosition() * 100)) + "%");
                int val = (int)(mFragment.mScrollView.getPosition() * (mFastScrollBar.getHeight() - mFastScrollCurrent.getHeight()));
                // Low SDKs move the thumb with a top margin and a new layout pass; newer ones use
                // a translation, which needs no layout pass.
                if (DrasaviaState.isLowSDK)
                {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)mFastScrollCurrent.getLayoutParams();
                    p.topMargin = val;
                    mFastScrollCurrent.requestLayout();
                } else
                {
                    mFastScrollCurrent.setTranslationY(val);
                }

                // Same visibility rule as in setBarOpen: hidden but laid out at the end, otherwise
                // visible only while the bar is open.
                if (mFragment.mScrollView.getPosition() == 1)
                    mFastScrollBar.setVisibility(View.INVISIBLE);
                else {
                    if (isOpenBar)
                        mFastScrollBar.setVisibility(View.VISIBLE);
                    else
                        mFastScrollBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    public void onPause() {
        // Closes the menu so it is not left open when the activity pauses.
        setMenuOpen(false);
    }

    /** コンテントデータ受取 */
    public void setData(ContentListVO contentListVO) {
        // The previous and next controls are enabled or disabled together with their surrounding
        // layouts, and their icons switch to the greyed version, so a disabled direction cannot be
        // tapped through either view.
        boolean enablePrev = contentListVO.hasPrevActicle();
        mButtonPrev.setImageResource(enablePrev ? R.drawable.navi_before : R.drawable.navi_before_none);
        mButtonPrev.setEnabled(enablePrev);
        mButtonPrev.setClickable(enablePrev);
        mLayoutPrev.setEnabled(enablePrev);
        mLayoutPrev.setClickable(enablePrev);

        boolean enableNext = contentListVO.hasNextActicle();
        mButtonNext.setImageResource(enableNext ? R.drawable.navi_next  : R.drawable.navi_next_none);
        mButtonNext.setEnabled(enableNext);
        mButtonNext.setClickable(enableNext);
        mLayoutNext.setEnabled(enableNext);
        mLayoutNext.setClickable(enableNext);

        articleName = contentListVO.article;
        mTextViewArticleName.setText(articleName);
        articleIndex = contentListVO.articleNo;
        titleName = contentListVO.title;
        titleShortName = contentListVO.stl;
        // An empty short title falls back to the full title.
        if ("".equals(titleShortName)) {
            titleShortName = titleName;
        }

        titleIndex = contentListVO.titleNo;
        artistName = contentListVO.authorName;
        shareURL = contentListVO.shareUrl;
        shareWord = contentListVO.shareWord;
        shareImage = contentListVO.articleThm;

        challengeFlg = contentListVO.challengeFlg;

        writeFlg = contentListVO.getEnableContent();

        setCommentCount(contentListVO.totalCommentCount);
        setStateBookmark(contentListVO.isBookmark);
        setStateFavorite(contentListVO.isFavorite);
        // Comments are locked only when the content disallows them and none exist yet; otherwise
        // the badge and the normal click handling stay as they are.
        if (!contentListVO.cmtapprove && contentListVO.totalCommentCount == 0)
            setCommentStop();

        enableFastScroll = contentListVO.getEnableContent();
        // Fast scroll is turned off for animated toons and for content with fewer than 2 items,
        // even when the content can be read.
        if (contentListVO.isAniToon || contentListVO.getCount() < 2)
        {
            enableFastScroll = false;
            mFastScrollBar.setVisibility(View.GONE);
        }
        inviteAndroidImg = contentListVO.inviteAndroidImg;
        enableReadContent = contentListVO.getEnableContent();
    }

    /** コメント数を変更 */
    public void setCommentCount(int count) {
        // The badge is hidden for a count of 0 or less and shows the number otherwise, for example
        // "12".
        mCommentbadgeTextView.setVisibility(View.GONE);
        if (count > 0)
        {
            mCommentbadgeTextView.setText("" + count);
            mCommentbadgeTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces both comment click listeners with a toast and swaps in the stopped icon, so the
     * comment screen can no longer be opened from this bar.
     */
    public void setCommentStop() {
        mCommentbadgeTextView.setVisibility(View.GONE);
        mLayoutComment.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ToastUtil.showShort(R.string.comment_input_caution);
            }
        });
        mButtonComment.setBackgroundResource(R.drawable.icon_comment_stop_comic);
        mButtonComment.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ToastUtil.showShort(R.string.comment_input_caution);
            }
        });
    }

    /** ステートを設定 */
    public void setStateBookmark(boolean state) {
        mButtonBookmark.setState(state);
        isBookmark = state;
    }

    /**
     * Also writes the state into the activity's content data so it survives there. Any exception,
     * such as missing content data, is ignored and the later assignments in the try block are
     * skipped.
     */
    public void setStateFavorite(final boolean state) {
        try {
            mButtonFavorite.setState(state);
            isFavorite = state;
            mActivity.mContentListVO.isFavorite = isFavorite;
        } catch (Exception e) {
        }
    }

    /**
     * Only the fragment calls sit in the try block, so the global setting is stored even when the
     * fragment or its views are not ready; turning the joystick off also ends auto-scroll.
     */
    private void setStateJoystick(final boolean state) {
        try {
            mButtonJoystick.setState(state);
            isJoystick = state;
            mFragment.joysticViewVisible(state);
            if (!isJoystick)
                mFragment.setEndAutoScroll();
        } catch (NullPointerException e) {
        }
        DrasaviaState.setEnableJoystick(state);
    }

    /** 読み終わり状態をセットする */
    public void setStateLastPosition(boolean flg) {
        isLastPosition = flg;
    }

    /** バックキーを押したときの挙動 */
    public boolean onBackKeyDown() {
        if (isOpenMenu)
            setMenuOpen(false);
        else if (isOpenArticleList)
            setArticleListOpen(false);
        else
            return false;
        return true;
    }

    /** 前のページか次へ移動 */
    public void goMovePage(boolean isNext) {
        // Shows the progress dialog, logs the direction, closes any open panel and clears the
        // last-position flag before asking the activity to load the neighbouring article.
        mActivity.progressDialogShow();
        if (isNext)
            NClickUtil.nclick("plusApp.Detail.Footer.ForwardBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
        else
            NClickUtil.nclick("plusApp.Detail.Footer.ReviousBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");

        onBackKeyDown();
        setStateLastPosition(false);
        mActivity.requestContent(isNext);
    }

    @Override
    public void onClick(View v) {
        // Each view gets its own wait window for enableClickFastCheck: 1000 ms for share and for
        // previous/next, 2000 ms for reload and 300 ms for the rest. The click is dropped when the
        // check returns false.
        long wait = 300L;

        if (v == mButtonShare || v == mLayoutPrev || v == mButtonPrev || v == mLayoutNext || v == mButtonNext)
            wait = 1000L;
        else if (v == mUpdateView)
            wait = 2000L;

        if (!DrasaviaUtil.enableClickFastCheck(wait))
            return;

        if (v == mButtonGoListView)
        {
            NClickUtil.nclick("plusApp.Detail.Header.EPListBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
            setArticleListOpen(!isOpenArticleList);
        }
        else if (v == mButtonMenu)
        {
            setMenuOpen(!isOpenMenu);
        }
        else if (v == mUpdateView)
        {
            NClickUtil.nclick("plusApp.Detail.Header.ReloadBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
            // Reload closes both panels before requesting the content again.
            setMenuOpen(false);
            setArticleListOpen(false);
            mActivity.requestContent();
        }
        else if (v == mButtonFavorite)
        {
            if (!isNetworking) {
                isNetworking = true;
                mActivity.progressDialogShow();
                // Requests the opposite of the current favorite state; the callback compares the
                // returned value with isFavorite and acts only when it changed.
                DrasaviaUtil.setStateFavorite(!isFavorite, mActivity, 0, titleIndex, TextUtils.equals("Y", challengeFlg), new DrasaviaUtil.ReturnBooleanListener()
                {
                    @Override
                    public void returnValue(boolean isFavData) {
                        if (isFavorite != isFavData)
                        {
                            Intent resultData = new Intent();
                            resultData.putExtra("articleFav", isFavData);
                            // Sends the new favorite state back as the activity result, and the
                            // "setfavorite" event updates every listener, this bar included.
                            mActivity.setResult(Activity.RESULT_OK, resultData);
                            EventManager.instance.dispatcher("setfavorite", Boolean.valueOf(isFavData));

                            if (isFavData)
                                ToastUtil.show(R.string.toast_add_favorite);
                            if (isFavorite)
                                NClickUtil.nclick("plusApp.Detail.Header.FavoriteON", String.valueOf(articleIndex), String.valueOf(titleIndex),
                                        "");
                            else
                                NClickUtil.nclick("plusApp.Detail.Header.FavoriteOFF", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
                        }
                        // The dialog is dismissed and the lock released whether or not the state
                        // changed.
                        mActivity.progressDialogDismiss();
                        isNetworking = false;
                    }
                });
            }

        }
        else if (v == mButtonBookmark)
        {
            if (!isNetworking) {
                isNetworking = true;
                mActivity.progressDialogShow();
                // The bookmark is saved with the scroll view's current position, so it records
                // where the reader stopped.
                DrasaviaUtil.setStateBookmark(!isBookmark, mActivity, 0, titleIndex, articleIndex, mFragment.mScrollView.getPosition(),
                        new DrasaviaUtil.ReturnBooleanListener()
                        {
                            @Override
                            public void returnValue(boolean isBookData) {
                                if (isBookmark != isBookData)
                                {
                                    setStateBookmark(isBookData);
                                    if (isBookData)
                                        ToastUtil.show(R.string.toast_add_bookmark);

                                    if (isBookmark)
                                        NClickUtil.nclick("plusApp.Detail.Header.BookmarkON", String.valueOf(articleIndex), String.valueOf(titleIndex),
                                                "");
                                    else
                                        NClickUtil.nclick("plusApp.Detail.Header.BookmarkOFF", String.valueOf(articleIndex),
                                                String.valueOf(titleIndex), "");
                                }
                                mActivity.progressDialogDismiss();
                                isNetworking = false;
                            }
                        });
            }

        }
        else if (v == mButtonJoystick)
        {
            // Toggles the joystick, then logs and toasts based on the new value.
            setStateJoystick(!isJoystick);
            if (isJoystick)
                NClickUtil.nclick("plusApp.Detail.Header.ScrollON", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
            else
                NClickUtil.nclick("plusApp.Detail.Header.ScrollOFF", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
            ToastUtil.show(isJoystick ? R.string.toast_detail_menu_joystick_on : R.string.toast_detail_menu_joystick_off);
        }
        else if (v == mLayoutPrev || v == mButtonPrev)
        {
            goMovePage(false);
        }
        else if (v == mLayoutNext || v == mButtonNext)
        {
            goMovePage(true);
        }
        else if (v == mLayoutComment || v == mButtonComment)
        {
            NClickUtil.nclick("plusApp.Detail.Footer.CommentBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
            onBackKeyDown();

            Intent commentPostIntent = new Intent();
            // The comment screen gets the title, the article, the challenge flag and whether
            // writing is allowed, and its result comes back under COMMENT_LIST.
            commentPostIntent.putExtra("action_type", "MANGA_COMMENT_ACTION");
            commentPostIntent.putExtra("titleNo", titleIndex);
            commentPostIntent.putExtra("articleNo", articleIndex);
            commentPostIntent.putExtra("CHALLENGE_FLAG", challengeFlg);
            commentPostIntent.putExtra("ENABLECOMMENT", writeFlg);
            commentPostIntent.setClass(mActivity, CommentActivity.class);
            mActivity.startActivityForResult(commentPostIntent, RequestResultCode.COMMENT_LIST);
        }
        else if (v == mLayoutShare || v == mButtonShare)
        {
            NClickUtil.nclick("plusApp.Detail.Footer.ShareBT", String.valueOf(articleIndex), String.valueOf(titleIndex), "");
            onBackKeyDown();
            // A "Y" challenge flag selects the challenge share type; any other value shares as a
            // normal article.
            DrasaviaUtil.ShareType t = "Y".equals(challengeFlg) ? DrasaviaUtil.ShareType.BARTICLE : DrasaviaUtil.ShareType.ARTICLE;
            String url = "";
            try {
                url = shareURL;
                // The app share parameter is appended only when the URL already has a query
                // string. An exception here, such as a null URL, is printed and the share goes on
                // with whatever url holds.
                if (shareURL.contains("?"))
                    url += GlobalInfoPath.APP_SHARE_PARAM;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            DrasaviaUtil.showShareDialogFragment(getContext(), shareImage, titleIndex, titleName, articleName, url, shareWord, t,
                    NClickUtil.SHARE_TAG_PREFIX_DETAILMENU, articleIndex, 0);

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the dim box is handled: a touch on it closes the open panel and is consumed, and
        // any other view returns false so the touch continues.
        if (v == mLayoutDimbox)
        {
            onBackKeyDown();
            return true;
        } else
        {
            return false;
        }
    }

    /** 二次バーの要素を押したとき */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Uses the default wait of enableClickFastCheck, then loads the tapped article by its own
        // title and article numbers and closes the list.
        if (!DrasaviaUtil.enableClickFastCheck())
            return;
        final ArticleVO vo = mArticleListVO.getArticleVO(position);
        mActivity.requestContent(vo.titleNo, vo.no);
        setArticleListOpen(false);
    }

    /**
     * Unregisters the favorite listener, removes the touch listeners held by the bars, dim box and
     * track and drops those references, then destroys each tween that exists.
     */
    public void destroy() {
        EventManager.instance.removeEventListener("setfavorite", mListenerFavorite);
        mListenerFavorite = null;

        if (mLayoutTop != null)
        {
            mLayoutTop.setOnTouchListener(null);
            mLayoutTop = null;
        }
        if (mLayoutBottom != null)
        {
            mLayoutBottom.setOnTouchListener(null);
            mLayoutBottom = null;
        }
        if (mLayoutDimbox != null)
        {
            mLayoutDimbox.setOnTouchListener(null);
            mLayoutDimbox = null;
        }
        if (mFastScrollBar != null)
        {
            mFastScrollBar.setOnTouchListener(null);
            mFastScrollBar = null;
        }

        if (tweenArticleList != null)
            (tweenArticleList).destroy();
        if (tweenBar != null)
            (tweenBar).destroy();
        if (tweenMenu != null)
            (tweenMenu).destroy();
    }
}
