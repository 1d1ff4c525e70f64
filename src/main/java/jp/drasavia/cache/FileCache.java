/*
 * Stores string values as caller-named files in one folder. put writes a value through CacheUtil
 * and then calls trim, which keeps the folder within the byte budget by deleting the least
 * recently modified files first.
 */
package jp.drasavia.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files of one named cache in one folder. When the folder grows past maxKbSizes, the oldest files
 * are removed.
 */
public class FileCache {

    private final File mCacheDir;
    private final long mMaxBytes;

    public FileCache(File cacheDir, int maxKbSizes) {
        this.mCacheDir = cacheDir;
        // The long multiplier keeps large kilobyte values from overflowing int.
        this.mMaxBytes = maxKbSizes * 1024L;
        if (!cacheDir.exists()) cacheDir.mkdirs();
    }

    public boolean has(String filename) {
        return new File(mCacheDir, filename).exists();
    }

    public FileEntry get(String filename) {
        File file = new File(mCacheDir, filename);
        return file.exists() ? new FileEntry(filename, file) : null;
    }

    public void put(String filename, String value) throws IOException {
        // Recreates the folder if it was removed after construction.
        if (!mCacheDir.exists()) mCacheDir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(mCacheDir, filename));
        try {
            CacheUtil.create(value).writeTo(out);
        } finally {
            CacheUtil.close(out);
        }
        trim();
    }

    private void trim() {
        File[] files = mCacheDir.listFiles();
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // The last file after sorting, the newest, is never deleted. For example, with a 100 KB
        // budget and files of 60, 50 and 40 KB from oldest to newest, the total is 150, deleting
        // the 60 KB file leaves 90, and the loop stops.
        for (int i = 0; i < files.length - 1 && total > mMaxBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
