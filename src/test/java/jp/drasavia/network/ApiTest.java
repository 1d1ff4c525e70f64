/*
 * Starts a local JDK HttpServer on a free port whose /echo handler answers with JSON echoing the
 * request method and its parameters. It then sends Api requests against it and waits for each
 * listener to be called. The GET and POST cases check where parameters travel. A request carrying
 * fail=1 gets result 403 in the body and must be reported as FORBIDDEN. A port with nothing
 * listening must be reported as NOT_CONNECT.
 */
package jp.drasavia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;


@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	/** What a listener was told */
	static class Answer implements Api.IResponseListener {
		String ret;
		ConnectState error;

		@Override
		public void onComplete(String ret, Object delivery) {
			this.ret = ret;
		}

		@Override
		public void onError(ConnectState code, String message, String ret, Object delivery) {
			this.error = code;
		}

		/**
		 * Pumps the main looper so posted callbacks can run, up to 200 times at 25 ms (about 5 s),
		 * and stops once either callback has filled its field.
		 */
		Answer await() throws InterruptedException {
			for (int i = 0; i < 200 && ret == null && error == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(25);
			}
			return this;
		}
	}

	@Test
	public void getAndPostReachTheServerAndErrorsCarryTheirState() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/echo", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			String query = exchange.getRequestURI().getRawQuery();
			// GET parameters arrive in the raw query and POST ones in the body, so one echo covers
			// both, giving for example "GET titleNo=12" or "POST nickname=abc".
			String got = exchange.getRequestMethod() + " " + (query != null ? query : body.toString("UTF-8"));
			int result = got.contains("fail=1") ? 403 : 200;
			byte[] answer = ("{\"result\":" + result + ",\"data\":{\"got\":\"" + got + "\"}}").getBytes(StandardCharsets.UTF_8);
			// The HTTP status is 200 in every case; failure is signalled only by the result field
			// inside the JSON.
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		String base = "http://localhost:" + server.getAddress().getPort() + "/echo";
		try {
			Answer get = new Answer();
			Api.create(null, null, base).addParams("titleNo", 12).addListener(get).get(false);
			assertTrue(get.await().ret, get.ret.contains("GET titleNo=12"));

			Answer post = new Answer();
			Api.create(null, null, base).addParams("nickname", "abc").addListener(post).post(false);
			assertTrue(post.await().ret, post.ret.contains("POST nickname=abc"));

			Answer serverError = new Answer();
			Api.create(null, null, base).addParams("fail", 1).addListener(serverError).get(false);
			assertEquals(ConnectState.FORBIDDEN, serverError.await().error);
		} finally {
			server.stop(0);
		}

		int closedPort;
		// Binding port 0 and then closing the socket yields a port nothing listens on, so the
		// later request is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		Answer refused = new Answer();
		Api.create(null, null, "http://localhost:" + closedPort + "/echo").addListener(refused).get(false);
		assertEquals(ConnectState.NOT_CONNECT, refused.await().error);
	}
}
