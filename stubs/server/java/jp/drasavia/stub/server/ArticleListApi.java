package jp.drasavia.stub.server;

import static jp.drasavia.stub.server.Json.map;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.drasavia.stub.server.AppApi.Account;
import jp.drasavia.stub.server.Catalog.Title;
import jp.drasavia.stub.server.StubServer.Reply;
import jp.drasavia.stub.server.StubServer.Request;

/**
 * The title page in the stand-in: a title's episode list and the user's permissions on them (official,
 * challenge and store), the coin-use token, the user's coins and the bulk purchase. Requests are those
 * ApiUtil builds (getArticleList, getArticlePermission, their store variants, getCoinTokenUrl,
 * getPurchasedCoinInfo, getPurchaseCheckContent); answers have the shapes of ArticleListVO,
 * ArticlePermissionListVO and IAPServiceProvider.setConsumeResult.
 *
 * Episodes come from Catalog; data/episodes.tsv adds per official title how many episodes after the free
 * ones are wait-free (read with the title's key, which comes back keyHours after use, for rentalHours),
 * the pages per episode and the viewer. Each user's purchases, rentals, key use and coins are kept on
 * the account. A test grants coins (and master keys) with POST http://api.reader-service.example/__stub/coins
 * (accessToken, coins, masterKeys).
 */
final class ArticleListApi {
	static final String API = "api.reader-service.example", IMAGES = "http://images.reader-service.example";
	private static final String TOO_FEW_COINS = "コインが足りません。", BAD_REQUEST = "この操作はできません。";

	/** A title's reading rules from data/episodes.tsv; titles not listed have none wait-free. */
	record Rules(int waitFree, int keyHours, int rentalHours, int pages, String viewer) {}

	final AppApi app;
	final Catalog catalog;
	private final Map<Integer, Rules> rules = new HashMap<>();

	ArticleListApi(AppApi app, Catalog catalog) throws IOException {
		this.app = app;
		this.catalog = catalog;
		for (String line : Files.readAllLines(Path.of("stubs/server/data/episodes.tsv")).stream().skip(1).toList()) {
			String[] r = line.split("\t");
			rules.put(Integer.parseInt(r[0]), new Rules(Integer.parseInt(r[1]), Integer.parseInt(r[2]),
					Integer.parseInt(r[3]), Integer.parseInt(r[4]), r[5]));
		}
	}

	void routes(StubServer s) {
		s.on(API, "/plus/article/get.nhn", r -> articleList(r, false));
		s.on("static-api.reader-service.example", "/store/article/get.nhn", r -> articleList(r, true));
		s.on(API, "/coin/use/publish.nhn", this::coinToken);
		s.on(API, "/plus/purchase/bulk.nhn", this::bulkPurchase);
		s.on(API, "/__stub/coins", this::grant);
	}

	Rules rules(Title t) {
		return rules.getOrDefault(t.no(), new Rules(0, 0, 0, 4, "scroll"));
	}

	interface UserRoute {
		Reply answer(Account a) throws Exception;
	}

	/** The account of the request's access token, or the refusal a request without one gets. */
	Reply withUser(Request r, UserRoute route) throws Exception {
		Account a = app.user(r);
		return a == null ? refuse(401, "ログインしてください。") : route.answer(a);
	}

	static Reply refuse(int result, String message) {
		return Reply.json(map("result", result, "message", message));
	}

