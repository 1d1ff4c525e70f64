/*
 * A fragment that shows an article as a swipeable pager with one page per ContentVO plus one
 * trailing tail page, and plays each page's background music and sound as it is selected. setData
 * can run before or after onCreateView: whichever comes second builds the adapter, using the
 * isInitView and isInitData flags. Right-to-left articles reverse the content array and shift
 * pager indices by one, so the tail page sits at index 0. Media files are downloaded as a batch;
 * when every download succeeds, playback uses the local copies. onPause saves the current page as
 * the reading state.
 */
package jp.drasavia.plus.ui.detail.layout;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.SoundManager;
import jp.drasavia.network.Api;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.data.ContentVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.detail.common.IDetailFragment;
import jp.drasavia.plus.ui.detail.item.content.DetailWebView;
import jp.drasavia.plus.ui.detail.layout.comic.DetailReadPopupView;
import jp.drasavia.plus.ui.detail.layout.touch.DetailTouchMenuBar;
import jp.drasavia.plus.ui.detail.layout.touch.DetailTouchTailLayout;
import jp.drasavia.security.MD5;
import jp.drasavia.ui.common.view.DrasaviaViewPager;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.MemoryUtil;

public class TouchFragment extends BaseFragment
	implements EventManager.IEventListener, IDetailFragment{
	private DetailMainActivity mDetailMainActivity;
	public DrasaviaViewPager mSmartPager;
	/**
	 * Content pages in pager order: as delivered for left-to-right, reversed for right-to-left.
	 */
	private ContentVO[] mListContent;
	private RelativeLayout mClickMenuLayout, mClickLeftLayout, mClickRightLayout;
	private LinearLayout mClickInterfaceLayout;

	private DetailTouchTailLayout mTailLayout;
	public DetailTouchMenuBar mMenuView;
	public TouchComicAdapter mTouchComicAdapter;
	public DetailReadPopupView mReadPopup;
	private int mTitleNo, mArticleNo;
	/**
	 * Pager index to open once the adapter exists; it is reset to 0 after use so a later setData
	 * does not reuse it.
	 */
	private float mPosition = 0;

	private boolean isDirectionRTL = true ;
	// View가 도착하기전 네트워크가 먼저 도착할경우를 위해
	// View가 도착하면 호출되고, 네트워크에 데이터가 도착하면 호출됨.
	private boolean isInitView = false ;
	private boolean isInitData = false ;

	/**
	 * Local folder of the downloaded media; it stays empty unless every file in the batch
	 * downloaded, and while it is empty playback uses the remote paths.
	 */
	private String mediaLocalPath = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.detail_smart_fragment, container, false);

		mDetailMainActivity = (DetailMainActivity)getActivity();

		mSmartPager = (DrasaviaViewPager)v.findViewById(R.id.detail_smart_pager);
		mSmartPager.setSwipeHold(true);
		mSmartPager.setOnListener(pagerListener) ;

		mReadPopup  = (DetailReadPopupView)v.findViewById(R.id.read_view);
		mClickInterfaceLayout     = (LinearLayout)v.findViewById(R.id.detail_smart_ui_button_view) ;
		mClickMenuLayout  = (RelativeLayout)v.findViewById(R.id.detail_smart_button_menu);
		mClickLeftLayout  = (RelativeLayout)v.findViewById(R.id.detail_smart_button_left);
		mClickRightLayout = (RelativeLayout)v.findViewById(R.id.detail_smart_button_right);
		mMenuView        = (DetailTouchMenuBar)v.findViewById(R.id.detail_smart_menu_view);

		mTailLayout = new DetailTouchTailLayout (getActivity(), DisplayUtil.getScreenWidthForPortrateLandscape(getActivity()));

		// If setData already ran before the view existed, it only stored its arguments and raised
		// isInitData, so they are replayed here with the activity's content list.
		isInitView = true ;
		if( isInitData ){
			if( mDetailMainActivity.mContentListVO != null ){
				setData(mTitleNo, mArticleNo, mPosition, mDetailMainActivity.mContentListVO);
			}
		}


		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Failures while saving are swallowed so that pausing never throws.
		try{
			if( mDetailMainActivity.mContentListVO != null && mDetailMainActivity.mContentListVO.getEnableContent() ){
				// The saved position is the pager index times 10000, for example page 3 is stored
				// as 30000; nothing is saved when the content is not enabled.
				ArticleState vo = new ArticleState(ArticleDAO.Service.Toon.getCode(), mTitleNo
						, mArticleNo, 0, 0, mSmartPager.getCurrentItem() * 10000 , new Date(), mDetailMainActivity.mContentListVO.isChallenge);
				ArticleDAO.getInstance(getActivity()).margeArticleState( vo );
			}
		}catch(Exception e){}
	}

	@Override
	public void onEventListener(String type, Object data) {
	}

	@Override
	public void setData(int title, int article, final float position, ContentListVO contentListVO) {
		if( contentListVO != null){
			if( isInitView ){
				if( contentListVO.getEnableContent() ){
					mSmartPager.setVisibility(View.VISIBLE);
				}else{
					mSmartPager.setVisibility(View.GONE);
				}
			}
			isDirectionRTL = contentListVO.isPageDirectionRTL;
			mTitleNo   = title;
			mArticleNo = article;
			mPosition = position;

			// Without a view, only the direction, numbers and position are kept, and isInitData
			// tells onCreateView to call this again.
			if( isInitView && contentListVO != null ){
				try{
					mMenuView.setData(contentListVO, menuListener);
					mTailLayout.setData(contentListVO);
					mReadPopup.setPopupType(false);
					mReadPopup.setData(contentListVO);
					mListContent = contentListVO.getContentVOAll();

					final ArrayList<String> listMediaFile = new ArrayList<String>();
					// Collects the BGM path and the first sound path of each page so they can be
					// fetched in one batch before playback.
					for( int i=0, cnt=mListContent.length; i<cnt; i++ ){
						ContentVO vo	= mListContent[i];
						if( vo.pathBGM != null && vo.pathBGM.length() > 0 )listMediaFile.add(vo.pathBGM) ;
						if( vo.pathSound != null && vo.pathSound.size() > 0 )listMediaFile.add(vo.pathSound.get(0)) ;
					}
					if( listMediaFile.size() > 0 ){
						// The progress dialog is dismissed whether or not the download succeeded;
						// without media it is dismissed at once.
						ApiUtil.getIns().downloadAnimation(listMediaFile, new Api.AManyDownloadListener() {
							@Override
							public void onAllComplete(boolean isPerfact, String folderPath,
									HashMap<String, Api.CompleteData> downloadFiles) {
								if( isPerfact ){
									mediaLocalPath = folderPath ;
								}
								if( mDetailMainActivity != null ){
									mDetailMainActivity.progressDialogDismiss() ;
								}
								listMediaFile.clear() ;
							}
						});
					}else{
						if( mDetailMainActivity != null ){
							mDetailMainActivity.progressDialogDismiss() ;
						}
					}

					// With 3 pages the reversed array is [c3, c2, c1] over pager indices 0 to 3;
					// index 0 is the tail and index 3 maps to array slot 2, which is c1. So a
					// start position of 0 becomes 3, the first page in reading order.
					if( isDirectionRTL ){
						List<ContentVO> list = Arrays.asList( mListContent );
				        Collections.reverse(list) ;
				        mListContent = list.toArray(new ContentVO[list.size()]);
				        if( mPosition == 0 )mPosition = mListContent.length ;
					}
					// The adapter takes its page count from mListContent when it is built, so it
					// must be created after the reversal.
					mTouchComicAdapter = new TouchComicAdapter() ;
					mSmartPager.setAdapter(mTouchComicAdapter);
					mSmartPager.setSwipeHold(true);
					mSmartPager.setCurrentItem((int)mPosition, false);
					mPosition=0;
				}catch(Exception e){
				}
			}else{
				isInitData = true ;
			}
		}
	}

	private DrasaviaViewPager.DrasaviaViewPagerListener pagerListener = new DrasaviaViewPager.DrasaviaViewPagerListener() {

		@Override
		public void onComplete(int position, boolean needCallback) {
			try{
				// Uses the same index mapping as the adapter; on the tail page the lookup runs out
				// of range, and the catch shows the menu and releases the swipe hold.
				ContentVO vo = mListContent[isDirectionRTL ? position - 1:position];
				switch(vo.type){
				case ContentVO.TYPE_CONTENT:
				case ContentVO.TYPE_ANIMATION:
					mSmartPager.setSwipeHold(true);
					break;
				case ContentVO.TYPE_WEBVIEW:
					mSmartPager.setSwipeHold(false);
					break;
				default:
					mSmartPager.setSwipeHold(true);
					break;
				}
			}catch(Exception e){
				mMenuView.show() ;
				mSmartPager.setSwipeHold( false ) ;
			}
		}

		@Override
		public void onDrag(int position) {
			mMenuView.hide() ;
		}

		@Override
		public void onDragging(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onDragEnd(int position) {
		}

		@Override
		public void onSelected(int position, boolean needCallback) {
			// The scroll bar counts pages in reading order. With RTL and a count of 4, pager index
			// 3 is shown as 0 and index 0 as 3.
			mMenuView.setPageScrollBar(isDirectionRTL ? mSmartPager.getCount() - position - 1 : position);
			if(mTouchComicAdapter != null && mSmartPager != null ){
				try{
					ContentVO vo = mListContent[isDirectionRTL ? position - 1:position];

					switch(vo.type){
					case ContentVO.TYPE_CONTENT:
					case ContentVO.TYPE_ANIMATION:
						mSmartPager.setSwipeHold(true);
						// A controllBGM value of 2 stops the music; otherwise a non-empty BGM path
						// is passed on together with its control value and loop flag.
						if(vo.controllBGM == 2)
							SoundManager.instance.stopBGM();
						else if (vo.pathBGM != null && vo.pathBGM.length() > 0){
							String url = vo.pathBGM;
							// Downloaded files are stored under the MD5 hash of their remote path,
							// so the local file name is rebuilt the same way.
							if( mediaLocalPath.length() > 0 )url = mediaLocalPath+"/"+MD5.getHash(vo.pathBGM);
							SoundManager.instance.controllBGM(getContext(), url, vo.controllBGM, vo.isLoopBGM);
						}

						if(vo.pathSound != null && vo.pathSound.size() > 0){
							String url = vo.pathSound.get(0) ;
							if( mediaLocalPath.length() > 0 )url = mediaLocalPath+"/"+MD5.getHash(vo.pathSound.get(0));
							SoundManager.instance.playSound(getContext(), url);
						}
							break;
					case ContentVO.TYPE_WEBVIEW:
						// TYPE_WEBVIEW pages release the swipe hold, so onSwipe leaves paging to the
						// pager.
						mSmartPager.setSwipeHold(false);
						break;
					default:
						mSmartPager.setSwipeHold(true);
						break;
					}
				}catch(Exception e){
					mMenuView.show() ;
					mSmartPager.setSwipeHold( false ) ;
				}
			}
		}

		@Override
		public void onSwipe(DrasaviaViewPager.Swipe type) {
			// The fragment pages on swipes only while the hold is on. A left swipe goes to the
			// next pager index and a right swipe to the previous one.
			if(mSmartPager.isSwipeHold){
				if(type == DrasaviaViewPager.Swipe.LEFT){
					setCurrentPage(true);
				}else if(type == DrasaviaViewPager.Swipe.RIGHT){
					setCurrentPage(false);
				}
			}
		}

		@Override
		public void onClick(MotionEvent e) {
			// A tap in the centre area toggles the menu, a tap in the left area moves to the lower
			// pager index, and a tap in the right area moves to the higher one; other taps are
			// ignored.
			if(DisplayUtil.isTouchInside(mClickMenuLayout, e.getX(), e.getY())){
				mMenuView.toggle();
			}
			else if(DisplayUtil.isTouchInside(mClickLeftLayout, e.getX(), e.getY())){
				setCurrentPage(false);
			}
			else if(DisplayUtil.isTouchInside(mClickRightLayout, e.getX(), e.getY())){
				setCurrentPage(true);
			}
		}
	};

	private DetailTouchMenuBar.IDetailMenuBarListener menuListener = new DetailTouchMenuBar.IDetailMenuBarListener()	{
		@Override
		public void onScrollBarChange(int page) {
			SoundManager.instance.stopSound();
			// Converts the reading-order page from the scroll bar back to a pager index, the
			// inverse of the mapping in onSelected.
			page = isDirectionRTL ? mSmartPager.getCount() - page - 1 : page;
			mSmartPager.setCurrentItem(page, false);
		}
	};

	@Override
	public void rewardMovieComplete() {
		mReadPopup.setVisibility(View.GONE);
	}

	@Override
	public void destroy() {
		mDetailMainActivity = null ;
		if( mTailLayout != null )mTailLayout.destroy() ;
		if( mMenuView != null )mMenuView.destroy() ;
		if( mReadPopup != null )mReadPopup.destroy() ;
	}

	/**
	 * Stops the current sound effect and hides the menu before moving one page, without animation.
	 */
	private void setCurrentPage(boolean isNext){
		SoundManager.instance.stopSound();
		mMenuView.hide();
		if(isNext){
			mSmartPager.nextPage(false);
		}else{
			mSmartPager.prevPage(false);
		}
	}

	public float getPosition() {
		return mSmartPager.getCurrentItem() ;
	}

	/**
	 * Maps a fraction onto the full page count including the tail. For example, 3 pages with a
	 * fraction of 0.5 gives (3+1)*0.5 = 2.
	 */
	public void setPosition(float percent) {
		mSmartPager.setCurrentItem( (int)((mListContent.length+1)*percent), false) ;
		mPosition = 0;
	}

	private class TouchComicAdapter extends PagerAdapter{
		private int viewCount = 0;
		public TouchComicAdapter(){
			// One extra page beyond the content holds the tail layout.
			viewCount = mListContent.length + 1;
		}
		@Override
		public int getCount() {
			return viewCount;
		}
		/**
		 * Returning POSITION_NONE makes the pager recreate every page whenever the adapter is
		 * notified of a change.
		 */
		@Override
		public int getItemPosition(Object object) { return POSITION_NONE; }
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) { return view.equals(object); }
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;
			try{
				// An out-of-range index, which is -1 in RTL and length in LTR, throws, and the
				// catch places the shared tail layout there.
				ContentVO vo = mListContent[isDirectionRTL ? position - 1:position];
				switch(vo.type){
				case ContentVO.TYPE_CONTENT:
				case ContentVO.TYPE_ANIMATION:
					view = new ImageView(getContext());
					((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP);

					EmptyImageLoader.getInstance().displayImage(vo.imagePath, (ImageView)view);
					break;
				case ContentVO.TYPE_WEBVIEW:
					// TYPE_WEBVIEW is shown in a web view, and only a non-empty URL is loaded.
					view = new DetailWebView(getContext(), getActivity());
					if(vo.pathURL != null && vo.pathURL.length() > 0)
						((DetailWebView)view).loadUrl(vo.pathURL);
					break;
				default:
					view = new ImageView(getContext());
					((ImageView)view).setScaleType(ImageView.ScaleType.CENTER_CROP);
					((ImageView)view).setImageResource(R.drawable.noimg_thum);
					break;
				}
			}catch(Exception e){
				// the page past the last content is the tail layout
				view = mTailLayout;
			}
			container.addView(view, 0);
			return view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if(object instanceof ImageView)
				MemoryUtil.clear((ImageView)object);
			container.removeView((View) object);
		}
	}

}
