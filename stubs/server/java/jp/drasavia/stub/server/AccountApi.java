package jp.drasavia.stub.server;

import static jp.drasavia.stub.server.Json.map;

import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.drasavia.stub.server.AppApi.Account;
import jp.drasavia.stub.server.StubServer.Reply;
import jp.drasavia.stub.server.StubServer.Request;

/**
 * Member accounts on the id host, from the app's requests (ApiUtil: setLogin, setRegister, convertGuest,
 * getUserStatus, setRemindPassword, setModifyPassword, setModifyNickname, add/removeProfileImage,
 * getModifyGenderUrl/getModifyBirthdayUrl, setUserInfo, getPolicyAgreeUrl, changeMailSend,
 * getPurchasedHistoryInfo) and their readers (GlobalInfoUser.setLoginInfo through ApiBridge.LoginDataListener,
 * ApiBridge's result 210 popup, the screens' onError messages). Mail, password and nickname come URL-encoded
 * by the screens before the form encoding, so they are decoded twice. Login, registration and conversion
 * answer like a guest registration: login info, "common.accessToken". A registered member has agreed to the
 * terms (the registration form shows them); its mail address is not yet confirmed.
 *
 * The SNS sign-in pages (facebookBegin, twitterBegin) are plain pages that sign nobody in.
 * Test control: POST http://api.reader-service.example/__stub/account with expire=userNo (the access token
 * is forgotten: an account error that a guest can recover from) or leave=userNo (the account is withdrawn).
 */
final class AccountApi {
	private static final String API = "api.reader-service.example", ID = "id.reader-service.example";
	private static final Pattern MULTIPART_TOKEN = Pattern.compile("name=\"accessToken\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)");

	private final AppApi app;
	private final Properties text = new Properties();
	private int images;

	AccountApi(AppApi app, Catalog catalog) throws IOException {
		this.app = app;
		try (Reader in = Files.newBufferedReader(app.dir.resolve("account.properties"))) {
			text.load(in);
		}
	}

	void routes(StubServer s) {
		app.api(s, ID, "/rpc/login.nhn", this::login);
		app.api(s, ID, "/rpc/regist.nhn", r -> register(r, null));
		app.api(s, ID, "/rpc/guest/convert.nhn", r -> {
			Account guest = app.user(r);
			return guest == null || !guest.guest ? refused("tokenError") : register(r, guest);
		});
		app.api(s, ID, "/rpc/status.nhn", this::status);
		app.api(s, ID, "/rpc/passwordreminder.nhn", r -> app.member(plain(r, "email")) == null ? refused("mailUnknown") : AppApi.ok(map()));
		app.api(s, ID, "/rpc/modifycredential.nhn", r -> user(r, a -> {
			if (!a.password.equals(plain(r, "oldPassword"))) {
				return Reply.json(map("result", 210, "message", text.getProperty("passwordError")));
			}
			a.password = plain(r, "newPassword");
			return AppApi.ok(map());
		}));
		app.api(s, ID, "/rpc/modifynickname.nhn", r -> user(r, a -> {
			a.nickname = plain(r, "newNickName");
			return info(a);
		}));
		app.api(s, ID, "/rpc/profileimageupload.nhn", r -> {
			// a multipart form: the token is one of its parts, beside the photo
			Matcher m = MULTIPART_TOKEN.matcher(r.body);
			if (m.find()) {
				r.params.put("accessToken", m.group(1));
			}
			return user(r, a -> {
				a.profileImage = String.format(text.getProperty("profileImage"), a.userNo, ++images);
				return info(a);
			});
		});
		app.api(s, ID, "/rpc/profileimagedelete.nhn", r -> user(r, a -> {
			a.profileImage = "";
			return info(a);
		}));
		app.api(s, ID, "/rpc/modifyprofile.nhn", r -> user(r, a -> {
			if (r.params.containsKey("gender")) {
				a.gender = r.param("gender");
			}
			if (r.params.containsKey("birthday")) {
				a.birthday = r.param("birthday");
			}
			return info(a);
		}));
		app.api(s, ID, "/rpc/registerprofile.nhn", r -> user(r, a -> {
			a.gender = r.param("gender");
			a.birthday = r.param("birthday");
			a.nickname = plain(r, "nickname");
			return info(a);
		}));
		app.api(s, ID, "/rpc/policyAgree.nhn", r -> user(r, a -> {
			a.policyAgree = true;
			return info(a);
		}));
		app.api(s, ID, "/rpc/changeMailsendPlus.nhn", r -> user(r, a -> {
			a.mailsend = "Y".equals(r.param("mailsend")) ? "Y" : "N";
			return AppApi.ok(map("mailsendplus", a.mailsend));
		}));
		s.on(ID, "/oauth/facebookBegin.nhn", r -> snsPage("Facebook"));
		s.on(ID, "/oauth/twitterBegin.nhn", r -> snsPage("Twitter"));
		s.on(API, "/__stub/account", this::control);
	}

