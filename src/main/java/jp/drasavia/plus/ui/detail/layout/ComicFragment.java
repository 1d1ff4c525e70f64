/*
 * Hosts the comic reader screen: a scroll view for the content, a menu bar, a read popup and a
 * joystick overlay. Scroll-view events such as top, bottom, taps, scroll changes and reaching the
 * next item are routed to the menu and joystick. setData may arrive before or after onCreateView,
 * and whichever comes second applies the content to the child views. onPause saves the reading
 * position through ArticleDAO, and destroy tears down each child and drops the activity reference.
 */
package jp.drasavia.plus.ui.detail.layout;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.detail.common.IDetailFragment;
import jp.drasavia.plus.ui.detail.common.ToonEventListener;
import jp.drasavia.plus.ui.detail.layout.comic.DetailJoystickView;
import jp.drasavia.plus.ui.detail.layout.comic.DetailMenuBar;
import jp.drasavia.plus.ui.detail.layout.comic.DetailReadPopupView;
import jp.drasavia.plus.ui.detail.layout.comic.DetailScrollView;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;

public class ComicFragment extends BaseFragment implements ToonEventListener, IDetailFragment {
	public DetailScrollView mScrollView;
	public DetailMenuBar mMenuView;
	public DetailReadPopupView mReadPopup;
	private DetailJoystickView mJoystick;
	private DetailMainActivity mDetailMainActivity;
	private int mTitleNo;
	private int mArticleNo;
	/**
	 * This is the position to restore on the next applied setData; it is cleared to 0 once used.
	 */
	private float mPosition = 0;
	/**
	 * isInitView marks the child views as found; isInitData marks a setData call that had to wait
	 * for them or for non-null content.
	 */
	private boolean isInitView = false;
	private boolean isInitData = false;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.detail_comic_fragment, container, false);
		mDetailMainActivity = (DetailMainActivity)getActivity();
		mScrollView = (DetailScrollView)v.findViewById(R.id.scroll_view);
		mJoystick = (DetailJoystickView)v.findViewById(R.id.joystic_view);
		mReadPopup = (DetailReadPopupView)v.findViewById(R.id.read_view);
		mMenuView = (DetailMenuBar)v.findViewById(R.id.menu_view);
		mReadPopup.setVisibility(View.GONE);
		mScrollView.setEventListener(this);
		mScrollView.setNextListener(new DetailScrollView.NextListener() {
			@Override
			public void onNext() {
				if(mMenuView == null || mScrollView == null){
					return;
				}
				// Before the menu bar moves the page, joystick drawing and scroll touches are
				// turned off; the GoScrolling event is then logged.
				mJoystick.setJoystickDraw(false);
				mScrollView.setEnableTouch(false);
				mMenuView.goMovePage(true);
				NClickUtil.nclick("plusApp.Detail.GoScrolling", String.valueOf(mArticleNo), String.valueOf(mTitleNo), "");
			}
		});
		joysticViewVisible(DrasaviaState.isEnableJoystick);

		isInitView = true;
		// Apply data that arrived before the view was created
		if(isInitData){
			// The replay uses the activity's current mContentListVO, not the object given to the
			// deferred call. If that is still null, setData only keeps isInitData set.
			setData(mTitleNo, mArticleNo, mPosition, mDetailMainActivity.mContentListVO);
		}

		return v;
	}

	@Override
	public void setData(int title, int article, float position, ContentListVO vo) {
		mTitleNo = title;
		mArticleNo = article;
		mPosition = position;
		if(!isInitView || vo == null){
			isInitData = true;
			return;
		}

		// The EmptyImageLoader memory cache is cleared and the loader stopped before new content
		// loads, and the tail view starts invisible.
		clearCache();
		mScrollView.setTailViewVisiblity(View.INVISIBLE);
		mScrollView.setData(vo, mPosition);
		mReadPopup.setPopupType(false);
		mReadPopup.setData(vo);

		mMenuView.setData(vo);
		mJoystick.setJoystickDraw(false);
		// The reset means a later replay from onCreateView starts at 0 instead of the earlier
		// restored position.
		mPosition = 0;
	}

	@Override
	public void rewardMovieComplete() {
		mReadPopup.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mDetailMainActivity.mContentListVO != null){
			mMenuView.setData(mDetailMainActivity.mContentListVO);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mMenuView.onPause();
		// Any failure while saving is caught, so pausing continues.
		try{
			if(mDetailMainActivity.mContentListVO != null){
				mMenuView.setData(mDetailMainActivity.mContentListVO);
				if(mDetailMainActivity.mContentListVO.getEnableContent()){
					// Only enabled content is recorded. The position is stored as an integer
					// scaled by 10000; for example, getPosition() of 0.4567 is floored to 4567.
					ArticleState vo = new ArticleState(ArticleDAO.Service.Toon.getCode(), mTitleNo, mArticleNo, mDetailMainActivity.mContentListVO.title
							, mDetailMainActivity.mContentListVO.authorName, mDetailMainActivity.mContentListVO.titleThm, 0, 0, (int)Math.floor(mScrollView.getPosition()*10000), new Date(), mDetailMainActivity.mContentListVO.isChallenge);
					ArticleDAO.getInstance(mDetailMainActivity.getApplicationContext()).margeArticleState(vo);
				}
			}
		}catch(Exception e){
			
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The view-mode switch and menu hide on a configuration change are skipped for animation
		// and smart toon content.
		if(!Constant.isAnimationToon && !Constant.isSmartToon) {
			mScrollView.setChangeViewMode();
			mMenuView.hide();
		}
	}

	@Override
	public void destroy(){
		super.destroy();
		// Each child is destroyed only if onCreateView found it.
		if(mScrollView != null) mScrollView.destroy();
		if(mMenuView != null) mMenuView.destroy();
		if(mReadPopup != null) mReadPopup.destroy();
		if(mJoystick != null) mJoystick.destroy();
		mDetailMainActivity = null;
	}

	@Override
	public void onTop() {
		// Reaching either end marks the menu as at the last position and shows it.
		mMenuView.setStateLastPosition(true);
		mMenuView.show();
	}

	@Override
	public void onBottom() {
		mMenuView.setStateLastPosition(true);
		mMenuView.show();
	}

	@Override
	public void onMenuShow() {
		mMenuView.show();
	}

	@Override
	public void onMenuHide() {
		mMenuView.hide();
	}

	@Override
	public void onSingleTap() {
		// While the joystick's temporary drawing flag is set, taps do not toggle the menu.
		if(!mJoystick.isDrawJoystickTemp){
			mMenuView.toggle();
		}
	}

	@Override
	public void onMenuShow(boolean isDispTailView) {
		mMenuView.show(isDispTailView);
	}

	@Override
	public void onScrollChanged() {
		mMenuView.scrollChange();
	}

	public void setStartAutoScroll(){
		if(mScrollView != null){
			mScrollView.startAutoScroll();
		}
	}

	public void setAutoScroll(int Y){
		if(mScrollView != null){
			mScrollView.setAutoScroll(Y);
		}
	}

	public void setEndAutoScroll(){
		if(mScrollView != null){
			mScrollView.endAutoScroll();
		}
	}

	@Override
	public void touchEvent(MotionEvent event) {
		// Touches reach the joystick only while DrasaviaState.isEnableJoystick is on; the same
		// flag decides at view creation whether the joystick starts or stops.
		if(DrasaviaState.isEnableJoystick){
			mJoystick.touchEvent(event);
		}
	}

	public void rotationEnable(boolean rotation){
		// Free rotation is allowed only when requested and the content is not animation toon;
		// every other case locks the screen to portrait.
		if(rotation && !Constant.isAnimationToon) {
			mDetailMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else {
			mDetailMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public void joysticViewVisible(boolean visiblity){
		if(mJoystick != null){
			if(visiblity){
				mJoystick.start();
			}else{
				mJoystick.stop();
			}
		}
	}

	private void clearCache() {
		EmptyImageLoader imageLoader = EmptyImageLoader.getInstance();
		imageLoader.clearMemoryCache();
		imageLoader.stop();
	}
}
