/*
 * Static helpers for an Android app that share no state and can be called in any order. They cover
 * blank-string and hex checks, whole-file byte writes and reads, folder clearing, a character sort
 * key, gzip sniffing of streams, stream copying, date reformatting and a 24-hour recency test.
 * They also build share-image file URIs under external storage and look up the status bar height.
 * Several helpers catch their own failures and return false, null or an empty string instead of
 * throwing.
 */
package jp.drasavia.plus.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import jp.drasavia.utils.DebugLog;

public class Utility{
	/**
	 * True for null and for strings that are empty after trim, so "  " counts as empty; any
	 * non-String object is never empty.
	 */
	static public boolean isEmpty(Object a_target){
		return a_target == null || a_target instanceof String && "".equals(((String)a_target).trim());
	}

	public static byte[] hexToByteArray(String hex) {
		byte[] ret = null;
		try {
			if (hex == null || hex.length() == 0) {
				return null;
			}
			// Each pair of hex digits becomes one byte, and an odd length drops the last digit, so
			// "0aF" gives one byte 0x0a. The cast wraps values above 0x7f, so "ff" gives -1. If a
			// pair is not hex, parseInt throws in the loop and the partly filled array is
			// returned, with the remaining bytes left at 0.
			ret = new byte[hex.length() / 2];
			for (int i = 0; i < ret.length; i++) {
				ret[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	//ファイル書き込み
	public static boolean writeBytes(byte[] a_bytes, File a_path){
		FileOutputStream fileOut = null;
		try{
			// Opens for overwrite, not append. Any exception returns false, and the stream is
			// closed in finally on every path.
			fileOut = new FileOutputStream(a_path);
			fileOut.write(a_bytes);

		}catch (FileNotFoundException e) {
			return false;

		}catch (IOException e) {
			return false;

		}catch (Exception e) {
			return false;

		}finally{
			try{
				if(fileOut != null) fileOut.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	// ファイル読み込み
	public static boolean readBytes(byte[] a_bytes, File a_path){
		FileInputStream fileIn = null;
		try{
			fileIn = new FileInputStream(a_path);
			// A single read fills at most a_bytes.length bytes and may fill fewer. The count is
			// not checked, so true only means no exception occurred.
			fileIn.read(a_bytes);

		}catch (FileNotFoundException e) {
			return false;

		}catch (IOException e) {
			return false;

		}catch (Exception e) {

			return false;

		}finally{
			try{
				if(fileIn != null) fileIn.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	//null or 空文字判定
	public static boolean isNullString(String a_target){
		// Unlike isEmpty, a whitespace-only string is not treated as empty here.
		if(a_target == null || "".equals(a_target)){
			return true;
		}
		return false;
	}

	// 小数点以下を四捨五入
	public static int roundUp(double pointVal) {
		// Formatter rounds "%.0f" half up, so 2.5 gives 3 and -2.5 gives -3. The text is then
		// parsed back, so values outside int range throw NumberFormatException.
		String strD = String.format("%.0f", pointVal);
		return Integer.valueOf(strD).intValue();
	}

	/**
	 * フォルダの中身を削除する。中身が取得できない場合はフォルダ自体を削除する
	 * @param a_path
	 */
	public static void deleteListOfFiles(String a_path) {
		File dir = new File(a_path);

		// Recursion removes files at every depth but keeps the subfolders and the top folder. The
		// exception is a path whose listing returns null, such as a plain file, which is deleted
		// itself.
		if (dir.exists()) {
			File[] files = dir.listFiles();

			if (files == null) {
				dir.delete();
			}
			else {
				for (File file : files) {
					if (file.isDirectory()) {
						deleteListOfFiles(file.getAbsolutePath());
					}
					else {
						file.delete();
					}
				}
			}
		}
	}

	public static boolean deleteFile(String a_filePath) {
		boolean result = false;
		File file = new File(a_filePath);
		// Returns false both when the file is missing and when the delete fails.
		if (file.exists()) {
			result = file.delete();
		}

		return result;
	}

	public static boolean isSDCardAvailable(){
        boolean sdCardStatus = false;
        try{
            // Any exception from the state query leaves the result false, meaning unavailable.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            	sdCardStatus = true;
        	}

        }catch(Exception e){}
        return sdCardStatus;
    }

	//プライオリティをセットする　対象はアルファベットと数字
	public static int setPriority(Context context, int p) {
		// Builds a sort key from a character code. Hiragana and katakana keep their codes, which
		// stay below 70000. Digits get +70100 and all other characters +80000. ASCII letters get
		// +70000 only under a Japanese locale, so 'A' (65) gives 70065 there but stays 65
		// elsewhere, and '5' (53) gives 70153.
		int priority = p;
		// Locale.JAPAN is ja_JP, so equals needs both language and country to match, and a plain
		// "ja" locale does not count.
		Locale local = context.getResources().getConfiguration().locale;
		if( priority >= 65 && priority <= 90 ){
			if(local.equals(Locale.JAPAN)){
				priority += 70000;
			}

		}else if( priority >= 97 && priority <= 122 ){
			if(local.equals(Locale.JAPAN)){
				priority += 70000;
			}
		}
		else if (priority >= 0x3040 && priority <= 0x309f)
		{
			// ひらがなはそのまま
		}
		else if ((priority >= 0x309f) && (priority <= 0x30ff))
		{
			// カタカナはそのまま
		}
		else if (priority >= 0x30 && priority <= 0x39)
		{
			priority = priority + 70000 + 100;
		}
		else {
			priority += 80000;
		}
		return priority;
	}

	/**
	 * 圧縮ストリームの解凍
	 *
	 * @param a_input
	 * @return
	 */
	public static InputStream decompressStream(InputStream a_input) {
		// A pushback buffer of two bytes is exactly enough to return the two sniffed bytes to the
		// stream.
		PushbackInputStream pb = new PushbackInputStream(a_input, 2); //ジャスト
										// 2バイト
		byte[] signature = new byte[2];

		// 2バイト取り出し
		try {
			pb.read(signature); //a_inputから先頭2バイト読み込み
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 取り出した2バイトを元に戻す
		try {
			// Pushing the bytes back lets the returned stream, gzip or not, start at the first
			// byte of the original data.
			pb.unread(signature);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The & 0xff is needed because 0x8b is negative as a signed byte, so comparing
		// signature[1] to 0x8b directly could never match.
		if (signature[0] == 0x1f
				&& (signature[1] & 0xff) == 0x8b) {
			//もし、gzip形式であるなら
			try {
				a_input = new GZIPInputStream(pb); //a_inputをGZIPに変換
			} catch (IOException e) {
				e.printStackTrace();
			};

		} else {
			// 先頭2バイトを戻したストリームを返す
			a_input = pb;
		}
		return a_input; //gzipストリーム or Pushback
	}

	public static void CopyStream(InputStream is, OutputStream os)
  {
  	try{
         final int buffer_size = 1024;
          byte[] bytes=new byte[buffer_size];
          while(true)
          {
            // Copies in 1024-byte chunks until read returns -1. Neither stream is flushed or
            // closed here, and any failure is rethrown unchecked as RuntimeException.
            int count = is.read(bytes, 0, buffer_size);
            if(count == -1)
            	break;
            os.write(bytes, 0, count);
         }
      }
      catch(Exception ex){
          throw new RuntimeException(ex);
      }
	}

	/**
	 * 日付型のフォーマットを変換する
	 * @param str 変換したい日付
	 * @param prev_format 現在もっている フォーマット
	 * @param new_format 変換したいフォーマット
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateString(String str, String prev_format, String new_format){
		String str_time = "";
 		try {
		// Both formats use the default locale and time zone. When parsing fails, the method
		// returns the initial "".
		SimpleDateFormat prev_style = new SimpleDateFormat(prev_format);
		java.util.Date date_extra = prev_style.parse(str);

		SimpleDateFormat new_style = new SimpleDateFormat(new_format);
		str_time = new_style.format(date_extra);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return str_time;
	}

	/**
	 * 24時間より時間が少ないかどうかを判断する。
	 * @return 少ないtrue
	 */
	public static boolean oneDayBeforeNewMark(String str){

		boolean isNewMark = false;
		SimpleDateFormat prev_style = null;
		try {
			prev_style = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss");

			// The input must be comma-separated year, month, day, hour, minute and second, and
			// unparseable input returns false.
			java.util.Date date_extra = prev_style.parse(str);

			Calendar cal = Calendar.getInstance();
			// Going back one calendar day rolls over month and year ends correctly.
			cal.add(Calendar.DAY_OF_MONTH, -1);
			Date oneDayBefore = cal.getTime();

			prev_style = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// The result is true when the parsed time is at or after the point one day ago. That
			// covers the last day and any future time.
			int nFlg = oneDayBefore.compareTo(date_extra);
			if ( nFlg == 0) {
				isNewMark = true;

			} else if ( nFlg > 0 ) {
				isNewMark = false;

			} else {
				isNewMark = true;

			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return isNewMark;
	}

	public static Uri createUri(Context a_context){
		// The current time in milliseconds becomes the name, so separate calls normally get
		// distinct files.
		return createUri(""+System.currentTimeMillis(), a_context);
	}

	public static Uri createUri(String a_episodeNo, Context a_context){
		String mSdPath = String.format(
				"%s/Android/data/%s/cache/image/share/",
				Environment.getExternalStorageDirectory().getAbsolutePath(),
				a_context.getPackageName());

		// Deletes the plain files already in the share folder, keeping subfolders, and then makes
		// sure the folder exists. The returned URI names tmp_<a_episodeNo>.jpg, but the file
		// itself is not created.
		File file = new File(mSdPath);
		if (file.exists()) {
			File childFileList[] = file.listFiles();
			for (File childFile : childFileList) {
				if (!childFile.isDirectory()) {
					DebugLog.v("shareImageCut childFile :: ", childFile.getName());
					childFile.delete();
				}
			}
		}
		if(!file.exists()) file.mkdirs();

		String fileName = "tmp_" + a_episodeNo + ".jpg";
		return  Uri.fromFile( new File(mSdPath, fileName) );
	}
	
	public static Uri createUriNonDelete(String a_episodeNo, Context a_context){
		String mSdPath = String.format(
				"%s/Android/data/%s/cache/image/share/",
				Environment.getExternalStorageDirectory().getAbsolutePath(),
				a_context.getPackageName());

		File file = new File(mSdPath);
		// Uses the same folder and naming as createUri but skips the clearing step, so earlier
		// images remain.
		if(!file.exists()) file.mkdirs();

		String fileName = "tmp_" + a_episodeNo + ".jpg";
		return  Uri.fromFile( new File(mSdPath, fileName) );
	}

	/**
	 * Wifi接続確認時間かどうかの判断
	 * 現在の条件では常に対象外となる
	 * @return 対象時間はtrue
	 */
	public static boolean isWifiCheckTime() {
		Calendar calendar = Calendar.getInstance();
		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		if ( nowHour < 24 && nowHour > 23 ) {
			return true;
		}

		return false;
	}

	public static int getStatusBarHeight(Context a_context) {
		int statusBarHeight = 0;
		// Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
		// when the name is absent, which leaves the height at 0.
		int resourceId = a_context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = a_context.getResources().getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}
}
