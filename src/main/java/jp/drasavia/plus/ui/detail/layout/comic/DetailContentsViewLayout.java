/*
 * Builds a vertical strip with one child view per content item and starts each child loading by
 * calling ready(this) on it. It also shows or hides children depending on how close they are to
 * the current scroll window. addImageView must run before setDetailImage, because it creates the
 * three lists that setDetailImage reads, and then it makes the first setDetailImage call itself.
 * The layout width, the summed layout height and the screen height start from the display size and
 * are replaced by setChangeViewMode. The look-ahead gaps are derived from the screen height.
 * stopImageRequest destroys the children but keeps them, while clearImageViewAll also removes them
 * and empties the lists.
 */
package jp.drasavia.plus.ui.detail.layout.comic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.data.ContentVO;
import jp.drasavia.plus.ui.common.base.BaseDetailEffectItemLayout;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.detail.common.IDetailImageView;
import jp.drasavia.plus.ui.detail.common.IDetailLayout;
import jp.drasavia.plus.ui.detail.item.content.DetailAnimationImageView;
import jp.drasavia.plus.ui.detail.item.content.DetailImageView;
import jp.drasavia.plus.ui.detail.item.content.DetailMediaView;
import jp.drasavia.plus.ui.detail.item.content.DetailMovieView;
import jp.drasavia.utils.DisplayUtil;

public class DetailContentsViewLayout extends LinearLayout implements IDetailLayout {
	public static final int ITEM_ARTICLE_TITLE_KEY = 1000002;
	/**
	 * These three lists are recreated by each addImageView call; effect items go into the second
	 * list and movie items into both the second and third.
	 */
	private List<IDetailImageView>				mDetailImageViewList;
	public List<BaseDetailEffectItemLayout>		mDetailEffectViewList;
	public List<DetailMovieView>				mDetailMovieViewList;

	public DetailMainActivity mActivity;
	public int  mLayoutWidth = 0;
	public int  mLayoutHeight = 0;
	private int screenHeight = 0;
	private float mScaleCount = 1.0f;
	/**
	 * Both gaps are overwritten in initView with the screen height times the counts below; for
	 * example, a 1920 px screen gives a top gap of 7680 and a bottom gap of 13440.
	 */
	private int visibleCheckGapT = 500;
	private int visibleCheckGapB = 500;
	private int visibleCheckCountT = 4;
	private int visibleCheckCountB = 7;
	
