package jp.drasavia.plus.ui.download.activity;

import android.app.Application;

import java.io.File;
import java.io.IOException;

import jp.drasavia.cache.FileCache;
import jp.drasavia.cache.FileEntry;

/**
 * Process-wide store under the app's files folder ("download"): named caches of downloaded JSON
 * (RequestManager keeps the last home, store, date and ranking answers in the default one) and,
 * through DiskLruCache, the folders of downloaded articles.
 */
public class ContentDownLoadManager {

	public static final String defaultCacheName = "json";
	static final String DOWNLOAD_FOLDER = "download";

	public static final ContentDownLoadManager instance = new ContentDownLoadManager();

	/**
	 * Volatile so a thread calling getInstance sees the folder set by initialize on another
	 * thread.
	 */
	private volatile File mDownloadDir;
	private int mMaxKbSizes;

	private ContentDownLoadManager() {
	}

	/**
	 * Called once, when the application starts. maxKbSizes bounds each named cache; 0 means no
	 * bound.
	 */
	public static synchronized void initialize(Application context, int maxKbSizes) {
		// 0 or a negative value becomes Integer.MAX_VALUE, which acts as no bound.
		instance.mMaxKbSizes = maxKbSizes > 0 ? maxKbSizes : Integer.MAX_VALUE;
		instance.mDownloadDir = new File(context.getFilesDir(), DOWNLOAD_FOLDER);
	}

	public static ContentDownLoadManager getInstance() {
		// Every access goes through this, so any use before initialize throws.
		if (instance.mDownloadDir == null) throw new IllegalStateException("Not initialized. You must call ContentDownLoadManager.initialize() first");
		return instance;
	}

	/** The root folder of all downloads. */
	File getDownloadDir() {
		return getInstance().mDownloadDir;
	}

	/** The text last put under key in the default cache, or null. */
	public String getDiskCacheData(String key) {
		// Reads without the lock that put holds.
		FileEntry entry = cache(defaultCacheName).get(fileName(key));
		return entry == null ? null : entry.getString();
	}

	/** IO failures are only logged, so the value may not be stored. */
	public void put(String cacheName, String key, String value) {
		if (cacheName == null || key == null || value == null) return;
		try {
			// One lock on the instance serializes writes to all caches, not only to this
			// cacheName.
			synchronized (this) {
				cache(cacheName).put(fileName(key), value);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private FileCache cache(String cacheName) {
		// A new FileCache object on every call. The cache name is made file-safe like the keys.
		return new FileCache(new File(getDownloadDir(), fileName(cacheName)), mMaxKbSizes);
	}

	/** Keeps letters, digits, '.', '_' and '-'; anything else becomes '_'. */
	private static String fileName(String key) {
		// For example, "home/list?1" becomes "home_list_1". Different keys can share a file: "a/b"
		// and "a?b" both become "a_b".
		return key.replaceAll("[^A-Za-z0-9._-]", "_");
	}
}
