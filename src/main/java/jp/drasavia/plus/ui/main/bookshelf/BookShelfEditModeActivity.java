/*
 * Shows one bookshelf list (favorites or bookmarks) with a checkbox on each row, so the user can
 * pick items and delete them in one request. The intent gives a tab position (0, 1 or 2) and a
 * content type, and these two decide the title, the adapter, the API called and which cached list
 * fills the adapter. connectBookshelfData fetches the data, stores it in the list fields and then
 * calls initData, which rebuilds the adapter and switches between the list and the empty layout. A
 * delete is confirmed by a popup, sent to the server and followed by the same fetch, so the list
 * shows the server's state afterwards.
 */
package jp.drasavia.plus.ui.main.bookshelf;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.data.BookShelfListVO;
import jp.drasavia.plus.data.BookmarkListVO;
import jp.drasavia.plus.data.FavoriteListVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.adaptor.BookmarkListAdapter;
import jp.drasavia.plus.ui.adaptor.FavoriteListAdapter;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.view.DrasaviaCheckBox;
import jp.drasavia.plus.utils.EffectUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

/**
 * Acts as its own click listener for the delete button, as the checkbox listener for select-all,
 * and as an event listener for "listchangechecked", which is added in onCreate and removed in
 * onDestroy.
 */
public class BookShelfEditModeActivity extends BaseActivity implements View.OnClickListener, EventManager.IEventListener, DrasaviaCheckBox.OnCheckListener, ExpandableListView.OnChildClickListener
{
    private ListView mListView;
    private TextView mButtonDelete;
    /**
     * Holds either a FavoriteListAdapter or a BookmarkListAdapter, picked by mContentType in
     * onCreate. It stays null when the content type matches neither, and initData then does
     * nothing.
     */
    private IBookShelfAdapter mAdapter;
    private CheckBox mButtonDeleteAll;
    private LinearLayout mEmptyLayout;
    private TextView mEmptyTitle;
    private TextView mEmptyMessage;
    private RelativeLayout mFooterRootLayout;
    private RelativeLayout mFooterMenuLayout;

    /**
     * Set while a delete request is in flight, so extra taps on the popup's delete button send no
     * second request. Both response callbacks clear it.
     */
    private boolean isNetworking;

    /**
     * Positions 0 and 1 are filled together from one bookshelf response, and position 2 from a
     * store-only response. initData reads only the field that matches mPosition and mContentType.
     */
    public FavoriteListVO mFavorite = null;
    public FavoriteListVO mBestFavorite = null;
    public FavoriteListVO mStoreFavorite = null;
    public BookmarkListVO mBookMark = null;
    public BookmarkListVO mBestBookMark = null;
    public BookmarkListVO mStoreBookMark = null;
    private Resources rs;

    /** 좋아요 / 북마크 에서 호출한 경우 0-좋아요 1-북마크 */
    private int mContentType = 0;

