/*
 * Downloads EPUB files into a "data" folder under the app's files directory, naming each file by
 * the MD5 hash of its URL, and reads an EPUB's container and package documents to list its page
 * image paths. downloadEpub works out the save path and passes it to asyncHttpFileDownLoadMethod,
 * which writes to a "-dl" temp file and renames it when the download succeeds. Each step of the
 * download is passed to an EpubFileDownloadListener. To list images, call readPathRootFileGson
 * first to get the package document path, then readArrayImagePathGson with that path. Every client
 * built here shares one pool of 10 threads.
 */
package jp.drasavia.manager;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.drasavia.common.R;
import jp.drasavia.core.BaseDrasaviaApplication;
import jp.drasavia.security.MD5;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;
import jp.velvaro.mdbooks.io.ContentReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class EpubManager {

	public static EpubManager instance = null;
	private final ExecutorService downloadThreadPool = Executors.newFixedThreadPool(10);
	private EpubManager(){

	}
	public static EpubManager getIns(){
		if(instance == null){
			instance = new EpubManager();
		}
		return instance;
	}

	/**
	 * Lines are joined without their separators, so "a\nb" comes back as "ab"; an IOException
	 * returns "".
	 */
	public String getInputStreamToString( InputStream is ) {
		String ret = "";

		InputStreamReader inr = new InputStreamReader(is);
		BufferedReader rd = new BufferedReader(inr);

		try{
		  StringBuffer response = new StringBuffer();
		  String line = "";
		  while ((line = rd.readLine()) != null) {
		      response.append(line);

		  }
		  rd.close();
		  ret += response;
		}
		catch( IOException e ) {
		  e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Keeps everything up to and including the last slash, e.g. "OEBPS/content.opf" gives "OEBPS/"
	 * and "content.opf" gives "".
	 */
	private String getPathFolder(String path){
		if(path == null)return null;

		String ret = "";
		String[] arr = path.split("/");

		for(int i = 0;i < arr.length - 1;i++){
			ret += arr[i] + "/";
		}
		return ret;
	}

	/**
	 * The same URL always maps to the same file name; the folder is created if missing, and any
	 * exception returns null.
	 */
	public String getEpubFilePath(String epubUrl){
		String ret  = null;

		try {
			// 保存先準備
			String localSaveRoot = BaseDrasaviaApplication.getIns().getFilesDir().getAbsolutePath() + "/data";
			File f = new File( localSaveRoot );
			if ( f.exists() == false ){
				f.mkdirs();
			}
			ret = localSaveRoot + "/" + MD5.getHash(epubUrl);

		} catch (Exception te) {
		}

		return ret;
	}

	/**
	 * Removes the whole data folder, including the folder itself; a missing folder makes listFiles
	 * return null, and the resulting exception is caught here.
	 */
	public void deleteFileAll(){
		try{
			// 保存先準備
			String localSaveRoot = BaseDrasaviaApplication.getIns().getFilesDir().getAbsolutePath() + "/data";

			DeleteDir( localSaveRoot );

		} catch (Exception te) {
			te.printStackTrace();
		}
	}

	/**
	 * Children go first because File.delete removes a directory only when it is empty.
	 */
	void DeleteDir(String path){
		File file = new File(path);
		File[] childFileList = file.listFiles();
		for(File childFile : childFileList)
		{
			if(childFile.isDirectory()){
				DeleteDir(childFile.getAbsolutePath());
			}else{
				childFile.delete();
			}
		}
		file.delete();
	}

	/**
	 * Returns the running client, or null if setting up the download failed.
	 */
	public AsyncHttpClient downloadEpub(final Context context,final String epubUrl,final String epubDecypt,final EpubFileDownloadListener listener){
		AsyncHttpClient ret = null;
		try {
			ret = asyncHttpFileDownLoadMethod(context, epubUrl, getEpubFilePath(epubUrl), epubDecypt, listener);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public AsyncHttpClient asyncHttpFileDownLoadMethod(final Context context,final String downLoadTargetPath, final String saveFilePath,final String epubDecypt, final EpubFileDownloadListener listener ) {
		AsyncHttpClient client = null;
		try {
			// The temp file name is the final path plus "-dl", so a half-written download never
			// sits at the path that getEpubFilePath returns.
			final File file = new File( saveFilePath + "-dl" );

			// An existing temp file is kept rather than recreated.
			if ( file.exists() == false ) {
				file.createNewFile();
			}

			client = new AsyncHttpClient(false, 80, 443);
			// No retries and a 300 ms timeout setting; each call makes a new client that shares
			// one pool of 10 threads.
			client.setMaxRetriesAndTimeout(0, 300);
			client.setThreadPool(downloadThreadPool);
			client.setUserAgent(System.getProperty("http.agent"));
			// With encoding off, the URL is sent as given, so it must already be encoded.
			client.setURLEncodingEnabled(false);
			client.get(context, downLoadTargetPath, new RangeFileAsyncHttpResponseHandler(file) {
				@Override
				public void onStart() {
					super.onStart();
					// The listener is given the temp path, not the final one.
					listener.onStart( saveFilePath + "-dl", epubDecypt);
				}

				@Override
				public void onSuccess(final int statusCode, final Header[] headers, final File file) {
					try{
						final File savedFile = new File( saveFilePath );
						// The finished temp file is moved to its final name before the listener
						// gets the final file.
						file.renameTo( savedFile );
						du.v("###EpubDownload### ---------- onSuccess ---------- Start ");
						du.v("###EpubDownload### downLoadTargetPath " + downLoadTargetPath);
						du.v("###EpubDownload### saveFilePath " + saveFilePath);
						du.v("###EpubDownload### statusCode " + statusCode);
						du.v("###EpubDownload### headers " + Arrays.toString(headers));
						du.v("###EpubDownload### file " + file.toString());
						du.v("###EpubDownload### ---------- onSuccess ---------- End ");
						listener.onComplete(savedFile,epubDecypt);
					}catch(final Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final File file) {
					du.v("###EpubDownload### ---------- onFailure ---------- Start ");
					du.v("###EpubDownload### downLoadTargetPath " + downLoadTargetPath);
					du.v("###EpubDownload### saveFilePath " + saveFilePath);
					du.v("###EpubDownload### statusCode " + statusCode);
					du.v("###EpubDownload### headers " + Arrays.toString(headers));
					du.v("###EpubDownload### throwable " + throwable.toString());
					du.v("###EpubDownload### file " + file.toString());
					du.v("###EpubDownload### ---------- onFailure ---------- End ");
					// Captured before the delete so the listener still gets the temp file's path.
					final String _saveFilePath = file.getAbsolutePath();
			        try{
			        	// Removing the partial file means the next attempt starts from an empty
			        	// temp file.
			        	if ( file.isFile() ) {
			        		file.delete();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					// I/O failures such as socket timeouts also show a long toast before the
					// listener is told.
					if(throwable instanceof IOException) {
							ToastUtil.showLong(R.string.store_socket_time_error_ment);
					}
					listener.onFailure(throwable.getMessage(),_saveFilePath);

				}

				@Override
				public void onProgress(final long bytesWritten, final long totalSize) {
					listener.onProgress(bytesWritten, totalSize);
				}

				// A cancelled download leaves its temp file in place.
				@Override
				public void onCancel() {
					// ダウンロードキャンセルされたとき
					super.onCancel();
					du.v("###EpubDownload### ---------- onCancel ---------- Start ");
					du.v("###EpubDownload### downLoadTargetPath " + downLoadTargetPath);
					du.v("###EpubDownload### saveFilePath " + saveFilePath);
					du.v("###EpubDownload### file " + file.toString());
					du.v("###EpubDownload### ---------- onCancel ---------- End ");
					listener.onCancel();
				}

			});

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return client;
	}

	/**
	 * Deletes one file, such as the path reported to onFailure.
	 */
	public void disposeErrorEpubFile(final String path){
		try {
			final File file = new File( path );
			file.delete();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors META-INF/container.xml as container, rootfiles, rootfile; the "@" in the serialized
	 * name marks full-path as an XML attribute for gson-xml.
	 */
	public class Container{
		public Rootfiles rootfiles;
	}
	public class Rootfiles{
		public Rootfile rootfile;
	}
	public class Rootfile{
		@SerializedName("@full-path")
	     public String fullpath;
	}

	/**
	 * Returns the package document path, e.g. "OEBPS/content.opf", or null if parsing fails or any
	 * level of the chain is missing.
	 */
	public String readPathRootFileGson(final ContentReader reader){
		String ret = null;
		final InputStream is = reader.getItemStream("META-INF/container.xml");
		try{
			final XmlParserCreator parserCreator = new XmlParserCreator() {
			    @Override public XmlPullParser createParser() {
			        try {
			             return XmlPullParserFactory.newInstance().newPullParser();
			        } catch (final Exception e) {
			             throw new RuntimeException(e);
			        }
			    }
			};
			GsonXml gsonXml = new GsonXmlBuilder().setXmlParserCreator(parserCreator).create();
			final InputStreamReader isr = new InputStreamReader(is);
			final Container model = gsonXml.fromXml(isr, Container.class);

			ret = model.rootfiles.rootfile.fullpath;
		}catch(final Exception e){
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Builds image paths relative to the EPUB root by joining the package document's folder with
	 * each manifest href.
	 */
	public ArrayList<String> readArrayImagePathGson(final ContentReader reader, final String pathRootFile){
		final ArrayList<String> arrImagePath = new ArrayList<String>();

		 final InputStream is = reader.getItemStream(pathRootFile);
		 try{
			 final String pathRoot = getPathFolder(pathRootFile);

			 final XmlParserCreator parserCreator = new XmlParserCreator() {
			     @Override public XmlPullParser createParser() {
			         try {
			              return XmlPullParserFactory.newInstance().newPullParser();
			         } catch (final Exception e) {
			              throw new RuntimeException(e);
			         }
			     }
			 };
			 // Same-name lists turn repeated item and itemref elements into Java lists.
			 final GsonXml gsonXml = new GsonXmlBuilder().setXmlParserCreator(parserCreator).setSameNameLists(true).create();
			 final InputStreamReader isr = new InputStreamReader(is);

			 final Package model = gsonXml.fromXml(isr, Package.class);

			 final Manifest manifest = model.manifest;
			 final Spine spine = model.spine;
			 final List<Itemref> itemrefs = spine.itemref;
			 final List<Item> items = manifest.item;

			 //itemrefのIDに対するIMG PATHに持っているHASH
			 final HashMap<String,Item> itemsHash = new HashMap<String, Item>();

			 // Keeps the last manifest item whose properties are exactly "cover-image".
			 Item coverItem = null;
			 if(items != null){
			 	for(final Item item:items){
			 		itemsHash.put(item.id, item);

			 		if(item.properties != null && item.properties.equals("cover-image")){
			 			coverItem = item;
			 		}
			 	}
			 }

			 Itemref toc = null;
			 if(itemrefs != null){
			 	for(final Itemref itemref:itemrefs){

			 		// The "toc" spine entry gets no image lookup and is removed after the loop, so
			 		// the size check below counts only page entries.
			 		if(itemref.idref != null && "toc".equals(itemref.idref) ){
			 			toc = itemref;
			 		}
			 		/*
			 		 * fallbackを優先し、無ければjpegの存在を確認して、あったら使う
			 		 */
			 		else{

			 			String keyIdref = itemref.idref;
			 			// An idref missing from the manifest throws here, and the outer catch then
			 			// returns the paths found so far. For example, page "p1" with fallback
			 			// "img1" whose href is "images/1.jpg", under "OEBPS/", gives
			 			// "OEBPS/images/1.jpg".
			 			final String fallback = itemsHash.get(keyIdref).fallback;

			 			if(fallback != null){
			 				Item itemFallback = itemsHash.get(fallback);
			 				if(itemFallback != null && itemFallback.href != null){
			 					arrImagePath.add(pathRoot + itemFallback.href);
			 				}
			 				continue;
			 			}

			 			// Without a fallback, the idref's extension is swapped for ".jpg" and
			 			// looked up as a manifest id, e.g. "p001.xhtml" becomes "p001.jpg".
			 			keyIdref = changeExtension(keyIdref, ".jpg");

			 			Item itemJpg = itemsHash.get(keyIdref);
			 			if(itemJpg != null && itemJpg.href != null){
			 				arrImagePath.add(pathRoot + itemJpg.href);
			 				continue;
			 			}

						//coverの場合
						if(itemref.idref != null && itemref.idref.equals("cover")){
			 				if(coverItem != null && coverItem.href != null){
			 					arrImagePath.add(pathRoot + coverItem.href);
			 				}
			 			}
			 		}
			 	}
			 	if(toc != null){
			 		try{
			 			itemrefs.remove(toc);
			 		}catch(final Exception e){
			 		}
			 	}
			 }

			 //上の処理が失敗した場合、image/jpegを参照する
			 if(itemrefs != null && arrImagePath.size() != itemrefs.size() && items != null ){
				 arrImagePath.clear();
				 for(final Item item:items){
						if(item.media_type != null && item.media_type.equals("image/jpeg") && item.href != null){
							arrImagePath.add(pathRoot + item.href);
						}
				 }
			 }
		 }catch(final Exception e){
			 e.printStackTrace();
		 }finally{
			 try{
				 is.close();
			 }catch(final Exception e){
				 e.printStackTrace();
			 }
		 }

		 return arrImagePath;
	 }

	/**
	 * Keeps the text before the first dot, so "a.b.xhtml" gives "a.jpg" and "p1" gives "p1.jpg"; a
	 * null name returns "".
	 */
	private String changeExtension(String name, String Extension){
		String ret = "";
		try{
			final String[] arr = name.split("\\.");

			ret = arr[0] + Extension;
		}catch(final Exception e){
		}
		return ret;
	}
	/**
	 * Mirrors the package document's manifest and spine; each field name matches its element name,
	 * and "@" fields are attributes.
	 */
	private class Package{
		Manifest manifest;
		Spine spine;
	}

	private class Manifest{
		List<Item> item;
	}

	private class Item{
		@SerializedName("@id")
		String id;
		@SerializedName("@href")
		String href;
		@SerializedName("@media-type")
		String media_type;
		@SerializedName("@fallback")
		String fallback;
		@SerializedName("@properties")
		String properties;
	}

	private class Spine{
		List<Itemref> itemref;
	}

	private class Itemref{
		@SerializedName("@idref")
		String idref;
	}

	/**
	 * HTTP通信リスナー
	 */

	public static class EpubFileDownloadListener {
		public void onStart(final String filePath, final String decypt){
		}
		public void onComplete(final File file, final String decypt){
		}
		public void onFailure(final String errorMessage, final String filePath){
		}
		public void onProgress(final long bytesWritten, final long totalSize){
		}
		public void onCancel(){
		}
	}


	/**
	 * Holds the state of one download as plain public fields; only classes in this package can use
	 * the constructor.
	 */
	public static class EpubData{
		public String mFilePath = null;
		public String mDecypt = null;
		public boolean mIsComplete = false;
		public long mBytesWritten = 0;
		public long mTotalSize = 0;
		public boolean mIsError = false;
		public boolean mIsStart = false;

		EpubData(final String filePath, final String decypt, final boolean isComplete, final long bytesWritten, final long totalSize, final boolean isError, final boolean isStart){
			mFilePath = filePath;
			mDecypt = decypt;
			mIsComplete = isComplete;
			mBytesWritten = bytesWritten;
			mTotalSize = totalSize;
			mIsError = isError;
			mIsStart = isStart;
		}

	}

}
