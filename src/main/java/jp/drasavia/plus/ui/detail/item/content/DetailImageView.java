/*
 * Shows one detail-page image sized from the screen width and the content's aspect ratio. The
 * constructor fixes the first layout size and keeps the URL and vertical position. ready()
 * preloads the bitmap through EmptyImageLoader, retrying after failures, and calls the layout's
 * setDetailImage once it succeeds. setVisible() displays the image when the view is shown and,
 * once a load has completed, cancels and releases it when hidden. setDisplayMode() rescales the
 * stored size and Y position for a new width, while setScaleLayout() scales from them without
 * storing the result.
 */
package jp.drasavia.plus.ui.detail.item.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import jp.drasavia.plus.data.ContentVO;
import jp.drasavia.plus.ui.detail.common.IDetailImageView;
import jp.drasavia.plus.ui.detail.common.IDetailLayout;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.MemoryUtil;

/**
 * 詳細専用イメージViewクラス
 * 画面サイズの変更等、縦横画面の変更等に動的に画像サイズが変わる
 *
 */
public class DetailImageView extends ImageView implements IDetailImageView {

	// イメージ読み込み失敗時のリトライ回数
	private final int IMAGE_LODING_CALL_CNT = 3;

	/**
	 * Current layout size in pixels; setDisplayMode overwrites both values, and setScaleLayout
	 * multiplies them.
	 */
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	/**
	 * Vertical position taken from vo.totalHeight and rescaled in proportion to the width by
	 * setDisplayMode.
	 */
	private int mImagePosY = 0;
	/**
	 * Height cached per orientation, computed only on the first setDisplayMode call for that
	 * orientation and reused afterwards even if the width passed in differs.
	 */
	private int mImageHeightPort = 0;
	private int mImageHeightLand = 0;

	private String mImageUrl = null;

	/**
	 * Counts load failures and is never reset, so retries are capped at three over the whole life
	 * of the view.
	 */
	private int reloadCount = 0;

	private float mScaleFactor = 1;

	/**
	 * Set by either load listener; hiding the view releases the image only after this is true.
	 */
	private boolean isLoadComplete = false;

	public DetailImageView(Context context) {
		super(context);
		// FIT_XY stretches the bitmap to the layout bounds, so the aspect ratio comes entirely
		// from the layout size.
		setScaleType(ScaleType.FIT_XY);
	}

	/**
	 * ビューのコンストラクタ
	 * @param context
	 * @param vo 画像のサイズ、Y座標、URLを持つコンテンツ情報
	 */
	public DetailImageView(Context context, ContentVO vo){
		super(context);
		// Fallback size if the scaling below throws.
		int image_width = vo.width;
		int image_height = vo.height;

		try{
			image_width = DisplayUtil.getScreenWidthForPortrateLandscape(getContext());
			image_height = (vo.height * image_width) / vo.width + 1;
		}catch(java.lang.ArithmeticException e){
			//ここはvo.widthが0の時に起きます。
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(image_width, image_height);
		setLayoutParams(lp);

		mImageWidth = image_width;
		mImageHeight = image_height;
		mImagePosY = vo.totalHeight;
		mImageUrl = vo.imagePath;
		setScaleType(ScaleType.FIT_XY);
	}

	/**
	 * イメージコンテンツの読み込みを開始
	 */
	public void ready(final IDetailLayout contentsViewLayout){

		try{
			EmptyImageLoader.getInstance().loadImage(mImageUrl, new ImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					// The check comes before the increment, so failures one to three each start a
					// nested ready() with a new listener, and the fourth failure stops.
					if(reloadCount < IMAGE_LODING_CALL_CNT){
						ready(contentsViewLayout);
					}
					reloadCount++;
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					isLoadComplete = true;
					contentsViewLayout.setDetailImage();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}catch(StackOverflowError e){
			//リトライの再帰でスタックが溢れた場合は無視する
		}
	}

	/**
	 * Visible状態が変更された時に呼び出されるメソッド
	 */
	public void setVisible(boolean visible){
		Drawable drawable = this.getDrawable();
		// Reloads when there is no drawable or its bitmap is null; a drawable that is not a
		// BitmapDrawable is left as it is.
		if(visible){
			if(drawable == null){
				EmptyImageLoader.getInstance().displayImage(mImageUrl, this,loadCompleteListener);
			}else if(drawable instanceof BitmapDrawable){
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				if(bitmapDrawable == null || bitmapDrawable.getBitmap() == null){
					EmptyImageLoader.getInstance().displayImage(mImageUrl, this,loadCompleteListener);
				}
			}
		}else{
			if(isLoadComplete){
				EmptyImageLoader.getInstance().cancelDisplayTask(this);

				if(drawable != null && drawable instanceof BitmapDrawable){
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
					if(bitmapDrawable != null && bitmapDrawable.getBitmap() != null){
						// The Handler binds to the calling thread's Looper, so destroy() runs as a
						// later message rather than during this visibility change.
						Handler h = new Handler();
						//破棄は後続のメッセージとして行う
						h.post(new Runnable() {
							@Override
							public void run() {
								destroy();
							}
						});
					}
				}
			}
		}
	}

	/**
	 * イベントリスナー
	 */
	ImageLoadingListener loadCompleteListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Marks the bitmap as loaded so that a later setVisible(false) may cancel and release
			// it.
			isLoadComplete = true;
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * 関連イメージのリソースの削除を行う。
	 */
	public void destroy(){
		// 画像の破棄
		EmptyImageLoader.getInstance().cancelDisplayTask(this);
		MemoryUtil.clear(this);
	}

	/**
	 * UIの幅に合わせてイメージサイズを調整する
	 * @param paramWidth 表示幅
	 * @param isPortrate 縦画面かどうか
	 * @return 変更された縦幅
	 */
	public int setDisplayMode(int paramWidth, boolean isPortrate){
		int image_width = paramWidth;
		// Computed before mImageWidth is overwritten below. Example: posY 2000, old width 1080,
		// new width 720 gives 2000*720/1080 = 1333.
		int imageHeightSetter = (mImagePosY * paramWidth) / mImageWidth;

		int image_height = 0;
		if(isPortrate){
			if(mImageHeightPort == 0){
				// Example: height 1621 at width 1080 scaled to 720 gives 1167120/1080 = 1080, plus
				// 1 = 1081.
				mImageHeightPort = (mImageHeight * paramWidth / mImageWidth) + 1;//切り捨て防止
			}
			image_height = mImageHeightPort;
		}else{
			if(mImageHeightLand == 0){
				mImageHeightLand = (mImageHeight * paramWidth / mImageWidth) + 1;//切り捨て防止
			}
			image_height = mImageHeightLand;
		}

		// Mutates the existing LayoutParams in place; this method issues no layout request itself.
		getLayoutParams().width = image_width;
		getLayoutParams().height = image_height;
		mImageWidth = image_width;
		mImageHeight = image_height;
		mImagePosY = imageHeightSetter;

		return image_height;
	}

	/**
	 * 画像のサイズを拡張する
	 * @param scaleCount 拡大されるスケール
	 * @return 変更された縦幅
	 */
	public int setScaleLayout(float scaleCount){
		// Scales from the stored size, so repeated calls do not compound. Example: 720x1081 at 1.5
		// gives 1080x1621, because the cast truncates 1621.5.
		mScaleFactor = scaleCount;
		int image_width = (int)(mImageWidth * mScaleFactor);
		int image_height = (int)(mImageHeight * mScaleFactor);

		getLayoutParams().width = image_width;
		getLayoutParams().height = image_height;

		return image_height;
	}
}
