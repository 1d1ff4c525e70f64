/*
 * Shows a movie over a still image, sized from the screen width and the content's aspect ratio.
 * ready() preloads the poster and stop images and the media. Only the view at the head of the
 * layout's movie list builds a SurfaceView, whose surfaceChanged creates and prepares a
 * MediaPlayer. play() removes this view from the list, readies the next one, then either starts
 * playback or shows the stop image and stops. setDetailContentLayout must be called before
 * readyComplete or play for the list checks to pass.
 */
package jp.drasavia.plus.ui.detail.item.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;

import jp.drasavia.plus.data.ContentVO;
import jp.drasavia.plus.ui.common.base.BaseDetailEffectItemLayout;
import jp.drasavia.plus.ui.detail.common.IDetailImageView;
import jp.drasavia.plus.ui.detail.common.IDetailLayout;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.DisplayUtil;

public class DetailMovieView extends BaseDetailEffectItemLayout implements android.view.SurfaceHolder.Callback, IDetailImageView{

	/**
	 * Owner of the shared movie list that orders preparation; destroy() nulls it.
	 */
	private IDetailLayout contentLayout;
	private MediaPlayer mPlayer;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceholder;

	private int screenWidth = 0;

	private String mImageUrl = "";
	private String mPathLastImage = "";

	private RelativeLayout mLayoutSurfaceView;

	private ImageView imageView;

	/**
	 * Plays still remaining, decremented at each completion.
	 */
	private int mPlayCount = 1;

	/**
	 * Becomes true only after the first seek completes, as set up in surfaceChanged.
	 */
	private boolean isMovieReady = false;

	public DetailMovieView(Context context, ContentVO vo){
		super(context,vo);

		screenWidth = DisplayUtil.getScreenWidthForPortrateLandscape(getContext());

		try{
			// width and height come from the base class; if either is 0 the full screen height is
			// used instead of an aspect-derived height.
			if(width != 0 && height != 0){
				// Example: a 640x360 movie on a 1080-wide screen gives 1080*360/640 = 607, plus 1
				// = 608.
				realHeight = (screenWidth * height) / width + 1;
			}else{
				realHeight = DisplayUtil.getScreenHeightForPortrateLandscape(getContext());
			}
		}catch(java.lang.ArithmeticException e){
			//ここはwidthが0の時に起きます。
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth,realHeight);
		setLayoutParams(lp);


		hasMovie = vo.hasMovie;
		// The surface container exists only for movies; clearSurfaceView and readyMovie depend on
		// this.
		if(hasMovie){
			pathMovie = vo.pathMovie;
			mPathLastImage = vo.pathMovieStopImage;
			mPlayCount = vo.countMoviePlay;
			isStreeming = vo.isMovieStreeming;

			mLayoutSurfaceView = new RelativeLayout(getContext());
			mLayoutSurfaceView.setLayoutParams(lp);
			addView(mLayoutSurfaceView);
		}
		mImageUrl = vo.imagePath;
		imageView =  createImageView();
	}

	/**
	 * ステータス「処理中」へ遷移する
	 */
	@Override
	public void ready(IDetailLayout contentsViewLayout){
		if(isReading) return;

		super.ready(contentsViewLayout);
		// Both still images are loaded ahead, and requestImageFile recycles each bitmap as soon as
		// it arrives.
		requestImageFile(mImageUrl);
		requestImageFile(mPathLastImage);
		requestMediaFile(contentsViewLayout);
	}

	/**
	 * 準備完了時の遷移メソッド
	 */
	@Override
	public void readyComplete(IDetailLayout contentsViewLayout){
		super.readyComplete(contentsViewLayout);

		//１番目のムービーの場合のみメディア準備を行う
		if(contentLayout != null
		 && contentLayout.getDetailMovieList() != null
		 && contentLayout.getDetailMovieList().size() > 0
		 && (contentLayout.getDetailMovieList().get(0) == this)){
			// Only the head of the list prepares its surface; each later movie is readied by
			// play() on its predecessor, so one movie is prepared at a time.
			readyMovie();
		}
	}

	/**
	 * Visible状態が変更された時に呼び出されるメソッド
	 */
	@Override
	public void setVisible(boolean visible){
		if(visible == isVisibleView) return;

		isVisibleView = visible;
		if(isVisibleView){
			// When shown with animation enabled, the poster image is displayed if a URL is set.
			if(enableAnimation && !mImageUrl.equals("")){
				EmptyImageLoader.getInstance().displayImage(mImageUrl, imageView);
			}
		}else{
			// When hidden with animation disabled, the player and surface are released; with
			// animation enabled they are kept.
			if(!enableAnimation){
				clearMediaPlayer();
				clearSurfaceView();
			}
		}
	}

