package jp.drasavia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import jp.drasavia.plus.core.Constant;
import jp.drasavia.security.Aes128CryptUtil;
import jp.drasavia.stub.server.StubServer;

/** The app's Api reaches the stand-in server by the production host names, over https and http. */
@RunWith(RobolectricTestRunner.class)
public class StubServerApiTest {
	private static final String ID = "https://id.reader-service.example", API = "http://api.reader-service.example";

	@Before
	public void startServer() {
		StubServer.ensureStarted();
	}

	/** POSTs through Api with the "cheader" of a device and returns the answer (null on an error) */
	private static JSONObject post(String url, String uuid, Map<String, String> header, Object... params) throws Exception {
		String cheader = Aes128CryptUtil.encryptAes(Constant.AES_KEY, uuid + ";A;2026-01-01 00:00:00.0;1;;20021");
		ApiTest.Answer answer = new ApiTest.Answer();
		Api.create(Map.of("cheader", cheader), null, url).setHeader(header).addParams(params).addListener(answer).post(false);
		return answer.await().ret == null ? null : new JSONObject(answer.ret);
	}

	@Test
	public void twoGuestsGetTheirOwnUserNumbersWhichTheServerKnows() throws Exception {
		JSONObject first = post(ID + "/rpc/guest/regist.nhn", "device-1", null, "deviceType", "A");
		JSONObject second = post(ID + "/rpc/guest/regist.nhn", "device-2", null, "deviceType", "A");
		long userNo = first.getJSONObject("data").getLong("userNo");
		assertNotEquals(userNo, second.getJSONObject("data").getLong("userNo"));
		assertEquals("Y", first.getJSONObject("data").getString("guest"));

		String token = first.getJSONObject("common").getString("accessToken");
		JSONObject info = post(ID + "/appinfo/get.nhn", "device-1", null, "appid", "20021", "accessToken", token).getJSONObject("data");
		assertEquals(userNo, info.getLong("userNo"));
		assertEquals("1", info.getString("minVersion"));
		assertFalse(post(ID + "/appinfo/get.nhn", "device-1", null, "appid", "20021", "accessToken", "unknown")
				.getJSONObject("data").has("userNo"));

		// recovery: the refresh token in the header, from the same device only
		Map<String, String> rtoken = Map.of("access-control-drasavia-token", first.getJSONObject("data").getString("rtoken"));
		assertEquals(null, post(ID + "/rpc/guest/recover.nhn", "device-2", rtoken));
		JSONObject recovered = post(ID + "/rpc/guest/recover.nhn", "device-1", rtoken);
		assertEquals(userNo, recovered.getJSONObject("data").getLong("userNo"));
		assertNotEquals(token, recovered.getJSONObject("common").getString("accessToken"));
	}

	@Test
	public void aTestSetsTheVersionsAndMaintenanceOverHttp() throws Exception {
		try {
			post(API + "/__stub/appinfo", "", null, "minVersion", "3", "maxVersion", "5");
			JSONObject data = post(API + "/appinfo/get.nhn", "", null, "appid", "20021").getJSONObject("data");
			assertEquals("3", data.getString("minVersion"));
			assertEquals("5", data.getString("maxVersion"));

			assertEquals("N", post(API + "/plus/mainte/get.nhn", "", null).getString("isMainte"));
			post(API + "/__stub/appinfo", "", null, "mainte", "Y");
			assertEquals("Y", post(API + "/plus/init/meta.nhn", "", null).getString("isMainte"));
		} finally {
			post(API + "/__stub/appinfo", "", null, "reset", "Y");
		}
		assertEquals("N", post(API + "/plus/mainte/get.nhn", "", null).getString("isMainte"));
	}
}
