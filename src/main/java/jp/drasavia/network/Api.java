/*
 * Wraps the android-async-http client for three kinds of requests: API calls whose bodies carry a
 * JSON result code (ClientObj), single binary downloads written to a folder (ClientDownloadObj),
 * and batches that start one ClientDownloadObj per URL and merge their outcomes
 * (ClientManyDownloadObj). Callers get an object from a static factory, chain setters on it, then
 * call get or post; the library then drives the handler callbacks, which pass results on to the
 * registered listeners. ClientObj stores each successful body in CacheManager, keyed by URL plus
 * the parameters without the access token. It serves that cache when NetworkState reports no
 * connection. In onFinish each handler drops its listeners and client, so one object serves one
 * request.
 */
package jp.drasavia.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

import jp.drasavia.cache.CacheManager;
import jp.drasavia.cache.FileEntry;
import jp.drasavia.common.R;
import jp.drasavia.core.BaseDrasaviaApplication;
import jp.drasavia.security.MD5;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.du;

import org.json.JSONException;
import org.json.JSONObject;

public class Api {
	/**
	 * Prefix put in front of every debug log line written by this class.
	 */
	public static final String TAG = "#API###";

	/**
	 * Shared counter for numbering requests in logs. Each ClientObj and ClientDownloadObj
	 * constructor takes the current value and then increments it, so the first object logs Index:0
	 * and the next Index:1.
	 */
	public static long index = 0;

	/**
	 * Called by ClientObj.onSuccess before JSON parsing, with all registered listeners. Returning
	 * false stops the default handling, leaving the bridge to deliver the result. Returning true
	 * continues to the result-code check. It is skipped when the original-response flag is set.
	 */
	public interface IBridgeListener {
		public boolean onBridge(final ArrayList<IResponseListener> mListeners, final String ret, @Nullable final Object delivery);
	}

	/**
	 * onComplete receives the raw body. onError receives a ConnectState built from a code, a
	 * message from getErrorMessage, the raw body (which may be null), and whatever object
	 * setDelivery stored.
	 */
	public interface IResponseListener{
		public void onComplete(final String ret, @Nullable final Object delivery);
		public void onError(final ConnectState code, final String message, @Nullable String ret, @Nullable final Object delivery);
	}

	/**
	 * The base header map is kept by reference and only read when get or post configures the
	 * client.
	 */
	public static ClientObj create(final Map<String, String> _baseHeader, final IBridgeListener _bridgeListener, @NonNull final String _url) {
		return new ClientObj(_baseHeader, _bridgeListener, _url);
	}
	public static ClientDownloadObj createDownload(@NonNull final String _url, @NonNull final String _localCacheRoot) {
		return new ClientDownloadObj(_url, _localCacheRoot);
	}

	public static ClientManyDownloadObj createManyDownload(@NonNull final ArrayList<String> urls, @NonNull final String _localCacheRoot) {

		return new ClientManyDownloadObj(urls, _localCacheRoot);
	}

