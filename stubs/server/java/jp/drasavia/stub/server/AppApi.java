package jp.drasavia.stub.server;

import static jp.drasavia.stub.server.Json.map;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.drasavia.stub.server.StubServer.Reply;
import jp.drasavia.stub.server.StubServer.Request;

/**
 * The app's own endpoints in the stand-in: maintenance info, meta data (pop-up banners), application
 * info, application + login info, review info, app config, guest registration and guest recovery; the
 * accounts themselves (members too, see AccountApi).
 * Requests are those ApiUtil builds; each answer has the shape its reader expects (Api and ApiBridge:
 * "result" 200, "isMainte", "message", "common.accessToken"; DrasaviaState.setApplicationInfo,
 * GlobalInfoUser.setLoginInfo, LoginManager, PopupManager, GlobalConfig, SplashActivity). Answers come
 * from data/appinfo.properties, data/popups.tsv and the accounts made while the server runs.
 *
 * A test changes the data over HTTP: POST http://api.reader-service.example/__stub/appinfo with any
 * appinfo.properties keys as parameters (e.g. minVersion=3&maxVersion=5, mainte=Y) sets them;
 * reset=Y first reloads the file. The answer's "data" lists the values in force.
 */
final class AppApi {
	private static final String API = "api.reader-service.example", ID = "id.reader-service.example";

	/**
	 * A guest or member account; its access token changes when it logs in or is recovered. A guest converted
	 * to a member keeps its userNo. Other endpoints keep their per-user state on it.
	 */
	static final class Account {
		final long userNo;
		final String uuid, refreshToken = token();
		String accessToken;
		/** Member data (AccountApi): mail and password, profile (birthday as yyyyMMdd, gender M/F), mail magazine Y/N. */
		String mail = "", password = "", nickname = "", gender = "", birthday = "", profileImage = "", mailsend = "N";
		/**
		 * guest until converted (or made a member by /__stub/member); left: withdrawn, known to no token; mailAuth:
		 * the mail address is confirmed. Comments are posted under the nickname.
		 */
		boolean guest = true, left, policyAgree, mailAuth;
		/** Coins bought, one entry per purchase. */
		final List<Integer> coinPurchases = new ArrayList<>();
		/** The user's library: favourite titles (and those with the update bell on), bookmarked and bought articles, read history (newest first), coins. */
		final Set<Integer> favorites = new LinkedHashSet<>(), bells = new LinkedHashSet<>(), bookmarks = new LinkedHashSet<>(),
				purchased = new LinkedHashSet<>();
		final List<Integer> history = new ArrayList<>();
		int coins;
		/** Rented articles (until, epoch ms), those rented with a master key, when each title's key was last used, master keys, recommend votes, unused coin-use tokens. */
		final Map<Integer, Long> rentals = new HashMap<>(), keyUsed = new HashMap<>();
		final Set<Integer> masterRentals = new LinkedHashSet<>(), votes = new LinkedHashSet<>();
		int masterKeys;
		final Set<String> coinTokens = new LinkedHashSet<>();

		Account(long userNo, String uuid) {
			this.userNo = userNo;
			this.uuid = uuid;
		}
	}

	final Path dir;
	private final Properties info = new Properties();
	private List<String[]> popups;
	private final Map<String, Account> byAccessToken = new HashMap<>(), byRefreshToken = new HashMap<>();
	private final List<Account> accounts = new ArrayList<>();
	private long lastUserNo;
	/** What other endpoints add to an account's login info (login bonus, gacha wait ...). */
	final List<Function<Account, Map<String, Object>>> loginExtras = new ArrayList<>();

	AppApi(Path dir) throws IOException {
		this.dir = dir;
		load();
		lastUserNo = Long.parseLong(get("firstUserNo")) - 1;
	}

	private void load() throws IOException {
		try (Reader in = Files.newBufferedReader(dir.resolve("appinfo.properties"))) {
			info.clear();
			info.load(in);
		}
		popups = Files.readAllLines(dir.resolve("popups.tsv")).stream()
				.skip(1).filter(l -> !l.isBlank()).map(l -> l.split("\t", -1)).toList();
	}

