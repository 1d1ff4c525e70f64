/*
 * Shows a title's episode list. onCreate reads the extras, reuses or adds ArticleListFragment,
 * then loadData fetches the list and after it the permissions. setData puts the title, purchase
 * button and ticket popup on screen and hands both results to each registered
 * ArticleListMainCallbackListener. Returning from an episode, or from a bulk purchase that
 * succeeded, runs loadData again; isLoading keeps loads from overlapping, and onClick drives the
 * continue, share and purchase buttons.
 */
package jp.drasavia.plus.ui.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.drasavia.manager.ProgressManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ArticlePermissionListVO;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

/**
 * 作品の話一覧画面
 *
 * Extras: "titleNo", "viewtype" (a ViewType name; Official when absent) and, optionally,
 * "articleNo": that episode is opened on top of the list at once. The list and the user's
 * permissions are loaded here (ApiUtil.getArticleList / getArticlePermission, or the store
 * variants) and handed to ArticleListFragment through ArticleListMainCallbackListener. The bottom
 * bar reads the last read episode on ("continue"), or the first one when nothing was read yet.
 */
public class ArticleListMainActivity extends BaseActivity implements View.OnClickListener {

	/** 一覧の種別 */
	public enum ViewType {
		Official,
		BestChallenge,
		Store
	}

	/** 一覧データの読み込み完了通知 */
	public interface ArticleListMainCallbackListener {
		/**
		 * Called after every finished load, reloads included; the permissions are empty when they
		 * could not be read.
		 */
		void onComplete(ArticleListVO articleListVO, ArticlePermissionListVO articlePermissionListVO);
	}

	/** 話詳細画面 */
	public static final int REQUEST_CODE_DETAIL = 20;
	/** まとめ買い画面 */
	public static final int REQUEST_CODE_PURCHASE = 72;

	/**
	 * Set once in onCreate; isStore, the purchase button rule and the share type read it.
	 */
	public ViewType mViewType = ViewType.Official;
	public int mTitleNo = -1;
	/** レンタル（待てば無料）対象の話があるかどうか */
	public boolean isRentalTargetArticleExists = false;

	/**
	 * 0 or below opens no episode.
	 */
	private int mArticleNo = -1;
	private ArticleListVO mArticleListVO;
	private final List<ArticleListMainCallbackListener> mListeners = new ArrayList<ArticleListMainCallbackListener>();
	private ArticleListFragment mFragment;
	/**
	 * True from loadData until setData or the list's onError, so a loadData call in between is
	 * dropped rather than queued.
	 */
	private boolean isLoading = false;

