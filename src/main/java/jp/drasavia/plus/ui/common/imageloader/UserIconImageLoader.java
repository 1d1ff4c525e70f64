/*
 * Lazily created singleton image loader for user icons, configured in initBase like the banner
 * loader: a shared disk cache directory, a 10 MB LRU memory cache, disk-only caching by default,
 * and init applied to the singleton. It differs in two ways. It shows the profile_icon drawable
 * when the URI is empty or loading fails, and it does not clear the view before loading, so the
 * previous image stays until the new one arrives.
 */
package jp.drasavia.plus.ui.common.imageloader;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

import jp.drasavia.core.BaseImageLoader;
import jp.drasavia.plus.R;

public class UserIconImageLoader extends BaseImageLoader {

    private static UserIconImageLoader instance;
    private static String mUrl = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UserIconImageLoader getInstance() {
        if (instance == null) {
            instance = new UserIconImageLoader();

        }

        return instance;
    }

    @Override
    public void initBase(Application app) {

        File cacheDir = new File(app.getApplicationContext().getExternalCacheDir(), "drasavia/image");
        DisplayImageOptions option = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.profile_icon)
            .showImageOnFail(R.drawable.profile_icon)
            .bitmapConfig(imgLoaderConfig)
            .imageScaleType(imgLoaderScaleType)
            .resetViewBeforeLoading(false)
            .cacheOnDisk(true)
            .cacheInMemory(false)
            .delayBeforeLoading(0)
            .build();

        ImageLoaderConfiguration.Builder configuration = new ImageLoaderConfiguration.Builder(app)
            .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
            .diskCache(new LimitedAgeDiscCache(cacheDir, 24))
            .defaultDisplayImageOptions(option)
            .imageDownloader(new BaseImageDownloader(app))
            .imageDecoder(new BaseImageDecoder(false));

        // Initializes the singleton, not necessarily this object, so calling initBase on any
        // instance configures the one that getInstance returns.
        getInstance().init(configuration.build());
    }
}
