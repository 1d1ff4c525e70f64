/*
 * Lazily created singleton that starts or cancels device vibration, looking up the Vibrator
 * service from the supplied context on each call.
 */
package jp.drasavia.manager;

import android.content.Context;
import android.os.Vibrator;

public class VibrationManager {

	public static VibrationManager instance = null;
	private Vibrator vibe;


	/**
	 * Not synchronized; the instance is built on first call.
	 */
	public static VibrationManager getInstance(){
		if(instance == null){
			instance = new VibrationManager();
		}
		return instance;
	}

	private VibrationManager(){
		if(instance != null){
			throw new Error("Singleton double-instantiation, should never happen!");
		}
	}


	public void vibe(Context context,long time){
		vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibe.vibrate(time);
	}

	public void stop(Context context){
		vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibe.cancel();
	}

}
