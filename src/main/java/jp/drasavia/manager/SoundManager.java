/*
 * Singleton that plays short sound effects and one background track through Android MediaPlayer
 * instances. Effects each get their own player, kept in listSound until they finish or stopSound
 * releases them. The background track lives in mediaBGM, with bgmState, playbackPosition and
 * pathBGM describing it. controllBGM creates or replaces that player, then dispatches to playBGM,
 * pauseBGM or stopBGM. A fade-out uses one TimerManager timer whose listener lowers the volume and
 * finally releases the player.
 */
package jp.drasavia.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;

import jp.drasavia.utils.SystemUtil;

/**
 * manage sound and background music.
 *
 */
public class SoundManager {

	public static final int CONTROLL_START = 0;
	public static final int CONTROLL_PAUSE = 1;
	public static final int CONTROLL_STOP = 2;
	public static final int CONTROLL_WAIT = 3;

	public static final int TYPE_SOUND = 0;
	public static final int TYPE_BGM = 1;

	public static SoundManager instance = null;

	static{
		instance = new SoundManager();
	}
	private SoundManager(){

	}
	private int bgmState = CONTROLL_WAIT;
	private MediaPlayer mediaBGM = null;
	private int playbackPosition = 0;
	private String pathBGM = "";
	/**
	 * Volume falls by 0.02 per count: count 10 gives 0.8 and count 50 gives 0, and larger counts
	 * give a negative value that is skipped. Completion stops, releases and clears the player, so
	 * later BGM calls see none.
	 */
	private TimerManager.TimerListener updateVolumeListener = new TimerManager.TimerListener(){
		@Override public void onUpdate(int count){
			float vol = (100.0f - (count * 2.0f)) / 100.0f;
			if(vol >= 0 && mediaBGM != null){
				mediaBGM.setVolume(vol, vol);
			}
		}
		@Override public void onComplete(int count){
			if (mediaBGM != null){
				mediaBGM.stop();
				mediaBGM.release();
				mediaBGM = null;
			}
		}
	};
	/**
	 * Shared by every fade; each BGM control halts it first, so a fade in progress does not keep
	 * lowering a track that was just restarted, paused or replaced.
	 */
	private TimerManager.TimerObject timerVolume = TimerManager.instance.create().setCount(60).setDuration(1200).setListener(updateVolumeListener);

	/* SE */
	private ArrayList<MediaPlayer> listSound = new ArrayList<MediaPlayer>();