	interface UserRoute {
		Reply answer(Account a) throws Exception;
	}

	/** The answer for the account of the request's access token; refused without one. */
	private Reply user(Request r, UserRoute route) throws Exception {
		Account a = app.user(r);
		return a == null ? refused("tokenError") : route.answer(a);
	}

	/** A parameter that the screen URL-encoded before sending. */
	private static String plain(Request r, String key) {
		try {
			return URLDecoder.decode(r.param(key), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return r.param(key);
		}
	}

	private Reply refused(String key) {
		return Reply.json(map("result", 403, "message", text.getProperty(key)));
	}

	private Reply info(Account a) {
		return AppApi.ok(app.loginInfo(a));
	}

	/** A member by mail and password, with a new access token; a wrong pair gets result 210 and the message. */
	private Reply login(Request r) {
		Account a = app.member(plain(r, "loginid"));
		if (a == null || !a.password.equals(plain(r, "password"))) {
			return Reply.json(map("result", 210, "message", text.getProperty("loginError")));
		}
		app.dropTokens(a, true);
		return app.loggedIn(a);
	}

	/** A new member, or the guest made a member under its own user number; a mail address in use is refused. */
	private Reply register(Request r, Account guest) {
		String mail = plain(r, "email");
		if (app.member(mail) != null) {
			return refused("mailUsed");
		}
		Account a = guest != null ? guest : app.newAccount(r.param("uuid"));
		if (guest != null) {
			app.dropTokens(guest, false);
		}
		a.guest = false;
		a.mail = mail;
		a.password = plain(r, "password");
		a.nickname = plain(r, "nickname");
		a.gender = r.param("gender");
		a.birthday = r.param("birthday");
		a.mailsend = "Y".equals(r.param("mailsendplus")) ? "Y" : "N";
		a.policyAgree = true;
		return app.loggedIn(a);
	}

	/** "Y" while the account named by the cheader's neoId exists and has not left, else "N". */
	private Reply status(Request r) {
		String neoId = app.cheader(r, 4);
		Account a = neoId.startsWith("neo") ? app.account(Long.parseLong(neoId.substring(3))) : null;
		return AppApi.ok(map("status", a != null && !a.left ? "Y" : "N"));
	}

	private Reply snsPage(String service) {
		String html = String.format(text.getProperty("snsPage"), service, service);
		return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private Reply control(Request r) {
		String key = r.params.containsKey("leave") ? "leave" : "expire";
		Account a = app.account(Long.parseLong(r.param(key)));
		if (a == null) {
			return Reply.json(404, map("result", 404, "message", "no such user: " + r.param(key)));
		}
		a.left |= key.equals("leave");
		app.dropTokens(a, !a.left);
		Map<String, Object> data = app.loginInfo(a);
		data.put("left", a.left);
		return AppApi.ok(data);
	}
}
