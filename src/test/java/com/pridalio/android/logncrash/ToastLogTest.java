/*
 * Robolectric tests that drive ToastLog against the collector endpoint served by StubServer. Each
 * test empties the collector, marks the network connected and initializes the library; events are
 * then found by polling the collector over HTTP and matching their body field. The offline test
 * also watches the library's file queue, first growing while disconnected, then draining after a
 * connectivity broadcast.
 */
package com.pridalio.android.logncrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pridalio.android.logncrash.internal.LogFileSaver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import jp.drasavia.stub.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The Log&Crash library against the collector stand-in, through ToastLog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToastLogTest {

	/**
	 * The same default address and URI that initialize is given, so tests read where the library
	 * sends.
	 */
	private static final String COLLECTOR = ToastLog.DEFAULT_COLLECTOR_ADDR + ToastLog.DEFAULT_LOG_URI;

	private Application application;

	@Before
	public void setUp() throws Exception {
		StubServer.ensureStarted();
		// DELETE clears stored events so findEvent sees only this test's events.
		collector("DELETE");
		application = RuntimeEnvironment.getApplication();
		// Connected by default; the offline test switches this off itself.
		setNetwork(true);
		// The library's crash handler hands each crash on to the handler it replaced.
		if (!ToastLog.isInitialized()) {
			// Installed only once, before the first initialization, so a forwarded crash ends in a
			// no-op instead of the runner's handler.
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
		}
		assertTrue(ToastLog.initialize(application, ToastLog.DEFAULT_COLLECTOR_ADDR, ToastLog.DEFAULT_COLLECTOR_PORT, "comics-reader", "1.0.0"));
	}

	@Test
	public void logReachesCollectorWithLevelMessageAndCustomFields() throws Exception {
		ToastLog.addCustomField("episodeId", "ep-12");
		// Set before logging, so the field is expected on this event.
		ToastLog.warn("reader opened episode");

		JSONObject event = awaitEvent("reader opened episode");
		assertEquals("WARN", event.getString("logLevel"));
		assertEquals("ep-12", event.getString("episodeId"));
		assertEquals("comics-reader", event.getString("projectName"));
	}

	@Test
	public void crashIsSentSilentlyWithStackTrace() throws Exception {
		Thread reader = new Thread(() -> {
			// Thrown on its own thread so it goes through the uncaught-exception path without
			// failing the test thread; join waits for that path to finish.
			throw new IllegalStateException("page index out of range");
		});
		reader.start();
		reader.join();

		JSONObject event = awaitEvent("java.lang.IllegalStateException: page index out of range");
		assertEquals("CRASH", event.getString("logType"));
		assertEquals("FATAL", event.getString("logLevel"));
		// DmpData is Base64 of UTF-8 text; the lambda lives in this class, so its frame proves the
		// stack trace was included.
		String dump = new String(Base64.getDecoder().decode(event.getString("DmpData")), "UTF-8");
		assertTrue(dump, dump.contains("at " + ToastLogTest.class.getName()));
	}

	@Test
	public void offlineEventsAreQueuedInFileAndSentWhenNetworkIsBack() throws Exception {
		setNetwork(false);
		ToastLog.info("bookshelf synced offline");
		// Up to 100 rounds of 100 ms for the event to reach the file queue.
		for (int i = 0; i < 100 && queuedInFile() == 0; i++) {
			Thread.sleep(100);
		}
		assertTrue(queuedInFile() > 0);
		// Checked at once: while offline the event must not have reached the collector.
		assertNull(findEvent("bookshelf synced offline"));

		setNetwork(true);
		// The network is set back first, so the library's receiver sees a connection when this
		// broadcast arrives.
		application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		awaitEvent("bookshelf synced offline");
		// Sent events leave the queue.
		assertEquals(0, queuedInFile());
	}

	private void setNetwork(boolean connected) {
		ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivityManager).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	private static int queuedInFile() {
		return new LogFileSaver(false).fileQueue.size();
	}

	/** Idles the main looper and polls the collector for up to 10 s. */
	private static JSONObject awaitEvent(String body) throws Exception {
		for (int i = 0; i < 100; i++) {
			// Each round runs the main looper so work the library posts there can proceed.
			shadowOf(Looper.getMainLooper()).idle();
			JSONObject event = findEvent(body);
			if (event != null) {
				return event;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no event \"" + body + "\" at the collector");
	}

	private static JSONObject findEvent(String body) throws Exception {
		JSONArray events = new JSONArray(collector("GET"));
		for (int i = 0; i < events.length(); i++) {
			// Exact match on body; the first matching event wins.
			if (body.equals(events.getJSONObject(i).optString("body"))) {
				return events.getJSONObject(i);
			}
		}
		return null;
	}

	private static String collector(String method) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(COLLECTOR).openConnection();
		connection.setRequestMethod(method);
		// getInputStream throws on an HTTP error status, failing the test; DELETE's answer is read
		// and ignored.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		} finally {
			// In finally, so the connection is dropped even when reading fails.
			connection.disconnect();
		}
	}
}
