/*
 * Extends the Universal Image Loader type so that displayImage first makes sure the loader is set
 * up, calling the subclass's initBase with the application instance when needed. It also holds
 * shared settings for subclasses: disk caching, six threads, a cache path, a 10 MiB memory cache,
 * and a bitmap format and scale type that depend on the Android version.
 */
package jp.drasavia.core;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public abstract class BaseImageLoader extends ImageLoader
{
	protected static final boolean imgLoaderIsCacheOnDisk = true;
	protected static final int imgLoaderThreadPoolSize = 6;
	protected static final String imgLoaderDefaultCachePath = "drasavia/list";
	/**
	 * Before KitKat, RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap memory but
	 * drops alpha.
	 */
	public static final Bitmap.Config imgLoaderConfig = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT ? Bitmap.Config.RGB_565: Bitmap.Config.ARGB_8888;
	public static final ImageScaleType imgLoaderScaleType = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT ? ImageScaleType.IN_SAMPLE_INT: ImageScaleType.EXACTLY;

	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes.
	 */
	protected static final int memoryCacheSize = 1024 * 1024 * 10;

	/**
	 * Returns false only when the loader isn't set up and no application instance exists;
	 * otherwise it sets up on first use and returns true without checking isInited again.
	 */
	private boolean	reaffirmIsInited()
	{
		if( isInited() == false ){
			Application application = BaseDrasaviaApplication.getIns();
			if( application == null ) return false;
			else initBase(application);
		}
		return true;
	}
	
	public abstract void initBase( Application context );

	@Override
	public void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options, ImageLoadingListener listener, ImageLoadingProgressListener progressListener)
	{
		// With no application yet, the request is dropped silently and no listener callback fires.
		if( reaffirmIsInited() == true ) {
			super.displayImage(uri, imageAware, options, listener, progressListener);
		}
	}
}