	/**
	 * 「開始」ステータスへ遷移させる
	 */
	@Override
	public void start(){
		if(isReady && enableAnimation){
			super.start();
		}else{
			isRunning = true;
		}
	}

	/**
	 * 実際にムービーを再生させる
	 */
	public void play(){

		//読み込んでるムービーリストから自分自身を削除する
		if(contentLayout != null
		 && contentLayout.getDetailMovieList() != null
		 && contentLayout.getDetailMovieList().size() > 0
		 && (contentLayout.getDetailMovieList().get(0) == this)){

			// Every list element must be a DetailMovieView, because readyMovie is called on the
			// new head.
			contentLayout.getDetailMovieList().remove(0);

			//次のムービーがあれば準備開始
			if(contentLayout.getDetailMovieList().size() > 0){
				contentLayout.getDetailMovieList().get(0).readyMovie();
			}
		}

		// Plays only after prepare and the first seek have finished; otherwise it shows the stop
		// image and calls stop().
		if(hasMovie && isMovieReady && mPlayer != null){
			mPlayer.start();
			imageView.setVisibility(View.GONE);
			// Loads the stop image into the hidden view so it appears when stop() makes the view
			// visible again.
			EmptyImageLoader.getInstance().displayImage(mPathLastImage, imageView);
		}else{
			EmptyImageLoader.getInstance().displayImage(mPathLastImage, imageView);
			stop();
		}
	}

	/**
	 * データの削除周り
	 */
	@Override
	public void destroy(){
		super.destroy();
		clearMediaPlayer();
		clearSurfaceView();
		// With this nulled, later play or readyComplete calls skip the movie-list handling.
		contentLayout = null;
	}

	@Override
	public void stop(){
		super.stop();
		// Shows the still image again and releases the player; the surface stays in place.
		imageView.setVisibility(View.VISIBLE);
		clearMediaPlayer();
	}

	public void setDetailContentLayout(IDetailLayout mangaView){
		this.contentLayout = mangaView;
	}

	/**
	 * Requires mLayoutSurfaceView, which exists only when hasMovie is true. The surface is sized
	 * screenWidth x realHeight, and its callbacks come back to this view.
	 */
	private void readyMovie(){
		mSurfaceView = new SurfaceView(getContext());
		mSurfaceholder = mSurfaceView.getHolder();
		mSurfaceholder.setFixedSize(screenWidth, realHeight);
		mSurfaceholder.addCallback(DetailMovieView.this);
		mLayoutSurfaceView.addView(mSurfaceView);
	}

	private void requestImageFile(String imageUrl){
		if(!imageUrl.equals("")){
			ImageLoadingListener loadCompleteListener = new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Only the preload matters here, so the bitmap is recycled immediately.
					if(loadedImage != null && !loadedImage.isRecycled()){
						loadedImage.recycle();
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			};
			EmptyImageLoader.getInstance().loadImage(imageUrl,loadCompleteListener);
		}
	}

	private void clearMediaPlayer(){
		if(mPlayer != null){
			mPlayer.stop();
			mPlayer.release();
			// Nulling makes later clear calls no-ops and stops play() from using a released
			// player.
			mPlayer = null;
		}
	}

	private void clearSurfaceView(){
		//ムービーが無い場合はレイアウトが作られていない
		if(mLayoutSurfaceView != null){
			// Removes the SurfaceView; a later readyMovie call adds a new one.
			mLayoutSurfaceView.removeAllViews();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// A new player is made on each surface change; one made earlier is released first.
		if(mPlayer != null){
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();
		mPlayer.setDisplay(mSurfaceholder);
		// If the data source or prepare() throws IOException, isMovieReady stays false, so play()
		// takes the stop path.
		try{
			mPlayer.setDataSource(pathMovie);
			mPlayer.prepare();
			// The chain is: on prepared, seek to 0; on seek complete, start then pause to show the
			// first frame and mark the movie ready.
			mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					mPlayer.start();
					mPlayer.pause();
					isMovieReady = true;
				}
			});
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mPlayer.seekTo(0);
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Example: with mPlayCount 2, the first completion leaves 1 and restarts; the
					// second leaves 0 and calls stop().
					if(--mPlayCount <= 0){
						stop();
					}else{
						mPlayer.start();
					}
				}
			});
		}catch(IOException e){
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}
}
