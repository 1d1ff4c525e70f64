package jp.drasavia.plus.ui.common.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.drasavia.manager.SoundManager;
import jp.drasavia.network.Api;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.ContentVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.detail.common.IDetailLayout;
import jp.drasavia.security.MD5;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.du;

/**
 * 演出（アニメーション・ムービー・効果音）付きコンテンツの基底クラス
 *
 * States: ready() marks the item as reading; requestMediaFile() fetches its sound, BGM and movie
 * files and then readyComplete() marks it ready. start() plays it after its start delay (a start
 * asked for before the item is ready is kept in isRunning and run once it is ready); stop() ends it.
 */
public class BaseDetailEffectItemLayout extends FrameLayout {

	protected ContentVO mContentVO;

	/** 準備完了 */
	public boolean isReady = false;
	/** 準備中 */
	public boolean isReading = false;
	/** 再生中（準備前なら再生待ち） */
	public boolean isRunning = false;
	/** 表示前にダウンロードが必要 */
	public boolean isRequiredDownload = false;
	/** 演出を行うかどうか */
	public boolean enableAnimation = true;
	/** 表示範囲内かどうか */
	public boolean isVisibleView = false;

	/** 再生中のフレーム */
	public int currentFrame = 0;
	/** 再生時間(ms) */
	public int duration = 0;
	/** 演出開始位置（ContentVO.AGLIN_*） */
	public int aglin = ContentVO.AGLIN_TOP;
	/** 読み込みの失敗回数 */
	public int reloadCurrent = 0;

	/** 元画像のサイズ */
	public int width = 0;
	public int height = 0;
	/** 画面幅に合わせた高さ */
	public int realHeight = 0;

	/** ムービー */
	public boolean hasMovie = false;
	public String pathMovie = "";
	public boolean isStreeming = false;

	/** ダウンロードした演出ファイルのフォルダ（すべて揃ったときのみ） */
	private String mMediaLocalPath = "";

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mPlayRunnable = new Runnable() {
		@Override
		public void run() {
			if (isRunning) play();
		}
	};

	private final Runnable mReleaseRunnable = new Runnable() {
		@Override
		public void run() {
			Constant.isAnimationNow = false;
		}
	};

	public BaseDetailEffectItemLayout(Context context, ContentVO vo) {
		super(context);
		mContentVO = vo;
		width = vo.width;
		height = vo.height;
		duration = vo.duration;
		aglin = vo.aglin;
		isRequiredDownload = vo.isRequiredDownload;
		// Effects run only when both enable and enablePlay are set.
		enableAnimation = vo.enable && vo.enablePlay;

		int screenWidth = DisplayUtil.getScreenWidthForPortrateLandscape(getContext());
		// Same fit as DetailImageView: screen width, height by the same ratio, plus 1 against
		// truncation. Items that are not shown (sound only) take no height.
		if (!vo.visible) {
			realHeight = 0;
		} else if (width != 0 && height != 0) {
			// Multiplying before dividing keeps precision. For example, screen 1080 and an image
			// of 720x480 give 1080*480/720 = 720, plus 1 = 721.
			realHeight = (screenWidth * height) / width + 1;
		} else {
			// Without both sizes, the raw height is used as it is.
			realHeight = height;
		}
		setLayoutParams(new FrameLayout.LayoutParams(screenWidth, realHeight));
	}