	private LinearLayout mPrevButtonLayout;
	private TextView mPrevLabelFirst, mPrevLabelContinue, mPrevTitle, mPrevStatus;
	/**
	 * Written by setPrevButtonLayout and read by onClick to choose between opening the first
	 * episode and the fragment's continue.
	 */
	private boolean isPrevFirst = true;
	private TextView mShareButton;
	private TextView mPurchaseButton;
	private ArticleListTicketPopUpView mTicketPopUpView;
	/**
	 * Set only when a popup is actually shown, so a load with no keys leaves a later reload free
	 * to show one.
	 */
	private boolean isTicketPopupShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_list_main_activity);

		Intent intent = getIntent();
		mTitleNo = intent.getIntExtra("titleNo", -1);
		String viewType = intent.getStringExtra("viewtype");
		if (!TextUtils.isEmpty(viewType)) {
			try {
				// valueOf needs the exact constant name; anything else throws
				// IllegalArgumentException and falls back to Official.
				mViewType = ViewType.valueOf(viewType);
			} catch (IllegalArgumentException e) {
				mViewType = ViewType.Official;
			}
		}
		// The episode asked for is opened only once, not again after a re-creation.
		if (savedInstanceState == null) {
			mArticleNo = intent.getIntExtra("articleNo", -1);
		}

		mPrevButtonLayout = (LinearLayout) findViewById(R.id.article_list_prev_button_layout);
		mPrevLabelFirst = (TextView) findViewById(R.id.article_list_prev_label_first);
		mPrevLabelContinue = (TextView) findViewById(R.id.article_list_prev_label_continue);
		mPrevTitle = (TextView) findViewById(R.id.article_list_prev_title);
		mPrevStatus = (TextView) findViewById(R.id.article_list_prev_status);
		mShareButton = (TextView) findViewById(R.id.article_list_share_button);
		mPurchaseButton = (TextView) findViewById(R.id.article_list_purchase_button);
		mTicketPopUpView = (ArticleListTicketPopUpView) findViewById(R.id.article_list_ticket_popup);
		mPrevButtonLayout.setVisibility(View.GONE);
		mPurchaseButton.setVisibility(View.GONE);
		mPrevButtonLayout.setOnClickListener(this);
		mShareButton.setOnClickListener(this);
		mPurchaseButton.setOnClickListener(this);

		FragmentManager fm = getSupportFragmentManager();
		// After a re-creation the FragmentManager already holds the fragment, so a new one is made
		// only when none is found.
		mFragment = (ArticleListFragment) fm.findFragmentById(R.id.article_list_fragment_layout);
		if (mFragment == null) {
			mFragment = ArticleListFragment.newInstance();
			fm.beginTransaction().replace(R.id.article_list_fragment_layout, mFragment).commit();
			// Runs the commit at once, so the fragment is added before loadData starts.
			fm.executePendingTransactions();
		}

		// Checked after the fragment is set up; without a title number the screen closes without
		// loading.
		if (mTitleNo < 0) {
			finish();
			return;
		}
		loadData();

		// The episode opens right away while the list is still loading; its return arrives as
		// REQUEST_CODE_DETAIL and loads the list again.
		if (mArticleNo > 0) {
			if (isStore()) {
				ActivityUtil.startActivityStoreDetailMain(this, REQUEST_CODE_DETAIL, mTitleNo, mArticleNo, 0);
			} else {
				ActivityUtil.startActivityDetailMain(this, REQUEST_CODE_DETAIL, mTitleNo, mArticleNo, 0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the listeners, so a load that ends after destruction calls no fragment back.
		mListeners.clear();
		if (mTicketPopUpView != null) {
			mTicketPopUpView.destory();
		}
		super.onDestroy();
	}

	public void addLisner(ArticleListMainCallbackListener listener) {
		// Null and already registered listeners are ignored; the rest are called in the order they
		// were added.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public boolean isStore() {
		return mViewType == ViewType.Store;
	}

	/****************************************
	 *
	 * Data
	 *
	 ****************************************/

	/**
	 * Loads the episode list, then the permissions, then tells the listeners. A failed list
	 * closes the screen; failed permissions leave every episode without a purchase state.
	 */
	public void loadData() {
		// A second call during a load is simply dropped, so a result arriving mid-load does not
		// refresh again afterwards.
		if (isLoading) return;
		isLoading = true;
		ProgressManager.getIns().showProgress(this);

		Api.IResponseListener listListener = new Api.IResponseListener() {
			@Override
			public void onComplete(String ret, @Nullable Object delivery) {
				final ArticleListVO articleListVO = new ArticleListVO(ret);
				// An empty list or one without title data counts as a failure and closes the
				// screen through onError.
				if (articleListVO.isServerError() || articleListVO.listArticle == null || articleListVO.listArticle.isEmpty() || articleListVO.getTitleVO() == null) {
					onError(ConnectState.EXCEPTION, getString(R.string.popup_response_error), ret, delivery);
					return;
				}
				// Permissions are asked for only after the list has arrived, and the list is
				// carried along so both reach setData together.
				loadPermission(articleListVO);
			}

			@Override
			public void onError(ConnectState state, String label, String message, @Nullable Object delivery) {
				// The flag and progress are reset before the isFinishing check, so a closing
				// screen does not keep them set.
				isLoading = false;
				ProgressManager.getIns().hideProgress();
				if (isFinishing()) return;
				ToastUtil.showJsonMessage(label);
				finish();
			}
		};
		if (isStore()) {
			ApiUtil.getIns().getStoreArticleList(mTitleNo, listListener);
		} else {
			ApiUtil.getIns().getArticleList(mTitleNo, listListener);
		}
	}

	private void loadPermission(final ArticleListVO articleListVO) {
		Api.IResponseListener permissionListener = new Api.IResponseListener() {
			@Override
			public void onComplete(String ret, @Nullable Object delivery) {
				ArticlePermissionListVO permissionVO = new ArticlePermissionListVO(ret);
				// A response without productMap is treated as unreadable: the list is still shown
				// with an empty permission set, and setAuthInfo only gets readable responses.
				if (permissionVO.productMap == null) {
					permissionVO = emptyPermission();
				} else {
					articleListVO.setAuthInfo(ret);
				}
				setData(articleListVO, permissionVO);
			}

			@Override
			public void onError(ConnectState state, String label, String message, @Nullable Object delivery) {
				// A failure here is only logged; the list is shown all the same.
				du.v("ArticleListMainActivity permission error", state, label);
				setData(articleListVO, emptyPermission());
			}
		};
		if (isStore()) {
			ApiUtil.getIns().getStoreArticlePermission(mTitleNo, permissionListener);
		} else {
			ApiUtil.getIns().getArticlePermission(mTitleNo, permissionListener);
		}
	}

	/**
	 * Both maps are empty, so hasPurchasableArticle finds nothing and the purchase button stays
	 * hidden.
	 */
	private ArticlePermissionListVO emptyPermission() {
		ArticlePermissionListVO vo = new ArticlePermissionListVO();
		vo.titleNo = mTitleNo;
		vo.permissionMap = new HashMap<Integer, ArticlePermissionListVO.ArticlePermissionVO>();
		vo.productMap = new HashMap<Integer, ArticlePermissionListVO.ArticleProductVO>();
		return vo;
	}

	private void setData(ArticleListVO articleListVO, ArticlePermissionListVO permissionVO) {
		// Loading ends before the isFinishing check, so the flag is never left set by a closing
		// screen.
		isLoading = false;
		ProgressManager.getIns().hideProgress();
		if (isFinishing()) return;

		mArticleListVO = articleListVO;
		isRentalTargetArticleExists = permissionVO.isRentalExists;

		// The list's own title wins; the title data from getTitleVO, which loadData has checked is
		// not null, fills in when it is empty.
		String title = TextUtils.isEmpty(articleListVO.title) ? articleListVO.getTitleVO().title : articleListVO.title;
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(title);
		}
		// Bulk purchase is for official titles with something left to buy.
		mPurchaseButton.setVisibility(mViewType == ViewType.Official && hasPurchasableArticle(permissionVO) ? View.VISIBLE : View.GONE);

		// Iterates over a copy, so a listener that registers another during its callback does not
		// cause a ConcurrentModificationException.
		for (ArticleListMainCallbackListener listener : new ArrayList<ArticleListMainCallbackListener>(mListeners)) {
			listener.onComplete(articleListVO, permissionVO);
		}
		showTicketPopup(permissionVO);
	}

	private boolean hasPurchasableArticle(ArticlePermissionListVO permissionVO) {
		// Example: a product whose freeFlag is not "Y" and that has no permission entry, or one
		// with isPay false, returns true at once; free and paid products are skipped, so only an
		// all-free or all-bought title gives false.
		for (ArticlePermissionListVO.ArticleProductVO product : permissionVO.productMap.values()) {
			ArticlePermissionListVO.ArticlePermissionVO permission = permissionVO.permissionMap.get(product.articleNo);
			if (!TextUtils.equals(product.freeFlag, "Y") && (permission == null || !permission.isPay)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tells once per screen about master keys, or else event keys, that the user holds.
	 */
	private void showTicketPopup(ArticlePermissionListVO permissionVO) {
		if (isTicketPopupShown || mTicketPopUpView == null || !isRentalTargetArticleExists) return;
		// Master keys win; event keys are shown only when the master key count is 0 or less.
		if (permissionVO.masterKeyCnt > 0) {
			isTicketPopupShown = true;
			mTicketPopUpView.initView(ArticleListTicketPopUpView.TYPE_MASTERKEY, permissionVO.masterKeyCnt);
		} else if (permissionVO.eventKeyCnt > 0) {
			isTicketPopupShown = true;
			mTicketPopUpView.initView(ArticleListTicketPopUpView.TYPE_EVENTKEY, permissionVO.eventKeyCnt);
		}
	}

	/****************************************
	 *
	 * Fragment controls
	 *
	 ****************************************/

	public void sortToggle() {
		if (mFragment != null) mFragment.sortToggle();
	}

	public void priorToggle() {
		if (mFragment != null) mFragment.priorToggle();
	}

	public void priorOpenClose(boolean isOpen) {
		if (mFragment != null) mFragment.priorOpenClose(isOpen);
	}

	/**
	 * The bottom bar: "read from the first episode" when isFirst (nothing read yet), else
	 * "continue" with the last read episode's title and state.
	 */
	public void setPrevButtonLayout(boolean isFirst, String title, String status) {
		// Kept for onClick, which opens the first episode while it is true.
		isPrevFirst = isFirst;
		mPrevLabelFirst.setVisibility(isFirst ? View.VISIBLE : View.GONE);
		mPrevLabelContinue.setVisibility(isFirst ? View.GONE : View.VISIBLE);
		mPrevTitle.setText(title);
		mPrevStatus.setText(status);
		mPrevButtonLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The first episode in reading order: the lowest episode number, or for the store the lowest
	 * order number.
	 */
	private ArticleVO getFirstArticle() {
		// Needs mArticleListVO to be set; onClick checks that before calling.
		ArticleVO first = null;
		for (ArticleVO vo : mArticleListVO.listArticle) {
			// Strict comparison keeps the earliest of equal values. Example: store episodes with
			// orderno 3, 1, 2 give the one with orderno 1; other lists compare episode numbers the
			// same way.
			if (first == null || (isStore() ? vo.orderno < first.orderno : vo.no < first.no)) {
				first = vo;
			}
		}
		return first;
	}

	@Override
	public void onClick(View v) {
		// Clicks refused by DrasaviaUtil.enableClickFastCheck do nothing.
		if (!DrasaviaUtil.enableClickFastCheck()) return;

		if (v == mPrevButtonLayout) {
			// Before the first load completes there is no list to continue from.
			if (mArticleListVO == null) return;
			NClickUtil.nclick(isStore() ? "plusStoreApp.EPList.ContinueBT" : "plusApp.EPList.ContinueBT", "", String.valueOf(mTitleNo), "");
			if (isPrevFirst) {
				ArticleVO first = getFirstArticle();
				// Null only for an empty list, which setData never receives because loadData
				// rejects it.
				if (first == null) return;
				if (isStore()) {
					ActivityUtil.startActivityStoreDetailMain(this, REQUEST_CODE_DETAIL, mTitleNo, first.no, 0);
				} else {
					ActivityUtil.startActivityDetailMain(this, REQUEST_CODE_DETAIL, mTitleNo, first.no, 0);
				}
			} else if (mFragment != null) {
				// Continuing from the last read episode is left to the fragment.
				mFragment.goPrevArticle();
			}
		} else if (v == mShareButton) {
			if (mArticleListVO == null) return;
			String url = mArticleListVO.getShareUrl();
			// The parameter is added only to a URL that already has a query string; a null URL is
			// passed on unchanged.
			if (url != null && url.contains("?")) url += GlobalInfoPath.APP_SHARE_PARAM;
			// BestChallenge shares as BTITLE; Official and Store both share as TITLE.
			DrasaviaUtil.ShareType type = mViewType == ViewType.BestChallenge ? DrasaviaUtil.ShareType.BTITLE : DrasaviaUtil.ShareType.TITLE;
			DrasaviaUtil.showShareDialogFragment(this, mArticleListVO.getTitleVO().pathThumbnail, mTitleNo, mArticleListVO.title, "",
					url, mArticleListVO.getShareWord(), type, NClickUtil.SHARE_TAG_PREFIX_ARTICLE);
		} else if (v == mPurchaseButton) {
			NClickUtil.nclick("plusApp.EPList.BulkPurchaseBT", "", String.valueOf(mTitleNo), "");
			Intent intent = new Intent(this, ArticleListPurchaseActivity.class);
			intent.putExtra("titleNo", mTitleNo);
			// -1 so no episode starts checked.
			intent.putExtra("articleNo", -1);
			// Marks the purchase screen as opened from here, so on success it only finishes and
			// this screen reloads through REQUEST_CODE_PURCHASE.
			intent.putExtra("is_form_comic_list", true);
			startActivityForResult(intent, REQUEST_CODE_PURCHASE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reading or buying changes the read, bought and rental states, so the list is loaded
		// again.
		if (requestCode == REQUEST_CODE_DETAIL || (requestCode == REQUEST_CODE_PURCHASE && resultCode == Activity.RESULT_OK)) {
			// The episode screen triggers a reload whatever its result code; a canceled purchase
			// does not.
			loadData();
		}
	}
}
