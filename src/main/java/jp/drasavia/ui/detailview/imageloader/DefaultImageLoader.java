/*
 * Sets up the Universal Image Loader on one lazily created shared instance, with a placeholder
 * drawable, a fade-in and an on-disk cache. initBase builds display options that show defaultThum
 * while loading, for an empty URI and on failure, and fade images in over 300 ms. It then
 * configures a disk cache that expires after one day and six loader threads, and initializes the
 * shared instance with that configuration. defaultThum is read only when initBase builds the
 * options, so setDefaultThum changes loads only if it is called before initBase.
 */
package jp.drasavia.ui.detailview.imageloader;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;

import jp.drasavia.common.R;
import jp.drasavia.core.BaseImageLoader;

/**
 * リストの画像読み込み。
 */

public class DefaultImageLoader extends BaseImageLoader {
    /** アクセッサ */
    private static volatile DefaultImageLoader instance = null;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DefaultImageLoader getInstance(){
        if(instance == null)
            instance = new DefaultImageLoader();
        return instance;
    }

    /**
     * Static, so the value set through setDefaultThum is shared by every DefaultImageLoader;
     * initBase copies it into the display options when it builds them.
     */
    private static int defaultThum = R.drawable.default_thum;

    /**
     * Returns a re-encoded copy: src is compressed into memory with the given format and quality,
     * and those bytes are decoded into a new Bitmap, so a lossy format at low quality carries its
     * compression artifacts into the result.
     */
    private Bitmap codec(Bitmap src, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        src.compress(format, quality, os);

        byte[] array = os.toByteArray();
        return BitmapFactory.decodeByteArray(array, 0, array.length);
    }

    public void setDefaultThum(int thum){
        defaultThum = thum;
    }

    /**
     * UIL初期化処理
     */
    @SuppressWarnings("deprecation")
    @Override
    public void initBase(Application app){
        // Cache files go under the app's external cache directory in "drasavia/list", kept apart
        // from the detail loader's "drasavia/detail".
        File cacheDir = new File(app.getExternalCacheDir(), "drasavia/list");

        // All three placeholder cases use the same drawable, and resetViewBeforeLoading resets the
        // target view before each load so a reused view does not keep its old image meanwhile.
        DisplayImageOptions option = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultThum)
                .showImageForEmptyUri(defaultThum)
                .showImageOnFail(defaultThum)
                .bitmapConfig(imgLoaderConfig)
                .imageScaleType(imgLoaderScaleType)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .delayBeforeLoading(0)
                .decodingOptions(new BitmapFactory.Options())
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // The disk cache treats files older than 86400 seconds (24 hours) as expired, and six
        // threads load images in parallel.
        ImageLoaderConfiguration.Builder configuration = new ImageLoaderConfiguration.Builder(app)
                .diskCache(new LimitedAgeDiscCache(cacheDir, 86400L))
                .threadPoolSize(6)
                .defaultDisplayImageOptions(option)
                ;
        // Initializes the shared instance rather than this, so calling initBase on another object
        // still configures the one getInstance returns.
        DefaultImageLoader.getInstance().init(configuration.build());
    }
}
