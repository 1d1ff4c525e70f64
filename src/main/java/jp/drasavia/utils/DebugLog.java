/*
 * Joins its variadic arguments into one line and writes it to android.util.Log under a single tag,
 * but only while the static isDebugMode flag is set; t also prefixes the wall-clock time and the
 * calling method. saveLogFile ignores the flag: it writes the given user info and then a dump of
 * logcat into a new text file and returns that file's path, or null if anything fails.
 */
package jp.drasavia.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * デバッグログ. isDebugMode が true の時だけ出力する。
 * 引数はまとめて1行にして出力する。
 */
public class DebugLog {

	/**
	 * Read on every call, so switching it at runtime takes effect for the next log call.
	 */
	public static boolean isDebugMode = false;

	private static final String TAG = "Drasavia";

	public static void v(Object... args) {
		if (isDebugMode) Log.v(TAG, join(args));
	}

	public static void d(Object... args) {
		if (isDebugMode) Log.d(TAG, join(args));
	}

	public static void i(Object... args) {
		if (isDebugMode) Log.i(TAG, join(args));
	}

	public static void e(Object... args) {
		if (isDebugMode) Log.e(TAG, join(args));
	}

	/** 呼び出し元と時刻を付けて出力する */
	public static void t(Object... args) {
		if (!isDebugMode) return;
		// trace[0] is t itself, so trace[1] is the method that called t.
		StackTraceElement[] trace = new Throwable().getStackTrace();
		String caller = trace.length > 1 ? trace[1].getClassName() + "." + trace[1].getMethodName() : "";
		Log.v(TAG, System.currentTimeMillis() + " " + caller + " " + join(args));
	}

	private static String join(Object... args) {
		StringBuilder sb = new StringBuilder();
		for (Object arg : args) {
			// A space goes only between arguments; null becomes "null", so ("page", 3, null) gives
			// "page 3 null", and no arguments give "".
			if (sb.length() > 0) sb.append(" ");
			sb.append(arg);
		}
		return sb.toString();
	}

	/**
	 * logcat の内容をユーザー情報と共にファイルに保存する.
	 * @return 保存したファイルのパス。失敗時は null
	 */
	public static String saveLogFile(Context context, String type, String userInfo, String folderPath) {
		try {
			File folder = new File(folderPath);
			if (!folder.exists() && !folder.mkdirs()) return null;
			// The type, an underscore, the local time to the second, then ".txt"; a second save
			// with the same type within the same second opens the same name and overwrites it.
			String name = type + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
			File file = new File(folder, name);
			FileOutputStream out = new FileOutputStream(file);
			out.write(userInfo.getBytes("UTF-8"));
			try {
				// "-d" dumps the current buffer and exits, so the readLine loop ends.
				Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					out.write((line + "\n").getBytes("UTF-8"));
				}
				reader.close();
			} catch (Exception e) {
				// A logcat failure is recorded inside the file, so the user info is still saved
				// and the path returned.
				out.write(("logcat: " + e + "\n").getBytes("UTF-8"));
			}
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.e(TAG, "saveLogFile", e);
			return null;
		}
	}
}
