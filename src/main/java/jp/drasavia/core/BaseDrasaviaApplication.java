package jp.drasavia.core;

import android.app.Application;

import java.io.File;

/**
 * Base of the app's Application: keeps the running instance and the parts that the debug tools
 * call on it (account and token helpers are filled in by the app).
 */
public abstract class BaseDrasaviaApplication extends Application {

	/**
	 * Set in onCreate, so it is null until the Application has been created.
	 */
	protected static Application instance = null;

	public static BaseDrasaviaApplication getIns() {
		return (BaseDrasaviaApplication) instance;
	}

	public static BaseDrasaviaApplication getInsCus() {
		return (BaseDrasaviaApplication) instance;
	}

	/** Folder of the saved log files */
	public static String getPathLogFile() {
		// Needs onCreate to have run first, since it reads instance.
		return new File(instance.getFilesDir(), "log").getAbsolutePath();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public abstract void clearAccount();

	public abstract String getStringUserInfo();

	public abstract void saveClashToken();

	public abstract void saveClashRefreshToken();

	public abstract void saveReminderPopupTime7Days();

	/** Deletes the app's files, caches, preferences and databases */
	public void clearApplicationData() {
		File appDir = new File(getApplicationInfo().dataDir);
		String[] children = appDir.list();
		if (children == null) return;
		for (String child : children) {
			// The "lib" folder is kept; everything else under the data folder is deleted.
			if (!child.equals("lib")) deleteFile(new File(appDir, child));
		}
	}

	/**
	 * Children are deleted before their folder, because a folder can only be deleted once it is
	 * empty.
	 */
	private static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) deleteFile(child);
		}
		file.delete();
	}
}