	void routes(StubServer s) {
		s.on(API, "/plus/mainte/get.nhn", r -> mainte());
		api(s, API, "/plus/init/meta.nhn", r -> meta());
		api(s, API, "/appinfo/get.nhn", r -> ok(appInfo()));
		api(s, ID, "/appinfo/get.nhn", this::appAndLoginInfo);
		api(s, API, "/plus/popup/review.nhn", r -> ok(map("reviewtitle", get("reviewTitle"), "reviewurl", get("reviewUrl"))));
		api(s, API, "/plus/appinfo/config.nhn", r -> config());
		api(s, ID, "/rpc/guest/regist.nhn", this::registGuest);
		api(s, ID, "/rpc/guest/recover.nhn", this::recoverGuest);
		s.on(API, "/__stub/appinfo", this::control);
	}

	/** While maintenance is on, every endpoint of the app's API answers like the maintenance info. */
	void api(StubServer s, String host, String path, StubServer.Route route) {
		s.on(host, path, r -> "Y".equals(get("mainte")) ? mainte() : route.answer(r));
	}

	/** The account whose access token the request carries (parameter "accessToken"), or null. */
	Account user(Request r) {
		return byAccessToken.get(r.param("accessToken"));
	}

	String get(String key) {
		return info.getProperty(key, "");
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static Reply ok(Object data) {
		return Reply.json(map("result", 200, "data", data));
	}

	private Reply mainte() {
		return Reply.json(map("result", 200, "isMainte", get("mainte"), "message", get("mainteMessage")));
	}

	/** popup_info: the banners, and for each screen (display_lcs) and previous screen the banners shown there. */
	private Reply meta() {
		Map<Integer, Object> banners = new LinkedHashMap<>();
		Map<String, Map<String, List<Integer>>> screens = new LinkedHashMap<>();
		for (String[] p : popups) { // sno type repeat reset title display_url link_url display_lcs referer_lcs
			int sno = Integer.parseInt(p[0]);
			banners.put(sno, map("sno", sno, "type", Integer.parseInt(p[1]), "repeat", p[2], "reset", p[3],
					"title", p[4], "display_url", p[5], "link_url", p[6]));
			screens.computeIfAbsent(p[7], k -> new LinkedHashMap<>()).computeIfAbsent(p[8], k -> new ArrayList<>()).add(sno);
		}
		List<Object> index = new ArrayList<>();
		screens.forEach((screen, referers) -> {
			List<Object> lcsInfo = new ArrayList<>();
			referers.forEach((referer, snos) -> lcsInfo.add(map("referer_lcs", referer, "visible_sno", snos)));
			index.add(map("display_lcs", screen, "lcs_info", lcsInfo));
		});
		return ok(map("popup_info", map("lcs_index", index, "banner_info", banners.values())));
	}

	private Map<String, Object> appInfo() {
		return map("versionText", get("versionText"), "minVersion", get("minVersion"), "maxVersion", get("maxVersion"),
				"downloadUrl", get("downloadUrl"));
	}

	/** Application info, plus the login info of the account whose access token came along. */
	private Reply appAndLoginInfo(Request r) {
		Map<String, Object> data = appInfo();
		Account a = byAccessToken.get(r.param("accessToken"));
		if (a != null) {
			data.putAll(loginInfo(a));
		}
		return ok(data);
	}

	/** What GlobalInfoUser.setLoginInfo reads: the birthday as yyyy.MM.dd, "email" empty for a guest. */
	Map<String, Object> loginInfo(Account a) {
		String birthday = a.birthday.length() == 8
				? a.birthday.substring(0, 4) + "." + a.birthday.substring(4, 6) + "." + a.birthday.substring(6) : "";
		Map<String, Object> login = map("neoIdNo", "neo" + a.userNo, "userNo", a.userNo, "guest", a.guest ? "Y" : "N", "email", a.mail,
				"nickname", a.nickname, "birthday", birthday, "sex", a.gender, "urlProfileImage", a.profileImage,
				"mailAuth", a.guest ? "" : a.mailAuth ? "Y" : "N", "mailsendplus", a.mailsend,
				"isPolicyAgree", a.policyAgree ? 1 : 0, "snsList", List.of());
		loginExtras.forEach(extra -> login.putAll(extra.apply(a)));
		return login;
	}

	/** A new guest account per call: a user number and an access token and refresh token ("rtoken"). */
	private Reply registGuest(Request r) {
		Account a = newAccount(deviceUuid(r));
		a.nickname = get("guestNickname");
		byRefreshToken.put(a.refreshToken, a);
		return loggedIn(a);
	}

	Account newAccount(String uuid) {
		Account a = new Account(++lastUserNo, uuid);
		accounts.add(a);
		return a;
	}

	/** The account with this user number, left or not, or null. */
	Account account(long userNo) {
		return accounts.stream().filter(a -> a.userNo == userNo).findFirst().orElse(null);
	}

	/** The member (not left) with this mail address, or null. */
	Account member(String mail) {
		return accounts.stream().filter(a -> !a.guest && !a.left && a.mail.equalsIgnoreCase(mail)).findFirst().orElse(null);
	}

	/** Forgets the account's access token, and with recoverable false its refresh token too. */
	void dropTokens(Account a, boolean recoverable) {
		byAccessToken.remove(a.accessToken);
		if (!recoverable) {
			byRefreshToken.remove(a.refreshToken);
		}
	}

	/** The guest whose refresh token comes in the header (and device UUID, if known, matches) gets a new access token. */
	private Reply recoverGuest(Request r) {
		Account a = byRefreshToken.get(r.header("access-control-drasavia-token"));
		if (a == null || !a.uuid.isEmpty() && !a.uuid.equals(deviceUuid(r))) {
			return Reply.json(map("result", 403, "message", get("recoverError")));
		}
		byAccessToken.remove(a.accessToken);
		return loggedIn(a);
	}

	/** A new access token for the account, answered with its login info and refresh token. */
	Reply loggedIn(Account a) {
		a.accessToken = token();
		byAccessToken.put(a.accessToken, a);
		Map<String, Object> data = loginInfo(a);
		data.put("rtoken", a.refreshToken);
		return Reply.json(map("result", 200, "common", map("accessToken", a.accessToken), "data", data));
	}

	/** The device UUID from the "cheader" header, "" when unreadable. */
	private String deviceUuid(Request r) {
		return cheader(r, 0);
	}

	/** The account whose neoId the "cheader" header carries (requests sent without an access token), or null. */
	Account userOfCheader(Request r) {
		String neoId = cheader(r, 4);
		return byAccessToken.values().stream().filter(a -> neoId.equals("neo" + a.userNo)).findFirst().orElse(null);
	}

	/** Field i of the "cheader" header (AES of "uuid;A;time;version;neoId;appId"), "" when unreadable. */
	String cheader(Request r, int i) {
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(get("cheaderKey").getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(new byte[16]));
			byte[] plain = c.doFinal(Base64.getMimeDecoder().decode(r.header("cheader")));
			return new String(plain, StandardCharsets.UTF_8).split(";", -1)[i];
		} catch (Exception e) {
			return "";
		}
	}

	/** comic_overscroll from data; time_remaining_until_today: what turns the device's clock into the service zone's. */
	private Reply config() {
		Instant now = Instant.now();
		long shift = ZoneId.of(get("serviceZone")).getRules().getOffset(now).getTotalSeconds()
				- ZoneId.systemDefault().getRules().getOffset(now).getTotalSeconds();
		return ok(map("comic_overscroll", map("enable", get("overscrollEnable"), "ignore_list", get("overscrollIgnoreList")),
				"time_remaining_until_today", map("miliseconds", shift * 1000)));
	}

	private Reply control(Request r) throws IOException {
		if (r.params.containsKey("reset")) {
			load();
		}
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			if (info.containsKey(e.getKey())) {
				info.setProperty(e.getKey(), e.getValue());
			} else if (!e.getKey().equals("reset")) {
				return Reply.json(400, map("result", 400, "message", "no such key in appinfo.properties: " + e.getKey()));
			}
		}
		return ok(new TreeMap<>(info));
	}
}
