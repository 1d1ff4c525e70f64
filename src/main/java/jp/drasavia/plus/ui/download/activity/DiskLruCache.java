package jp.drasavia.plus.ui.download.activity;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded articles live, and how they are removed. Under the download folder of
 * ContentDownLoadManager, "comic/<titleNo>/<articleNo>/" holds an article's page images and
 * "comic/<titleNo>/<articleNo>.json" its content JSON.
 */
public class DiskLruCache {

	private static final String COMIC_FOLDER = "comic";

	private DiskLruCache() {
	}

	private static File comicDir(File downloadDir) {
		return new File(downloadDir, COMIC_FOLDER);
	}

	private static File comicDir(Context context) {
		return comicDir(new File(context.getFilesDir(), ContentDownLoadManager.DOWNLOAD_FOLDER));
	}

	/** The folder "no" inside the folder "parent" ("" for the comic folder itself). */
	public static File getDiskCacheDir(Context context, String parent, int no) {
		return new File(new File(comicDir(context), parent), String.valueOf(no));
	}

	/** The folder of one downloaded article. */
	public static File getDiskCacheDir(Context context, int titleNo, int articleNo) {
		return getDiskCacheDir(context, String.valueOf(titleNo), articleNo);
	}

	/** The path of an article's folder; ContentDownLoadManager must be initialized. */
	public static String getBaseDownLoadImagePath(int titleNo, int articleNo) {
		File dir = comicDir(ContentDownLoadManager.getInstance().getDownloadDir());
		return new File(new File(dir, String.valueOf(titleNo)), String.valueOf(articleNo)).getPath();
	}

	/** The path of page index of an article, in the folder basePath. */
	public static String getDownLoadImagePath(String basePath, int titleNo, int articleNo, int index) {
		return new File(basePath, titleNo + "_" + articleNo + "_" + index).getPath();
	}

	/** The path of an article's content JSON; ContentDownLoadManager must be initialized. */
	public static String getDownLoadJson(int titleNo, int articleNo) {
		File dir = comicDir(ContentDownLoadManager.getInstance().getDownloadDir());
		return new File(new File(dir, String.valueOf(titleNo)), articleNo + ".json").getPath();
	}

	/**
	 * With withContents, removes dir and everything in it. Without, removes dir only when it is
	 * empty, so a title folder stays while it still holds other articles.
	 */
	public static void clearCacheFile(File dir, boolean withContents) {
		if (withContents) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						clearCacheFile(file, true);
					} else {
						file.delete();
					}
				}
			}
		}
		dir.delete();
	}

	/** Removes one file. */
	public static void clearCacheDirectFile(File file) {
		file.delete();
	}
}
