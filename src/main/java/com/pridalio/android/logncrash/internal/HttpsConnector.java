package com.pridalio.android.logncrash.internal;

import android.net.http.AndroidHttpClient;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public final class HttpsConnector implements LogSender {

	private boolean debug = false;

	/**
	 * Shared with CloseConnectorTask; once the task sets it to true, close() only logs and
	 * schedules nothing, and only the constructor sets it back to false.
	 */
	AtomicBoolean closed = new AtomicBoolean(false);

	/**
	 * A daemon timer, so a pending close does not keep the JVM running; dispose() cancels it and
	 * sets it to null, and close() treats a null timer as already closed.
	 */
	private Timer timer = null;
	private TimerTask closeTask = null;

	/**
	 * Delay before a scheduled close disposes the connector: 10000 ms, so a close() call releases
	 * the transport 10 seconds later unless another close() reschedules it.
	 */
	private int timeoutMillis = 10000;

	private final String host;

	/**
	 * Both are replaced by sendMessage on every call on newer Android versions and read by
	 * sendMessageByHttps; for a given host only the field that matches its scheme is ever
	 * assigned.
	 */
	private HttpsURLConnection httpsConnection = null;
	private HttpURLConnection httpConnection = null;

	private AndroidHttpClient httpClient = null;

	public HttpsConnector(String host) {
		this.host = host;

		String log = "[HttpsConnector] host : " + this.host;

		timer = new Timer(true);
		closed.set(false);
	}

	/*
	 * Posts the JSON body to the host and returns the HTTP status code (500 if
	 * nothing was sent).
	 */
	private int sendMessageByHttps(String json) {
		android.util.Log.i("nelo", "[HttpsConnector] sendMessageByHttps");

		// Stays 500 when any step fails or when the host contains neither scheme, so sendMessage
		// treats the attempt as failed.
		int responseCode = 500;

		android.util.Log.i("nelo", "[HttpsConnector] Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
		// This branch uses the client that sendMessage created; if creating it failed the client
		// is null, the resulting exception is caught below and the result stays 500.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			try {
				android.util.Log.i("nelo", "[HttpsConnector] HttpPost");
				HttpPost httpPost = new HttpPost(host);
				httpPost.setEntity(new StringEntity(json, "UTF-8"));
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");

				HttpResponse execute = httpClient.execute(httpPost);
				// Consuming the entity releases the client's pooled connection for the next
				// request.
				execute.getEntity().consumeContent();

				StatusLine statusLine = execute.getStatusLine();
				responseCode = statusLine.getStatusCode();
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			OutputStream outputStream = null;
			BufferedWriter bufferedWriter = null;

			try {
				// The body is written and the stream closed before connect() and
				// getResponseCode(); getOutputStream already opens the connection, so connect() is
				// then ignored and getResponseCode reads the reply.
				if (this.host.contains("http://")) {
					android.util.Log.i("nelo", "[HttpConnector] httpURLConnection");

					outputStream = httpConnection.getOutputStream();
					OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
					bufferedWriter = new BufferedWriter(outputStreamWriter);
					bufferedWriter.write(json);
					bufferedWriter.flush();

					bufferedWriter.close();
					outputStreamWriter.close();
					outputStream.close();

					httpConnection.connect();
					responseCode = httpConnection.getResponseCode();
				}
				else if (this.host.contains("https://")) {
					android.util.Log.i("nelo", "[HttpsConnector] httpsURLConnection");

					outputStream = httpsConnection.getOutputStream();
					OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
					bufferedWriter = new BufferedWriter(outputStreamWriter);
					bufferedWriter.write(json);
					bufferedWriter.flush();

					bufferedWriter.close();
					outputStreamWriter.close();
					outputStream.close();

					httpsConnection.connect();
					responseCode = httpsConnection.getResponseCode();
				}
			}
			catch (IOException e) {
				android.util.Log.e("LOGNCRASH", "[sendMessageByHttps] IOException occur : " + e.getMessage());
			}
			finally {
				// After a failed write these closes release the streams. The connection is then
				// disconnected, so every send needs the fresh connection that sendMessage
				// prepares.
				StringUtil2.closeQuietly(bufferedWriter);
				StringUtil2.closeQuietly(outputStream);
				StringUtil2.closeQuietly(outputStream);

				if (this.host.contains("http://")) {
					httpConnection.disconnect();
				}
				else if (this.host.contains("https://")) {
					httpsConnection.disconnect();
				}
			}
		}

		return responseCode;
	}

	/**
	 * Puts the fixed properties into the map first and every custom field after them, so a custom
	 * field with a key such as "body" overwrites the fixed value; sendTime is sent as a string. If
	 * anything throws, the map is cleared and "{}" is sent.
	 */
	private static String toJsonString(NeloEvent event) {
		final Map<Object, Object> map = new HashMap<Object, Object>();

		JSONObject jsonObject = null;

		try {
			map.put("projectName", event.getProjectName());
			map.put("projectVersion", event.getProjectVersion());
			map.put("sendTime", String.valueOf(event.getSendTime()));
			map.put("body", event.getBody());
			map.put("host", event.getHost());
			map.put("logSource", event.getLogSource());
			map.put("logType", event.getLogType());
			for (Iterator<Entry<Object, Object>> iterator = event.getFields().entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<java.lang.Object, java.lang.Object> entry = iterator.next();
				map.put(entry.getKey(), entry.getValue());
			}

			jsonObject = new JSONObject(map);
		}
		catch (Exception ex) {
			android.util.Log.e("LOGNCRASH", "[thriftEventToJSONString] error occur : " + ex.getMessage());
			map.clear();
			jsonObject = new JSONObject(map);
		}

		return jsonObject.toString();
	}

	/**
	 * Only the HTTPS connection is disconnected here. Cancelling the timer drops any pending close
	 * task, and the null timer makes later close() calls only log.
	 */
	@Override
	public synchronized void dispose() {

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			if (httpsConnection != null) {
				httpsConnection.disconnect();
			}
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void sendMessage(NeloEvent event, boolean silently) throws NeloException {

		try {
			android.util.Log.i("nelo", "[HttpsConnector]==============================");
			android.util.Log.i("nelo", "[HttpsConnector] sendMessage");

			android.util.Log.i("nelo", "[HttpsConnector] initHttpsClientFactory");

			android.util.Log.i("nelo", "[HttpsConnector] Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
			// A transport is prepared on every call. On Froyo and older the client is created once
			// and then reused, with 5 s connect and socket timeouts; on newer versions a new
			// connection object replaces the previous one each time.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				try {
					if (httpClient == null) {
						android.util.Log.i("nelo", "[HttpsConnector] AndroidHttpClient");
						httpClient = AndroidHttpClient.newInstance("Android");

						final HttpParams httpParams = httpClient.getParams();
						HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
						HttpConnectionParams.setSoTimeout(httpParams, 5000);
					}
				}
				catch (Exception e) {
					android.util.Log.e("LOGNCRASH", "[initHttpsClientFactory] Exception occur : " + e.getMessage());
				}
			}
			else {

				URL serverUrl;

				try {
					// A malformed host is only logged and the connection fields keep their
					// previous values; a well-formed host with neither scheme prepares nothing,
					// and sendMessageByHttps then returns 500.
					serverUrl = new URL(host);

					if (this.host.contains("http://")) {
						android.util.Log.i("nelo", "[HttpsConnector] httpsUrl.openConnection");
						httpConnection = (HttpURLConnection) serverUrl.openConnection();

						android.util.Log.i("nelo", "[HttpsConnector] setHostnameVerifier");
						httpConnection.setRequestMethod("POST");
						httpConnection.setConnectTimeout(5000);
						httpConnection.setReadTimeout(5000);
						httpConnection.setDoOutput(true);
						// A chunk length of 0 selects the default chunk size, so the body is
						// streamed without being buffered to compute a Content-Length.
						httpConnection.setChunkedStreamingMode(0);
						httpConnection.setRequestProperty("Accept", "application/json");
						httpConnection.setRequestProperty("Content-type", "application/json");
					}
					else if (this.host.contains("https://")) {
						android.util.Log.i("nelo", "[HttpsConnector] httpsUrl.openConnection");
						httpsConnection = (HttpsURLConnection) serverUrl.openConnection();

						android.util.Log.i("nelo", "[HttpsConnector] setHostnameVerifier");
						httpsConnection.setHostnameVerifier(new CollectorHostnameVerifier(this));
						httpsConnection.setRequestMethod("POST");
						httpsConnection.setConnectTimeout(5000);
						httpsConnection.setReadTimeout(5000);
						httpsConnection.setDoOutput(true);
						httpsConnection.setChunkedStreamingMode(0);
						httpsConnection.setRequestProperty("Accept", "application/json");
						httpsConnection.setRequestProperty("Content-type", "application/json");
					}

				}
				catch (MalformedURLException e) {
					android.util.Log.e("LOGNCRASH", "[initHttpsClientFactory] MalformedURLException occur : " + e.getMessage());
				}
				catch (IOException e) {
					android.util.Log.e("LOGNCRASH", "[initHttpsClientFactory] IOException occur : " + e.getMessage());
				}
			}

			int responseCode = sendMessageByHttps(toJsonString(event));
			// Any status other than 200 throws NeloException so the caller can retry; silently
			// only suppresses the error log, not the exception.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				if (!silently) {
					android.util.Log.e("LOGNCRASH", "[HttpsConnector] sendMessage (" + System.currentTimeMillis() + ") " + "send failed..  Error occur : " + responseCode);
				}

				throw new NeloException("[HttpsConnector] sendMessage Send failed..   throw Nelo2Exception : Error occur : " + responseCode);
			}

			String debug = "[HttpsConnector] sendMessage (" + System.currentTimeMillis() + ")" + " send succeed..";
		}
		catch (NeloException e) {
			throw e;
		}
		catch (Exception e) {
			android.util.Log.e("LOGNCRASH", "[HttpsConnector] sendMessage (" + System.currentTimeMillis() + ")" + " send failed..   Exception : " + e.toString() + " / message : "
					+ e.getMessage());
		}
	}

	@Override
	public synchronized boolean isConnected() {
		boolean isConnected = false;

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			isConnected = (null != httpClient);
		}
		else {
			isConnected = (null != httpsConnection);
		}

		return isConnected;
	}

	@Override
	public synchronized void close() {
		try {
			String log = "";
			if (closed.get() || timer == null) {
				log = "[HttpsConnector] close (" + System.currentTimeMillis() + ")" + " called close " + " : already Closed";
			}
			else {
				log = "[HttpsConnector] close (" + System.currentTimeMillis() + ")" + " called close";

				if (closeTask != null) {
					closeTask.cancel();
					closeTask = null;
				}

				closeTask = new CloseConnectorTask(this);
				timer.schedule(closeTask, timeoutMillis);
			}
		}
		catch (Exception e) {
			android.util.Log.e("LOGNCRASH", "[HttpsConnector] close occur error : " + e.toString() + " / " + e.getMessage());
			android.util.Log.e("LOGNCRASH", "[HttpsConnector] force close transport");
			this.dispose();
		}
	}

}
