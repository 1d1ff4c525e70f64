/*
 * Configures a second Universal Image Loader instance that sets no placeholder images. Its disk
 * cache lives under drasavia/detail in the external cache directory, names files by MD5.getHash of
 * the image URI and treats entries older than 86400 seconds as expired. Its default display
 * options keep the previous image in the view while a new one loads and write to disk but not to
 * memory, even though a memory cache is configured. The finished configuration is applied to the
 * instance returned by getInstance.
 */
package jp.drasavia.ui.detailview.imageloader;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

import jp.drasavia.core.BaseImageLoader;
import jp.drasavia.security.MD5;

public class EmptyImageLoader extends BaseImageLoader {
    /** アクセッサ */
    private static EmptyImageLoader instance = null;
    /**
     * Lazily creates one instance on the first call and returns it on every later call.
     */
    public static EmptyImageLoader getInstance(){
        if(instance == null)
            instance = new EmptyImageLoader();
        return instance;
    }

    /**
     * UIL初期化処理
     */
    @SuppressWarnings("deprecation")
    @Override
    public void initBase(Application app){
        Context contAppl = app.getApplicationContext();
        File cacheDir = new File(contAppl.getExternalCacheDir(), "drasavia/detail");

        // With no loading, empty-URI or failure image set, the view content is left unchanged
        // while loading and when a load fails.
        DisplayImageOptions option = new DisplayImageOptions.Builder()
                .bitmapConfig(imgLoaderConfig)
                .imageScaleType(imgLoaderScaleType)
                .resetViewBeforeLoading(false)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .delayBeforeLoading(0)
                .decodingOptions(new BitmapFactory.Options())
                .build();

        // The memory cache holds 10*1024*1024 = 10,485,760 bytes of bitmaps, but because the
        // defaults above set cacheInMemory to false, only loads whose own options turn it on fill
        // it.
        ImageLoaderConfiguration.Builder configuration = new ImageLoaderConfiguration.Builder(app)
                .memoryCache(new LruMemoryCache(10*1024*1024))
                .diskCache(new LimitedAgeDiscCache(cacheDir, null, new FileNameGenerator() {
                    @Override
                    public String generate(String s) {
                        return MD5.getHash(s);
                    }
                }, 86400L))
                .imageDownloader(new BaseImageDownloader(app))
                .imageDecoder(new BaseImageDecoder(false))
                .defaultDisplayImageOptions(option)
                ;
        EmptyImageLoader.getInstance()
        .init(configuration.build());
    }
}