	/**
	 * The still image of the item, filling its width and height.
	 */
	public ImageView createImageView() {
		ImageView imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The image takes realHeight rather than the image's own height, so it stretches to the
		// item's fitted size.
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, realHeight));
		addView(imageView);
		return imageView;
	}

	/**
	 * ステータス「処理中」へ遷移する
	 */
	public void ready(IDetailLayout contentsViewLayout) {
		isReading = true;
	}

	/**
	 * Fetches the item's BGM, sounds and (unless streamed) movie as one batch and then calls
	 * readyComplete. Nothing to fetch, or a failed batch, still ends in readyComplete: the item
	 * then plays its remote files.
	 */
	public void requestMediaFile(final IDetailLayout contentsViewLayout) {
		final ArrayList<String> listMediaFile = new ArrayList<String>();
		// BGM is fetched only when its path is non-empty. Sound paths are added as given.
		if (mContentVO.hasBGM && mContentVO.pathBGM != null && mContentVO.pathBGM.length() > 0) {
			listMediaFile.add(mContentVO.pathBGM);
		}
		if (mContentVO.hasSound && mContentVO.pathSound != null) {
			listMediaFile.addAll(mContentVO.pathSound);
		}
		// A streamed movie is played from its remote path and is never downloaded.
		if (hasMovie && !isStreeming && pathMovie != null && pathMovie.length() > 0) {
			listMediaFile.add(pathMovie);
		}
		if (listMediaFile.isEmpty()) {
			readyComplete(contentsViewLayout);
			return;
		}
		try {
			ApiUtil.getIns().downloadAnimation(listMediaFile, new Api.AManyDownloadListener() {
				@Override
				public void onAllComplete(boolean isPerfect, String localPathFolder, HashMap<String, Api.CompleteData> completeDatas) {
					du.v("BaseDetailEffectItemLayout requestMediaFile", isPerfect, localPathFolder);
					if (isPerfect) {
						// Only a complete batch sets the folder. After a partial one, every file,
						// including those that did download, is played from its remote path.
						mMediaLocalPath = localPathFolder;
						if (hasMovie && !isStreeming && pathMovie.length() > 0) {
							// The movie path switches to its local file only here, after a
							// complete download.
							pathMovie = getLocalPath(pathMovie);
						}
					}
					readyComplete(contentsViewLayout);
				}
			});
		} catch (Exception e) {
			// An exception while starting the download counts as a failed batch, so the item still
			// becomes ready.
			readyComplete(contentsViewLayout);
		}
	}

	/**
	 * 準備完了時の遷移メソッド
	 */
	public void readyComplete(IDetailLayout contentsViewLayout) {
		isReady = true;
		isReading = false;
		// A start asked for while the item was still loading runs now.
		if (isRunning) {
			// isRunning is cleared so that start() sets it again. isReady is already true, so
			// start plays instead of waiting again.
			isRunning = false;
			start();
		}
		if (contentsViewLayout != null) {
			contentsViewLayout.setDetailImage();
		}
	}

	/**
	 * 「開始」ステータスへ遷移させる
	 */
	public void start() {
		isRunning = true;
		// Before the item is ready, start only records the request. readyComplete replays it.
		if (!isReady) return;
		currentFrame = 0;
		Constant.isAnimationNow = true;
		// A release posted by an earlier stop is cancelled, so isAnimationNow stays true through
		// this run.
		mHandler.removeCallbacks(mReleaseRunnable);
		playBGM();
		// A pending play is cancelled, so starting twice plays once.
		mHandler.removeCallbacks(mPlayRunnable);
		// A negative start delay is treated as 0.
		mHandler.postDelayed(mPlayRunnable, Math.max(0, mContentVO.sleeptimeStart));
	}

	/**
	 * 実際の演出。基底では効果音のみ鳴らして終了する
	 */
	public void play() {
		// currentFrame is reset to 0 in start, so the base class plays only the sounds set for
		// frame 0.
		playSound();
		stop();
	}

	/**
	 * 「停止」ステータスへ遷移させる。停止後も sleeptimeStop の間は演出中とみなす
	 */
	public void stop() {
		isRunning = false;
		mHandler.removeCallbacks(mPlayRunnable);
		mHandler.removeCallbacks(mReleaseRunnable);
		// The flag is released after the stop delay. For example, sleeptimeStop 500 keeps
		// isAnimationNow true for 500 ms after stop. A negative delay is treated as 0.
		mHandler.postDelayed(mReleaseRunnable, Math.max(0, mContentVO.sleeptimeStop));
	}

	/**
	 * Plays the sounds set for the current frame.
	 */
	public void playSound() {
		if (!mContentVO.hasSound || mContentVO.pathSound == null || mContentVO.frameSound == null) return;
		// pathSound and frameSound are paired by index. Entries beyond the shorter list are
		// ignored.
		for (int i = 0; i < mContentVO.pathSound.size() && i < mContentVO.frameSound.size(); i++) {
			if (mContentVO.frameSound.get(i) == currentFrame) {
				SoundManager.instance.playSound(getContext(), getLocalPath(mContentVO.pathSound.get(i)));
			}
		}
	}

	private void playBGM() {
		if (!mContentVO.hasBGM) return;
		// CONTROLL_STOP stops the BGM even when no BGM path is set.
		if (mContentVO.controllBGM == SoundManager.CONTROLL_STOP) {
			SoundManager.instance.stopBGM();
		} else if (mContentVO.pathBGM != null && mContentVO.pathBGM.length() > 0) {
			SoundManager.instance.controllBGM(getContext(), getLocalPath(mContentVO.pathBGM), mContentVO.controllBGM, mContentVO.isLoopBGM);
		}
	}

	/**
	 * Downloaded files are stored under the MD5 hash of their remote path (as TouchFragment reads
	 * them); without a complete download the remote path is used.
	 */
	private String getLocalPath(String url) {
		// Downloaded files are named by the MD5 of their remote path. While the folder is empty,
		// the remote path is returned unchanged.
		if (mMediaLocalPath.length() > 0) return mMediaLocalPath + "/" + MD5.getHash(url);
		return url;
	}

	/**
	 * データの削除周り
	 */
	public void destroy() {
		// Only an item that had really started clears isAnimationNow itself. Otherwise a release
		// already posted by stop is left to run.
		boolean wasPlaying = isRunning && isReady;
		isRunning = false;
		isReady = false;
		isReading = false;
		mHandler.removeCallbacks(mPlayRunnable);
		if (wasPlaying) {
			mHandler.removeCallbacks(mReleaseRunnable);
			Constant.isAnimationNow = false;
		}
	}
}
