/*
 * Shows a MediaPlayer's video on this view's SurfaceTexture and drives it from two states:
 * targetState, what callers asked for, and currentState, what the player has actually reached.
 * play(path, scale, loop) builds a new player, sizes the view, and prepares it asynchronously. The
 * prepared callback, surface arrival, and layout or visibility changes then call play() or
 * pause(). Those calls start the player only once it is past preparing and has a surface;
 * otherwise they just record the target. State changes go to registered EventListeners and request
 * a layout so onMeasure can fit the video size, and detaching releases the surface, texture and
 * player.
 */
package jp.drasavia.ui.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.du;

/**
 * TextureView that plays a video.
 */

public class VideoPlayerView extends TextureView{

	/**
	 * Replaced on every play(path, scale, loop) call and nulled by release(); setFrame's thread
	 * compares against it to detect that replacement.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Only the first texture is kept; later onSurfaceTextureAvailable calls are ignored until
	 * detach clears this.
	 */
	private SurfaceTexture currentSurfaceTexture;
	/**
	 * Volatile because setFrame's background thread polls it while waiting for a surface.
	 */
	private volatile Surface currentSurface;
	/**
	 * Holds a surface handed to setSurface while no player exists, so onPrepared can attach it
	 * later.
	 */
	private Surface waitingSurface;
	private VideoPlayerState currentState;
	/**
	 * Applied later by onPrepared or by surface arrival when playback could not start at request
	 * time.
	 */
	private VideoPlayerState targetState;
	private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height) {
			du.v("!@@@@@@@@@@@@@@@@@@@@@ onSurfaceTextureAvailable", width, height);
			if(currentSurfaceTexture == null) {
				currentSurfaceTexture = surfaceTexture;
				mightSetSurface(currentSurfaceTexture);
				// playVideo starts only if the target is PLAYING or RESUME and both sizes are
				// positive.
				playVideo(width, height);
			}
        }

        @Override
        public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
			du.v("!@@@@@@@@@@@@@@@@@@@@@ onSurfaceTextureSizeChanged", width, height);
			playVideo(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
			du.v("!@@@@@@@@@@@@@@@@@@@@@ onSurfaceTextureDestroyed");
			// Returning true leaves releasing this texture to the TextureView.
			return true;
        }

        @Override
        public void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture) {

        }
    };
	public VideoPlayerView(Context context) {
		super(context);
		init();
	}

	public VideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each layout pass re-checks whether the view is on screen and plays or pauses
		// accordingly.
		getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		if(mediaPlayer != null) {
			// Only VISIBLE and GONE are handled; INVISIBLE leaves playback as it is.
			if(visibility == View.VISIBLE) {
				du.v("!@@@@@@@@@@@@@@@@@@@@@ onWindowVisibilityChanged", visibility);
				play();
			}

			else if(visibility == View.GONE) {
				du.v("!@@@@@@@@@@@@@@@@@@@@@ onWindowVisibilityChanged", visibility);
				pause();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// removeOnGlobalLayoutListener exists from API 16; older releases only have the deprecated
		// name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
		} else {
			getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
		}

		if (currentSurfaceTexture != null) {
			// Detaches and releases the player's surface before the texture it wraps is released.
			mightSetSurface(null);
			currentSurfaceTexture.release();
			currentSurfaceTexture = null;
		}

		release();
	}

	/**
	 * Wraps the texture in a new Surface, or passes null, and lets setSurface release the previous
	 * one; the relayout lets onMeasure pick up the video size.
	 */
	private void mightSetSurface(final SurfaceTexture surfaceTexture)
	{
		final Surface surface;
		if(surfaceTexture != null) {
			surface = new Surface(surfaceTexture);
		} else {
			surface = null;
		}
		setSurface(surface);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

		// While idle, preparing or in error both sizes are 0, so default measuring is used.
		final int videoWidth = !isInPlaybackState() ? 0 : mediaPlayer.getVideoWidth();
		final int videoHeight = !isInPlaybackState() ? 0 : mediaPlayer.getVideoHeight();

		if (videoWidth > 0 && videoHeight > 0) {
			final VideoPlayerSize measuredSize = VideoPlayerSize.measureMediaSize( widthMeasureSpec, heightMeasureSpec, videoWidth, videoHeight );
			if (measuredSize.invalid()) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			} else {
				setMeasuredDimension( measuredSize.width, measuredSize.height );
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private void playVideo(final int width, final int height)
	{
		final boolean shouldStart = targetState == VideoPlayerState.PLAYING || targetState == VideoPlayerState.RESUME;
		final boolean sizeIsKnown = width > 0 && height > 0;

		if( shouldStart && sizeIsKnown )
		{
			play();
		}
	}
	private void init() {
		currentState = VideoPlayerState.IDLE;
		targetState = VideoPlayerState.IDLE;
		setSurfaceTextureListener(surfaceTextureListener);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		if (currentSurfaceTexture != null) {
			mightSetSurface(currentSurfaceTexture);
		}
	}

	/**
	 * Loop 0 loops endlessly through setLooping. A positive count restarts on each completion, so
	 * loop 2 counts down 2→1→0 and plays three times; a negative count plays once.
	 */
	private int mLoopCount = 1;
	/**
	 * play video
	 * @param path
	 *            video source
	 */
	public void play( final String path, final float scale, final int loop) {
		try {
			if (mediaPlayer != null) {
				// release() nulls the player, so the rewrapped texture lands in waitingSurface
				// until onPrepared attaches it.
				release();
				if (currentSurfaceTexture != null) {
					mightSetSurface(currentSurfaceTexture);
				}
			}
			mediaPlayer = new MediaPlayer();

			int width = DisplayUtil.getDisplayWidth(getContext());
			// For example, width 1080 and scale 0.5625 give 607.5, truncated to 607; a zero size
			// returns before the final play(), leaving the new player unprepared.
			int height = (int) (width * scale);
			if(width == 0 || height == 0) {
				return;
			}

			try{
				ViewGroup.LayoutParams params = this.getLayoutParams();
				if(params == null) {
					// With no layout params yet, list-view params are created with the computed
					// size.
					this.setLayoutParams(new AbsListView.LayoutParams(width, height));
				} else {
					params.width = width;
					params.height = height;
					this.setLayoutParams(params);
				}
			} catch (Exception e) {
			}

			try{
				VideoPlayerSize currentSize = new VideoPlayerSize(width, height);
				VideoPlayerSize videoSize = new VideoPlayerSize(width, height);
				VideoPlayerSize.ScaleManager scaleManager = new VideoPlayerSize.ScaleManager(currentSize, videoSize);
				Matrix matrix = scaleManager.getScaleMatrix(VideoPlayerSize.ScaleType.LEFT_TOP);
				if( matrix != null ) {
					setTransform( matrix );
				}
			} catch (Exception e) {
			}

			mLoopCount = loop;
			mediaPlayer.setLooping(mLoopCount == 0);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);

			mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

				@Override
				public void onVideoSizeChanged(final MediaPlayer mp, int width, int height) {
					du.v("@@@@@@@@@@@@@@@@@@@@@@ onVideoSizeChanged", width, height);
				}
			});

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(final MediaPlayer mediaPlayer) {
					du.v("@@@@@@@@@@@@@@@@@@@@@@ setOnCompletionListener", mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), mLoopCount, DisplayUtil.getDisplayWidth(getContext()));
					if(!mediaPlayer.isLooping()) {
						if(mLoopCount > 0) {
							mLoopCount--;
							// stop() seeks to 0 and sets PAUSED, so the following play() reports
							// RESUME instead of PLAYING.
							stop();
							play();
						}
						else if (isInPlaybackState()) {
							targetState = VideoPlayerState.COMPLETED;
							setState(VideoPlayerState.COMPLETED);
						}
					}
				}
			});

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(final MediaPlayer mediaPlayer) {
					du.v("@@@@@@@@@@@@@@@@@@@@@@ onPrepared", targetState.ordinal());
					setState(VideoPlayerState.PREPARED);
					// A surface that arrived before the player existed is attached before any
					// start.
					if (waitingSurface != null) {
						setSurface(waitingSurface);
					}

					// A pause requested during preparation keeps the clip from starting.
					switch ( targetState ) {
						// Other targets, such as IDLE, leave the player prepared but not started.
						case PLAYING:
						case RESUME:
							play();
							break;
						case PAUSED:
							pause();
							break;
					}
				}
			});

			mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

				@Override
				public void onSeekComplete(final MediaPlayer mediaPlayer) {
					du.v("@@@@@@@@@@@@@@@@@@@@@@ onSeekComplete", mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
					du.v("@@@@@@@@@@@@@@@@@@@@@@ setOnErrorListener", what, extra);
					targetState = VideoPlayerState.ERROR;
					setState(VideoPlayerState.ERROR);
					// Returning false makes MediaPlayer also invoke the completion listener
					// afterwards.
					return false;
				}
			});

			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();

			// PREPARING is set only after prepareAsync returns; onPrepared arrives later through a
			// callback.
			setState(VideoPlayerState.PREPARING);
		} catch ( final Exception e ) {
			e.printStackTrace();
		}

		// State is still PREPARING or IDLE here, so this only records PLAYING as the target for
		// onPrepared to act on.
		play();
	}

	private void setSurface(final Surface surface) {
		du.v("@@@@@@@@@@@@@@@@@@@@@@ setSurface", surface);
		if(mediaPlayer == null) {
			waitingSurface = surface;
		}
		else {
			waitingSurface = null;
			if (surface == null) {
				if (currentSurface != null) {
					// The player is detached from the old surface before that surface is released.
					mediaPlayer.setSurface((Surface) null);
					currentSurface.release();
				}
				currentSurface = null;
			} else {
				if (currentSurface != null) {
					mediaPlayer.setSurface((Surface) null);
					currentSurface.release();
				}
				mediaPlayer.setSurface(surface);
				currentSurface = surface;
			}
		}
	}

	private boolean isInPlaybackState() {
		return mediaPlayer != null &&
			currentState != VideoPlayerState.ERROR &&
			currentState != VideoPlayerState.IDLE &&
			currentState != VideoPlayerState.PREPARING;
	}

	/**
	 * play() uses this to report RESUME instead of PLAYING after a pause or completion.
	 */
	private boolean isPlayedLeastOnce() {
		return mediaPlayer != null && ( currentState == VideoPlayerState.PAUSED || currentState == VideoPlayerState.COMPLETED );
	}

	public enum VideoPlayerState {
		ERROR,
		IDLE,
		PREPARING,
		PREPARED,
		PLAYING,
		RESUME,
		PAUSED,
		COMPLETED
	}

	private void setState(final VideoPlayerState state) {
		// Reads the player's position, so it must only be called while mediaPlayer is non-null.
		du.v("@@@@@@@@@@@@@@@@@@@@@@ setState", state, currentState, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
		if(currentState != state ) {
			currentState = state;
			for(final EventListener listener : eventListeners) {
				listener.onChangeState(state);
			}
			// Relayout lets onMeasure read the video size once a playback state is reached.
			requestLayout();
		}
	}

	public interface EventListener {
		void onChangeState(final VideoPlayerState state);
		void onChangeVolume(final float rate);
	}

	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){

		@Override
		public void onGlobalLayout() {
			if(DisplayUtil.isViewHitScreen(VideoPlayerView.this, getContext())) {
				// COMPLETED is excluded so a finished clip is not restarted merely by layout.
				if (currentState != VideoPlayerState.PLAYING && currentState != VideoPlayerState.RESUME && currentState != VideoPlayerState.COMPLETED) {
					du.v("!@@@@@@@@@@@@@@@@@@@@@ onGlobalLayout", DisplayUtil.isViewInsideScreen(VideoPlayerView.this, getContext()), currentState);
					play();
				}
			}
			else {
				// A COMPLETED clip also passes this check, but pause() then only pauses the player
				// and leaves its state unchanged.
				if(currentState != VideoPlayerState.PAUSED) {
					du.v("!@@@@@@@@@@@@@@@@@@@@@ onGlobalLayout", DisplayUtil.isViewInsideScreen(VideoPlayerView.this, getContext()), currentState);
					pause();
				}
			}
		}
	};

	private final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();

	public void registerEventListener(final EventListener eventListener) {
		// Duplicates are ignored; the copy-on-write list lets a listener unregister during a
		// callback without breaking the iteration.
		if ( ! eventListeners.contains( eventListener ) ) {
			eventListeners.add( eventListener );
		}
	}
	public void unregisterEventListener(final EventListener eventListener) {
		if ( eventListeners.contains( eventListener ) ) {
			eventListeners.remove( eventListener );
		}
	}

	public void setVolume(final float rate) {
		if(mediaPlayer != null) {
			// Both channels get the same rate; listeners are notified only when a player exists.
			mediaPlayer.setVolume(rate, rate);
			for(final EventListener listener : eventListeners) {
				listener.onChangeVolume(rate);
			}
		}
	}

	public void setFrame(final int _timeMs) {
		if(_timeMs < 0 || !isInPlaybackState() ) {
			return;
		}

		int duration = getDuration();
		final int timeMs;
		// Requests within 16 ms of the end are pulled back: duration 10000 and request 9990 give
		// 10000-16=9984 < 9990, so timeMs = 9904.
		if(duration - 16 < _timeMs) {
			timeMs = duration - 16 - 80;
		} else {
			timeMs = _timeMs;
		}

		// Captured so the thread can tell whether play(path, scale, loop) or release() replaced
		// the player meanwhile.
		final MediaPlayer player = mediaPlayer;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				// wait up to five times for a surface before showing the frame
				for(int i = -5; i < 0 && currentSurface == null; i++ ) {
					try{
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Locks the same monitor as release(), so the player cannot be released between
				// this check and the seek and start.
				synchronized (VideoPlayerView.this) {
					if(player != mediaPlayer || !isInPlaybackState()) {
						return;
					}
					player.seekTo(timeMs);
					player.start();
				}
				try{
					// Runs for about 16 ms, then pauses on the frame near timeMs.
					Thread.sleep(16);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (VideoPlayerView.this) {
					if(player == mediaPlayer && isInPlaybackState()) {
						player.pause();
					}
				}
			}
		});
		thread.start();
	}

	public int getDuration() {
		// Returns -1 until the player reaches a playback state.
		return !isInPlaybackState() ? -1 : mediaPlayer.getDuration();
	}

	public boolean isPlaying() {
		final boolean playing = mediaPlayer != null && ( currentState == VideoPlayerState.PLAYING || currentState == VideoPlayerState.RESUME );
		du.v("@@@@@@@@@@@@@@@@@@@@@@ isPlaying", playing);
		return playing;
	}

	public void seekTo(final int position) {
		if ( isInPlaybackState() ) {
			if(targetState == VideoPlayerState.COMPLETED) {
				targetState = VideoPlayerState.PAUSED;
			}
			// Seeking out of COMPLETED moves both states to PAUSED without notifying listeners, so
			// a later play() reports RESUME.
			if(currentState == VideoPlayerState.COMPLETED) {
				currentState = VideoPlayerState.PAUSED;
			}
			mediaPlayer.seekTo(position);
		}
	}

	public void play() {
		du.v("@@@@@@@@@@@@@@@@@@@@@@ play", isInPlaybackState());
		VideoPlayerState state = VideoPlayerState.PLAYING;
		// Before preparation or without a surface only targetState is recorded; onPrepared or
		// surface arrival then calls play again.
		if (isInPlaybackState() && currentSurface != null ) {
			mediaPlayer.start();
			if( isPlayedLeastOnce() ) {
				state = VideoPlayerState.RESUME;
			}
			setState(state);
		}
		targetState = state;
	}

	public void pause() {
		du.v("@@@@@@@@@@@@@@@@@@@@@@ pause", currentState, VideoPlayerState.COMPLETED);
		// The player is paused, but both states stay COMPLETED, so a later layout pass does not
		// replay the clip.
		if ( currentState == VideoPlayerState.COMPLETED && mediaPlayer != null) {
			mediaPlayer.pause();
		} else {
			final boolean isPlaying = mediaPlayer != null && ( currentState == VideoPlayerState.PLAYING || currentState == VideoPlayerState.RESUME );
			du.v("@@@@@@@@@@@@@@@@@@@@@@ pause!", isPlaying);
			if ( isPlaying && mediaPlayer != null) {
				mediaPlayer.pause();
				setState(VideoPlayerState.PAUSED);
			}
			// Set even when nothing is playing, so onPrepared pauses instead of starting.
			targetState = VideoPlayerState.PAUSED;
		}
	}

	public void stop() {
		du.v("@@@@@@@@@@@@@@@@@@@@@@ stop", isInPlaybackState());
		if (isInPlaybackState()) {
			// seekTo(0) turns COMPLETED into PAUSED first, so pause() takes its normal path.
			seekTo( 0 );
			pause();
		}
	}

	public void release() {
		// Shares the view's monitor with setFrame's thread.
		synchronized ( this ) {
			currentState = VideoPlayerState.IDLE;
			targetState = VideoPlayerState.IDLE;

			// Releases the surface while the player still exists, so setSurface detaches it rather
			// than parking it in waitingSurface.
			if (currentSurface != null) {
				setSurface(null);
			}
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
}
