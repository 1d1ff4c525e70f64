/*
 * Static helpers that compare free space on primary external storage with a megabyte threshold and
 * offer one local file to other apps through the system chooser.
 */
package jp.drasavia.plus.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class FileUtil {
	public static boolean checkLocalFreeSize(int size) {
		boolean ret = true;
		try {
			// Integer division truncates bytes to whole megabytes before widening, so 5.9 MB free
			// becomes 5.0 and a threshold of 5 returns false.
			double _size = Environment.getExternalStorageDirectory().getFreeSpace() / (1024 * 1024);
			if(_size >  size){
				ret = true;
			}else{
				ret = false;
			}
		} catch (Exception e) {
			// If the storage query throws, the check reports enough space.
			ret = true;
			e.printStackTrace();
		}

		return ret;
	}

	public static void SendFile(Context context, String pathFile){
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

        emailIntent.setType("plain/text");

        ArrayList<android.net.Uri> uris = new ArrayList<>();

        File fileIn = new File(pathFile);
        Uri u = Uri.fromFile(fileIn);
        uris.add(u);

        // ACTION_SEND_MULTIPLE expects EXTRA_STREAM as a list, so the single file URI is wrapped
        // in one.
        emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(emailIntent, "Send file..."));
	}
}
