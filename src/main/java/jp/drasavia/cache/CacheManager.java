/*
 * Process-wide entry point to named file caches kept under the app's cache directory. initialize()
 * runs once, records the context and cache dir, renames the default cache to the app's label and
 * creates it with size 1024. getInstance() throws until then. The public has/get/put calls target
 * that default cache, turning each key into a file name through CacheUtil.getFileName. They then
 * delegate to the FileCache under the cacheMap lock. put creates a missing cache on demand; has
 * and get return false or null instead.
 */
package jp.drasavia.cache;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class CacheManager {

    /**
     * Checked twice in initialize(), outside and inside the lock, so the setup work runs once.
     */
    private static boolean initialized = false;
    private static CacheManager instance = new CacheManager();

    /**
     * Stays "cache" if the app label lookup fails; otherwise becomes the label.
     */
    private static String defaultCacheName = "cache";
    private File cacheBaseDir;
    /**
     * Cache name to FileCache; every access is guarded by synchronizing on this map.
     */
    private HashMap<String, FileCache> cacheMap = new HashMap<String, FileCache>();
    private Context context = null;


    private CacheManager() {}

    public static void initialize(Application context){
        initialize(context, 1024);
    }

    private static void initialize(Application context,int DefaultCacheSizes){
        if(!initialized){
            synchronized (instance) {
                if(!initialized){
                    instance.init(context);
                    try {
                        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        PackageManager manager = context.getPackageManager();
                        // The label names the default cache and, through createCache, its
                        // directory under the cache dir.
                        defaultCacheName = pInfo.applicationInfo.loadLabel(manager).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set before the default cache is created, so a failure in createCache still
                    // leaves the manager usable, just with no default cache until put makes one.
                    initialized = true;
                    try {
                        if (!instance.hasCache(defaultCacheName)) instance.createCache(defaultCacheName, DefaultCacheSizes);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
    private void init(Context context){
        cacheBaseDir = context.getCacheDir();
        this.context = context;
    }
    public static CacheManager getInstance(){
        if(!initialized) throw new IllegalStateException("Not initialized. You must call CacheManager.initialize() before getInstance()");
        return instance;
    }


    /**
     * Always builds a fresh FileCache and overwrites any existing entry for the name; callers
     * check hasCache first when that is unwanted.
     */
    private FileCache createCache(String cacheName, int maxKbSizes){
        synchronized (cacheMap) {
            FileCache cache = cacheMap.get(cacheName);
            File cacheDir = new File(cacheBaseDir, cacheName);
            FileCache newCache = new FileCache(cacheDir, maxKbSizes);
            cacheMap.put(cacheName, newCache);
            return newCache;
        }
    }

    public FileCache getCache(){
        return getCache(defaultCacheName);
    }
    /**
     * Re-entering the cacheMap lock is allowed because Java monitors are reentrant.
     */
    private FileCache getCache(String cacheName){
        synchronized (cacheMap) {
            return cacheMap.get(cacheName);
        }
    }



    private boolean hasCache(String cacheName) {
        return cacheMap.containsKey(cacheName);
    }

    public boolean has(String key){
        return has(defaultCacheName, key);
    }
    /**
     * Null cache name or key gives false. Resolving the file name can insert a new key mapping
     * into the database even when the answer is false.
     */
    private boolean has(String cacheName,String key){
        boolean ret = false;
        if(cacheName != null && key != null){
            String filename = CacheUtil.getFileName(key);
            synchronized (cacheMap) {
                FileCache cache = getCache(cacheName);
                if (cache != null) {
                    try {
                        // A NullPointerException from the cache lookup is treated as not present.
                        ret = cache.has(filename);
                    } catch (NullPointerException e) {
                    }
                }
            }
        }
        return ret;
    }

    public FileEntry get(String key){
        return get(defaultCacheName, key);
    }
    /**
     * Returns null for a null name or key, or when the named cache does not exist.
     */
    private FileEntry get(String cacheName,String key){
        FileEntry entry = null;
        if(cacheName != null && key != null){
            String filename = CacheUtil.getFileName(key);
            synchronized (cacheMap) {
                FileCache cache = getCache(cacheName);
                if(cache != null) entry = cache.get(filename);
            }
        }
        return entry;
    }

    public void put(String key,String value){
        put(defaultCacheName,key,value);
    }
    /**
     * Null arguments make this a no-op. A missing cache is created with size 1024 before writing,
     * and IOExceptions from the write are printed and dropped.
     */
    private void put(String cacheName,String key,String value){
        if(cacheName != null && key != null && value != null){
            String filename = CacheUtil.getFileName(key);
            synchronized (cacheMap) {
                FileCache cache = getCache(cacheName);
                if(cache == null){
                    createCache(cacheName, 1024);
                    cache = getCache(cacheName);
                }
                try {
                    cache.put(filename, value);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