	/**
	 * Starts from a localized default: a generic response error when the device is connected, or a
	 * connection error when it is not. It then replaces that with a "message" value from the body,
	 * checking the top level first and then inside "data". Null or non-JSON bodies throw inside
	 * the try, so the default stands. Example: {"data":{"message":"x"}} gives "x", while
	 * {"result":1} keeps the default.
	 */
	private static String getErrorMessage(final String ret){
		String message = "";

		try {
			if(NetworkState.getIns().isNetworkConnected())
				message = BaseDrasaviaApplication.getIns().getString(R.string.common_response_error);
			else
				message = BaseDrasaviaApplication.getIns().getString(R.string.network_connect_err_msg);

			String tmp = null;
			final JSONObject obj = new JSONObject(ret);
			if(obj.has("message")){
				tmp = obj.getString("message");
			}
			else if(obj.has("data")){
				final JSONObject data = obj.getJSONObject("data");

				// isNull is true both for a missing key and for a JSON null, so only a real value
				// replaces the default.
				if(!data.isNull("message")){
					tmp = data.getString("message");
				}
			}

			if(tmp != null){
				message = tmp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Reads the integer "result" field. When JSONUtil.getInt throws a JSONException, the state
	 * stays NONE; since NONE is not OK, ClientObj then reports an error.
	 */
	private static ConnectState getServerCode(final JSONObject msg) {
		ConnectState serverCode = ConnectState.NONE;
		try {
			serverCode = ConnectState.valueOf(JSONUtil.getInt(msg, "result"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return serverCode;
	}

	private static void writeStartEndLog(final String tag, final String url, final long index, final boolean start, final boolean isError){
		String log = "";
		if(start){
			log = tag + url + " -------------------- Start [Index:" + index + "]";
		}else{
			log = tag + url + " --------------------  End  [Index:" + index + "]";
		}

		writeLog(log, isError);
	}

	/**
	 * Empty messages are dropped. Errors go to du.e and everything else to du.v.
	 */
	private static void writeLog(final String message, final boolean isError){
		if(!TextUtils.isEmpty(message)) {
			if (isError) {
				du.e(message);
			} else {
				du.v(message);
			}
		}
	}

	// Builds the cache key suffix from the request params, leaving out the access token
	private static String makeAccessTokenIgnoreParamString(final RequestParams _params){
		String ret = "";
		if(_params != null && !TextUtils.isEmpty(_params.toString())) {
			// Splits the encoded parameter string on "&" and drops every pair whose text contains
			// "accessToken" anywhere, keeping a trailing "&". Example: "a=1&accessToken=x&b=2"
			// becomes "a=1&b=2&". onSuccess and loadCache both build the cache key this way, so
			// the token can change without losing cached entries.
			final String[] param = _params.toString().split("&");
			final StringBuilder str = new StringBuilder();
			for (final String tmp : param) {
				if (!tmp.contains("accessToken")) {
					str.append(tmp).append("&");
				}
			}

			ret = str.toString();
		}

		return ret;
	}

	/**
	 * Returns null when given a null array, in which case the request is sent without parameters.
	 */
	private static RequestParams createRequestParams(final Object... _args){
		RequestParams param = null;
		if(_args != null) {
			param = new RequestParams();
			addRequestParams(param, _args);
		}
		return param;
	}

	/**
	 * The arguments are read as alternating key, value pairs. File values are added as file parts.
	 * Any other value goes through String.valueOf and is URL-decoded as UTF-8 first, so ("id", 5,
	 * "q", "a%20b") gives id="5" and q="a b". With an odd count, the last key reads past the end
	 * of the array; the exception is caught and that key is skipped. A value that fails to decode
	 * is skipped the same way.
	 */
	private static void addRequestParams(final RequestParams _params, final Object... _args) {
		for (int i = 0; i < _args.length; i++) {
			// Visits only the even indexes, which hold the keys.
			if (i % 2 != 1) {
				try {
					if (_args[i + 1] instanceof File) {
						_params.put(String.valueOf(_args[i]), (File) _args[i + 1]);
					} else {
						_params.put(String.valueOf(_args[i]), URLDecoder.decode(String.valueOf(_args[i + 1]), "utf-8"));
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only onAllComplete must be implemented; the other callbacks default to doing nothing.
	 */
	public abstract static class AManyDownloadListener {
		public abstract void 	onAllComplete(final boolean isPerfect, final String localPathFolder, final HashMap<String, CompleteData> completeDatas);
		public void onOneComplete(final String url, final String localPath) {}
		public void onOneFailure(final String url, final ConnectState statusCode, final Header[] headers, final byte[] binaryData, final Throwable error) {}
		public void onProgress(final long bytesWritten, final long totalSize){}
		public void onCancel(final String url) {}
	}

	/**
	 * Outcome record for one URL in a batch. It can only be created inside Api, and only filePath
	 * is visible outside the package.
	 */
	public static class CompleteData {
		boolean isCompelte;
		public String filePath;
		ConnectState statusCode;
		Header[] headers;
		byte[] binaryData;
		Throwable error;

		private CompleteData(){}

		private void setCompleteData(final String filepath){
			isCompelte = true;
			filePath = filepath;
			statusCode = ConnectState.OK;
			headers = null;
			binaryData = null;
			error = null;
		}

		/**
		 * filePath is left as it was, which is null for a freshly created record.
		 */
		private void setErrorData(final ConnectState _statusCode, final Header[] _headers, final byte[] _binaryData, final Throwable _error){
			isCompelte = false;
			statusCode = _statusCode;
			headers = _headers;
			binaryData = _binaryData;
			error = _error;
		}
	}

	public static class ClientManyDownloadObj {
		/**
		 * The caller's list is kept by reference: addUrl adds to it and destroy clears it.
		 */
		private ArrayList<String> mUrls = null;

		private AManyDownloadListener listener = null;

		/**
		 * Incremented for every finished URL, whether it succeeded, failed or was cancelled.
		 * perfactCount counts only successes.
		 */
		private int completeCount = 0;
		private int perfactCount = 0;
		private String mPathFolder = null;
		private int maxCount = 0;

		/**
		 * Created on the first result and keyed by URL, so a URL listed twice counts twice toward
		 * completion but leaves one map entry.
		 */
		private HashMap<String, CompleteData> completeDatas = null;

		/**
		 * Latest progress for each download, indexed by the URL's position in mUrls, summed by
		 * progress().
		 */
		private long[] listBytesWritten;
		private long[] listTotalSize;

		private ClientManyDownloadObj(@NonNull ArrayList<String> urls, @NonNull String _localCacheRoot){
			mUrls = urls;

			completeCount = 0;
			perfactCount = 0;

			mPathFolder = _localCacheRoot;
		}

		public ClientManyDownloadObj addUrl(final String url){
			mUrls.add(url);
			return this;
		}

		public ClientManyDownloadObj setListener(@NonNull final AManyDownloadListener _downloadListener){
			listener = _downloadListener;
			return this;
		}

		/**
		 * maxCount is fixed here, so URLs added after start are not downloaded. With an empty list
		 * nothing is sent and onAllComplete never fires, because only addComplete triggers it.
		 */
		public void start(final boolean usePost){
			maxCount = mUrls.size();

			try {
				listBytesWritten = new long[maxCount];
				listTotalSize = new long[maxCount];
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// A failed mkdirs is only logged and the downloads still start; each one then
				// fails inside createTempFile and reports EXCEPTION.
				final File imgFolder = new File(mPathFolder);

				if (!imgFolder.exists()) {
					final boolean result = imgFolder.mkdirs();
					if(!result){
						du.d("Failed ClientManyDownloadObj->start->mkdirs path = " + mPathFolder);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			for(int i = 0; i < maxCount; i++){
				// Copied into a final local so the callback writes its own slot in the progress
				// arrays.
				final int index = i;
				final String url = mUrls.get(index);
				// Each URL gets its own handler, and with it its own AsyncHttpClient and thread
				// pool.
				final ClientDownloadObj obj = new ClientDownloadObj(url, mPathFolder);
				obj.setListener(new IDownloadListener() {
					@Override
					public void	onComplete(final String filepath) {
						if(ClientManyDownloadObj.this.listener != null){
							ClientManyDownloadObj.this.listener.onOneComplete(url, filepath);
						}

						final CompleteData data = new CompleteData();
						data.setCompleteData(filepath);

						addComplete(url, data);
					}

					@Override
					public void	onFailure(final ConnectState statusCode, final Header[] headers, final byte[] binaryData, final Throwable error) {
						if(ClientManyDownloadObj.this.listener != null){
							ClientManyDownloadObj.this.listener.onOneFailure(url, statusCode, headers, binaryData, error);
						}

						final CompleteData data = new CompleteData();
						data.setErrorData(statusCode, headers, binaryData, error);

						addComplete(url, data);
					}

					@Override
					public void onProgress(final long bytesWritten, final long totalSize) {
						if(listBytesWritten != null) {
							listBytesWritten[index] = bytesWritten;
						}

						if(listTotalSize != null) {
							listTotalSize[index] = totalSize;
						}

						progress();
					}

					@Override
					public void	onCancel() {
						// A cancel is stored as a null record. It counts toward completion but
						// never as a success.
						addComplete(url, null);
					}
				});

				if(usePost){
					obj.post();
				} else{
					obj.get();
				}
			}
		}

		/**
		 * Sums every slot. Downloads that have not reported yet add 0, so the total size grows as
		 * transfers begin. Example: one file at 50 of 100 and another not started gives
		 * onProgress(50, 100).
		 */
		private void progress() {
			try {
				long totalBytesWritten = 0;
				long totalSize = 0;

				for (int i = 0; i < maxCount; i++) {
					totalBytesWritten += listBytesWritten[i];
					totalSize += listTotalSize[i];
				}

				if(listener != null){
					listener.onProgress(totalBytesWritten, totalSize);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * onAllComplete fires once the count reaches maxCount. isPerfect is true only when every
		 * download succeeded; with three URLs and one failure it gets false. destroy then clears
		 * the same map the listener was given, so the listener must copy any entries it wants to
		 * keep while inside the callback.
		 */
		private void addComplete(final String url, final CompleteData data){
			if(completeDatas == null){
				completeDatas = new HashMap<String, CompleteData>();
			}

			completeDatas.put(url, data);

			completeCount++;

			if (data != null && data.isCompelte) {
				perfactCount++;
			}

			if(completeCount >= maxCount){
				if(listener != null){
					listener.onAllComplete(perfactCount >= maxCount, mPathFolder, completeDatas);
				}

				destroy();
			}
		}

		private void destroy(){
			try {
				if (completeDatas != null) {
					completeDatas.clear();
					completeDatas = null;
				}

				listener = null;

				if (mUrls != null) {
					mUrls.clear();
					mUrls = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Debug-only log of a download request, showing the save folder and the chosen file name when
	 * they are set.
	 */
	private static void showLogClient(final boolean isError, final String tag, final String url, final long index, final String root, final String name){
		if(du.isDebugMode){
			final String t = TAG + tag + " ";
			writeStartEndLog(t, url, index, true, isError);
			if(root != null) {
				writeLog(t + url + " ### mLocalSaveRoot = " + root, isError);
			}
			if(name != null) {
				writeLog(t + url + " ### mAppointedName = " + name, isError);
			}
			writeStartEndLog(t, url, index, false, isError);
		}
	}

	private static void showLogResponse(final boolean isError, final String tag, final String url, final long index,
			final int statusCode, final Header[] headers, String file, final Throwable error){
		if(du.isDebugMode){
			final String t = TAG + tag + " ";
			writeStartEndLog(t, url, index, true, isError);
			writeLog(t + url + " ### statusCode " + statusCode, isError);
			if(headers != null)
				writeLog(t + url + " ### headers " + Arrays.toString(headers), isError);
			if(file != null)
				writeLog(t + url + " ### filePath " + file, isError);
			if(error != null)
				writeLog(t + url + " ### error " + error.toString(), isError);
			writeStartEndLog(t, url, index, false, isError);
		}
	}

	public interface IDownloadListener {
		public void onComplete(final String filepath);
		public void onFailure(final ConnectState statusCode, final Header[] headers, final byte[] binaryData, final Throwable error);
		public void onProgress(final long bytesWritten, final long totalSize);
		public void onCancel();
	}

	/**
	 * Accepts every content type (the single pattern ".*") and writes the body to a file in
	 * mLocalSaveRoot.
	 */
	public static class ClientDownloadObj extends BinaryHttpResponseHandler{
		static final String[] allowedContentTypes = new String[] { ".*" };

		private long mIndex = 0;
		IDownloadListener mListener;
		AsyncHttpClient mClient = null;
		String mUrl = null;
		String mLocalSaveRoot;

		String mAppointedName = null;

		ClientDownloadObj(final String _url, final String _localSaveRoot) {
			super(allowedContentTypes);

			mUrl = _url;

			// The library's constructor arguments: no workaround for NoHttpResponseException, port
			// 80 for http and port 443 for https.
			mClient = new AsyncHttpClient(false, 80, 443);

			mLocalSaveRoot = _localSaveRoot;

			mIndex = index++;
		}

		/**
		 * Allows up to two retries 1000 ms apart and a 5000 ms timeout. A new cached thread pool
		 * is made on each call. URL encoding is off, so mUrl must already be encoded.
		 */
		private void setConfigClient(){
			mClient.setMaxRetriesAndTimeout(2, 1000);
			mClient.setTimeout(5000);
			mClient.setThreadPool(Executors.newCachedThreadPool());
			mClient.setUserAgent(System.getProperty("http.agent"));
			mClient.setURLEncodingEnabled(false);
		}

		public void post(){
			setConfigClient();

			showLogClient(false, "Download Post", mUrl, mIndex, mLocalSaveRoot, mAppointedName);

			mClient.post(mUrl, ClientDownloadObj.this);
		}

		public void get(){
			setConfigClient();

			showLogClient(false, "Download Get", mUrl, mIndex, mLocalSaveRoot, mAppointedName);

			mClient.get(mUrl, ClientDownloadObj.this);
		}

		public ClientDownloadObj setListener(@NonNull final IDownloadListener _downloadListener) {
			mListener = _downloadListener;
			return this;
		}

		public ClientDownloadObj setAppointedName(@NonNull final String _appointedName){
			mAppointedName = _appointedName;
			return this;
		}

		/**
		 * The file is named mAppointedName when one is set, otherwise the MD5 hash of the URL.
		 * File.createTempFile needs a prefix of at least three characters, so a shorter appointed
		 * name throws and is reported as EXCEPTION.
		 */
		@Override
		public void onSuccess(final int statusCode, final Header[] headers, final byte[] binaryData) {
			FileChannel outChannel = null;
			try {
				String destFile = null;
				if(mAppointedName != null){
					destFile = mAppointedName;
				} else{
					destFile = MD5.getHash(mUrl);
				}

				// Write into a temp file first, then rename it to the final name
				final File file = File.createTempFile(destFile, ".tmp", new File(mLocalSaveRoot));
				final FileOutputStream fs = new FileOutputStream(file);
				outChannel = fs.getChannel();

				final ByteBuffer buffer = ByteBuffer.wrap(binaryData);
				outChannel.write(buffer);

				// Both files sit in the same folder, so renameTo only moves the name and never
				// copies the data. If it returns false, the listener gets RENAME_EXCEPTION.
				final File reNameFile = new File(mLocalSaveRoot, destFile);

				if(file.renameTo(reNameFile)){
					showLogResponse(false, "Download onSuccess", mUrl, mIndex, statusCode, headers, reNameFile.getAbsolutePath(), null);

					if(mListener != null) {
						mListener.onComplete(reNameFile.getAbsolutePath());
					}
				} else{
					if(mListener != null) {
						mListener.onFailure(ConnectState.RENAME_EXCEPTION, null, binaryData, null);
					}
				}
			} catch (final Exception e) {
				showLogResponse(true, "Download Exception", mUrl, mIndex, statusCode, headers, null, e);

				if(mListener != null)
					mListener.onFailure(ConnectState.EXCEPTION, null, binaryData, e);
				e.printStackTrace();
			} finally {
				// A failure to close is also reported through onFailure, after whatever the try
				// block has already reported.
				try {
					if(outChannel != null) {
						outChannel.close();
					}
				} catch (final Exception e) {
					showLogResponse(true, "Download Close Exception", mUrl, mIndex, statusCode, headers, null, e);

					if(mListener != null)
						mListener.onFailure(ConnectState.EXCEPTION, null, binaryData, e);
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(final int statusCode, final Header[] headers, final byte[] binaryData, final Throwable error) {
			error.printStackTrace();

			if(mListener != null) {
				mListener.onFailure(ConnectState.valueOf(statusCode), headers, binaryData, error);
			}
		}

		@Override
		public void onProgress(final long bytesWritten, final long totalSize) {
			super.onProgress(bytesWritten, totalSize);

			if(mListener != null){
				mListener.onProgress(bytesWritten, totalSize);
			}
		}

		@Override
		public void onCancel() {
			super.onCancel();
			if(mListener != null){
				mListener.onCancel();
			}
		}

		/**
		 * Drops the listener and the client after the library's final callback, so this object
		 * cannot send again.
		 */
		@Override
		public void onFinish() {
			mListener = null;
			mClient = null;
			super.onFinish();
		}
	}

	public static class ClientObj extends AsyncHttpResponseHandler{
		private long mIndex = 0;
		RequestParams mRequestParams = null;
		AsyncHttpClient mClient = null;
		String mUrl = null;
		ArrayList<IResponseListener> mListeners = null;
		Object mDelivery = null;
		IBridgeListener mBridgeListener = null;
		/**
		 * When true, onSuccess hands the raw body to the listeners, skipping both the bridge and
		 * the result-code check.
		 */
		boolean mIsOriginalRespone = false;
		/**
		 * mBaseHeader comes from create and is filtered per method. mHeader is set per request
		 * with setHeader and is added after the base headers.
		 */
		Map<String, String> mHeader = null;
		Map<String, String> mBaseHeader = null;

		ClientObj(final Map<String, String> _baseHeader, final IBridgeListener _bridgeListener, final String _url) {

			mUrl = _url;
			mBridgeListener = _bridgeListener;

			mBaseHeader = _baseHeader;

			mIndex = index++;
		}

		/**
		 * Builds a fresh client for every call, with no retries and URL encoding off.
		 */
		private void setConfigClient(final boolean useBaseHeader){
			mClient = new AsyncHttpClient();
			mClient.setUserAgent(System.getProperty("http.agent"));
			mClient.setMaxRetriesAndTimeout(0, 300);
			mClient.setURLEncodingEnabled(false);

			if(mBaseHeader != null){
				for(Map.Entry<String,String> entry: mBaseHeader.entrySet()){
					// "cheader" and "huserattr" are only sent with POST requests
					if((entry.getKey().equals("cheader")||entry.getKey().equals("huserattr")) && !useBaseHeader){
						continue;
					}

					mClient.addHeader(entry.getKey(), entry.getValue());
				}
			}

			if(mHeader != null){
				for(Map.Entry<String, String> entry : mHeader.entrySet()){
					mClient.addHeader(entry.getKey(), entry.getValue());
				}
			}
		}

		/**
		 * Protected, so only code in this package or subclasses can switch to raw responses.
		 */
		protected ClientObj setOriginalRespone(final boolean _isOriginalRespone){
			mIsOriginalRespone = _isOriginalRespone;
			return this;
		}

		/**
		 * The first call creates the parameters and later calls append to them. A null array is
		 * ignored.
		 */
		public ClientObj addParams(final Object... _args){
			if(_args != null){
				if(mRequestParams == null) {
					mRequestParams = createRequestParams(_args);
				}else {
					addRequestParams(mRequestParams, _args);
				}
			}
			return this;
		}

		/**
		 * Null listeners are ignored. The others are called in the order they were added.
		 */
		public ClientObj addListener(final IResponseListener _listener){
			if(_listener != null){
				if(mListeners == null) {
					mListeners = new ArrayList<IResponseListener>();
				}
				mListeners.add(_listener);
			}
			return this;
		}

		public ClientObj setDelivery(final Object _delivery){
			mDelivery = _delivery;
			return this;
		}

		public ClientObj setHeader(final Map<String, String> _haader){
			mHeader = _haader;
			return this;
		}

		public void post(){
			post(true);
		}

		/**
		 * The client is configured before the network check, unlike get. When offline, fromCache
		 * true delivers the cached body; fromCache false makes no listener call at all, and
		 * onFinish does not run because nothing is sent.
		 */
		public void post(final boolean fromCache){
			showLogClient(false, "SEND", mUrl, mIndex, mDelivery);
			setConfigClient(true);

			if(!NetworkState.getIns().isNetworkConnected()){
				if(fromCache){
					loadCache();
				}
			}
			else{
				if (mRequestParams != null) {
					mClient.post(mUrl, mRequestParams, ClientObj.this);
				} else {
					mClient.post(mUrl, ClientObj.this);
				}
			}
		}

		public void get(){
			get(true);
		}

		/**
		 * Configures the client only when connected, and leaves out the cheader and huserattr base
		 * headers.
		 */
		public void get(final boolean fromCache){

			showLogClient(false, "SEND", mUrl, mIndex, mDelivery);

			if(!NetworkState.getIns().isNetworkConnected()){
				if(fromCache) {
					loadCache();
				}
			}
			else {
				setConfigClient(false);

				if (mRequestParams != null) {
					mClient.get(mUrl, mRequestParams, ClientObj.this);
				} else {
					mClient.get(mUrl, ClientObj.this);
				}
			}
		}

		/**
		 * The body is decoded with the platform default charset and cached before its result code
		 * is checked. A body reporting an error is therefore cached too, and loadCache later
		 * delivers it through onComplete. A null body throws inside the try and leaves ret null.
		 */
		@Override
		public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
			String ret = null;
			try {
				ret = new String(responseBody);
				CacheManager.getInstance().put(mUrl + makeAccessTokenIgnoreParamString(mRequestParams), ret);
			} catch(Exception e) {
				e.printStackTrace();
			}

			if(mIsOriginalRespone){
				callComplete(ret);
			}
			else{
				// A bridge that returns false ends this method after logging, so no listener is
				// called here.
				if (mBridgeListener != null && !mBridgeListener.onBridge(mListeners, ret, mDelivery)) {
					showLogResponse(false, "onBridge", mUrl, mIndex, statusCode, headers, ret, null);
					return;
				}

				try {
					final JSONObject obj = new JSONObject(ret);

					ConnectState serverCode = getServerCode(obj);

					if(serverCode == ConnectState.OK) {
						showLogResponse(false, "onComplete", mUrl, mIndex, statusCode, headers, ret, null);

						callComplete(ret);
					} else{
						showLogResponse(true, "serverCodeError", mUrl, mIndex, serverCode.getValue(), headers, ret, null);

						// The code is passed as an int; callError converts it back through
						// ConnectState.valueOf.
						callError(serverCode.getValue(), ret);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showLogResponse(true, "JSONException", mUrl, mIndex, statusCode, headers, ret, null);
					callError(ConnectState.JSON_ERROR.getValue(), ret);
				}
			}
		}

		/**
		 * A null body leaves ret null, so getErrorMessage falls back to its default text.
		 */
		@Override
		public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
			String ret = null;
			try{
				ret = new String(responseBody);
			}catch(NullPointerException e){
				e.printStackTrace();
			}

			showLogResponse(true, "onFailure", mUrl, mIndex, statusCode, headers, ret, error);

			callError(statusCode, ret);
		}

		/**
		 * A cancel is only logged; listeners are not told.
		 */
		@Override
		public void onCancel() {
			super.onCancel();
			showLogClient(true, "onCancel", mUrl, mIndex, mDelivery);
		}

		/**
		 * Runs after the completion and error callbacks. It clears the listeners and request
		 * state, so later calls see null fields.
		 */
		@Override
		public void onFinish() {
			if(mListeners != null) {
				mListeners.clear();
				mListeners = null;
			}

			mBridgeListener = null;
			mRequestParams = null;
			mClient = null;
			mDelivery = null;
			mUrl = null;

			super.onFinish();
		}

		/**
		 * Uses the same key as onSuccess. With no entry, nothing is delivered. An empty entry
		 * gives NOT_CONNECT with a null body, so while offline the message is the localized
		 * connection error.
		 */
		private void loadCache(){
			try {
				final FileEntry data = CacheManager.getInstance().get(mUrl + makeAccessTokenIgnoreParamString(mRequestParams));
				if(data != null){
					final String ret = data.getString();
					if(!TextUtils.isEmpty(ret)){
						showLogResponse(false, "#CACHE### onComplete", mUrl, mIndex, ConnectState.OK.getValue(), null, ret, null);

						callComplete(ret);
					} else {
						showLogResponse(true, "#CACHE### onError", mUrl, mIndex, ConnectState.NOT_CONNECT.getValue(), null, ret, null);

						callError(ConnectState.NOT_CONNECT.getValue(), null);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		/**
		 * Debug-only log of the parameters, the delivery object and both header maps. Any
		 * exception from the delivery's toString is swallowed.
		 */
		private void showLogClient(final boolean isError, final String tag, final String url, final long index, final Object delivery){
			if(!TextUtils.isEmpty(tag) && du.isDebugMode){
				final String t = TAG + tag + " ";

				writeStartEndLog(t, url, index, true, isError);
				String log = "";
				if(mRequestParams != null){
					log = t + url + " ### mRequestParams = " + mRequestParams.toString();
					writeLog(log, isError);
				}
				if(delivery != null){
					try{
						log = t + url + " ### mDelivery = " + delivery.toString();
						writeLog(log, isError);
					}catch(Exception e){
					}
				}
				if(mHeader != null){
					log = t + url + " ### mHeader = " + mHeader.toString();
					writeLog(log, isError);
				}
				if(mBaseHeader != null){
					log = t + url + " ### mBaseHeader = " + mBaseHeader.toString();
					writeLog(log, isError);
				}

				writeStartEndLog(t, url, index, false, isError);
			}
		}

		private void showLogResponse(final boolean isError, final String log, final String url, final long index,
									 final int statusCode, final Header[] headers, final String responseBody, final Throwable error){
			if(du.isDebugMode){
				final String t = TAG + log + " ";

				writeStartEndLog(t, url, index, true, isError);
				writeLog(t + url + " ### statusCode " + statusCode, isError);
				if(headers != null)
					writeLog(t + url + " ### headers " + Arrays.toString(headers), isError);
				if(responseBody != null)
					writeLog(t + url + " ### responseBody " + responseBody, isError);
				if(error != null)
					writeLog(t + url + " ### error " + error.toString(), isError);
				writeStartEndLog(t, url, index, false, isError);
			}
		}
		/**
		 * Passes the same body and delivery object to every listener.
		 */
		private void callComplete(final String msg){
			if(mListeners != null) {
				final Iterator<IResponseListener> iter = mListeners.iterator();
				while (iter.hasNext()) {
					iter.next().onComplete(msg, mDelivery);
				}
			}
		}

		/**
		 * Builds the message again for each listener, from the same body through getErrorMessage.
		 */
		private void callError(final int code, final String ret){
			if(mListeners != null) {
				final Iterator<IResponseListener> iter = mListeners.iterator();
				while (iter.hasNext()) {
					iter.next().onError(ConnectState.valueOf(code), getErrorMessage(ret), ret, mDelivery);
				}
			}
		}
	}
}
