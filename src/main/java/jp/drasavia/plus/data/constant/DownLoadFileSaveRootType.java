/*
 * Pairs two int type codes with absolute folders under external storage, and adds a cache folder
 * path; the three paths are built once, when the class is first initialized.
 */
package jp.drasavia.plus.data.constant;

import android.os.Environment;

import jp.drasavia.plus.core.DrasaviaApplication;

public class DownLoadFileSaveRootType {

	public final static int TYPE_PICTURE_DRASAVIA_ROOT_VALUE = 0;
	public final static String PATH_PICTURE_DRASAVIA_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/drasavia";
	public final static int TYPE_ANIMATION_DOWNLOAD_ROOT_VALUE = 1;
	public final static String PATH_ANIMATION_DOWNLOAD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/animation";

	/**
	 * Calls DrasaviaApplication.getIns() during initialization, so the application instance must
	 * already exist before any path here is first read.
	 */
	public final static String PATH_TMP_DOWNLOAD_ROOT = DrasaviaApplication.getIns().getExternalCacheDir() + "/drasavia/animation";

}
