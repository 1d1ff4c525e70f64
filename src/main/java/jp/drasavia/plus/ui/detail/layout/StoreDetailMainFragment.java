/*
 * Displays a store article as a pager of EPUB image pages, with top, bottom, notice and downloader
 * overlays placed around the pager. setData records the article and calls loadData. If the EPUB is
 * already on disk, loadData opens, loads and shows it at once; otherwise it downloads the file
 * first, either behind the full downloader overlay or as a stream that shows pages while they
 * arrive. The reader, the page path list and the orientation flag are static fields of
 * StoreCommonData, which other store classes also use. User actions come back as named
 * EventManager events, registered in onCreateView and removed in onDestroy, and are handled in
 * onEventListener.
 */
package jp.drasavia.plus.ui.detail.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.EpubManager;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.dao.SavedFilesInfoDAO;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.detail.common.IDetailFragment;
import jp.drasavia.plus.ui.detail.layout.comic.DetailReadPopupView;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.FileUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.ui.common.view.DirectionalViewPager;
import jp.drasavia.ui.store.ChangePageData;
import jp.drasavia.ui.store.StoreCommonData;
import jp.drasavia.ui.store.StoreDetailBottomLayout;
import jp.drasavia.ui.store.StoreDetailDownloader;
import jp.drasavia.ui.store.StoreDetailFragment;
import jp.drasavia.ui.store.StoreDetailLastFragment;
import jp.drasavia.ui.store.StoreDetailNoticeLayout;
import jp.drasavia.ui.store.StoreDetailTopLayout;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugLog;
import jp.velvaro.mdbooks.io.ContentReader;
import jp.velvaro.mdbooks.io.ContentReaderFactory;

/**
 * Store用詳細画面のFragment(EPUB系)
 */
public class StoreDetailMainFragment extends BaseFragment implements EventManager.IEventListener, IDetailFragment, DirectionalViewPager.ViewPagerListener {

	private static final String TAG = "##EPub## StoreDetailMainFragment";

	/**
	 * Threshold for the streaming download: the page list is reloaded only after the reader has
	 * gained more than this many items since the last reload, and the first display also needs
	 * more than this many items.
	 */
	private static final int MIN_PAGES = 5;

	private int mTitleNo;
	private int mArticleNo;
	private DetailMainActivity mDetailMainActivity = null;
	private String mTitleName;
	private String mArticleName;
	/**
	 * Menu state last sent to the top and bottom layouts; setMenuOnOff animates them only when the
	 * requested state differs from this value.
	 */
	private boolean mIsOpenMenu = false;
	/**
	 * Zero-based pager index; it is stored in the article state and sent to the bookmark API as a
	 * one-based page (plus 1).
	 */
	private int mCurrentPage = 0;
	private boolean mIsFavorite = false;
	private boolean mIsBookMark = false;
	/**
	 * Shared by the favorite and bookmark requests so that only one of them runs at a time; each
	 * request's callback clears it.
	 */
	private boolean mIsNetworking =false;

	private DetailReadPopupView mReadPopup;

	/**
	 * Copied from the content in loadData; the next flag also decides whether a trailing "move"
	 * entry is added to the page list and whether the pager's last page needs a hard drag.
	 */
	private boolean mBtnEnablePrev = false;
	private boolean mBtnEnableNext = false;

	private boolean isFreeContent = false;
	private boolean isPurchase = false;

	private ArrayList<StoreDetailLastFragment.RecommendData> recommendDatas = null;

	private DirectionalViewPager mViewPager = null;
	private MyPagerAdapter mAdapter = null;
	/**
	 * Reset on every loadData; the streaming listener checks it so that showEpub runs only once
	 * per article, however many reloads happen.
	 */
	boolean isDidShowEpub = false;
	/**
	 * Client returned by EpubManager for the running download; it is canceled when new data is set
	 * and in onDestroy.
	 */
	private AsyncHttpClient mClientDownload = null;
	/**
	 * isInitView and isInitData work as a pair: setData loads only after the view exists;
	 * otherwise it sets isInitData, and onCreateView then replays setData from the stored fields.
	 */
	private boolean isInitView = false;
	private boolean isInitData = false;

	private StoreDetailTopLayout mLayoutTop = null;
	private StoreDetailBottomLayout mLayoutBottom = null;
	private StoreDetailNoticeLayout mLayoutNotice = null;
	/**
	 * Rebuilt on every loadData and returned by the adapter for the "last" entry, so a single
	 * instance serves every position that holds "last".
	 */
	private StoreDetailLastFragment mLastFragment = null;
	private StoreDetailDownloader mLayoutDownloader;

	boolean isOpenEpub = false;