	/** The title and episode number of the request's titleNo and articleNo, or null. */
	Title title(Request r) {
		try {
			return catalog.titles.get(Integer.parseInt(r.param("titleNo")));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static int episode(Title t, int articleNo) {
		int i = articleNo - t.no() * 1000;
		return i >= 1 && i <= t.episodes() ? i : 0;
	}

	/** "Y" free, "W" wait-free (a key or coins), "N" coins only. */
	String freeFlag(Title t, int episode) {
		if (t.isFree(episode)) return "Y";
		return episode <= t.freeEpisodes() + rules(t).waitFree() ? "W" : "N";
	}

	boolean isRented(Account a, int articleNo) {
		Long until = a.rentals.get(articleNo);
		return until != null && until > System.currentTimeMillis();
	}

	/** Free, bought or rented now. */
	boolean canRead(Account a, Title t, int episode) {
		int no = t.articleNo(episode);
		return t.isFree(episode) || a != null && (a.purchased.contains(no) || isRented(a, no));
	}

	/** kinfo: one key per title with wait-free episodes, back keyHours after its use; master keys are the user's. */
	Map<String, Object> keyInfo(Account a, Title t) {
		Rules rule = rules(t);
		int max = rule.waitFree() > 0 ? 1 : 0;
		long back = a.keyUsed.getOrDefault(t.no(), 0L) + rule.keyHours() * 3600_000L, now = System.currentTimeMillis();
		boolean used = back > now;
		return map("kno", t.no(), "maxkcnt", max, "kcnt", used ? 0 : max, "ekcnt", 0, "mkcnt", a.masterKeys,
				"tleft", used ? (back - now) / 1000 : 0, "rtime", rule.keyHours() * 3600, "atime", rule.rentalHours() * 3600,
				"noRecovery", "N");
	}

	Map<String, Object> product(Title t, int episode) {
		return map("ano", t.articleNo(episode), "prior", "N", "pno", t.articleNo(episode), "fflg", freeFlag(t, episode),
				"pc", t.price(), "eflg", "N");
	}

	/** ainfo of an article the user bought or rents, else null. */
	Map<String, Object> access(Account a, int articleNo) {
		boolean bought = a.purchased.contains(articleNo), rented = isRented(a, articleNo);
		if (!bought && !rented) return null;
		boolean master = rented && a.masterRentals.contains(articleNo);
		return map("ano", articleNo, "pflg", bought ? "Y" : "N", "kflg", rented && !master ? "Y" : "N",
				"mkflg", master ? "Y" : "N", "aed", rented ? a.rentals.get(articleNo) : 0);
	}

	private Reply articleList(Request r, boolean store) {
		Title t = title(r);
		if (t == null || store != t.kind().equals("store")) {
			return refuse(404, "作品が見つかりません。");
		}
		LocalDate updated = LocalDate.parse(t.updated());
		List<Object> items = new ArrayList<>();
		for (int i = 1; i <= t.episodes(); i++) {
			long date = updated.minusWeeks(t.episodes() - i).atStartOfDay(ZoneId.of("Asia/Tokyo")).toInstant().toEpochMilli();
			Map<String, Object> item = map("no", t.articleNo(i), "itl", articleTitle(t, i), "thm", "/thumb/" + t.articleNo(i) + ".png",
					"mdt", date, "tid", t.no(), "gc", 0, "pno", t.articleNo(i), "fflg", t.isFree(i) ? "Y" : "N", "pc", t.price());
			if (store) {
				item.putAll(map("on", i, "vno", t.no(), "vthm", IMAGES + "/thumb/" + t.no() + ".png"));
			}
			items.add(item);
		}
		Map<String, Object> title = map("itl", t.name(), "tid", t.no(), "syp", t.summary(), "thm", "/thumb/" + t.no() + ".png",
				"thm_m", "/thumb/" + t.no() + ".png", "thm_l", "/thumb/" + t.no() + ".png", "pid", t.author(),
				"cf", t.cf(), "fs", "N");
		return AppApi.ok(map("tit", t.name(), "stl", t.name(), "su", "http://www.reader-service.example/title?titleNo=" + t.no(),
				"sw", t.name(), "tot", t.episodes(), "fav", 0, "td", IMAGES, "dtl", title, "tid", t.no(), "its", items,
				"au", 0, "cf", t.cf(), "adtaglist", map("imbltaga", "", "fivetaga", "")));
	}

	static String articleTitle(Title t, int episode) {
		return t.kind().equals("store") ? t.name() : "第" + episode + "話";
	}

	/** getAuth without an articleNo: the title's permissions (ReaderApi routes getAuth, which also answers one episode). */
	Reply titlePermission(Request r) throws Exception {
		return withUser(r, a -> {
			Title t = title(r);
			if (t == null) return refuse(404, "作品が見つかりません。");
			List<Object> products = new ArrayList<>(), access = new ArrayList<>();
			for (int i = 1; i <= t.episodes(); i++) {
				products.add(product(t, i));
				Map<String, Object> ainfo = access(a, t.articleNo(i));
				if (ainfo != null) access.add(ainfo);
			}
			return AppApi.ok(map("tno", t.no(), "kinfo", keyInfo(a, t), "ainfo", access, "pinfo", products));
		});
	}

	private Reply coinToken(Request r) throws Exception {
		return withUser(r, a -> {
			String token = UUID.randomUUID().toString();
			a.coinTokens.add(token);
			return AppApi.ok(map("coinUseToken", token));
		});
	}

	static Map<String, Object> coinData(Account a) {
		return map("coin", map("purchase", a.coins, "free", 0));
	}

	/**
	 * Spends the request's coin-use token and the price of the articles from the user's coins: refused,
	 * with nothing bought, when the token is unknown, an article is not for sale to the user, its price
	 * is not the catalogue's, or the coins are too few.
	 */
	Reply buy(Account a, Request r, Map<Integer, Integer> prices, boolean rentedOnly) {
		if (!a.coinTokens.remove(r.param("coinUseToken")) || prices.isEmpty()) {
			return refuse(400, BAD_REQUEST);
		}
		int total = 0;
		for (Map.Entry<Integer, Integer> e : prices.entrySet()) {
			Title t = catalog.titleOfArticle(e.getKey());
			int episode = t == null ? 0 : episode(t, e.getKey());
			if (episode == 0 || t.isFree(episode) || a.purchased.contains(e.getKey()) || e.getValue() != t.price()
					|| rentedOnly && !isRented(a, e.getKey())) {
				return refuse(400, BAD_REQUEST);
			}
			total += t.price();
		}
		if (total > a.coins) {
			return refuse(400, TOO_FEW_COINS);
		}
		a.coins -= total;
		a.purchased.addAll(prices.keySet());
		Map<String, Object> data = coinData(a);
		data.put("message", prices.size() + "話を購入しました。");
		return AppApi.ok(data);
	}

	/** purchaseParams: the JSON array [{"articleNo","productNo","price"}, ...] that ArticleListPurchaseActivity sends. */
	private Reply bulkPurchase(Request r) throws Exception {
		return withUser(r, a -> {
			Title t = title(r);
			Map<Integer, Integer> prices = new LinkedHashMap<>();
			Matcher item = Pattern.compile("\\{[^}]*}").matcher(r.param("purchaseParams"));
			while (item.find()) {
				int no = number(item.group(), "articleNo");
				if (t == null || catalog.titleOfArticle(no) != t) return refuse(400, BAD_REQUEST);
				prices.put(no, number(item.group(), "price"));
			}
			return buy(a, r, prices, false);
		});
	}

	private static int number(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?\\d+)").matcher(json);
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	/** Test control: sets the coins and master keys of the account of accessToken. */
	private Reply grant(Request r) throws Exception {
		return withUser(r, a -> {
			if (!r.param("coins").isEmpty()) a.coins = Integer.parseInt(r.param("coins"));
			if (!r.param("masterKeys").isEmpty()) a.masterKeys = Integer.parseInt(r.param("masterKeys"));
			return AppApi.ok(map("coins", a.coins, "masterKeys", a.masterKeys));
		});
	}
}