	/**
	 * With a context, MediaPlayer.create returns a prepared player or null on failure. Without
	 * one, the URL is prepared asynchronously and the player starts itself once prepared; setup
	 * failures are only logged, and the unprepared player is still returned.
	 */
	private MediaPlayer createPlayer(Context context,String url){
		MediaPlayer media = null;
		if(context != null){
			media = MediaPlayer.create(context, Uri.parse(url));
		}else{
			media = new MediaPlayer();
			media.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				@Override public void onPrepared(MediaPlayer mp){
					if(mp.isPlaying() == false){
						mp.start();
					}
				}
			});
			try{
				media.setDataSource(url);
				media.prepareAsync();
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}catch (IllegalStateException e){
				e.printStackTrace();
			}catch (IOException e){
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return media;
	}
	public void playSound(Context context,String url){
		if(!SystemUtil.isNetworkConnected(context) && url.equals("http://")){
			return;
		}
		MediaPlayer mediaSound = createPlayer(context,url);
		if(mediaSound == null){
			return;
		}
		if(listSound != null){
			listSound.add(mediaSound);
		}
		// Each effect removes and releases its own player on completion, so listSound holds only
		// effects still playing.
		mediaSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override public void onCompletion(MediaPlayer mp){
				if(listSound != null){
					listSound.remove(mp);
				}
				mp.stop();
				mp.release();
			}
		});
		try{
			if(mediaSound.isPlaying() == false){
				mediaSound.start();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void stopSound(){
		try{
			if(listSound != null){
				// Drains from the front, stopping and releasing each player; an exception ends the
				// loop silently and leaves the rest in the list.
				while(listSound.size() > 0){
					MediaPlayer mp = listSound.remove(0);
					mp.stop();
					mp.release();
				}
			}
		}catch(Exception e){ }
	}
	/* BGM */
	public void controllBGM(Context context,String path,int controll,boolean loop,boolean isFadeIn,boolean ignore){
		// Replacing a track applies only to a start request with a non-empty path. With ignore
		// set, any playing track is kept; otherwise it is kept only when it already plays the same
		// path.
		if(mediaBGM != null && path.equals("") == false && controll == CONTROLL_START)
		{
			if(ignore)
			{
				if(mediaBGM.isPlaying())return;
			}else
			{
				if(mediaBGM.isPlaying() && pathBGM.equals(path))return;
			}
			if(timerVolume.isRunning)
			{
				timerVolume.stop(false);
			}
			mediaBGM.stop();
			mediaBGM.release();
			mediaBGM = null;
		}
		if(mediaBGM == null){
			// From here on a player exists whenever the network check passes and creation
			// succeeds, and pathBGM records which source it plays.
			if(!SystemUtil.isNetworkConnected(context) && path.equals("http://")){
				return;
			}
			pathBGM = path;
			mediaBGM = createPlayer(context,path);
			if(mediaBGM == null){
				return;
			}
			mediaBGM.setLooping(loop);
			// A non-looping track that ends is reset to idle while mediaBGM still references it.
			mediaBGM.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override public void onCompletion(MediaPlayer mp){
					if(!mp.isLooping()){
						mp.reset();
					}
				}
			});
		}
		if(mediaBGM != null){
			switch(controll){
				case CONTROLL_START:	playBGM();		break;
				case CONTROLL_PAUSE:	pauseBGM();		break;
				case CONTROLL_STOP:		stopBGM();		break;
			}
		}
	}
	public void controllBGM(Context context,String path ,int controll,boolean loop){
		controllBGM(context,path,controll,loop,true,false);
	}
	public void pauseBGM(){
		if(mediaBGM != null && bgmState != CONTROLL_STOP)
		{
			bgmState = CONTROLL_PAUSE;
			if(timerVolume.isRunning)
			{
				timerVolume.stop(false);
			}
			// Saved so reStartBGM can seek back to it.
			playbackPosition = mediaBGM.getCurrentPosition();
			mediaBGM.pause();
		}
	}
	public void reStartBGM(){
		// Ignored after stopBGM, since bgmState stays CONTROLL_STOP until playBGM runs.
		if(mediaBGM != null && bgmState != CONTROLL_STOP)
		{
			if(timerVolume.isRunning)
			{
				timerVolume.stop(false);
			}
			mediaBGM.seekTo(playbackPosition);
			playBGM();
		}
	}
	public void playBGM(){
		if(mediaBGM != null){
			bgmState = CONTROLL_START;
			if(timerVolume.isRunning)
			{
				timerVolume.stop(false);
			}
			mediaBGM.setVolume(1, 1);
			try{
				if(mediaBGM.isPlaying() == false){
					mediaBGM.start();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	public void stopBGM(boolean fadeout){
		if (mediaBGM != null){
			bgmState = CONTROLL_STOP;
			try{
				// Stops at once when no fade is wanted, a fade is already running or nothing
				// plays; otherwise mediaBGM stays set until the fade timer's completion releases
				// it.
				if(!fadeout || timerVolume.isRunning || !mediaBGM.isPlaying())
				{
					mediaBGM.stop();
					mediaBGM.release();
					mediaBGM = null;
				}else
				{
					timerVolume.start();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	public void stopBGM(){
		stopBGM(true);
	}
	public void destroy(){
		if (mediaBGM != null){
			if(mediaBGM.isPlaying()){
				mediaBGM.stop();
			}
			mediaBGM.release();
			mediaBGM = null;
		}
		stopSound();

		if (timerVolume != null) {
			timerVolume.destroy();
		}

	}
}
