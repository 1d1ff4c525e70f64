/*
 * Shows one bookshelf list (favorites, bookmarks, read history or purchases) for one of three
 * tabs, and a side menu picks which list is shown. The tab number sets the order of the side-menu
 * entries, so it also decides which content index means which list: tabs 0 and 2 have four
 * entries, and other tabs have three with no purchase list. onResume and onSideButtonSelect start
 * a load. Tab 2 fetches through the store calls on ApiUtil, while other tabs ask RequestManager
 * for the bookshelf and get it back as a "responsebookshelf" event in onEventListener; read
 * history comes from the local ArticleReadHistoryDAO. Every path hands its data to
 * BookShelfRecycleViewAdapter, which puts a count label row above the items.
 */
package jp.drasavia.plus.ui.main.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.data.BookShelfListVO;
import jp.drasavia.plus.data.BookmarkListVO;
import jp.drasavia.plus.data.FavoriteListVO;
import jp.drasavia.plus.data.PurchaseHistVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.dao.ArticleReadHistoryDAO;
import jp.drasavia.plus.orm.tables.ArticleReadHistory;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.view.DrasaviaTextView;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.main.view.SideMenuView;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainBookshelfListFragment extends BaseFragment implements EventManager.IEventListener, View.OnClickListener, SideMenuView.ISideMenuButtonListener {

	/**
	 * The SIDE_ values follow the four-entry order built for tabs 0 and 2 (Favorite, Purchase,
	 * Bookmark, History). The SIDE_CHALLENGE_ values follow the three-entry order used by other
	 * tabs, so the two sets share the numbers 0 to 2.
	 */
	public static final int SIDE_CHALLENGE_FAVORITE = 0;
	public static final int SIDE_FAVORITE = 0;
	public static final int SIDE_CHALLENGE_BOOKMARK = 1;
	public static final int SIDE_PURCHASE = 1;
	public static final int SIDE_CHALLENGE_HISTORY = 2;
	public static final int SIDE_BOOKMARK = 2;
	public static final int SIDE_HISTORY = 3;

	/**
	 * Bundle keys used both for the newInstance arguments and for saved instance state, so a
	 * restored fragment reads the same keys it was created with.
	 */
	private static final String CONTENT_POSITION = "content_position";
	private static final String TAB_POSITION = "tab_position";
	/**
	 * contentPosition is the index of the selected side-menu entry and tabPosition is the tab this
	 * fragment serves. Both are compared against the m*ContentPosition fields below to decide
	 * which list to load and bind.
	 */
	private int contentPosition;
	private int tabPosition;

	private LinearLayout mEmptyLayout;
	private TextView mEmptyTitle;
	private TextView mEmptyMessage;
	/**
	 * Set in onAttach and cleared in onDestroy. initStoreDataEvent and initDataEvent pass it to
	 * ArticleReadHistoryDAO.getInstance.
	 */
	private Context mBookMainContext;
	private BookShelfRecycleViewAdapter mBookShelfRecycleViewAdapter;

	private SideMenuView mSideMenuView;
	RecyclerView mRecyclerView;
	/**
	 * Holds the store (tab 2) lists. The favorite, bookmark and history loads each fill their own
	 * field of this one object, and the whole object is passed to the adapter, so switching
	 * entries keeps lists loaded earlier.
	 */
	BookShelfListVO mStoreListVo = new BookShelfListVO();

	/**
	 * Side-menu index of each list for the current tab, assigned in onCreateView. A value of -1
	 * means the tab has no such entry. On tabs other than 0 and 2, mPurchaseContentPosition keeps
	 * -1, so it never equals the indices 0 to 2 used there.
	 */
	private int mFavoriteContentPosition = -1;
	private int mBookMarkContentPosition = -1;
	private int mHistoryContentPosition = -1;
	private int mPurchaseContentPosition = -1;

	/**
	 * True for tabs 0 and 2, false for every other tab.
	 */
	private boolean isPublic = true;

	/**
	 * Creates the fragment with its starting side-menu index and tab in the arguments Bundle.
	 * onCreateView reads them back unless saved state exists.
	 */
	public static MainBookshelfListFragment newInstance(int contentsPosition,int tabPosition) {
		MainBookshelfListFragment fragment = new MainBookshelfListFragment();

		Bundle args = new Bundle();
		args.putInt(CONTENT_POSITION, contentsPosition);
		args.putInt(TAB_POSITION, tabPosition);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registers for options menu callbacks so onPrepareOptionsMenu can show or hide the edit
		// item for the current list.
		setHasOptionsMenu(true);


		// Saved state takes priority over the arguments, so after recreation the fragment reopens
		// the entry the user last selected rather than the initial one.
		if(savedInstanceState != null) {
			contentPosition = savedInstanceState.getInt(CONTENT_POSITION);
			tabPosition = savedInstanceState.getInt(TAB_POSITION);
		} else {
			contentPosition = getArguments().getInt(CONTENT_POSITION);
			tabPosition = getArguments().getInt(TAB_POSITION);
		}

		//タブによって表示順序が異なるため対応。タブ0と2では[Favorite][Purchase][Bookmark][History]の順
		if(tabPosition == 0 || tabPosition == 2){
			// This mapping must be set before changeMode and onResume run, because both compare
			// contentPosition against these fields. On tab 0, for example, index 2 means
			// bookmarks, while on tab 1 it means history.
			mFavoriteContentPosition = 0;
			mPurchaseContentPosition = 1;
			mBookMarkContentPosition = 2;
			mHistoryContentPosition = 3;
			isPublic = true;
		} else {
			mFavoriteContentPosition = 0;
			mBookMarkContentPosition = 1;
			mHistoryContentPosition = 2;
			isPublic = false;
		}

		// Inflates the layout and looks up its views; changeMode then needs mSideMenuView and
		// mRecyclerView to be non-null.
		View v = inflater.inflate(R.layout.bookshelf_main_fragment, container, false);

		mSideMenuView = (SideMenuView) v.findViewById(R.id.top_side_menu);

		mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
		// Tells MainActivity to hide its floating view while the list scrolls down (dy > 0) and to
		// show it when scrolling up or stopping (dy <= 0). The call is skipped when the host is
		// not MainActivity, and any exception is ignored.
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				try {
					if(getActivity() != null && getActivity() instanceof MainActivity){

						((MainActivity) getActivity()).setShowFloatingView(!(dy > 0));

					}
				} catch (Exception e) {

				}
			}
		});

		mEmptyLayout = (LinearLayout) v.findViewById(R.id.empty_layout);

		mEmptyTitle = (TextView) v.findViewById(R.id.empty_title);
		mEmptyMessage = (TextView) v.findViewById(R.id.empty_message);

		changeMode(); // 更新

		return v;
	}

	/**
	 * Subscribes to the bookshelf responses and to login/logout for as long as the fragment is
	 * attached. onDetach removes exactly the same five types, so the two lists must be changed
	 * together.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mBookMainContext = context;
		EventManager.instance.addEventListener("responsebookshelf", this);
		EventManager.instance.addEventListener("responsebookshelfstorefav", this);
		EventManager.instance.addEventListener("responsebookshelfstorebook", this);
		EventManager.instance.addEventListener("login", this);
		EventManager.instance.addEventListener("logout", this);

	}

	/**
	 * Unsubscribes every type registered in onAttach so that EventManager stops calling this
	 * fragment after it leaves its activity.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		EventManager.instance.removeEventListener("responsebookshelf", this);
		EventManager.instance.removeEventListener("responsebookshelfstorefav", this);
		EventManager.instance.removeEventListener("responsebookshelfstorebook", this);
		EventManager.instance.removeEventListener("login", this);
		EventManager.instance.removeEventListener("logout", this);
	}

	/**
	 * Stores the current entry and tab so onCreateView can restore them after the fragment is
	 * recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CONTENT_POSITION, contentPosition);
		outState.putInt(TAB_POSITION, tabPosition);
	}


	/**
	 * Rebuilds the side menu and installs a new, empty adapter. setupRecyclerView replaces any
	 * earlier adapter, so the list shows no rows until the next setContentList or
	 * setPurchaseHistContentList call. It is called from onCreateView and again on login and
	 * logout.
	 */
	private void changeMode() {
		mSideMenuView.setVisibility(View.VISIBLE);
		setupRecyclerView(mRecyclerView);
		// Removes the old buttons first, because setButton adds one more each time and a repeated
		// call would otherwise duplicate the entries.
		mSideMenuView.removeAllViews();

		//タブによって表示順序が異なるため対応。タブ0と2では[Favorite][Purchase][Bookmark][History]の順
		if(tabPosition == 0 || tabPosition == 2){
			// Adds the buttons in the same order as the m*ContentPosition mapping in onCreateView,
			// so button index N selects the list whose position field is N. It then marks
			// contentPosition as the selected button.
			mSideMenuView
					.setButtonListener(this)
					.setButton(R.drawable.fav, R.drawable.fav_on)
					.setButton(R.drawable.purchaselist, R.drawable.purchaselist_on, R.drawable.purchaselist_off)
					.setButton(R.drawable.bookmark, R.drawable.bookmark_on, R.drawable.bookmark_off)
					.setButton(R.drawable.histry, R.drawable.histry_on)
					.setButtonSelect(contentPosition, false);
		} else {
			mSideMenuView
					.setButtonListener(this)
					.setButton(R.drawable.fav, R.drawable.fav_on)
					.setButton(R.drawable.bookmark, R.drawable.bookmark_on, R.drawable.bookmark_off)
					.setButton(R.drawable.histry, R.drawable.histry_on)
					.setButtonSelect(contentPosition, false);
		}
	}

	/**
	 * Shows the empty-state layout when there is nothing to list and hides it otherwise. An
	 * exception, such as a call before the view exists, is printed instead of thrown.
	 */
	public void noData(boolean isNodata) {
		try {

			mEmptyLayout.setVisibility(isNodata? LinearLayout.VISIBLE: LinearLayout.GONE);

		}  catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the current list each time the fragment resumes, which includes returning from the
	 * edit screen. Tab 2 uses the store loaders. Other tabs call initDataEvent(null), which
	 * triggers a bookshelf request because the argument is null, or call requestPurchaseList for
	 * the purchase entry.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(tabPosition == 2) {
			if(contentPosition == mPurchaseContentPosition) {
				requestStorePurchaseList();
			} else {
				initStoreDataEvent();
			}
		} else {
			if (contentPosition == mFavoriteContentPosition || contentPosition == mBookMarkContentPosition || contentPosition == mHistoryContentPosition) {
				initDataEvent(null);
			} else if(contentPosition == mPurchaseContentPosition){
				requestPurchaseList();
			}
		}
	}
	/**
	 * Detaches the adapter and listeners from the RecyclerView and drops the reference when the
	 * view hierarchy goes away. The adapter object itself is kept until onDestroy.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mRecyclerView != null) {
			try {
				mRecyclerView.setAdapter(null);
			} catch (Exception e) {
			}
			mRecyclerView.setItemAnimator(null);
			mRecyclerView.clearOnScrollListeners();
			mRecyclerView.clearOnChildAttachStateChangeListeners();
			mRecyclerView = null;
		}
	}
	/**
	 * Clears the adapter's data and context before releasing it. The store bell callback in the
	 * adapter checks its mContext for null before posting to the UI.
	 */
	@Override
	public void onDestroy() {
		if(mBookShelfRecycleViewAdapter != null) {
			mBookShelfRecycleViewAdapter.clear();
		}
		mBookShelfRecycleViewAdapter = null;
		mSideMenuView = null;
		mBookMainContext = null;

		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The edit item is hidden for purchase and history lists and shown for favorites and
		// bookmarks. On tabs without a purchase entry, only history hides it, because
		// mPurchaseContentPosition is -1 there.
		MenuItem item = menu.findItem(R.id.edit_bookshelf);

		//Purchase, historyではメニューボタンを非表示に変更
		item.setVisible((contentPosition != mPurchaseContentPosition && contentPosition != mHistoryContentPosition));

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the bookshelf edit screen for the visible list. The tab goes in "action_type" and the
	 * list kind in "bookshelf_action_type", with request code 5.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()){
			case R.id.go_edit:
				// Since the edit item is visible only for favorites and bookmarks, every entry
				// other than favorites is treated as bookmarks here.
				int check = Constant.BOOKSHELF_FAVORITY;
				if(contentPosition == mFavoriteContentPosition){
					check = Constant.BOOKSHELF_FAVORITY;
					NClickUtil.nclick("plusCommonApp.BSComicFav.editBT","","","");
				} else {
					check = Constant.BOOKSHELF_BOOKMARK;
					NClickUtil.nclick("plusCommonApp.BSComicBM.editBT","","","");
				}
				Intent intent = new Intent(getActivity(), BookShelfEditModeActivity.class);
				intent.putExtra("action_type", tabPosition);
				intent.putExtra("bookshelf_action_type", check);
				startActivityForResult(intent, 5);
				ret = true;
				break;
		}
		return ret;
	}

	/**
	 * Calls NClickUtil.lcs with a per-list parameter for tab 0 only. The case numbers follow the
	 * tab-0 order: 0 favorite, 1 purchase, 2 bookmark, 3 history. Other tabs report nothing from
	 * here.
	 */
	public void lcsProgress() {
		switch (contentPosition){
			case 0:
				if(tabPosition == 0 ){
					NClickUtil.lcs(getActivity(), NClickUtil.LcsParamerter.BookShelfManga_Fav);
				}
				break;
			case 1:
				if(tabPosition == 0 ){
					NClickUtil.lcs(getActivity(), NClickUtil.LcsParamerter.BookShelfManga_Pur);
				}
				break;
			case 2:
				if(tabPosition == 0 ){
					NClickUtil.lcs(getActivity(), NClickUtil.LcsParamerter.BookShelfManga_Bm);
				}
				break;
			case 3:
				if(tabPosition == 0 ){
					NClickUtil.lcs(getActivity(), NClickUtil.LcsParamerter.BookShelfManga_His);
				}
				break;
		}
	}

	/**
	 * Called by SideMenuView when a button is chosen. It records the index and loads that list
	 * using the same branching as onResume.
	 */
	@Override
	public void onSideButtonSelect(int index) {
		contentPosition = index;
		if(tabPosition == 2) {
			if(index == mPurchaseContentPosition) {
				requestStorePurchaseList();
			} else {
				initStoreDataEvent();
			}
		} else {
			if (index == mFavoriteContentPosition || index == mBookMarkContentPosition || index == mHistoryContentPosition) {
				initDataEvent(null);
			} else if(index == mPurchaseContentPosition){
				requestPurchaseList();
			}
		}
		// Runs after the load starts, so contentPosition already holds the new index when
		// lcsProgress and onPrepareOptionsMenu read it.
		lcsProgress();
		// Makes onPrepareOptionsMenu run again so the edit item matches the newly selected list.
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Loads the tab-2 list for the current entry into the shared mStoreListVo and hands it to the
	 * adapter. Favorites and bookmarks come back asynchronously from ApiUtil; history is read
	 * synchronously from the local DAO with the STORE service code.
	 */
	public void initStoreDataEvent() {
		if(contentPosition == mFavoriteContentPosition) {
			// The parsed list is stored with isStore set and placed in mStoreListVo. A total count
			// of 0 fills the empty-state texts, but only while the fragment is added, because
			// getResources needs an attached fragment.
			ApiUtil.getIns().getStoreFavoriteList(new Api.IResponseListener() {
				@Override
				public void onComplete(String ret,@Nullable Object delivery) {
					try {
						FavoriteListVO vo = new FavoriteListVO(ret);
						vo.isStore = true;
						mStoreListVo.storeFavoriteListVO = vo;
						int cnt = vo.totalListCount;
						if(cnt == 0){
							if(isAdded()){
								if(mEmptyTitle!=null)
									mEmptyTitle.setText(getResources().getString(R.string.favorite_empty_title));
								if(mEmptyMessage!=null)
									mEmptyMessage.setText(getResources().getString(R.string.favorite_empty_message));
							}
							noData(true);
						}else{
							noData(false);
						}
						// The adapter may have been released by onDestroy or not yet built, so it
						// is created on demand before the list is handed over.
						if(mBookShelfRecycleViewAdapter == null){
							setupRecyclerView(mRecyclerView);
						}
						mBookShelfRecycleViewAdapter.setContentList(mStoreListVo,contentPosition,tabPosition);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onError(ConnectState status, String message,String ret,@Nullable Object delivery) {

				}
			});
		} else if(contentPosition == mBookMarkContentPosition) {
			ApiUtil.getIns().getStoreBookmarkList(new Api.IResponseListener() {
				@Override
				public void onComplete(String ret,@Nullable Object delivery) {
					try {
						BookmarkListVO vo = new BookmarkListVO(ret);
						vo.isStore = true;
						mStoreListVo.storeBookmarkListVO = vo;
						int cnt = vo.getTotalCount();
						if(cnt == 0){
							if(isAdded()){
								mEmptyTitle.setText(getResources().getString(R.string.bookmark_empty_title));
								mEmptyMessage.setText(getResources().getString(R.string.bookmark_empty_message));
							}
							noData(true);
						}else{
							noData(false);
						}
						if(mBookShelfRecycleViewAdapter == null){
							setupRecyclerView(mRecyclerView);
						}
						mBookShelfRecycleViewAdapter.setContentList(mStoreListVo,contentPosition,tabPosition);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onError(ConnectState status, String message,String ret,@Nullable Object delivery) {
					ToastUtil.show(message);
				}
			});
		} else if(contentPosition == mHistoryContentPosition) {
			// Store read history is stored in historyListVO, the same field the tab-0 path uses.
			// The adapter's tab-2 history branch reads it from there.
			List<ArticleReadHistory> readHistoryList = ArticleReadHistoryDAO.getInstance(mBookMainContext).selectArticleListFromServiceCode(ArticleDAO.Service.STORE.getCode());
			mStoreListVo.historyListVO.setHistoryData(readHistoryList);
			int cnt = mStoreListVo.historyListVO.articleHistoryList.size();
			if(cnt == 0)
			{
				if(isAdded()){
					mEmptyTitle.setText(getResources().getString(R.string.history_empty_title));
					mEmptyMessage.setText("");
				}
				noData(true);
			}
			else
			{
				noData(false);
			}
			if(mBookShelfRecycleViewAdapter == null){
				setupRecyclerView(mRecyclerView);
			}
			mBookShelfRecycleViewAdapter.setContentList(mStoreListVo,contentPosition,tabPosition);
		}
		// Hides the progress indicator one second after the load starts, whether or not the
		// network response has arrived yet.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ProgressManager.getIns().hideProgress();
			}
		}, 1000);
	}

	/**
	 * Binds bookshelf data for tabs 0 and 1 and does nothing on tab 2. When no parsed data is
	 * supplied, it asks RequestManager for the bookshelf instead, and the response returns here
	 * through the "responsebookshelf" event.
	 */
	public void initDataEvent(BookShelfListVO vo) {

		if(tabPosition != 2) {
			// A vo with a null jsonobjectVo is treated like a missing vo, so it triggers a new
			// request rather than binding.
			if (vo != null && vo.jsonobjectVo != null) {

				if (contentPosition == mFavoriteContentPosition) {
					int cnt = 0;
					// Tab 0 reads the regular favorite list and other tabs read the "best" list. A
					// total of 0 switches to the empty-state texts, while the adapter is still
					// given the data so it can show the label row.
					if (tabPosition == 0) {
						cnt = vo.favoriteListVO.totalListCount;
					} else {
						cnt = vo.getBestFavoriteListVO().getTotalCount();
					}
					if (cnt == 0) {
						mEmptyTitle.setText(getResources().getString(R.string.favorite_empty_title));
						mEmptyMessage.setText(getResources().getString(R.string.favorite_empty_message));
						noData(true);
					} else {
						noData(false);
					}
					mBookShelfRecycleViewAdapter.setContentList(vo,contentPosition,tabPosition);
				} else if (contentPosition == mBookMarkContentPosition) {
					int cnt = 0;
					if (tabPosition == 0) {
						cnt = vo.getBookmarkListVO().getTotalCount();
					} else {
						cnt = vo.getBestBookmarkListVO().getTotalCount();
					}
					if (cnt == 0) {
						mEmptyTitle.setText(getResources().getString(R.string.bookmark_empty_title));
						mEmptyMessage.setText(getResources().getString(R.string.bookmark_empty_message));
						noData(true);
					} else {
						noData(false);
					}
					mBookShelfRecycleViewAdapter.setContentList(vo,contentPosition,tabPosition);
				} else if (contentPosition == mHistoryContentPosition) {
					if (tabPosition == 0) {
						// History is not part of the server response. It is loaded from the local
						// DAO by service code (Toon for tab 0, BEST for tab 1) and written into
						// the vo before counting.
						List<ArticleReadHistory> readHistoryList = ArticleReadHistoryDAO.getInstance(mBookMainContext).selectArticleListFromServiceCode(ArticleDAO.Service.Toon.getCode());
						vo.historyListVO.setHistoryData(readHistoryList);

						int cnt = vo.getHistoryListVO().articleHistoryList.size();
						if (cnt == 0) {
							mEmptyTitle.setText(getResources().getString(R.string.history_empty_title));
							mEmptyMessage.setText("");
							noData(true);
						} else {
							noData(false);
						}
						mBookShelfRecycleViewAdapter.setContentList(vo,contentPosition,tabPosition);
					} else if (tabPosition == 1) {
						List<ArticleReadHistory> readHistoryList = ArticleReadHistoryDAO.getInstance(mBookMainContext).selectArticleListFromServiceCode(ArticleDAO.Service.BEST.getCode());
						vo.bestHistoryListVO.setHistoryData(readHistoryList);
						int cnt = vo.bestHistoryListVO.articleHistoryList.size();
						if (cnt == 0) {
							mEmptyTitle.setText(getResources().getString(R.string.history_empty_title));
							mEmptyMessage.setText("");
							noData(true);
						} else {
							noData(false);
						}
						mBookShelfRecycleViewAdapter.setContentList(vo,contentPosition,tabPosition);
					}
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ProgressManager.getIns().hideProgress();
					}
				}, 1000);
			} else {
				// Only the null-data case reaches this point. The request's response comes back as
				// an event and calls this method again with a vo.
				if(tabPosition != 2) {
					RequestManager.instance.requestBookShelf();
				}
			}
		}
	}


	/**
	 * Selects the side-menu button when the view exists. Otherwise, before onCreateView or after
	 * onDestroy, it only records the index in contentPosition.
	 */
	public void selectContent(int index) {
		if(mSideMenuView != null) {
			mSideMenuView.setButtonSelect(index);
		}
		else
			contentPosition = index;
	}

	/**
	 * Fetches the store purchase history and turns each entry of data.titleList into a
	 * PurchaseHistVO with a null path. A response without "data" leaves the list unchanged, and
	 * malformed JSON is printed and ignored.
	 */
	public void requestStorePurchaseList() {
		ApiUtil.getIns().getStorePurchasesHistory(new Api.IResponseListener() {
			@Override
			public void onComplete(String ret,@Nullable Object delivery) {
				try {
					JSONObject root = new JSONObject(ret);
					// isNull is true both for a missing key and for a JSON null, so both cases
					// skip the update.
					if (!root.isNull("data")) {
						JSONObject data = root.getJSONObject("data");
						JSONArray titleList = data.getJSONArray("titleList");

						List<PurchaseHistVO> resultList = new ArrayList<PurchaseHistVO>();
						for (int i = 0, len = titleList.length(); i < len; i++) {
							// Entries keep their server order. An empty titleList switches to the
							// purchase empty-state texts.
							resultList.add(new PurchaseHistVO(titleList.getJSONObject(i), null));
						}

						int len = titleList.length();
						if (len == 0) {
							mEmptyTitle.setText(getResources().getString(R.string.purchase_empty_title));
							mEmptyMessage.setText("");
							noData(true);
						} else {
							noData(false);
						}
						mBookShelfRecycleViewAdapter.setPurchaseHistContentList(resultList,contentPosition,tabPosition);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(ConnectState status,String message,String ret,@Nullable Object delivery) {
				du.v(ret);
			}
		});
	}


	/**
	 * Fetches the non-store purchase list. It parses the same way as requestStorePurchaseList,
	 * except that the "td" string from data is passed to each PurchaseHistVO as its path.
	 */
	private void requestPurchaseList() {
		ApiUtil.getIns().getPurchaseList(new Api.IResponseListener() {
			@Override
			public void onComplete(String ret,@Nullable Object delivery) {
				try {
					JSONObject root = new JSONObject(ret);
					if (!root.isNull("data")) {
						JSONObject data = root.getJSONObject("data");
						JSONArray titleList = data.getJSONArray("titleList");
						// getString throws JSONException when "td" is absent, and the catch below
						// then drops the whole response.
						String path = data.getString("td");

						List<PurchaseHistVO> resultList = new ArrayList<PurchaseHistVO>();
						for (int i = 0, len = titleList.length(); i < len; i++) {
							resultList.add(new PurchaseHistVO(titleList.getJSONObject(i), path));
						}

						int len = titleList.length();
						if (len == 0) {
							mEmptyTitle.setText(getResources().getString(R.string.purchase_empty_title));
							mEmptyMessage.setText("");
							noData(true);
						} else {
							noData(false);
						}
						// The adapter can be null once onDestroy has run, so a late response is
						// dropped here instead of being bound.
						if(mBookShelfRecycleViewAdapter != null) {
							mBookShelfRecycleViewAdapter.setPurchaseHistContentList(resultList,contentPosition,tabPosition);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(ConnectState status,String message,String ret,@Nullable Object delivery) {

			}
		});
	}

	/**
	 * Creates a new adapter every time it is called, replacing any earlier one and its data. The
	 * RecyclerView is configured only when it is non-null, for example after onDestroyView has
	 * cleared it.
	 */
	private void setupRecyclerView(RecyclerView recyclerView) {
		mBookShelfRecycleViewAdapter = new BookShelfRecycleViewAdapter(getActivity(), R.layout.bookshelf_cell_layout);
		if(recyclerView != null){
			recyclerView.setAdapter(mBookShelfRecycleViewAdapter);
			recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			// Declares the RecyclerView's own size independent of adapter content changes, so item
			// updates do not trigger a full relayout of the list view.
			recyclerView.setHasFixedSize(true);
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Routes events: either store response re-runs initStoreDataEvent for whatever entry is
	 * current, and the bookshelf response binds its BookShelfListVO. Login and logout rebuild the
	 * side menu and adapter through changeMode.
	 */
	@Override
	public void onEventListener(String type, Object data) {
		if(type.equals("responsebookshelfstorefav")) {
			initStoreDataEvent();
		} else if (type.equals("responsebookshelfstorebook")) {
			initStoreDataEvent();
		}else if(type.equals("responsebookshelf")){
			initDataEvent((BookShelfListVO)data);
		}else if(type.equals("responsedateerror")){
			ProgressManager.getIns().hideProgress();
		}
		if(type.equals("login") || type.equals("logout")) {
			changeMode();
		}
	}


	/**
	 * Shows the current list as a label row at position 0 followed by one row per item, so item i
	 * sits at adapter position i + 1. It reads the fragment's m*ContentPosition fields to tell
	 * which list mContentPosition refers to.
	 */
	public class BookShelfRecycleViewAdapter
			extends RecyclerView.Adapter<BookShelfRecycleViewAdapter.ViewHolder> {

		/**
		 * View type numbers. getItemViewType returns them directly from the adapter position, so
		 * position 0 is the label, positions 1 and 2 get types 1 and 2, and every later position
		 * gets 3.
		 */
		private int LABEL_VIEW_TYPE = 0;
		private int TITLE_VIEW_TYPE = 1;
		private int ARTICLE_VIEW_TYPE = 2;
		private int STORE_VIEW_TYPE = 3;

		private Context mContext;
		private int itemLayout;

		/**
		 * Copies of the fragment's indices, taken at the last setContentList or
		 * setPurchaseHistContentList call, so binding follows the data that was actually
		 * delivered.
		 */
		private int mTabPosition = 0;
		private int mContentPosition = 0;

		/**
		 * mItemVo backs the favorite, bookmark and history lists, and mPurchaseHistList backs the
		 * purchase list. The two are set independently.
		 */
		private BookShelfListVO mItemVo;
		private List<PurchaseHistVO> mPurchaseHistList;


		public BookShelfRecycleViewAdapter(Context context,int itemLayout) {
			this.mContext = context;
			this.itemLayout = itemLayout;
		}

		/**
		 * Drops the data and the context. After this, getItemCount reports 0 for the favorite,
		 * bookmark and history lists.
		 */
		public void clear() {
			mItemVo = null;
			mContext = null;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// Every row uses the same item layout. The view type only decides which child views
			// ViewHolder looks up.
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(itemLayout, viewGroup, false);

			if(viewType == LABEL_VIEW_TYPE)
				return new ViewHolder(v,LABEL_VIEW_TYPE);

			if(viewType == TITLE_VIEW_TYPE)
				return new ViewHolder(v,TITLE_VIEW_TYPE);

			if(viewType == ARTICLE_VIEW_TYPE)
				return new ViewHolder(v,ARTICLE_VIEW_TYPE);

			return new ViewHolder(v,STORE_VIEW_TYPE);
		}

		/**
		 * Stores the data together with the entry and tab it belongs to, then redraws every row
		 * because the whole list may have changed.
		 */
		public void setContentList(BookShelfListVO vo,int contentPosition,int tabPosition) {
			mItemVo = vo;
			mContentPosition = contentPosition;
			mTabPosition = tabPosition;
			notifyDataSetChanged();
		}
		/**
		 * Same as setContentList but for purchase history, which is a plain list rather than a
		 * BookShelfListVO.
		 */
		public void setPurchaseHistContentList(List<PurchaseHistVO> vo,int contentPosition,int tabPosition) {
			mPurchaseHistList = vo;
			mContentPosition = contentPosition;
			mTabPosition = tabPosition;
			notifyDataSetChanged();
		}

		/**
		 * Only position 0 differs in practice, because ViewHolder looks up the full set of views
		 * for every type except the label.
		 */
		@Override
		public int getItemViewType(int position) {
			if(position == LABEL_VIEW_TYPE)
				return LABEL_VIEW_TYPE;
			if(position == TITLE_VIEW_TYPE)
				return TITLE_VIEW_TYPE;
			if(position == ARTICLE_VIEW_TYPE)
				return ARTICLE_VIEW_TYPE;
			return STORE_VIEW_TYPE;
		}

		/**
		 * Binds the label row or an item row. Rows are recycled across lists, so each branch sets
		 * the visibility of the shared layouts and thumbnails it uses before filling them.
		 */
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			// The label row takes position 0, so item data is read at position - 1. Adapter
			// position 1 shows list item 0.
			int realposition = position-1;
			if(getItemViewType(position) == LABEL_VIEW_TYPE){
				holder.mLabelLayout.setVisibility(View.VISIBLE);
				holder.mBookShelfMainLayout.setVisibility(View.GONE);
				// The label count excludes the label row itself. For example, 5 favorites give 6
				// items and the label reads "(5)"; 80 history entries are capped at 51 items, so
				// it reads "(50)".
				int cnt = getItemCount()-1;

				if(mContentPosition == mFavoriteContentPosition){
					holder.mLabelText.setText(mContext.getResources().getString(R.string.tab_bookshelf_faverite)+"("+cnt+")");
				}else if(mContentPosition == mBookMarkContentPosition){
					holder.mLabelText.setText(mContext.getResources().getString(R.string.tab_bookshelf_bookmark)+"("+cnt+")");
				}else if(mContentPosition == mHistoryContentPosition){
					holder.mLabelText.setText(mContext.getResources().getString(R.string.tab_bookshelf_history)+"("+cnt+")");
				}else if(mContentPosition == mPurchaseContentPosition){
					holder.mLabelText.setText(mContext.getResources().getString(R.string.tab_bookshelf_purchase)+"("+cnt+")");
				}
			}else if(mContentPosition == mFavoriteContentPosition){
				// A blank TitleVO is used when the list reports no data, so the binding below
				// still has an object to read.
				TitleVO contentItem = new TitleVO();
				holder.mLabelLayout.setVisibility(View.GONE);
				holder.mBookShelfMainLayout.setVisibility(View.VISIBLE);
				holder.mFavMainLayout.setVisibility(View.VISIBLE);
				holder.mOtherMainLayout.setVisibility(View.GONE);
				// Tab 0 shows the square thumbnail with a web-limited badge when isAppignoreflg is
				// set. Tab 2 shows the store thumbnail, and tab 1 shows the square thumbnail
				// without touching the badge.
				if(mTabPosition == 0) {
					if(mItemVo.favoriteListVO.hasData()){
						contentItem = mItemVo.favoriteListVO.getTitleVO(realposition);
					}

					holder.mStoreThumbView.setVisibility(View.GONE);
					holder.mTitleThumbView.setVisibility(View.VISIBLE);
					holder.mTitleThumbView.setThumbnail(contentItem.pathThumbnailSq, ImageView.ScaleType.FIT_XY);
					if(contentItem.isAppignoreflg){
						holder.mTitleThumbView.setBulletRightImageResource(R.drawable.thumb_web_limited);
					}else{
						holder.mTitleThumbView.setBulletRightImageVisibule(false);
					}
				}else if(mTabPosition == 2){
					if(mItemVo.storeFavoriteListVO.hasData()){
						contentItem = mItemVo.storeFavoriteListVO.getTitleVO(realposition);
					}
					holder.mStoreThumbView.setVisibility(View.VISIBLE);
					holder.mTitleThumbView.setVisibility(View.GONE);
					holder.mStoreThumbView.setThumbnail(contentItem.pathThumbnail, ImageView.ScaleType.FIT_XY);
				}else if(mTabPosition == 1) {
					if(mItemVo.bestFavoriteListVO.hasData()){
						contentItem = mItemVo.bestFavoriteListVO.getTitleVO(realposition);
					}
					holder.mStoreThumbView.setVisibility(View.GONE);
					holder.mTitleThumbView.setVisibility(View.VISIBLE);
					holder.mTitleThumbView.setThumbnail(contentItem.pathThumbnailSq, ImageView.ScaleType.FIT_XY);
				}
				holder.mTitleTextView.setText(contentItem.title);
				holder.mTitleAutherTextView.setText(contentItem.artistName);
				// The modify time is formatted by getDate and followed by the 更新 suffix.
				holder.mUpdateDateView.setText(getDate(contentItem.modifyDate) + "更新");
				holder.mNotificationImageView.setVisibility(View.VISIBLE);
				if(contentItem.push.equals("Y")) {
					holder.mNotificationImageView.setImageResource(R.drawable.notifications_active);
				}else{
					holder.mNotificationImageView.setImageResource(R.drawable.notifications_off);
				}
				// At most one status icon is set, in priority order: rest, then holiday, then up.
				// setIconUp hides the icon when isIconUp is false.
				if(contentItem.isIconRest){
					holder.setIconReset(contentItem.isIconRest);
				}else if(contentItem.isIconHoliday) {
					holder.setIconHoliday(contentItem.isIconHoliday);
				}
				else {
					holder.setIconUp(contentItem.isIconUp);
				}

				// Uses INVISIBLE rather than GONE when there are no tickets, so the row keeps the
				// same layout either way.
				holder.setTicketMaxDescriptTextVisible(contentItem.kcnt > 0 || contentItem.ekcnt > 0);

				holder.itemView.setTag(contentItem);
				TitleVO finalContentItem = contentItem;
				// Toggles push notification for this title. The flag flips between "Y" and "N" and
				// the toast text for the new state is chosen first. The icon, the stored push
				// value and the toast are updated only after the server call completes; errors
				// change nothing.
				holder.mNotificationImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(DrasaviaUtil.enableClickFastCheck()) {
							String bellparam = "";
							String msg = "";
							bellparam = finalContentItem.push.equals("Y")?"N":"Y";
							msg = finalContentItem.push.equals("Y")? DrasaviaApplication.getIns().getString(R.string.favorite_bell_toast_off):DrasaviaApplication.getIns().getString(R.string.favorite_bell_toast_on);

							if(tabPosition == 2){
								// The anonymous callbacks need effectively final copies, so
								// bellparam and msg are captured as s and s1. This branch checks
								// the fragment's tabPosition, not the adapter's mTabPosition.
								String s = bellparam;
								String s1 = msg;
								ApiUtil.getIns().setStoreFavoriteBell(finalContentItem.titleID, bellparam, new Api.IResponseListener() {
									@Override
									public void onComplete(String ret, @Nullable Object delivery) {
										// The adapter context is null after onDestroy, so the UI
										// update is skipped for a response that arrives later. The
										// cast assumes the context is an Activity.
										if(mContext != null) {
											((Activity) mContext).runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if(s.equals("Y")) {
														NClickUtil.nclick("plusStoreApp.BSComicFav.pushOn", "", finalContentItem.titleID + "", "");
														holder.mNotificationImageView.setImageResource(R.drawable.notifications_active);
													}
													else {
														NClickUtil.nclick("plusStoreApp.BSComicFav.pushOff", "", finalContentItem.titleID + "", "");
														holder.mNotificationImageView.setImageResource(R.drawable.notifications_off);
													}
													finalContentItem.push = s;
													ToastUtil.show(s1);
												}
											});
										}
									}

									@Override
									public void onError(ConnectState status, String message, String ret, @Nullable Object delivery) {
									}
								});
							}else {
								String s = bellparam;
								String s1 = msg;
								ApiUtil.getIns().setFavoriteBell(finalContentItem.titleID, bellparam, new Api.IResponseListener() {
									@Override
									public void onComplete(String ret, @Nullable Object delivery) {
										((Activity) mContext).runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (s.equals("Y")) {
													NClickUtil.nclick("plusCommonApp.BSComicFav.pushOn", "", finalContentItem.titleID + "", "");
													holder.mNotificationImageView.setImageResource(R.drawable.notifications_active);
												} else {
													NClickUtil.nclick("plusCommonApp.BSComicFav.pushOff", "", finalContentItem.titleID + "", "");
													holder.mNotificationImageView.setImageResource(R.drawable.notifications_off);
												}
												finalContentItem.push = s;
												ToastUtil.show(s1);
											}
										});
									}

									@Override
									public void onError(ConnectState status, String message, String ret, @Nullable Object delivery) {
									}
								});
							}
						}
					}
				});
				// Opens the title unless it is web-limited. A web-limited title shows a popup
				// instead: with no webUrl it only informs, and with a webUrl its right button
				// opens the relay URL from GlobalInfoPath in an outside browser.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(DrasaviaUtil.enableClickFastCheck()) {
							if (finalContentItem.isAppignoreflg) {
								if (TextUtils.isEmpty(finalContentItem.webUrl)) {
									PopupDialog.create(getActivity())
											.setContentText(R.string.web_limited_title_popup)
											.setEnableCancel(true, true, false)
											.setButton(R.string.web_limited_title_popup_button)
											.show();
								} else {
									PopupDialog.create(getActivity())
											.setContentText(R.string.web_limited_title_popup_web)
											.setEnableCancel(true, true, true)
											.setButtonRight(R.string.web_limited_title_popup_web_button, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													ActivityUtil.startActivityWebviewNoAuthOutBrowser(getContext(), GlobalInfoPath.getURLtoRelayAppToWeb(finalContentItem.webUrl));
												}
											})
											.show();
								}
							} else {
								// Tabs 0 and 1 open the regular article list with the whole
								// TitleVO, and tab 2 opens the store article list with only the
								// titleID.
								if (mTabPosition == 0) {
									NClickUtil.nclick("plusCommonApp.BSComicFav.slcTitle", "", finalContentItem.titleID + "", "");
									ActivityUtil.startActivityArticleList(mContext, finalContentItem);
								} else if (mTabPosition == 1) {
									NClickUtil.nclick("plusCommonApp.BSComicFav.slcTitle", "", finalContentItem.titleID + "", "");
									ActivityUtil.startActivityArticleList(mContext, finalContentItem);
								} else if (mTabPosition == 2) {
									NClickUtil.nclick("plusStoreApp.BSComicFav.slcTitle", "", finalContentItem.titleID + "", "");
									ActivityUtil.startActivityStoreArticleList(mContext, finalContentItem.titleID);
								}
							}
						}
					}
				});
			}else if(mContentPosition == mBookMarkContentPosition){
				// Bookmark rows read listArticle by index. Tab 2 uses the store article thumbnail
				// with vThumbnail, while tabs 0 and 1 use pathThumbnail.
				ArticleVO contentItem = new ArticleVO();
				holder.mLabelLayout.setVisibility(View.GONE);
				holder.mBookShelfMainLayout.setVisibility(View.VISIBLE);
				holder.mOtherMainLayout.setVisibility(View.VISIBLE);
				holder.mFavMainLayout.setVisibility(View.GONE);
				if(mTabPosition == 0) {
					if(mItemVo.bookmarkListVO.hasData()){
						contentItem = mItemVo.bookmarkListVO.listArticle[realposition];
					}
					holder.mStoreArticleThumbView.setVisibility(View.GONE);
					holder.mArticleThumbView.setVisibility(View.VISIBLE);
					holder.mArticleThumbView.setThumbnail(contentItem.pathThumbnail);
				}else if(mTabPosition == 1) {
					if(mItemVo.bestBookmarkListVO.hasData()){
						contentItem = mItemVo.bestBookmarkListVO.listArticle[realposition];
					}
					holder.mStoreArticleThumbView.setVisibility(View.GONE);
					holder.mArticleThumbView.setVisibility(View.VISIBLE);
				    holder.mArticleThumbView.setThumbnail(contentItem.pathThumbnail);
				}else if(mTabPosition == 2) {
					if(mItemVo.storeBookmarkListVO.hasData()){
						contentItem = mItemVo.storeBookmarkListVO.listArticle[realposition];
					}
					holder.mArticleThumbView.setVisibility(View.GONE);
					holder.mStoreArticleThumbView.setVisibility(View.VISIBLE);
					holder.mStoreArticleThumbView.setThumbnail(contentItem.vThumbnail);
				}
				holder.mOtherTitleTextView.setText(contentItem.titleTitle);
				holder.mOtherArticleTitleTextView.setText(contentItem.title);
				holder.itemView.setTag(contentItem);
				ArticleVO finalContentItem = contentItem;
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(DrasaviaUtil.enableClickFastCheck()) {
							// Store bookmarks open the store detail screen at the saved page,
							// passing 20 as given. Other tabs go through
							// onStartComicViewerActivity.
							if (tabPosition == 2) {
								NClickUtil.nclick("plusStoreApp.BSComicBM.slcArticle", finalContentItem.no + "", finalContentItem.titleNo + "", "");
								ActivityUtil.startActivityStoreDetailMain(getActivity(),
										20,
										finalContentItem.titleNo,
										finalContentItem.no,
										finalContentItem.page
								);
							} else {
								NClickUtil.nclick("plusCommonApp.BSComicBM.slcArticle", finalContentItem.no + "", finalContentItem.titleNo + "", "");
								onStartComicViewerActivity(finalContentItem);
							}
						}
					}
				});
			}else if(mContentPosition == mHistoryContentPosition) {
				// History rows reuse the favorite layout but hide the status icon and the bell
				// through setHistoryInfomationVisiable.
				ArticleVO contentItem = new ArticleVO();
				holder.mLabelLayout.setVisibility(View.GONE);
				holder.mBookShelfMainLayout.setVisibility(View.VISIBLE);
				holder.mOtherMainLayout.setVisibility(View.GONE);
				holder.mFavMainLayout.setVisibility(View.VISIBLE);
				holder.setHistoryInfomationVisiable(true);

				// Tab 1 reads the best history list and tab 0 the regular one. Both show the title
				// thumbnail with the web-limited badge when isAppignoreflg is set.
				if(mTabPosition == 0 || mTabPosition == 1){
					if(mTabPosition == 1){
						if(mItemVo.bestHistoryListVO.articleHistoryList.size() > 0){
							contentItem = mItemVo.bestHistoryListVO.articleHistoryList.get(realposition);
						}
					} else {
						if(mItemVo.historyListVO.articleHistoryList.size() > 0){
							contentItem = mItemVo.historyListVO.articleHistoryList.get(realposition);
						}
					}
					holder.mStoreThumbView.setVisibility(View.GONE);
					holder.mTitleThumbView.setVisibility(View.VISIBLE);
					holder.mTitleThumbView.setThumbnail(contentItem.pathTitleThumnail, ImageView.ScaleType.FIT_XY);
					if(contentItem.isAppignoreflg){
						holder.mTitleThumbView.setBulletRightImageResource(R.drawable.thumb_web_limited);
					}else{
						holder.mTitleThumbView.setBulletRightImageVisibule(false);
					}
				} else if(mTabPosition == 2){
					// Store history shares historyListVO because initStoreDataEvent writes it into
					// mStoreListVo.historyListVO.
					if(mItemVo.historyListVO.articleHistoryList.size() > 0){
						contentItem = mItemVo.historyListVO.articleHistoryList.get(realposition);
					}
					holder.mTitleThumbView.setVisibility(View.GONE);
					holder.mStoreThumbView.setVisibility(View.VISIBLE);
					holder.mStoreThumbView.setThumbnail(contentItem.pathTitleThumnail, ImageView.ScaleType.FIT_XY);
				}
				// In history rows the date view shows the article title and the title view shows
				// the series title (titleTitle).
				holder.mUpdateDateView.setText(contentItem.title);
				holder.mTitleTextView.setText(contentItem.titleTitle);
				holder.mTitleAutherTextView.setText(contentItem.author);
				holder.itemView.setTag(contentItem);
				holder.setTicketMaxDescriptTextVisible(false);
				ArticleVO finalContentItem = contentItem;
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(DrasaviaUtil.enableClickFastCheck()) {
							if (finalContentItem.isAppignoreflg) {
								if (TextUtils.isEmpty(finalContentItem.webUrl)) {
									PopupDialog.create(getActivity())
											.setContentText(R.string.web_limited_title_popup)
											.setEnableCancel(true, true, false)
											.setButton(R.string.web_limited_title_popup_button)
											.show();
								} else {
									PopupDialog.create(getActivity())
											.setContentText(R.string.web_limited_title_popup_web)
											.setEnableCancel(true, true, true)
											.setButtonRight(R.string.web_limited_title_popup_web_button, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													ActivityUtil.startActivityWebviewNoAuthOutBrowser(getContext(), GlobalInfoPath.getURLtoRelayAppToWeb(finalContentItem.webUrl));
												}
											})
											.show();
								}
							} else {
								if (mTabPosition == 2) {
									NClickUtil.nclick("plusStoreApp.BSComicHis.slcTitle", "", finalContentItem.titleNo + "", "");
								} else {
									NClickUtil.nclick("plusCommonApp.BSComicHis.slcArticle", "", finalContentItem.titleNo + "", "");
								}
								onStartArticleListActivity(finalContentItem.titleNo);
							}
						}
					}
				});
			}else if(mContentPosition == mPurchaseContentPosition){
				// Purchase rows read from mPurchaseHistList, not mItemVo.
				PurchaseHistVO contentItem = mPurchaseHistList.get(realposition);
				holder.mLabelLayout.setVisibility(View.GONE);
				holder.mBookShelfMainLayout.setVisibility(View.VISIBLE);
				holder.mOtherMainLayout.setVisibility(View.GONE);
				holder.mFavMainLayout.setVisibility(View.VISIBLE);
				if(mTabPosition == 0) {
					holder.mStoreThumbView.setVisibility(View.GONE);
					holder.mTitleThumbView.setVisibility(View.VISIBLE);
					holder.mTitleThumbView.setThumbnail(contentItem.thumbnail, ImageView.ScaleType.FIT_XY);
					if(contentItem.isAppIgnoreFlg){
						holder.mTitleThumbView.setBulletRightImageResource(R.drawable.thumb_web_limited);
					}else{
						holder.mTitleThumbView.setBulletRightImageVisibule(false);
					}
				}else if(mTabPosition == 2){
					holder.mStoreThumbView.setVisibility(View.VISIBLE);
					holder.mTitleThumbView.setVisibility(View.GONE);
					holder.mStoreThumbView.setThumbnail(contentItem.thumbnail, ImageView.ScaleType.FIT_XY);
				}
				holder.mTitleTextView.setText(contentItem.title);
				holder.mTitleAutherTextView.setText(contentItem.artist);
				// Made visible explicitly and used for the article count. The bell and status icon
				// are hidden because purchases have neither.
				holder.mUpdateDateView.setVisibility(View.VISIBLE);
				// The count is formatted into a string resource and parsed as HTML, so markup in
				// that resource is rendered.
				holder.mUpdateDateView.setText(Html.fromHtml(
						getResources().getString(R.string.bookshelf_purchaselist_articlecnt, contentItem.articleCount)));
				holder.mNotificationImageView.setVisibility(View.GONE);
				holder.mNewIconView.setVisibility(View.GONE);
				holder.setTicketMaxDescriptTextVisible(false);

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (DrasaviaUtil.enableClickFastCheck()) {
							if (contentItem.isAppIgnoreFlg) {
								if (TextUtils.isEmpty(contentItem.webUrl)) {
									PopupDialog.create(getActivity())
											.setContentText(R.string.web_limited_title_popup)
											.setEnableCancel(true, true, false)
											.setButton(R.string.web_limited_title_popup_button)
											.show();
								} else {
									PopupDialog.create(getActivity())
											.setContentText(R.string.web_limited_title_popup_web)
											.setEnableCancel(true, true, true)
											.setButtonRight(R.string.web_limited_title_popup_web_button, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													ActivityUtil.startActivityWebviewNoAuthOutBrowser(getContext(), GlobalInfoPath.getURLtoRelayAppToWeb(contentItem.webUrl));
												}
											})
											.show();
								}
							} else {
								if (mTabPosition == 2) {
									NClickUtil.nclick("plusStoreApp.BSComicPurchased.slcTitle", "", contentItem.titleNo + "", "");
								} else {
									NClickUtil.nclick("plusCommonApp.BSComicPurchased.slcTitle", "", contentItem.titleNo + "", "");
								}
								onStartArticleListActivity(contentItem.titleNo);
							}
						}
					}
				});

			}
		}

		/**
		 * Tab 2 opens the store article list. Other tabs open the regular list, with the boolean
		 * true only for tab 0.
		 */
		private void onStartArticleListActivity(int titleNo){
			if(mTabPosition == 2) {
				ActivityUtil.startActivityStoreArticleList(mContext, titleNo);
			} else {
				ActivityUtil.startActivityArticleList(mContext, titleNo, mTabPosition == 0);
			}
		}

		/**
		 * Opens DetailMainActivity for bookmarks on tabs 0 and 1 with identical extras. For any
		 * other tab nothing starts, and the tab-2 bookmark click takes its own path instead.
		 */
		private void onStartComicViewerActivity(ArticleVO articleVo){
			if(mTabPosition == 0) {
				Intent intent = new Intent(mContext, DetailMainActivity.class);
				intent.putExtra("titleNo", articleVo.titleNo);
				intent.putExtra("articleNo", articleVo.no);
				intent.putExtra("detailpsition", articleVo.position);
				ActivityUtil.startActivity(mContext, intent);
			}else if(mTabPosition == 1) {
				Intent intent = new Intent(mContext, DetailMainActivity.class);
				intent.putExtra("titleNo", articleVo.titleNo);
				intent.putExtra("articleNo", articleVo.no);
				intent.putExtra("detailpsition", articleVo.position);
				ActivityUtil.startActivity(mContext, intent);
			}
		}

		/**
		 * Formats epoch milliseconds in the default time zone as year.month.day, with month and
		 * day passed through DisplayUtil.pad.
		 */
		public String getDate(long date){
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(date);
			int year = c.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so 1 is added; month index 2 becomes 3.
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			return year + "." + DisplayUtil.pad(month) + "." + DisplayUtil.pad(day);
		}

		/**
		 * Returns the number of rows including the label. No data object yet gives 0. Favorites
		 * and bookmarks give total + 1, so a total of 0 still yields 1, the label alone. History
		 * and purchase give 0 when empty.
		 */
		@Override
		public int getItemCount() {
			int cnt = 0;
			// The null checks come first so the branches below can read mItemVo or
			// mPurchaseHistList without guarding them again.
			if((mContentPosition == mFavoriteContentPosition
					|| mContentPosition == mBookMarkContentPosition
					|| mContentPosition == mHistoryContentPosition)
					&& mItemVo == null){
				cnt = 0;
			}else if(mContentPosition == mPurchaseContentPosition
					&& mPurchaseHistList == null){
				cnt = 0;
			}else if(mContentPosition == mFavoriteContentPosition){
				if(mTabPosition == 0) {
					if(mItemVo.favoriteListVO != null)
						cnt = mItemVo.favoriteListVO.getTotalCount()+1;
				}else if(mTabPosition == 1) {
					if(mItemVo.bestFavoriteListVO != null)
						cnt = mItemVo.bestFavoriteListVO.getTotalCount()+1;
				}else {
					if(mItemVo.storeFavoriteListVO != null)
						cnt = mItemVo.storeFavoriteListVO.getTotalCount()+1;
				}
			}else if(mContentPosition == mBookMarkContentPosition){
				if(mTabPosition == 0) {
					if(mItemVo.bookmarkListVO != null)
						cnt = mItemVo.bookmarkListVO.getTotalCount()+1;
				}else if(mTabPosition == 1) {
					if(mItemVo.bestBookmarkListVO != null)
						cnt = mItemVo.bestBookmarkListVO.getTotalCount()+1;
				}else {
					if(mItemVo.storeBookmarkListVO != null)
						cnt = mItemVo.storeBookmarkListVO.getTotalCount()+1;
				}
			}else if(mContentPosition == mHistoryContentPosition){
				// History is capped at 50 rows plus the label. For example, 80 entries give 51, 10
				// give 11, and 0 give 0.
				if(mTabPosition == 1) {
					if(mItemVo.bestHistoryListVO.articleHistoryList.size() > 0){
						cnt = mItemVo.bestHistoryListVO.articleHistoryList.size() > 50 ? 51 : mItemVo.bestHistoryListVO.articleHistoryList.size()+ 1;
					}
				}else {
					if(mItemVo.historyListVO.articleHistoryList.size() > 0){
						cnt = mItemVo.historyListVO.articleHistoryList.size() > 50 ? 51 : mItemVo.historyListVO.articleHistoryList.size()+ 1;
					}
				}
			}else if(mContentPosition == mPurchaseContentPosition){
				if(mTabPosition == 0) {
					// Tabs 0 and 2 use the same rule, and any other tab gives 0 rows.
					cnt = mPurchaseHistList.size() > 0 ? mPurchaseHistList.size()+ 1 : 0;
				}else if(mTabPosition == 2) {
					cnt = mPurchaseHistList.size() > 0 ? mPurchaseHistList.size()+ 1 : 0;
				}
			}

			return cnt;

		}

		/**
		 * Holds the child views of one row. The label type finds only the label and main layouts;
		 * every other type finds the full set, so the item setters must not be called on a label
		 * holder.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			RelativeLayout mLabelLayout;
			TextView mLabelText;
			RelativeLayout mBookShelfMainLayout;
			RelativeLayout mFavMainLayout;
			RelativeLayout mOtherMainLayout;
			RelativeLayout mOtherImageMainLayout;

			ThumbnailImageView mTitleThumbView;
			DrasaviaTextView mTitleTextView;
			ThumbnailImageView mStoreThumbView;

			ThumbnailImageView	mArticleThumbView;
			DrasaviaTextView mTitleAutherTextView;
			DrasaviaTextView mOtherTitleTextView;
			ThumbnailImageView	mStoreArticleThumbView;
			ImageView mNewIconView;
			DrasaviaTextView mUpdateDateView;
			ImageView    mNotificationImageView;
			TextView mTicketMaxDescriptText;
			DrasaviaTextView mOtherArticleTitleTextView;

			public ViewHolder(View view,int type) {
				super(view);
				// Label holders leave the item views null. onBindViewHolder uses only the label
				// and main layouts for position 0.
				if(type == LABEL_VIEW_TYPE) {
					mLabelLayout = (RelativeLayout) view.findViewById(R.id.contents_label);
					mLabelText = (TextView) view.findViewById(R.id.contents_label_text_view);
					mBookShelfMainLayout = (RelativeLayout) view.findViewById(R.id.bookshelf_main_layout);
				}else {
					mLabelLayout = (RelativeLayout) view.findViewById(R.id.contents_label);
					mBookShelfMainLayout = (RelativeLayout) view.findViewById(R.id.bookshelf_main_layout);
					mFavMainLayout = (RelativeLayout) view.findViewById(R.id.fav_main_layout);
					mOtherMainLayout = (RelativeLayout) view.findViewById(R.id.other_main_layout);

					mTitleThumbView = (ThumbnailImageView) view.findViewById(R.id.fav_thumbnail_image_view);
					mStoreThumbView = (ThumbnailImageView) view.findViewById(R.id.store_thumbnail_image_view);
					mTicketMaxDescriptText = (TextView) view.findViewById(R.id.rental_ticket_complete_text_view);
					mTitleTextView = (DrasaviaTextView) view.findViewById(R.id.title_text_view);
					mNewIconView = (ImageView) view.findViewById(R.id.new_image_icon);
					mTitleAutherTextView = (DrasaviaTextView) view.findViewById(R.id.auther_text_view);
					mUpdateDateView = (DrasaviaTextView) view.findViewById(R.id.update_date);
					mNotificationImageView = (ImageView) view.findViewById(R.id.push_on_off_icon);

					mArticleThumbView = (ThumbnailImageView) view.findViewById(R.id.article_thumbnail_image_view);
					mStoreArticleThumbView = (ThumbnailImageView) view.findViewById(R.id.store_article_thumbnail_image_view);
					mOtherArticleTitleTextView = (DrasaviaTextView) view.findViewById(R.id.other_article_title_text_view);
					mOtherTitleTextView = (DrasaviaTextView) view.findViewById(R.id.other_title_text_view);

				}
			}


			/**
			 * The three status setters share mNewIconView. Each shows its drawable when passed
			 * true and hides the view when passed false; setIconHoliday uses the same rest
			 * drawable as setIconReset.
			 */
			public void setIconUp(boolean type){
				if (type) {
					mNewIconView.setImageResource(R.drawable.up);
					mNewIconView.setVisibility(View.VISIBLE);
				} else {
					mNewIconView.setVisibility(View.GONE);
				}
			}

			public void setIconReset(boolean type){
				if (type) {
					mNewIconView.setImageResource(R.drawable.rest);
					mNewIconView.setVisibility(View.VISIBLE);
				} else {
					mNewIconView.setVisibility(View.GONE);
				}
			}

			public void setIconHoliday(boolean type){
				if(type) {
					mNewIconView.setImageResource(R.drawable.rest);
					mNewIconView.setVisibility(View.VISIBLE);
				} else {
					mNewIconView.setVisibility(View.GONE);
				}
			}

			/**
			 * INVISIBLE keeps the text's space in the layout when hidden.
			 */
			public void setTicketMaxDescriptTextVisible(boolean isVisible){
				mTicketMaxDescriptText.setVisibility(isVisible? View.VISIBLE:View.INVISIBLE);
			}

			/**
			 * Passing true hides both the status icon and the bell for history rows. Passing false
			 * makes both visible.
			 */
			public void setHistoryInfomationVisiable(boolean ishistory){
				mNewIconView.setVisibility(ishistory? View.GONE:View.VISIBLE);
				mNotificationImageView.setVisibility(ishistory? View.GONE:View.VISIBLE);
			}
		}
	}
}