    /**
     * Tab index: 0 selects the plain list, 1 the best list, 2 the store list. It also chooses the
     * endpoint and the store flag sent with a delete.
     */
    private int mPosition = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookshlef_edit_mode_fragment);
        rs = getResources();

        // When an extra is missing, both values default to 99, which matches no case below. The
        // title is then left unset and no adapter is created.
        mPosition = getIntent().getIntExtra("action_type", 99);
        mContentType = getIntent().getIntExtra("bookshelf_action_type", 99);
        du.v("mPosition", mPosition);

        // Positions 0 to 2 share one title format, filled with the favorite or the bookmark tab
        // name.
        switch (mPosition) {
            case 0 :
            case 1 :
            case 2 :
                if(mContentType == Constant.BOOKSHELF_FAVORITY) {
                    getSupportActionBar().setTitle(rs.getString(R.string.bookshelf_editmode, rs.getString(R.string.tab_bookshelf_faverite)));
                } else {
                    getSupportActionBar().setTitle(rs.getString(R.string.bookshelf_editmode, rs.getString(R.string.tab_bookshelf_bookmark)));
                }
                break;
        }

        mListView = (ListView) findViewById(R.id.bookshelf_list_view);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        // Image loading is paused while the list is flung but not during slow scrolls, which keeps
        // scrolling smooth on long lists.
        mListView.setOnScrollListener(new PauseOnScrollListener(DefaultImageLoader.getInstance(), false, true));
        mEmptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        mEmptyTitle = (TextView) findViewById(R.id.empty_title);
        mEmptyMessage = (TextView) findViewById(R.id.empty_message);
        mFooterRootLayout = (RelativeLayout) findViewById(R.id.bookshelf_footer_layout);
        mFooterMenuLayout = (RelativeLayout) findViewById(R.id.boolself_footer_menu_layout);
        mButtonDelete = (TextView) findViewById(R.id.delete_button);
        EffectUtil.addButtonClickEffect(this, mButtonDelete);
        mButtonDeleteAll = (CheckBox) findViewById(R.id.delete_all_button);

        // Select-all is handled in a click listener that passes on the box's new checked state.
        // Every row is then checked or unchecked through onCheck.
        mButtonDeleteAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                BookShelfEditModeActivity.this.onCheck(mButtonDeleteAll.isChecked());
            }
        });
        mFooterMenuLayout.setVisibility(View.VISIBLE);
        // The adapter is created before connectBookshelfData, because initData skips all work
        // while mAdapter is null.
        switch(mContentType) {
            case Constant.BOOKSHELF_FAVORITY :
                mAdapter = new FavoriteListAdapter(this, mPosition);
                break;
            case Constant.BOOKSHELF_BOOKMARK :
                mAdapter = new BookmarkListAdapter(this, mPosition);
                break;
        }
        // The registration is undone in onDestroy, so the manager keeps no reference to a
        // destroyed activity.
        EventManager.instance.addEventListener("listchangechecked", this, true);
        connectBookshelfData();
    }

    /**
     * Fetches the list for the current tab, fills the matching fields, and broadcasts the parsed
     * value so other listeners of these event names see fresh data. It then calls initData. It
     * also runs after every successful delete. The error callbacks are empty, so a failed fetch
     * leaves the current list as it was.
     */
    private void connectBookshelfData() {
        // The store tab has its own endpoint for each content type. Any other position uses one
        // combined call that returns the plain and best lists for both favorites and bookmarks.
        if(mPosition == 2) {
            if(mContentType == Constant.BOOKSHELF_FAVORITY) {
                ApiUtil.getIns().getStoreFavoriteList(new Api.IResponseListener() {
                    @Override
                    public void onComplete(String ret, @Nullable Object delivery) {
                        mStoreFavorite = new FavoriteListVO(ret);
                        EventManager.instance.dispatcher("responsebookshelfstorefav", mStoreFavorite);
                        initData();
                    }

                    @Override
                    public void onError(ConnectState state, String errMsg, String ret, @Nullable Object delivery) {

                    }
                });
            } else {
                ApiUtil.getIns().getStoreBookmarkList(new Api.IResponseListener() {
                    @Override
                    public void onComplete(String ret, @Nullable Object delivery) {
                        mStoreBookMark = new BookmarkListVO(ret);
                        EventManager.instance.dispatcher("responsebookshelfstorebook", mStoreBookMark);
                        initData();
                    }

                    @Override
                    public void onError(ConnectState state, String errMsg, String ret, @Nullable Object delivery) {

                    }
                });
            }
        } else {
            // One response fills four fields at once. For example, position 1 with bookmarks gets
            // its rows from bestBookmarkListVO, which is stored in mBestBookMark.
            ApiUtil.getIns().getBookShelfList(new Api.IResponseListener() {
                @Override
                public void onComplete(String ret, @Nullable Object delivery) {
                    BookShelfListVO vo = new BookShelfListVO(ret);
                    mFavorite = vo.favoriteListVO;
                    mBestFavorite = vo.bestFavoriteListVO;
                    mBookMark = vo.bookmarkListVO;
                    mBestBookMark = vo.bestBookmarkListVO;
                    EventManager.instance.dispatcher("responsebookshelf", vo);
                    initData();
                }

                @Override
                public void onError(ConnectState state, String errMsg, String ret, @Nullable Object delivery) {

                }
            });
        }
    }

    /**
     * Copies the titles or articles of the selected list into a new list and hands it to the
     * adapter with checkboxes shown. It then chooses the empty view or the footer based on the
     * item count. A list that is null or has no data gives zero items and shows the empty view.
     */
    public void initData() {
        if(mPosition != -1 && mAdapter != null) {
            // The adapter is cleared first, so a reload after a delete drops removed rows before
            // the new data is set.
            if(mAdapter != null) mAdapter.clear();
            switch(mContentType) {
                case Constant.BOOKSHELF_FAVORITY :
                    List<TitleVO> items = new ArrayList<TitleVO>();
                    switch(mPosition) {
                        case 0 :
                            if(mFavorite != null && mFavorite.hasData() == true) {
                                for(int i=0; i<mFavorite.listTitle.length; i++) {
                                    items.add(mFavorite.listTitle[i]);
                                }
                            }
                            break;
                        case 1 :
                            if(mBestFavorite != null && mBestFavorite.hasData() == true) {
                                for(int i=0; i<mBestFavorite.listTitle.length; i++) {
                                    items.add(mBestFavorite.listTitle[i]);
                                }
                            }
                            break;
                        case 2 :
                            if(mStoreFavorite != null && mStoreFavorite.hasData() == true) {
                                for(int i=0; i<mStoreFavorite.listTitle.length; i++) {
                                    items.add(mStoreFavorite.listTitle[i]);
                                }
                            }
                            break;
                    }
                    // setData comes before setAdapter so the list's first layout already sees the
                    // items. The cast is valid because onCreate built a FavoriteListAdapter for
                    // this content type.
                    mAdapter.setData(items);
                    mListView.setAdapter((FavoriteListAdapter) mAdapter);
                    mAdapter.setCheckVisible(true);
                    mAdapter.notifyDataSetChanged();

                    // When there are no favorites, the footer with the delete controls is hidden,
                    // so nothing can be selected or deleted. The empty texts are read through the
                    // application's resources and are skipped if no application instance exists.
                    if(items.size() == 0) {
                        int titleId = R.string.favorite_empty_title;
                        int messageId = R.string.favorite_empty_message;

                        if (DrasaviaApplication.getIns() != null) {
                            Resources res = DrasaviaApplication.getIns().getResources();
                            mEmptyTitle.setText(res.getString(titleId));
                            mEmptyMessage.setText(res.getString(messageId));
                        }
                        mFooterRootLayout.setVisibility(View.GONE);
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        mFooterRootLayout.setVisibility(View.VISIBLE);
                        mEmptyLayout.setVisibility(View.GONE);
                    }
                    break;
                case Constant.BOOKSHELF_BOOKMARK :
                    List<ArticleVO> bookmarkItems = new ArrayList<ArticleVO>();
                    switch(mPosition) {
                        case 0 :
                            if(mBookMark != null && mBookMark.hasData() == true) {
                                for(int i=0; i<mBookMark.listArticle.length; i++) {
                                    bookmarkItems.add(mBookMark.listArticle[i]);
                                }
                            }
                            break;
                        case 1 :
                            if(mBestBookMark != null && mBestBookMark.hasData() == true) {
                                for(int i=0; i<mBestBookMark.listArticle.length; i++) {
                                    bookmarkItems.add(mBestBookMark.listArticle[i]);
                                }
                            }
                            break;
                        case 2 :
                            if(mStoreBookMark != null && mStoreBookMark.hasData() == true) {
                                for(int i=0; i<mStoreBookMark.listArticle.length; i++) {
                                    bookmarkItems.add(mStoreBookMark.listArticle[i]);
                                }
                            }
                            break;
                    }
                    mAdapter.setData(bookmarkItems);
                    mListView.setAdapter((BookmarkListAdapter) mAdapter);
                    mAdapter.setCheckVisible(true);
                    mAdapter.notifyDataSetChanged();

                    // Unlike the favorite branch, an empty bookmark list also hides the ListView
                    // and sets only the empty title. The empty message keeps its layout text.
                    if(bookmarkItems.size() == 0) {
                        int titleId = R.string.bookmark_empty_title;

                        if(DrasaviaApplication.getIns() != null) {
                            Resources res = DrasaviaApplication.getIns().getResources();
                            mEmptyTitle.setText(res.getString(titleId));
                        }
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        mFooterRootLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        mFooterRootLayout.setVisibility(View.VISIBLE);
                        mEmptyLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * The interface the activity uses so that either adapter can be driven the same way. Both
     * adapters are also cast to their concrete classes when attached to the ListView.
     */
    public interface IBookShelfAdapter {
        int getCheckedCount();
        /**
         * Fills both arrays in parallel, so index i of titleIds and index i of articleIds describe
         * the same checked bookmark. Each array must hold at least getCheckedCount() slots.
         */
        void getCheckedTitleList(int[] titleIds, int[] articleIds);
        /**
         * Fills the array with the title ids of the checked favorites. It is sized by the caller
         * from getCheckedCount().
         */
        void getCheckedTitleList(int[] titleIds);
        void setCheckVisible(boolean isVisible);
        void setData(List<?> list);
        Object getItem(int position);
        long getItemId(int position);
        void notifyDataSetChanged();
        void clear();
        void setAllChecked(boolean check);
        int getCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCheck(final boolean check) {
        mAdapter.setAllChecked(check);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.delete_button) {
            removeItem();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Asks for confirmation, then deletes the checked items. When nothing is checked, it shows an
     * error popup instead. The popup text uses the favorite or bookmark menu name as its title.
     */
    private void removeItem() {
        // The count is read once, before the popup opens, and sizes the id arrays later. A change
        // to the selection while the popup is open is not counted again.
        final int checkedCount = mAdapter.getCheckedCount();
        String title;
        if(mContentType == Constant.BOOKSHELF_FAVORITY) {
            title = rs.getString(R.string.detail_menu_favorite);
        }else {
            title = rs.getString(R.string.detail_menu_bookmark);
        }

        // With a count of zero, no request is built, so an empty id array is never sent.
        if(checkedCount > 0) {
            PopupDialog.create(this)
                    .setContent(rs.getString(R.string.popup_check_delete, title))
                    .setButton(R.string.delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View btn) {
                            if(isNetworking == false) {
                                isNetworking = true;
                                switch(mContentType) {
                                    case Constant.BOOKSHELF_FAVORITY :
                                        // For example, three checked favorites give an array of
                                        // length 3, and the adapter fills it with their title ids.
                                        final int[] checkedId = new int[checkedCount];
                                        mAdapter.getCheckedTitleList(checkedId);
                                        NClickUtil.nclick("plusCommonApp.BSComicFav.deleteBT",  "", "", "");
                                        // The flag is true only on the store tab (position 2), so
                                        // the server removes store favorites there and regular
                                        // favorites on tabs 0 and 1.
                                        ApiUtil.getIns().removeFavorite(checkedId, mPosition == 2 ? true : false, new Api.IResponseListener() {
                                            @Override
                                            public void onComplete(String ret, @Nullable Object delivery) {
                                                ToastUtil.show(R.string.toast_remove_favorite);
                                                isNetworking = false;
                                                // After a successful delete the lists are fetched
                                                // again, and initData then redraws the tab with the
                                                // rows that remain.
                                                connectBookshelfData();
                                            }

                                            @Override
                                            public void onError(ConnectState state, String errMsg, String ret, @Nullable Object delivery) {
                                                isNetworking = false;
                                            }
                                        });
                                        break;
                                    case Constant.BOOKSHELF_BOOKMARK :
                                        final int[] checkedTitle = new int[checkedCount];
                                        final int[] checkedArticle = new int[checkedCount];
                                        mAdapter.getCheckedTitleList(checkedTitle, checkedArticle);
                                        NClickUtil.nclick("plusCommonApp.BSComicBM.deleteBT", "", "", "");
                                        ApiUtil.getIns().removeBookmark(checkedTitle, checkedArticle, mPosition == 2 ? true : false, new Api.IResponseListener() {
                                            @Override
                                            public void onComplete(String ret, @Nullable Object delivery) {
                                                // The bookmark path refetches before showing the
                                                // toast and clearing the flag. The favorite path
                                                // does these steps in the opposite order.
                                                connectBookshelfData();
                                                ToastUtil.show(R.string.toast_remove_bookmark);
                                                isNetworking = false;
                                            }

                                            @Override
                                            public void onError(ConnectState state, String errMsg, String ret, @Nullable Object delivery) {
                                                isNetworking = false;
                                            }
                                        });
                                        break;
                                }
                            }
                        }
                    })
                    .show();
        } else {
            // This popup has no action button. It only tells the user to select at least one item.
            PopupDialog.create(this).setContent(rs.getString(R.string.popup_bookmark_nochoice_error, title)).show();
        }
    }

    @Override
    public void onEventListener(String action, Object value) {
    }

    @Override
    protected void onDestroy() {
        // The event listener is removed before the references are cleared, so no event reaches
        // this activity during or after teardown.
        EventManager.instance.removeEventListener("listchangechecked", this);
        mFavorite = null;
        mBestFavorite = null;
        mBookMark = null;
        mBestBookMark = null;
        mFooterMenuLayout = null;
        mFooterRootLayout = null;
        mButtonDelete = null;
        mButtonDeleteAll = null;
        mListView = null;
        mAdapter = null;
        mEmptyLayout = null;
        mEmptyTitle = null;
        mEmptyMessage = null;
        rs = null;
        super.onDestroy();
    }
}
