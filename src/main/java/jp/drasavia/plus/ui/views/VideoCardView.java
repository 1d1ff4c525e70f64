package jp.drasavia.plus.ui.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import jp.drasavia.utils.du;

/**
 * Silent video for the home movie cards. It plays a downloaded local file loop_count times (0 or
 * less plays it over and over) and then hides itself, so the card's last-frame image under it shows.
 */
public class VideoCardView extends VideoView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private String mPath = null;
	private int mLoopCount = 0;
	private int mPlayCount = 0;

	public VideoCardView(Context context) {
		super(context);
		setOnPreparedListener(this);
		setOnCompletionListener(this);
		setOnErrorListener(this);
	}

	public void setVideo(String path, int loop_count) {
		mPath = path;
		mLoopCount = loop_count;
		mPlayCount = 0;
		setVideoPath(path);
	}

	@Override
	public void start() {
		// Without a video this does nothing. destroy clears mPath, so a late start is ignored.
		if (mPath == null) return;
		setVisibility(VISIBLE);
		super.start();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// カードの動画は音を出さない
		mp.setVolume(0f, 0f);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mPlayCount++;
		// For example, with loop_count 2, the first completion counts 1 and plays again; the
		// second counts 2 and hides the view.
		if (mLoopCount <= 0 || mPlayCount < mLoopCount) {
			seekTo(0);
			// super.start is called directly, since the view is already visible.
			super.start();
		} else {
			setVisibility(INVISIBLE);
		}
	}

	/**
	 * A file that cannot be played hides the view and ends playback without the system dialog.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		du.v("VideoCardView onError", mPath, what, extra);
		setVisibility(INVISIBLE);
		// Returning true marks the error handled, so VideoView shows no dialog and does not call
		// onCompletion.
		return true;
	}

	public void destroy() {
		// Playback stops before the listeners are removed.
		stopPlayback();
		setOnPreparedListener(null);
		setOnCompletionListener(null);
		setOnErrorListener(null);
		mPath = null;
	}
}