	public DetailContentsViewLayout(Context context) {
		super(context);
		// The cast requires the context to be a DetailMainActivity; setDetailImage later uses
		// mActivity to dismiss the progress dialog.
		mActivity = (DetailMainActivity) context;
		initView();
	}
	public DetailContentsViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	/**
	 * 初期設定
	 */
	private void initView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.TOP);
		// The background bitmap is tiled in both directions; addImageView recycles it when it
		// switches to a solid colour.
		BitmapDrawable backgroundTile = new BitmapDrawable(BitmapFactory.decodeResource(this.getResources(), R.drawable.toonview_bg ));
		backgroundTile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		this.setBackgroundDrawable(backgroundTile);
		backgroundTile.setCallback(null);

		mLayoutWidth  = DisplayUtil.getScreenWidthForPortrateLandscape(this.getContext());
		mLayoutHeight = DisplayUtil.getScreenHeightForPortrateLandscape(this.getContext());
		screenHeight = DisplayUtil.getScreenHeightForPortrateLandscape(this.getContext());
		// On low SDKs each gap is a single screen height, so fewer off-screen children are kept
		// visible.
		visibleCheckGapT = (DrasaviaState.isLowSDK) ? screenHeight : screenHeight * visibleCheckCountT;
		visibleCheckGapB = (DrasaviaState.isLowSDK) ? screenHeight : screenHeight * visibleCheckCountB;
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	/**
	 * 縦から横モードの切替
	 */
	public void setChangeViewMode(int mWindowWidth, int mWindowHeight){
		mLayoutWidth = mWindowWidth;
		mLayoutHeight = 0;
		screenHeight = mWindowHeight;

		// A square window counts as portrait.
		boolean isPortrate = (mWindowHeight >= mWindowWidth) ? true : false;
		for(int i=0; i<getChildCount(); i++){
			View contentView = getChildAt(i);
			if(contentView instanceof DetailImageView){
				// Only DetailImageView children add to the height, each contributing the value its
				// setDisplayMode returns for the new width.
				mLayoutHeight += ((DetailImageView)contentView).setDisplayMode(mLayoutWidth, isPortrate);
			}
		}
		// The new width is written into the existing layout params object.
		this.getLayoutParams().width = mLayoutWidth;
		visibleCheckGapT = (DrasaviaState.isLowSDK) ? screenHeight : screenHeight * visibleCheckCountT;
		visibleCheckGapB = (DrasaviaState.isLowSDK) ? screenHeight : screenHeight * visibleCheckCountB;
	}
	public void setScale(int width, float scaleCount){
		mScaleCount = scaleCount;
		this.getLayoutParams().width = width;
		// A scale of zero or less still sets the width but leaves the children unscaled.
		if(mScaleCount > 0){
			int cnt = this.getChildCount();
			if( cnt >= 0 ){
				for(int i=0; i<this.getChildCount(); i++){
					View contentView = this.getChildAt(i);
					if(contentView instanceof DetailImageView){
						((DetailImageView)contentView).setScaleLayout(mScaleCount);
					}
				}
			}
		}
	}	
	public void addImageView( ContentListVO listvo ) {
		// For this content type, the tiled background bitmap is recycled and replaced by a solid
		// colour; Color.parseColor throws IllegalArgumentException for an unparsable backColor
		// string.
		if(listvo.isAniToon){
			Drawable backgroundDrawable =  getBackground();
			if(backgroundDrawable != null && backgroundDrawable instanceof BitmapDrawable) {
				BitmapDrawable backgroundBitmapDrawable = (BitmapDrawable) backgroundDrawable;
				if(backgroundBitmapDrawable != null){
					Bitmap bitmap = backgroundBitmapDrawable.getBitmap();
					if(bitmap != null && !bitmap.isRecycled()){
						bitmap.recycle();
					}
				}
				backgroundBitmapDrawable.setCallback(null);
			}
			setBackgroundColor( Color.parseColor(listvo.backColor));
			backgroundDrawable.setCallback(null);
		}
		mDetailImageViewList	= new ArrayList<IDetailImageView>(); 
		mDetailEffectViewList	= new ArrayList<BaseDetailEffectItemLayout>();
		mDetailMovieViewList	= new ArrayList<DetailMovieView>();
		ContentVO[] contentList = listvo.getContentVOAll();
		final int cnt = contentList.length;
		for(int i=0; i<cnt; i++){
			ContentVO content = contentList[i];
			if(content != null){
				IDetailImageView detailImage = null;
				// Plain content goes only into the image list; animation and media items are also
				// added to the effect list; movie items are added to the effect list and the movie
				// list and are given this layout.
				if( content.type == ContentVO.TYPE_CONTENT ) {
					detailImage = new DetailImageView(getContext(), content);
				} else if( content.type == ContentVO.TYPE_ANIMATION ) {
					detailImage = new DetailAnimationImageView(getContext(), content);
					mDetailEffectViewList.add((DetailAnimationImageView)detailImage);
				} else if( content.type == ContentVO.TYPE_MOVIE ) {
					detailImage = new DetailMovieView(getContext(), content);
					mDetailEffectViewList.add((DetailMovieView)detailImage);
					mDetailMovieViewList.add((DetailMovieView)detailImage);
					((DetailMovieView)detailImage).setDetailContentLayout(this);
				}else if( content.type == ContentVO.TYPE_MEDIA ) {
					detailImage = new DetailMediaView(getContext(), content);
					mDetailEffectViewList.add((DetailMediaView)detailImage);
				}
				if(detailImage != null){
					this.addView( (View)detailImage, -1 );
				}
				// An item of an unknown type is still added as null, but no view is created for
				// it.
				mDetailImageViewList.add(detailImage);
			}
		}
		// Resetting the counter makes the next setDetailImage call start again from the first
		// image.
		mCurrentIndex = 0;
		setDetailImage();
	}	
	private int mCurrentIndex = 0;
	private int mLoadingIndex = 0;
	@Override
	public synchronized void setDetailImage() {
		// Each call starts at most three effect items that are not yet ready, and only those not
		// already reading.
		final int checkCount = 3;
		/* アニメーションの場合 */
		if(Constant.isAnimationToon) {
			/* 画像の取得 */
			int readyCheckCount  = 0;
			int syncCheckCount   = 0;
			boolean isRequiredDownComplete = true;
			for(BaseDetailEffectItemLayout item : mDetailEffectViewList) {
				if(item.isReady) readyCheckCount++;
				else {
					syncCheckCount++;
					if( item.isRequiredDownload == true ) isRequiredDownComplete = false;
					if( syncCheckCount <= checkCount ){
						if( item.isReading == false ) item.ready(this);
					}
				}
			}
			// The dismiss threshold is capped at 6; for example, with 10 effect items the dialog
			// closes once 6 are ready and no required download is still pending.
			int checkReadyCount = mDetailEffectViewList.size();
			if( checkReadyCount > 6 ) checkReadyCount = 6;
			if (readyCheckCount >= checkReadyCount && isRequiredDownComplete ){
				mActivity.progressDialogDismiss();
			}
		}
		/* 画像の場合 */
		else {
			// This sets the call count needed before dismissing; 3 images give 2 and 8 images give
			// 5. With 3 images, call 1 (index 0) readies the first image, call 2 (index 1) readies
			// the rest, and call 3 (index 2) dismisses the dialog.
			int cnt = mDetailImageViewList.size();
			if( cnt < 5 )	cnt -= 1;
			else			cnt = 5;
			if( mCurrentIndex == 0 ){
				try{
					IDetailImageView detailImageView = mDetailImageViewList.get(0);
					detailImageView.ready(this);
				}catch(Exception e){ mCurrentIndex = 1; }
			}
			if(mCurrentIndex == 1){
				for(int i=1; i<mDetailImageViewList.size(); i++){
					try{
						IDetailImageView detailImageView = mDetailImageViewList.get(i);
						detailImageView.ready(this);
					}catch(Exception e){}
				}
			}
			if( mCurrentIndex >= cnt ){
				mActivity.progressDialogDismiss();
			}
			mCurrentIndex++;
		}
	}
	/**
	 * movie動画インスタンスの取得
	 */
	@Override
	public List<DetailMovieView> getDetailMovieList(){
		return mDetailMovieViewList;
	}
	/**
	 * 画像の状態をScrollに合わせて更新
	 */
	public void setVisibleImagePositionY(int scrollY){
		if(this.getChildCount() >= 0){
			// The check is posted so that it reads child positions after pending layout passes
			// have finished.
			post(new Runnable() {
				@Override
				public void run() {
					// The window runs from gapT above the scroll top to gapB below the screen
					// bottom; for example, with scrollY 5000, screen 1000 and gaps 4000 and 7000,
					// it spans 1000 to 13000.
					int t = scrollY - visibleCheckGapT;
					int b = scrollY + screenHeight + visibleCheckGapB;
					for(int i=0; i<getChildCount(); i++){
						boolean isVisible = false;
						View contentView = getChildAt(i);
						if(contentView instanceof IDetailImageView){
							isVisible = (t < contentView.getBottom() && b > contentView.getTop()) ? true: false;
							if(isVisible){
								((IDetailImageView)contentView).setVisible(isVisible);
							}else {
								// At scroll position 0 nothing is hidden, so the children outside
								// the window keep their current state.
								if(scrollY != 0){
									((IDetailImageView)contentView).setVisible(isVisible);
								}
							}
						}
					}
				}
			});
		}
	}
	private int tempDestrotY = 0;
	public void setVisibleImageScroll(int scrollY, boolean isUnder, boolean isAutoScroll){
		if(this.getChildCount() >= 0){
			post(new Runnable() {
				@Override
				public void run() {
					try{
						// The gap is the summed layout height and is applied twice in the check
						// below, so the visible window extends two layout heights beyond each side
						// of the screen.
						int gap = mLayoutHeight;
						int t = scrollY - gap;
						int b = scrollY + screenHeight + gap;
						// During auto scroll, hiding is skipped until the scroll has moved more
						// than four layout heights from the last hiding position; for example,
						// with height 2000 and the last hiding at 10000, a scroll to 17000 (7000 ≤
						// 8000) hides nothing.
						boolean isDestroy = (isAutoScroll && Math.abs(scrollY - tempDestrotY) <= mLayoutHeight * 4) ? false : true;
						for(int i=0; i<getChildCount(); i++){
							View contentView = getChildAt(i);
							if(contentView instanceof IDetailImageView){
								// The else branch hides only children that lie behind the scroll
								// direction: above the window when isUnder is set, below it
								// otherwise. It does so only during auto scroll away from position
								// 0.
								if((t - gap < contentView.getBottom() && b + gap > contentView.getTop())){
									((IDetailImageView)contentView).setVisible(true);
								}else if(((t > contentView.getBottom() && isUnder) || (b < contentView.getTop() && !isUnder)) && scrollY != 0 && isAutoScroll && isDestroy){
									((IDetailImageView)contentView).setVisible(false);
								}
							}
						}
						// The anchor moves only when a hiding pass was allowed, so the four-height
						// distance is measured from the last such pass.
						if(isDestroy) tempDestrotY = scrollY;
					} catch (RuntimeException e) {
					} catch (Exception e) {
					}
				}
			});
			
		}
	}
	/**
	 * 画像のリクエストを中止
	 */
	public void stopImageRequest(){
		// Each child's destroy is called, but the children stay attached so the layout can be used
		// again.
		for(int i=0; i<getChildCount(); i++){
			View contentView = getChildAt(i);
			if(contentView instanceof IDetailImageView){
				((IDetailImageView)contentView).destroy();
			}
		}
	}
	/**
	 * 画像すべて保持解除
	 */
	public void clearImageViewAll(){
		for(int i=0; i<getChildCount(); i++){
			View contentView = getChildAt(i);
			if(contentView instanceof IDetailImageView){
				((IDetailImageView)contentView).destroy();
			}
		}
		// Removing the views and restoring the MATCH_PARENT/WRAP_CONTENT params and a scale of 1
		// undoes any width set by setScale or setChangeViewMode.
		this.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		mScaleCount = 1.0f;
		try{ if(mDetailImageViewList != null) mDetailImageViewList.clear(); }
		catch(Exception e){}
		try{ if(mDetailEffectViewList  != null) mDetailEffectViewList.clear();  }
		catch(Exception e){}
		try{ if(mDetailMovieViewList   != null) mDetailMovieViewList.clear();   }
		catch(Exception e){}
	}
}