	private String mShareURL = "";
	private String mShareWord = "";
	private String mShareImage = "";
	/**
	 * Last value received with "storedetailviewpagerstate"; while it is 1, gesture events are
	 * ignored and menus close on pages other than the last.
	 */
	private int mStateViewPager = 0;
	/**
	 * Fade-out tween run before moving to the next article; setData destroys it so a new article
	 * starts fully opaque.
	 */
	private TweenManager.TweenObject mTweenNextArticle = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_book_main, container, false);

		// The cast assumes the host is a DetailMainActivity; setData and the event handlers read
		// its mContentListVO and call its requestContent methods.
		mDetailMainActivity = (DetailMainActivity)getActivity();
		mViewPager = (DirectionalViewPager)view.findViewById(R.id.frag_book_main_viewpager);
		mLayoutTop = (StoreDetailTopLayout)view.findViewById(R.id.frag_book_main_toplayout);
		mLayoutNotice = (StoreDetailNoticeLayout)view.findViewById(R.id.frag_book_main_noticelayout);
		mReadPopup = (DetailReadPopupView)view.findViewById(R.id.frag_book_main_read_view);
		mLayoutDownloader = (StoreDetailDownloader)view.findViewById(R.id.frag_book_main_downloader);
		mLayoutBottom = (StoreDetailBottomLayout)view.findViewById(R.id.frag_book_main_bottomlayout);
		mViewPager.setViewPagerListener(this);
		// The listeners are registered by name; onDestroy removes the same seven names, so any new
		// event name must be added in both places.
		EventManager.instance.addEventListener("storedatailclicklistener", this, true);
		EventManager.instance.addEventListener("storedetailchangepage", this, true);
		EventManager.instance.addEventListener("storedetailgesutrelistener", this, true);
		EventManager.instance.addEventListener("storedetailseekbarontouch", this, true);
		EventManager.instance.addEventListener("storedetailepubdownload", this, true);
		EventManager.instance.addEventListener("storedetailviewpagerstate", this, true);
		EventManager.instance.addEventListener("storedetailviewinglastpage", this, true);

		isInitView = true;
		// Data arrived before the view existed, so it is replayed here from the fields setData
		// already stored and from the activity's current content.
		if(isInitData)
			setData(mTitleNo, mArticleNo, mCurrentPage, mDetailMainActivity.mContentListVO);
		return view;
	}

	public boolean onBackKeyDown() {
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {

		// Tears down in a fixed order: event listeners first so that no event reaches
		// half-released views, then the download, the layouts, the shared StoreCommonData, the
		// last fragment, the pager, the adapter and the popup. Any exception is logged so that
		// super.onDestroy still runs.
		try{
			EventManager.instance.removeEventListener("storedatailclicklistener");
			EventManager.instance.removeEventListener("storedetailchangepage");
			EventManager.instance.removeEventListener("storedetailgesutrelistener");
			EventManager.instance.removeEventListener("storedetailseekbarontouch");
			EventManager.instance.removeEventListener("storedetailviewpagerstate");
			EventManager.instance.removeEventListener("storedetailepubdownload");
			EventManager.instance.removeEventListener("storedetailviewinglastpage");

			if(mClientDownload != null){
				mClientDownload.cancelAllRequests(true);
				mClientDownload = null;
			}
			if(mLayoutTop != null){
				mLayoutTop.destory();
				mLayoutTop = null;
			}
			if(mLayoutBottom != null){
				mLayoutBottom.destory();
				mLayoutBottom = null;
			}
			if(mLayoutNotice != null){
				mLayoutNotice.destory();
				mLayoutNotice = null;
			}
			if(mLayoutDownloader != null){
				mLayoutDownloader.destory();
				mLayoutDownloader = null;
			}
			StoreCommonData.destory();
			if(mLastFragment != null){
				mLastFragment.onDestroyView();
				mLastFragment = null;
			}
			if(mViewPager != null){
				mViewPager.setViewPagerListener(null);
				mViewPager = null;
			}
			if(mAdapter != null){
				mAdapter.destroy();
				mAdapter = null;
			}
			if(mReadPopup != null){
				mReadPopup.destroy();
				mReadPopup = null;
			}
		}catch(Exception e){
			ThrowableExtension.printStackTrace(e);
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Saves reading progress only for content the user can read; the page is stored
			// one-based, with the current time. Exceptions are swallowed so that pausing never
			// fails.
			if(mDetailMainActivity != null
					&& mDetailMainActivity.mContentListVO != null
					&& mDetailMainActivity.mContentListVO.getEnableContent()){
				ArticleState vo = new ArticleState(ArticleDAO.Service.STORE.getCode(), mTitleNo, mArticleNo, mDetailMainActivity.mContentListVO.title, mDetailMainActivity.mContentListVO.authorName, mDetailMainActivity.mContentListVO.titleThm, 0, 0, mCurrentPage+1, new Date(), false);
				ArticleDAO.getInstance(mDetailMainActivity.getApplicationContext()).margeArticleState(vo);
			}
		}catch(Exception e){
		}
	}
	
	@Override
	public void setData(int title, int article, float position, final ContentListVO vo) {

		DebugLog.v(TAG, "setData() title = " + title + ", article = " + article + ", position = " + position);

		if(!NetworkState.getIns().isNetworkConnected()){
			try {
				ToastUtil.show(DrasaviaApplication.getIns().getResources().getString(R.string.popup_network_not_available));
				getActivity().finish();
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}else{
			if(getActivity() != null && !getActivity().isFinishing()){
				// A download still running for the previous article is canceled before the new one
				// starts.
				if(mClientDownload != null){
					mClientDownload.cancelAllRequests(true);
					mClientDownload = null;
				}
				// Orientation is restored from the same preference key that setOrientation writes.
				StoreCommonData.mIsVerticalMode = PreferenceManager.instance.pref().getBoolean("keystoredetailorientation", false);
				if(mLayoutBottom != null)
					mLayoutBottom.setMode(StoreCommonData.mIsVerticalMode);
				mTitleNo = title;
				mArticleNo = article;
				if(position-1 <= 0)
					mCurrentPage = 0;
				else
					mCurrentPage = (int) position - 1;

				// Move buttons, refresh and page count stay disabled until showEpub enables them
				// for the loaded pages.
				if(mLayoutBottom != null){
					mLayoutBottom.setClickableMoveBtn(false);
					mLayoutBottom.setCountPage(0);
				}
				if(mLayoutTop != null){
					mLayoutTop.setEnableRefresh(false);
					mLayoutTop.initProgress();
				}

				if(mTweenNextArticle != null){
					mTweenNextArticle.destroy();
					mTweenNextArticle = null;
				}

				// Undoes what movePage and the next-article fade left behind: a transparent pager
				// that ignores touch.
				if(mViewPager != null){
					mViewPager.setAlpha(1F);
					mViewPager.setTouchable(true);
				}
				// A null vo is treated like a missing view: the call is only marked for replay in
				// onCreateView.
				if(isInitView && vo != null){
					if(mReadPopup != null){
						mReadPopup.setPopupType(true);
						mReadPopup.setData(vo);
					}
					loadData(vo);
				}else{
					isInitData = true;
				}
			}
		}
	}

	/**
	 * Copies the article's flags into fields and the layouts, rebuilds the last-page fragment, and
	 * then picks one of three paths: a local file, a download behind the downloader overlay, or a
	 * streaming download.
	 */
	private void loadData(ContentListVO vo) {

		DebugLog.v(TAG, "loadData() vo = " + vo.toString());

		mArticleName = vo.article;
		mIsFavorite = vo.isFavorite;
		mIsBookMark = vo.isBookmark;
		mShareURL = vo.shareUrl;
		mShareWord = vo.shareWord;
		mShareImage = vo.articleThm;
		mTitleName = vo.title;
		isPurchase = vo.isPurchase;
		isFreeContent = vo.isFreeContent;
		mBtnEnablePrev = vo.hasPrevActicle();
		mBtnEnableNext = vo.hasNextActicle();
		isDidShowEpub = false;

		if(mLayoutTop != null){
			mLayoutTop.setTitle(mArticleName);
			mLayoutTop.setStateFavorite(mIsFavorite);
			mLayoutTop.setStateBookMark(mIsBookMark);
		}

		if(mLastFragment != null){
			mLastFragment.onDestroyView();
			mLastFragment = null;
		}

		// The last page shows the next book's thumbnail when one is given, and otherwise the
		// current article's thumbnail.
		String LastFargmentthumbnail;
		if(TextUtils.isEmpty(vo.nextBookThumbnail))
			LastFargmentthumbnail = vo.articleThm;
		else LastFargmentthumbnail = vo.nextBookThumbnail;

		recommendDatas = parserRecommendDatas(vo.titleRecommendListVO);
		mLastFragment = StoreDetailLastFragment.newInstance(mBtnEnableNext, LastFargmentthumbnail, vo.nextTitle, recommendDatas);

		if(mLayoutBottom != null){
			mLayoutBottom.setButtonEnablePrev(mBtnEnablePrev);
			mLayoutBottom.setButtonEnableNext(mBtnEnableNext);
			mLayoutBottom.initFabFloating();
		}

		// Content that cannot be read only clears the previous article's pages through initEpub.
		if(vo.getEnableContent()){	
			try {
				// Each decrypted value is split on "#" into a value and a number. Loading
				// continues only when the numbers from both values are equal; otherwise nothing
				// further is set up.
				String cdn_ori 		= DrasaviaUtil.decrypt(vo.epubCDN);
				String decrypt_ori 	= DrasaviaUtil.decrypt(vo.epubDecrypt);

				String[] cdn = cdn_ori.split("#");
				String[] decrypt = decrypt_ori.split("#");

				String epubUrl 		= cdn[0];
				String epubDecypt 	= decrypt[0];

				// A value without "#" or with a non-numeric number throws here; the catch below
				// logs it, and the previous view state stays as it was.
				long url_unixtime 		= Long.valueOf(cdn[1]);
				long dectpt_unixtime 	= Long.valueOf(decrypt[1]);

				if(url_unixtime == dectpt_unixtime){
					
					// The image key is passed to StoreDetailFragment only when the images are
					// marked as encrypted; the same key is also used below to open the EPUB
					// reader.
					if(vo.imgEncrypted){
						StoreDetailFragment.setDecypt(epubDecypt);
					}else{
						StoreDetailFragment.setDecypt(null);
					}
					
					File epubFile = new File(EpubManager.getIns().getEpubFilePath(epubUrl));
					// A file already on disk is opened, split into pages and shown at once, with
					// no download.
					if(epubFile.exists()){
						openEpub(epubFile, epubDecypt);
						loadEpub(epubFile);
						showEpub();
					}else{
						if(mDetailMainActivity != null)
							mDetailMainActivity.progressDialogDismiss();
						ProgressManager.getIns().hideProgress();

						// Full download path: the downloader overlay covers the screen and the top
						// and bottom layouts stop taking clicks until the download completes.
						if(!vo.adIgnore){

							if(mLayoutDownloader != null){
								mLayoutDownloader.setVisibility(View.VISIBLE);
								setClickableTopBottom(false);
								// An ad is offered for free content and for either rental state;
								// the request is logged only in that case.
								boolean isAdAvailable = vo.isFreeContent || vo.isRentCurrent || vo.isRentMaster ? true : false;
								if(mLayoutTop != null)
									mLayoutTop.setSubMenuOpen(false);
								mLayoutDownloader.initStartDownload(isAdAvailable, Constant.adFiveAppID, Constant.adFivePopupSlotID, GlobalInfoUser.userSexChar, GlobalInfoUser.userBirth);
								if(isAdAvailable){
									NClickUtil.nclick("plusStoreApp.DetailPurchase.AD.Request", ""+mTitleNo, ""+mArticleNo, "", "Five");
								}
							}
							// Storage is checked before the network; a failure shows a toast and
							// finishes the activity.
							if(checkEnvironment()){
								logDownloadEpu(epubUrl, epubDecypt);
								mClientDownload = EpubManager.getIns().downloadEpub(getContext(), epubUrl, epubDecypt, mDownloadListener);
								// initEpub runs after the download has started, clearing the
								// previous article's pages while the overlay hides them.
								initEpub();
							}else{
								getActivity().finish();
							}
						}else{
							// Streaming path: old pages are cleared first, because the streaming
							// listener may show pages while the download is still running.
							initEpub();
							if(checkEnvironment()){
								logDownloadEpu(epubUrl, epubDecypt);
								mClientDownload = EpubManager.getIns().downloadEpub(getContext(), epubUrl, epubDecypt, mStreamingDownloadListener);
							}else{
								getActivity().finish();
							}
						}
					}
				}

			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

		}else
			initEpub();
	}

	/**
	 * Writes download details to the debug log; the key itself is replaced by a mask.
	 */
	private void logDownloadEpu(String epubUrl ,String epubDecypt){
		DebugLog.v("###EpubDownload### ---------- DownLoading ---------- Start ");
		DebugLog.v("###EpubDownload### epubUrl" + epubUrl);
		// 復号キーはログに出さない
		DebugLog.v("###EpubDownload### epubDecypt" + (epubDecypt != null ? "****" : "null"));
		DebugLog.v("###EpubDownload### mTitleName" + mTitleName);
		DebugLog.v("###EpubDownload### mArticleName" + mArticleName);
		DebugLog.v("###EpubDownload### ---------- DownLoading ---------- End ");
	}

	private void setClickableTopBottom(boolean able){
		if(mLayoutTop != null)
			mLayoutTop.setEnabled(able);
		if(mLayoutBottom != null)
			mLayoutBottom.setEnabled(able);
	}

	/**
	 * Converts the recommendation list for the last page; an absent or empty list becomes null
	 * rather than an empty list.
	 */
	private ArrayList<StoreDetailLastFragment.RecommendData> parserRecommendDatas(ContentListVO.RecListVO listVO){
		ArrayList<StoreDetailLastFragment.RecommendData> _ret = null;
		if(listVO != null){
			_ret = new ArrayList<StoreDetailLastFragment.RecommendData>();
			for(int i=0;i<listVO.getCount();i++){
				StoreDetailLastFragment.RecommendData _data  = new StoreDetailLastFragment.RecommendData(listVO.getItem(i).pathThumbnail, listVO.getItem(i).title, listVO.getItem(i).titleID, listVO.getItem(i).directLink);
				_ret.add(_data);
			}
			if(_ret.size() <= 0){
				_ret = null;
			}
		}
		return _ret;
	}

	/**
	 * The argument 150 is passed to FileUtil unchanged. Only the first failing check produces a
	 * message.
	 */
	private boolean checkEnvironment(){
		String msg = null;
		if (!FileUtil.checkLocalFreeSize(150)){
			msg = getResources().getString(R.string.download_list_popup_no_storage_text);
		}else if (!NetworkState.getIns().isNetworkConnected()) {
			msg = getResources().getString(R.string.download_list_popup_no_connect_text);
		}
		if (msg != null) {
			ToastUtil.showLong(msg);
			return false;
		}
		return true;
	}

	/**
	 * Number of real image pages, which is also the index of the "last" entry. Example: with 20
	 * images and a next article the list holds 22 entries, so this returns 20; index 20 is "last"
	 * and index 21 is "move". Returns 0 before any list exists.
	 */
	private int getRealCountItem(){
		if(StoreCommonData.mArrItemEpubPath != null)
			if(mBtnEnableNext)
				return StoreCommonData.mArrItemEpubPath.size() - 2;
			else
				return StoreCommonData.mArrItemEpubPath.size() - 1;
		return 0;
	}
	/**
	 * Resets the pager for a new article: it clears the shared data and the adapter's list, hides
	 * the pager and detaches the old reader, then opens the menu without touching the notice
	 * pager.
	 */
	private void initEpub() {
		try {
			StoreCommonData.destory();
			if(StoreCommonData.mArrItemEpubPath != null){
				StoreCommonData.mArrItemEpubPath.clear();
				StoreCommonData.mArrItemEpubPath = null;
			}
			if(mLayoutNotice != null)
				mLayoutNotice.changeCurrentPager(false);
			if(mAdapter != null){
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
			}
			if(mViewPager != null){
				mViewPager.setVisibility(View.INVISIBLE);
				mViewPager.setAlpha(1F);
			}

			// The listener is detached so that a streaming callback from the old reader no longer
			// reloads pages into the new article.
			if(StoreCommonData.reader != null){
				StoreCommonData.reader.close();
				StoreCommonData.reader.setListener(null);
			}

			setMenuOnOff(true, false);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Creates the shared reader from the file and the hex key converted to bytes. isOpenEpub is
	 * only ever set to true here. An IOException is logged, which leaves the reader as
	 * createReader left it.
	 */
	private void openEpub(File epubFile, String epubDecypt){
		DebugLog.v(TAG, "openEpub() epubFile = " + epubFile);
		try {
			StoreDetailFragment.init();
			StoreCommonData.reader = ContentReaderFactory.createReader(epubFile, Utility.hexToByteArray(epubDecypt));
			if(StoreCommonData.reader.open()){
				isOpenEpub = true;
			}
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Reads the root-file path and then the image paths through the shared reader, so openEpub
	 * must have run first. It returns true only when at least one path was found, and the
	 * streaming listener reloads through it repeatedly.
	 */
	private boolean loadEpub(File epubFile){
		DebugLog.v(TAG, "loadEpub() epubFile = " + epubFile);
		boolean ret = false;
		try {
			String rootfilePath = EpubManager.getIns().readPathRootFileGson(StoreCommonData.reader);
			if(!TextUtils.isEmpty(rootfilePath)){
				StoreCommonData.mArrItemEpubPath = EpubManager.getIns().readArrayImagePathGson(StoreCommonData.reader, rootfilePath);
				if(StoreCommonData.mArrItemEpubPath != null && StoreCommonData.mArrItemEpubPath.size() > 0){
					DebugLog.v(TAG, "reader.getItemNames().toString() = " + StoreCommonData.reader.getItemNames().toString());
					// A saved page beyond the list is clamped using the count before the markers
					// are added. Example: with 20 paths and a next article, the count here is 18
					// and the page becomes 19; without a next article it becomes 20.
					if(mCurrentPage >= StoreCommonData.mArrItemEpubPath.size())
						mCurrentPage = getRealCountItem()+1;
					// Marker entries that the adapter turns into the last-page fragment and a
					// blank page; reaching the blank page triggers the move to the next article.
					StoreCommonData.mArrItemEpubPath.add("last");
					if(mBtnEnableNext)
						StoreCommonData.mArrItemEpubPath.add("move");				
					if(mLayoutNotice != null)
						mLayoutNotice.setCountMaxPage(getRealCountItem());
					// The adapter is created once and reused. It keeps the same list object as
					// StoreCommonData, so clearing either one clears both.
					if(mAdapter == null)
						mAdapter = new MyPagerAdapter(getChildFragmentManager());
					mAdapter.setData(StoreCommonData.mArrItemEpubPath);
					mAdapter.notifyDataSetChanged();
					ret = true;
				}
			}
		} catch(Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		return ret;
	}

	/**
	 * Ends the screen after an unusable file: it shows a toast, deletes the file through
	 * EpubManager so that a later visit downloads it again, and finishes the activity.
	 */
	private void epubFileError(String pathEpubFile){
		try {
			ToastUtil.show(R.string.store_error_file);
			EpubManager.getIns().disposeErrorEpubFile(pathEpubFile);
			this.getActivity().finish();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Attaches the adapter and jumps to mCurrentPage. It re-enables touch and the move buttons
	 * that setData disabled, and shows the favorite button only when the article is not yet a
	 * favorite.
	 */
	private void showEpub(){

		DebugLog.v(TAG, "showEpub() mCurrentPage = " + mCurrentPage);

		if(mViewPager != null && mAdapter != null){
			mViewPager.setAdapter(mAdapter);
			// Both the pager's own page value and the standard current item are set, so the
			// pager's listener and its displayed item agree.
			mViewPager.setCurrentPage(mCurrentPage);
			mViewPager.setCurrentItem(mCurrentPage);
			mViewPager.setVisibility(View.VISIBLE);
			mViewPager.setLastPageHardDrag(mBtnEnableNext);
			mViewPager.setTouchable(true);
		}

		if(mLayoutNotice != null)
			mLayoutNotice.setCurrentPage(mCurrentPage);

		if(mLayoutBottom != null){

			if(StoreCommonData.mArrItemEpubPath != null)
				mLayoutBottom.setCountPage(getRealCountItem());
			mLayoutBottom.setCurrentPage(mCurrentPage);
			mLayoutBottom.setClickableMoveBtn(true);
			mLayoutBottom.enableFabFloating(!mIsFavorite);
		}
		if(mLayoutTop != null)
			mLayoutTop.setSubMenuOpen(false);

		// Reapplies and saves the current orientation so that the pager and the bottom layout
		// match the preference.
		setOrientation(StoreCommonData.mIsVerticalMode);

		if(mLayoutTop != null)
			mLayoutTop.setEnableRefresh(true);

		setMenuOnOff(true, false);
	}

	/**
	 * Short form that also updates the notice pager.
	 */
	private void setMenuOnOff(boolean isOpen){
		setMenuOnOff(isOpen, true);
	}
	/**
	 * The notice pager is updated before the tween check, so it changes even when the menu
	 * animation is still busy. While the top or bottom layout is animating, the menu request is
	 * dropped, and mIsOpenMenu keeps its old value.
	 */
	private void setMenuOnOff(boolean isOpen, boolean visibleCurrentPage){
		if(mLayoutTop == null || mLayoutBottom == null)
			return;

		if(mLayoutNotice != null && visibleCurrentPage){
			// The page counter is shown only while the menu opens and the current page is not the
			// last page.
			if(isOpen && StoreCommonData.mArrItemEpubPath != null && mCurrentPage != getRealCountItem()){
				mLayoutNotice.changeCurrentPager(true);
				mLayoutNotice.setCurrentPage(mCurrentPage);
			}else
				mLayoutNotice.changeCurrentPager(false);
		}

		if(mLayoutTop.getTweenRunning() || mLayoutBottom.getTweenRunning())
			return;

		if(mIsOpenMenu != isOpen){
			mIsOpenMenu = isOpen;		
			mLayoutTop.setOpenAndClose(isOpen);
			mLayoutBottom.setOpenAndClose(isOpen);
		}
	}

	@Override
	public void rewardMovieComplete() {
	}

	/**
	 * Lets the pager take the touch unless the current page is a StoreDetailFragment whose zoom is
	 * in use. The argument is the horizontal-mode flag. Any exception, for example before the
	 * adapter exists, leaves the default of true.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		boolean ret = true;
		try {
			int current_item = mViewPager.getCurrentItem();
			Fragment FragCurrent = mAdapter.getItem(current_item);
			if(FragCurrent instanceof StoreDetailFragment){
				if(!((StoreDetailFragment)FragCurrent).getIsInUseZoomImage(!StoreCommonData.mIsVerticalMode))
					ret = true;
				else
					ret = false;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return ret;
	}

	/**
	 * Sets the shared flag, makes the pager vertical (1) or horizontal (0), rebuilds the pages,
	 * and saves the choice for the next setData.
	 */
	private void setOrientation(boolean isVerticalMode){
		StoreCommonData.mIsVerticalMode = isVerticalMode;
		if(mViewPager != null)
			mViewPager.setOrientation(StoreCommonData.mIsVerticalMode ? 1 : 0);
		if(mLayoutBottom != null)
			mLayoutBottom.setMode(StoreCommonData.mIsVerticalMode);
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
		if(mLayoutNotice!= null)
			mLayoutNotice.changeDirectionView(StoreCommonData.mIsVerticalMode);
		PreferenceManager.instance.pref().setBoolean("keystoredetailorientation", StoreCommonData.mIsVerticalMode).save();   
	}

	/**
	 * Smooth-scrolls to a valid index and then turns pager touch off; touch stays off until
	 * something calls setTouchable(true), which this class does in setData and showEpub.
	 */
	public void setCurrentItemViewPager(int page){
		if(mViewPager != null && mAdapter != null && page < mAdapter.getCount()){
			mViewPager.setCurrentItem(page, true);
			mViewPager.setTouchable(false);
		}
	}

	/**
	 * Gesture codes depend on orientation: in vertical mode 10 goes back and 11 forward; otherwise
	 * 13 goes back and 12 forward. A back move from page 0 or any other code returns 0, and the
	 * caller treats that as a tap.
	 */
	private int actionClickMove(int direction){
		if(StoreCommonData.mIsVerticalMode){
			if(direction == 10 && mCurrentPage-1 >= 0)
				setCurrentItemViewPager(mCurrentPage-1);
			else if(direction == 11)
				setCurrentItemViewPager(mCurrentPage+1);
			else
				direction = 0;
		}else{
			if(direction == 13 && mCurrentPage-1 >= 0)
				setCurrentItemViewPager(mCurrentPage-1);
			else if(direction == 12)
				setCurrentItemViewPager(mCurrentPage+1);
			else
				direction = 0;
		}
		return direction;
	}

	@Override
	public void onEventListener(String type, Object data) {
		// Gestures are ignored while the pager reports state 1. A tap first closes an open sub
		// menu; only a tap with the sub menu closed toggles the menu.
		if(type.equals("storedetailgesutrelistener")) {
			if(mStateViewPager == 1)
				return;

			int direction = (Integer) data;
			if(actionClickMove(direction) == 0){
				if(mLayoutTop != null && mLayoutTop.getIsSubMenuOpen()){
					mLayoutTop.setSubMenuOpen(false);
					return;
				}
				setMenuOnOff(mIsOpenMenu ? false : true);
			}
		}else if(type.equals("storedetailchangepage")) {
			// Page-change events keep mCurrentPage in step with the pager. The favorite button
			// appears only on the page at index getRealCountItem, which is the last page.
			ChangePageData pageData = (ChangePageData)data;
			mCurrentPage = pageData.position;

			if(mLayoutNotice != null && StoreCommonData.mArrItemEpubPath != null && mCurrentPage != getRealCountItem())
                mLayoutNotice.setCurrentPage(mCurrentPage);

			if(StoreCommonData.mArrItemEpubPath != null && mCurrentPage == getRealCountItem()){
				if(mLayoutBottom != null)
					mLayoutBottom.showFabFloating();
			}else{
				if(mLayoutBottom != null)
					mLayoutBottom.hideFabFloating();
			}

			// When the bottom bar shows a different page, it is synced. Reaching the final "move"
			// entry (size minus 1) fades the pager out over 500 ms and requests the next article.
			// Any other page except the first and the last closes the menu.
			if(pageData.typeAt == 1 && mLayoutBottom != null && pageData.position != mLayoutBottom.getCurrentPage()){
				mLayoutBottom.setCurrentPage(mCurrentPage);
				if(mBtnEnableNext && pageData.position == StoreCommonData.mArrItemEpubPath.size()-1){

					mTweenNextArticle = TweenManager.instance.create(true);
					mTweenNextArticle.setTarget(mViewPager).setAlpha(1F, 0F).setDuration(500).setInterpolator(new Tween.QuintEaseIn()).start();
					if(mLayoutNotice != null)
						mLayoutNotice.changeCurrentPager(false);
					movePage(true);
				}else{
					if(pageData.position != 0 && pageData.position != getRealCountItem())
						setMenuOnOff(false);
				}
			}
			// The notice pager is hidden on the last page. The trans flag decides whether the
			// pager is shown again at the current page or removed from layout.
			if(pageData.typeAt == 2){
				if(mLayoutNotice != null){
					if(pageData.position == getRealCountItem())
						mLayoutNotice.changeCurrentPager(false);
					else
						mLayoutNotice.changeCurrentPager(true);
				}

				if(mViewPager != null){

					if(pageData.trans){
						mViewPager.setVisibility(View.VISIBLE);
						mViewPager.setCurrentItem(mCurrentPage);
					}else{
						mViewPager.setVisibility(View.GONE);
					}
				}
			}
			
			// The menu is forced open on the first page and on the last page.
			if(pageData.position == 0 || pageData.position == getRealCountItem())
				setMenuOnOff(true);
		}else if(type.equals("storedatailclicklistener")) {

			// Clicks closer than 500 ms together are dropped by enableClickFastCheck.
			if(DrasaviaUtil.enableClickFastCheck(500)){
				int viewId = (Integer) data;
				switch (viewId) {

				// The header favorite and the floating favorite button both toggle the favorite;
				// the flag only selects which click log is written.
				case R.id.layout_book_detail_top_button_favorite:
					sendStateFavorite(true);
					break;
				case R.id.layout_book_detail_top_button_bookmark:
					sendStateBookmark();
					break;
				case R.id.book_detail_top_layout_refresh:
					NClickUtil.nclick("plusStoreApp.Detail.Header.ReloadBT", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
					mDetailMainActivity.requestContent();
					break;
				case R.id.book_detail_top_layout_sub_menu:
					if(mLayoutTop != null)
						mLayoutTop.setSubMenuOpen(mLayoutTop.getIsSubMenuOpen() ? false : true);
					break;
				case R.id.layout_book_detail_bottom_layout_prev:
					if(mLayoutNotice != null)
						mLayoutNotice.changeCurrentPager(false);

					NClickUtil.nclick("plusStoreApp.Detail.Footer.ReviousBT", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
					movePage(false);
					break;
				case R.id.layout_book_detail_bottom_layout_next:
					if(mLayoutNotice != null)
						mLayoutNotice.changeCurrentPager(false);

					NClickUtil.nclick("plusStoreApp.Detail.Footer.ForwardBT", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
					movePage(true);
					break;
				case R.id.layout_book_detail_bottom_img_fab_floating:
					sendStateFavorite(false);
					break;
				// The last-page forward button behaves like the footer next button but logs under
				// a different name.
				case R.id.frag_book_last_layout_next:
					if(mLayoutNotice != null)
						mLayoutNotice.changeCurrentPager(false);
					NClickUtil.nclick("plusStoreApp.Detail.LastPage.ForwardBT", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
					movePage(true);
					break;
				case R.id.layout_book_detail_bottom_layout_crosswise:
					// Flips the shared flag, logs the new direction, then applies and saves it.
					StoreCommonData.mIsVerticalMode = StoreCommonData.mIsVerticalMode ? false : true;
					NClickUtil.nclick("plusStoreApp.Detail.Footer.ChangeDirection", String.valueOf(mArticleNo), String.valueOf(mTitleNo), StoreCommonData.mIsVerticalMode ? "UTD" : "LTR");
					setOrientation(StoreCommonData.mIsVerticalMode);
					break;
				case R.id.layout_book_detail_bottom_share:
					NClickUtil.nclick("plusStoreApp.Detail.Footer.ShareBT", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
					startShare();
					break;
				case R.id.frag_book_last_recomment_1_layout:
					processRecommendClick(0);
					break;
				case R.id.frag_book_last_recomment_2_layout:
					processRecommendClick(1);
					break;
				case R.id.frag_book_last_recomment_3_layout:
					processRecommendClick(2);
					break;
				// Completing the overlay download is the point at which non-purchased articles are
				// finally shown.
				case R.id.layout_book_detail_downloader_layout_complete:

					if(mLayoutDownloader != null){
						mLayoutDownloader.setVisibility(View.GONE);
						setClickableTopBottom(true);
					}
					showEpub();
					break;
				default:
					break;
				}
			}

		}else if(type.equals("storedetailseekbarontouch")){
			// While the seek bar is touched, the pager is removed and the page counter is shown,
			// except on the last page. On release the counter hides unless the menu is open, and
			// the pager comes back at the page chosen.
			boolean onTouch = (Boolean) data;
			if(onTouch){
				if(mCurrentPage != getRealCountItem() && mLayoutNotice != null)
					mLayoutNotice.changeCurrentPager(true);
				if(mViewPager != null)
					mViewPager.setVisibility(View.GONE);
			}else{
				if(mLayoutNotice != null && !mIsOpenMenu)
					mLayoutNotice.changeCurrentPager(false);
				if(mViewPager != null && mViewPager.getVisibility() == View.GONE){
					mViewPager.setVisibility(View.VISIBLE);
					mViewPager.setCurrentItem(mCurrentPage);
				}
			}
		}else if(type.equals("storedetailviewpagerstate")){
			// Entering state 1 closes the menu, except on the last page.
			mStateViewPager = (Integer) data;
			if(mStateViewPager == 1){
				if(mCurrentPage != getRealCountItem())
					setMenuOnOff(false);
			}
		}else if(type.equals("storedetailviewinglastpage")){
			NClickUtil.nclick("plusStoreApp.Detail.LastPage.viewDidAppear", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
		}
	}		

	/**
	 * Returns null for an index past the list or when there are no recommendations.
	 */
	private StoreDetailLastFragment.RecommendData getRecommendData(int index){
		StoreDetailLastFragment.RecommendData ret = null;
		if(recommendDatas != null && recommendDatas.size() > index)
			ret = recommendDatas.get(index);
		return ret;
	}


	/**
	 * A direct link takes priority over a title number, and a title number counts only when it is
	 * greater than 0. After either launch the activity finishes.
	 */
	private void processRecommendClick( int position){
		StoreDetailLastFragment.RecommendData data = getRecommendData(position);
		if (data != null){

			if(!TextUtils.isEmpty(data.linkDirect)){
				try {
					NClickUtil.nclick("plusStoreApp.Detail.Recommend"+position, ""+mArticleNo, ""+mTitleNo, "D");
					ActivityUtil.startUrlScheme(getContext(), data.linkDirect);
					getActivity().finish();
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}

			}
			else if(data.noTitle > 0){
				try {
					NClickUtil.nclick("plusStoreApp.Detail.Recommend"+position, ""+mArticleNo, ""+mTitleNo, ""+data.noTitle);
					ActivityUtil.startActivityStoreArticleList(getContext(), data.noTitle);
					getActivity().finish();
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
	}


	/**
	 * Asks the activity for the adjacent article and locks the move buttons and the pager; the
	 * activity's answer comes back through setData, which unlocks them.
	 */
	private void movePage(boolean isNext){
		ProgressManager.getIns().hideProgress();
		if(mDetailMainActivity != null)
			mDetailMainActivity.requestContent(isNext);
		if(mLayoutBottom != null)
			mLayoutBottom.setClickableMoveBtn(false);
		if(mViewPager != null)
			mViewPager.setTouchable(false);
	}

	/**
	 * The share parameter is appended only when the URL already contains "?".
	 */
	private void startShare(){
		DrasaviaUtil.ShareType shareType = DrasaviaUtil.ShareType.STORE_ARTICLE;
		String url ="";
		try {
			url = mShareURL;
			if(mShareURL.contains("?"))
				url += GlobalInfoPath.APP_SHARE_PARAM;

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		DrasaviaUtil.showShareDialogFragment(getContext(), mShareImage, mTitleNo, mTitleName, mArticleName, url,
				mShareWord, shareType, NClickUtil.SHARE_TAG_PREFIX_DETAILMENU, mArticleNo, 2);
	}

	/**
	 * Requests the opposite of the current favorite state. The callback receives the resulting
	 * state; the result intent, the event, the layouts and the logs update only when that state
	 * actually changed. The progress indicator and the busy flag are cleared in every case.
	 */
	private void sendStateFavorite(final boolean isMenu){
		if(mIsNetworking)
			return;
		mIsNetworking = true;
		ProgressManager.getIns().showProgress(getActivity());
		DrasaviaUtil.setStoreStateFavorite(!mIsFavorite, getActivity(), mTitleNo, new DrasaviaUtil.ReturnBooleanListener() {					
			@Override
			public void returnValue(boolean bl) {
				if(mIsFavorite != bl){ 
					Intent resultData = new Intent();
					resultData.putExtra("articleFav", bl);
					getActivity().setResult(Activity.RESULT_OK, resultData);

					EventManager.instance.dispatcher("setstorefavorite", bl);
					if(mLayoutTop != null)
						mLayoutTop.setStateFavorite(bl);

					if(mLayoutBottom != null)
						mLayoutBottom.enableFabFloating(!bl);

					if(bl)
						ToastUtil.show(R.string.toast_add_favorite);

					mIsFavorite = bl;
					if(isMenu){
						if(mIsFavorite){
							NClickUtil.nclick("plusStoreApp.Detail.Header.FavoriteON", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
						}else{
							NClickUtil.nclick("plusStoreApp.Detail.Header.FavoriteOFF", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
						}
					}else{
						if(mIsFavorite){
							NClickUtil.nclick("plusStoreApp.Detail.LastPage.FavoriteON", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
						}
					}
				}
				ProgressManager.getIns().hideProgress();	
				mIsNetworking = false;
			}
		});
	}
	/**
	 * Same pattern as the favorite request, but it also sends the current one-based page with the
	 * bookmark.
	 */
	private void sendStateBookmark(){

		if(mIsNetworking)
			return;
		mIsNetworking = true;
		ProgressManager.getIns().showProgress(getActivity());
		DrasaviaUtil.setStoreStateBookmark(!mIsBookMark, getActivity(), mTitleNo, mArticleNo, mCurrentPage+1, new DrasaviaUtil.ReturnBooleanListener() {
			@Override
			public void returnValue(boolean bl) {
				// A returned state equal to the current one changes nothing apart from clearing
				// the progress indicator and the busy flag.
				if(mIsBookMark != bl){
					if(mLayoutTop != null)
						mLayoutTop.setStateBookMark(bl);

					mIsBookMark = bl;
					if(bl){
						ToastUtil.show(R.string.toast_add_bookmark);
					}
					if(mIsBookMark){
						NClickUtil.nclick("plusStoreApp.Detail.Header.BookmarkON", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
					}else{
						NClickUtil.nclick("plusStoreApp.Detail.Header.BookmarkOFF", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
					}
				}
				ProgressManager.getIns().hideProgress();
				mIsNetworking = false;
			}
		});
	}


	/**
	 * Maps each entry of the path list to a page fragment and caches image fragments by position,
	 * so that getItem for the same position returns the existing fragment while it is live.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter{

		ArrayList<String> mPathListImage;
		HashMap<Integer, Fragment> mHashFragment = new HashMap<Integer, Fragment>();
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setData(ArrayList<String> data){
			mPathListImage = data;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged recreate all pages, which orientation
			// changes and list reloads rely on.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if(mPathListImage != null && mPathListImage.size()>0){
				// "move" gets an empty Fragment and "last" gets the shared last fragment; every
				// other entry is an image path.
				if(mPathListImage.get(position).equals("move")){
					fragment = new Fragment();
				}else if(mPathListImage.get(position).equals("last")){
					fragment = mLastFragment;
				}else{
					if(mHashFragment != null)
						fragment = mHashFragment.get(position);
					if(fragment == null)
						fragment = StoreDetailFragment.newInstance(mPathListImage.get(position));
				}

				if(mHashFragment != null)
					mHashFragment.put(position, fragment);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mPathListImage != null ? mPathListImage.size() : 0;
		}

		/**
		 * The cache entry is dropped with the page, so the next getItem for that position builds a
		 * new fragment.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			if(mHashFragment != null)
				mHashFragment.remove(position);
		}

		/**
		 * destroy also drops the list and the cache references and is called only from onDestroy;
		 * clear empties them but keeps the adapter usable.
		 */
		public void destroy(){
			if(mPathListImage != null){
				mPathListImage.clear();
				mPathListImage = null;
			}
			if(mHashFragment != null){
				mHashFragment.clear();
				mHashFragment = null;
			}
		}
		public void clear(){
			if(mPathListImage != null){
				mPathListImage.clear();
			}
			if(mHashFragment != null){
				mHashFragment.clear();
			}
		}
	}


	/**
	 * Listener for the full download behind the overlay; the file is opened only after it has
	 * fully arrived.
	 */
	EpubManager.EpubFileDownloadListener mDownloadListener = new EpubManager.EpubFileDownloadListener() {

		String tempFilePath = null;
		@Override
		public void onStart(String filepath, String pw) {
			super.onStart(filepath, pw);
			tempFilePath = filepath;
			// The temporary path is registered with an expiry 864,000,000 ms (ten days) after now;
			// onComplete removes it.
			SavedFilesInfoDAO.getIns().renewFilePath(tempFilePath, System.currentTimeMillis() + 864000000L);
			if(mLayoutDownloader != null)
				mLayoutDownloader.startDownload();
		}

		@Override
		public void onComplete(File file, String pw) {
			super.onComplete(file, pw);
			SavedFilesInfoDAO.getIns().removeFilePath(tempFilePath);
			// For free content the completed download is reported to the API.
			if(isFreeContent)
				ApiUtil.getIns().setVelvaroCount(mTitleNo, mArticleNo);

			// When the screen has already gone, the finished file is deleted instead of being
			// opened.
			if(getActivity() == null || getActivity().isFinishing()){
				EpubManager.getIns().disposeErrorEpubFile(file.getAbsolutePath());
			}else{
				openEpub(file, pw);
				if(file.exists())
					SavedFilesInfoDAO.getIns().renewFilePath(file.getAbsolutePath(), System.currentTimeMillis() + 864000000L);
				else
					epubFileError(file.getAbsolutePath());
				// A missing file or a file with no pages ends the screen through epubFileError.
				if(!loadEpub(file))
					epubFileError(file.getAbsolutePath());
				// Purchased articles are shown at once; other articles first show the downloader's
				// completed state and wait for its complete button.
				if(!isPurchase){
					if(mLayoutDownloader != null)
						mLayoutDownloader.completeDownload();
				}else{
					if(mLayoutDownloader != null){
						mLayoutDownloader.setVisibility(View.GONE);
						setClickableTopBottom(true);
					}
					showEpub();
				}
			}
		}

		@Override
		public void onProgress(long count, long total) {
			super.onProgress(count, total);
			if(mLayoutDownloader != null)
				mLayoutDownloader.setProgress(count, total);
		}

		@Override
		public void onFailure(String msg, String path) {
			// On failure the partial file is deleted and the screen closes.
			super.onFailure(msg, path);
			EpubManager.getIns().disposeErrorEpubFile(path);
			if(getActivity() != null)
				getActivity().finish();
		}
	};

	/**
	 * Reader item count at the last streaming reload; onStart resets it to 0.
	 */
	int cntPages = 0;
	/**
	 * Streaming listener: the reader is opened on the file that is still being written, and pages
	 * are shown as soon as enough items exist.
	 */
	EpubManager.EpubFileDownloadListener mStreamingDownloadListener = new EpubManager.EpubFileDownloadListener() {

		String tempFilePath = null;
		@Override
		public void onStart(String filepath, String pw) {
			super.onStart(filepath, pw);
			tempFilePath = filepath;
			SavedFilesInfoDAO.getIns().renewFilePath(tempFilePath, System.currentTimeMillis() + 864000000L);
			final File file = new File(filepath);
			openEpub(file, pw);
			cntPages = 0;
			if(StoreCommonData.reader != null){

				StoreCommonData.reader.setListener(new ContentReader.Listener() {
					@Override
					public void onAddItem(int i) {

						// Reloads once more than MIN_PAGES new items have appeared. Example: from
						// 0, item 6 triggers a reload and sets the count to 6; the next reload
						// happens at item 12.
						if(i - cntPages > MIN_PAGES){
							cntPages = i;
							DebugLog.v(TAG, "onAddItem() i = " + i);
							if(loadEpub(file) && !isDidShowEpub){
								isDidShowEpub = true;
								showEpub();
							}
						}
					}
				});

				// Covers items already present before the listener was attached.
				if(StoreCommonData.reader.getItemCount() > MIN_PAGES)
					if(loadEpub(file) && !isDidShowEpub){
						isDidShowEpub = true;
						showEpub();
					}
			}
			if(mLayoutTop != null)
				mLayoutTop.startProgress();
		}

		@Override
		public void onComplete(File file, String pw) {
			super.onComplete(file, pw);
			SavedFilesInfoDAO.getIns().removeFilePath(tempFilePath);
			if(file.exists())
				SavedFilesInfoDAO.getIns().renewFilePath(file.getAbsolutePath(), System.currentTimeMillis() + 864000000L);
			// A final reload picks up every page; showEpub runs here only if the threshold was
			// never reached during the download.
			if(loadEpub(file) && !isDidShowEpub){
				isDidShowEpub = true;
				showEpub();
			}
			if(mLayoutTop != null)
				mLayoutTop.completeProgress();
		}

		@Override
		public void onProgress(long count, long total) {
			super.onProgress(count, total);
			if(mLayoutTop != null)
				mLayoutTop.setProgressValue(count, total);
		}
	};

}
