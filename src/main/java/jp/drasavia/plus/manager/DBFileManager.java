/*
 * Backs up and restores the app's database file by copying it to or from a folder named after the
 * package on external storage. backup and recovery each run filecopy on a new background thread
 * with source and destination swapped, and the database path comes from DatabaseManager's writable
 * database. recoveryPopUp offers recovery through a confirmation dialog only when the backup file
 * already exists, and recovery shows a success toast only when the copy succeeds. The single
 * instance is exposed through the public static field.
 */
package jp.drasavia.plus.manager;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import jp.drasavia.manager.DatabaseManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.utils.ToastUtil;

public class DBFileManager {
	public static DBFileManager instance = new DBFileManager();
	public static String DB_FILE_NAME = "comicodb.db";
	
	private DBFileManager() {}
	
	public void backup() {
		new Thread(new Runnable() {
			@Override
			public void  run() {
				File sdCardDir = new File(getCopyDirPath());
				// mkdir creates only the last directory level, so the external storage root must
				// already exist.
				if (!sdCardDir.exists()) {
					sdCardDir.mkdir();
				}
				
				String src = DatabaseManager.getIns().getWritableDatabase().getPath();
				String dst = getCopyFilePath();
				filecopy(src, dst);
			}
		}).start();
	}
	
	public void recovery() {
		new Thread(new Runnable() {
			@Override
			public void  run() {
				String src = getCopyFilePath();
				String dst = DatabaseManager.getIns().getWritableDatabase().getPath();
				// The toast is posted to the main looper because this runs on a worker thread; a
				// failed copy shows nothing and only prints its stack trace.
				if (filecopy(src, dst)) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.show(R.string.db_recover_alert_success);
						}
					});
				}
			}
		}).start();
	}
	
	public boolean hasCopyFile() {
		File file = new File(getCopyFilePath());
		return file.exists();
	}
	
	public void recoveryPopUp(Activity activity) {
		if(hasCopyFile()) {
			PopupDialog.create(activity).setContent(activity.getString(R.string.db_recover_alert_content)).
			setButton(R.string.ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is closed straight away; the copy carries on in the background
					// and reports success later through the toast.
					DBFileManager.instance.recovery();
					PopupDialog.close();
				}
			}).setButtonCancle(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupDialog.close();
				}
			}).show();
		}
	}
	
	public String getCopyFilePath() {
		return getCopyDirPath() + "/" + DB_FILE_NAME;
	}
	
	public String getCopyDirPath() {
		return Environment.getExternalStorageDirectory() + "/" + DrasaviaApplication.getIns().getPackageName();
	}
	
	/**
	 * Opening the FileOutputStream truncates or creates the destination, then transferTo copies
	 * chi.size() bytes starting at position 0; any exception, such as a missing source, returns
	 * false.
	 */
	private boolean filecopy(String src, String dist) {
		File fi = new File(src);
		File fo = new File(dist);
		try {
			FileInputStream fis = new FileInputStream(fi);
			FileChannel chi = fis.getChannel();
			FileOutputStream fos = new FileOutputStream(fo);
			FileChannel cho = fos.getChannel();
			chi.transferTo(0, chi.size(), cho);
			
			chi.close();
			cho.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
