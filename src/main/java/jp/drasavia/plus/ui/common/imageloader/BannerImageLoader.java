/*
 * Lazily created singleton image loader for banners. initBase builds default display options from
 * the inherited bitmap config and scale type, and sets a 10 MB LRU memory cache and an age-limited
 * disk cache under the external cache directory. It then initializes the singleton rather than the
 * receiver. The default options reset the target view before loading and cache on disk only, not
 * in memory.
 */
package jp.drasavia.plus.ui.common.imageloader;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import jp.drasavia.core.BaseImageLoader;

public class BannerImageLoader extends BaseImageLoader {

    private static BannerImageLoader instance;

    public static synchronized BannerImageLoader getInstance() {
        if (instance == null) {
            instance = new BannerImageLoader();
        }
        return instance;
    }

    @Override
    public void loadImage(String uri, ImageLoadingListener listener) {
        super.loadImage(uri, listener);
    }

    @Override
    public void initBase(Application app) {
        // UserIconImageLoader uses the same directory, so both loaders share cached files;
        // getExternalCacheDir() can return null, and File then treats the child as a relative
        // path.
        File cacheDir = new File(app.getApplicationContext().getExternalCacheDir(), "drasavia/image");
        DisplayImageOptions option = new DisplayImageOptions.Builder()
            .bitmapConfig(imgLoaderConfig)
            .imageScaleType(imgLoaderScaleType)
            .resetViewBeforeLoading(true)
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

        getInstance().init(configuration.build());
    }
}
