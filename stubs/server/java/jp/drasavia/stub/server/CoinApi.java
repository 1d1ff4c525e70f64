package jp.drasavia.stub.server;

import static jp.drasavia.stub.server.Json.map;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import jp.drasavia.stub.server.AppApi.Account;
import jp.drasavia.stub.server.StubServer.Reply;
import jp.drasavia.stub.server.StubServer.Request;

/**
 * Coins and what comes with them: the coin shop page and in-app purchases (user check, consume),
 * balances, coin history and the expiry lists of free coins and rental tickets (master keys), the inbox
 * (message count, messages, gifts, the daily reward video), the gacha and the login bonus. Requests are
 * those ApiUtil and IAPServiceProvider build; answers have the shapes that
 * IAPServiceProvider.setConsumeResult, PurchaseVO, TicketLimitListFragment, DrawerView,
 * InBoxMessagesListVO, InboxActivity, GachaEventFragment and LoginEventManager read.
 *
 * Each user has paid coins and master keys on the account (Account.coins, masterKeys, which the title
 * page and the reader spend) and a wallet kept here: free coins and the keys given here in lots that
 * expire, the history, the inbox (data/messages.tsv, given to every user), the last gacha draw and the
 * login bonuses taken. A new user has no coins and no keys. Data: coinitems.tsv (shop items), gacha.tsv
 * (prize table), loginbonus.tsv (campaigns), coin.properties.
 *
 * Test controls (api.reader-service.example): POST /__stub/iap/pay (accessToken, itemSeq) is the
 * store: it takes the user's payment and answers the purchase (paymentSeq, purchaseToken, itemSeq,
 * currency, price) that the billing stand-in is to hand to the app (InAppPurchases.setTestPurchase);
 * consume credits only such a payment, once. POST /__stub/loginbonus (rewardKey, "" for none) starts a
 * campaign of loginbonus.tsv. (/__stub/coins, ArticleListApi's, sets the paid coins and master keys.)
 */
final class CoinApi {
	private static final String API = "api.reader-service.example", ID = "id.reader-service.example";
	private static final long DAY = 86_400_000L;

	/** A number of free coins or keys that expire together. */
	static final class Lot {
		int count;
		final long expire;

		Lot(int count, long expire) {
			this.count = count;
			this.expire = expire;
		}
	}

	record Message(int id, long distDate, long expireDate, String text, String thumbnail, String schema, String kind, int amount) {
	}

	/** One user's coin state besides the paid coins. History rows are newest first. */
	static final class Wallet {
		final List<Lot> free = new ArrayList<>(), keys = new ArrayList<>();
		final List<Map<String, Object>> purchases = new ArrayList<>(), got = new ArrayList<>(), used = new ArrayList<>();
		final List<Message> inbox = new ArrayList<>();
		final Set<Integer> received = new HashSet<>(), read = new HashSet<>(), notified = new HashSet<>();
		final Set<String> loginBonuses = new HashSet<>();
		int inboxNext;
		long lastAccess, gachaAt;
		String inboxBonusDay = "";
	}

	record Payment(long userNo, long itemSeq, String token, int price) {
	}

	private final AppApi app;
	private final Properties conf = new Properties();
	private final Map<Long, String[]> items = new LinkedHashMap<>();
	private final List<String[]> messages, gacha, campaigns;
	private final Map<Long, Wallet> wallets = new HashMap<>();
	private final Map<String, Payment> payments = new HashMap<>();
	private final Set<String> consumed = new HashSet<>();
	private final Random random = new Random();
	private String campaign = "";
	private int lastMessageId;

	CoinApi(AppApi app, Catalog catalog) throws IOException {
		this.app = app;
		Path dir = app.dir;
		try (Reader in = Files.newBufferedReader(dir.resolve("coin.properties"))) {
			conf.load(in);
		}
		for (String[] i : Catalog.rows(dir.resolve("coinitems.tsv"))) { // itemSeq name coins bonus price desc
			items.put(Long.parseLong(i[0]), i);
		}
		messages = Catalog.rows(dir.resolve("messages.tsv")); // text thumbnail schema kind amount expireDays
		gacha = Catalog.rows(dir.resolve("gacha.tsv")); // weight kind amount prizeImageURL message
		campaigns = Catalog.rows(dir.resolve("loginbonus.tsv")); // rewardKey info icon iconBase kind amount prizeImageURL message
		app.loginExtras.add(this::loginExtra);
	}

	void routes(StubServer s) {
		s.on(ID, "/coin/list.nhn", r -> shopPage());
		on(s, API, "/coin/purchase/check.nhn", this::userCheck);
		on(s, API, "/plus/coin/purchase/consume.nhn", this::consume);
		on(s, API, "/coin/userinfo/get.nhn", (r, a) -> AppApi.ok(map("coin", balance(a))));
		on(s, API, "/coin/hist/get.nhn", this::history);
		on(s, API, "/plus/key/getMasterKey.nhn", this::masterKeys);
		on(s, API, "/message/count/get.nhn", this::messageCount);
		on(s, API, "/message/list/get.nhn", this::messageList);
		on(s, API, "/message/incentive/get.nhn", this::receive);
		on(s, API, "/message/incentive/all.nhn", this::receiveAll);
		on(s, API, "/message/delete/get.nhn", this::deleteMessage);
		on(s, API, "/plus/ad/loginbonus/day.nhn", this::inboxBonus);
		app.api(s, API, "/plus/gacha/get.nhn", this::gachaBoard);
		on(s, API, "/plus/gacha/gacha.nhn", this::drawGacha);
		on(s, API, "/plus/ad/loginbonus/bonus.nhn", this::loginBonus);
		on(s, API, "/plus/ad/loginbonus/cancel.nhn", this::cancelLoginBonus);
		on(s, API, "/__stub/iap/pay", this::pay);
		s.on(API, "/__stub/loginbonus", r -> {
			campaign = r.param("rewardKey");
			return AppApi.ok(map("rewardKey", campaign));
		});
	}

	interface UserRoute {
		Reply answer(Request r, Account a) throws Exception;
	}

	/** A user's endpoint: without a known access token the answer is an error (result 403). */
	private void on(StubServer s, String host, String path, UserRoute route) {
		app.api(s, host, path, r -> {
			Account a = app.user(r);
			return a == null ? error(403, "ログイン情報が確認できません。") : route.answer(r, a);
		});
	}

	static Reply error(int result, String message) {
		return Reply.json(map("result", result, "message", message));
	}

	private String get(String key) {
		return conf.getProperty(key, "");
	}

	private Wallet wallet(Account a) {
		return wallets.computeIfAbsent(a.userNo, k -> {
			Wallet w = new Wallet();
			long now = System.currentTimeMillis();
			for (String[] m : messages) {
				w.inbox.add(new Message(++lastMessageId, now, now + Long.parseLong(m[5]) * DAY, m[0], m[1], m[2], m[3],
						Integer.parseInt(m[4])));
			}
			return w;
		});
	}

	private static int count(List<Lot> lots) {
		long now = System.currentTimeMillis();
		return lots.stream().filter(l -> l.expire > now).mapToInt(l -> l.count).sum();
	}

	private Map<String, Object> balance(Account a) {
		return map("purchase", a.coins, "free", count(wallet(a).free));
	}

	/** Gives free coins ("coin") or rental tickets ("key") and writes the history row. */
	private void give(Account a, String kind, int amount, String description) {
		Wallet w = wallet(a);
		long now = System.currentTimeMillis();
		if (kind.equals("coin")) {
			w.free.add(new Lot(amount, now + Long.parseLong(get("freeCoinDays")) * DAY));
			w.got.add(0, map("coin", amount, "regdt", now, "description", description));
		} else if (kind.equals("key")) {
			a.masterKeys += amount;
			w.keys.add(new Lot(amount, now + Long.parseLong(get("keyDays")) * DAY));
		}
	}

	// ---- coin shop and purchase ----

	/** The coin shop page: each item links to the app's purchase scheme. */
	private Reply shopPage() {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>コイン購入</title></head><body><ul>");
		items.forEach((seq, i) -> b.append("<li><a href=\"comicoplus://purchase?item=").append(seq).append("\">").append(i[1])
				.append(" ").append(i[4]).append("円</a> ").append(i[5]).append("</li>"));
		return InfoApi.html(b.append("</ul></body></html>").toString());
	}

	/** The user may buy the item (a known item of the shop). */
	private Reply userCheck(Request r, Account a) {
		if (!items.containsKey(parseLong(r.param("itemSeq")))) {
			return error(400, "この商品は購入できません。");
		}
		return AppApi.ok(map("itemSeq", r.param("itemSeq")));
	}

	/** The store takes the user's payment for an item and gives the purchase that the billing SDK reports. */
	private Reply pay(Request r, Account a) {
		long seq = parseLong(r.param("itemSeq"));
		String[] item = items.get(seq);
		if (item == null) {
			return error(400, "no such item: " + r.param("itemSeq"));
		}
		String paymentSeq = "P" + (payments.size() + 1), token = UUID.randomUUID().toString();
		payments.put(paymentSeq, new Payment(a.userNo, seq, token, Integer.parseInt(item[4])));
		return Reply.json(map("paymentSeq", paymentSeq, "purchaseToken", token, "itemSeq", seq, "currency", "JPY",
				"price", Integer.parseInt(item[4])));
	}

	/** Credits a paid purchase once: the store's payment by this user, for this item, with its token. */
	private Reply consume(Request r, Account a) {
		Payment p = payments.get(r.param("paymentSeq"));
		if (p == null || p.userNo() != a.userNo || p.itemSeq() != parseLong(r.param("itemSeq")) || !p.token().equals(r.param("purchaseToken"))
				|| !consumed.add(r.param("paymentSeq"))) {
			return error(400, "購入が確認できません。");
		}
		String[] item = items.get(p.itemSeq());
		long now = System.currentTimeMillis();
		a.coins += Integer.parseInt(item[2]);
		a.coinPurchases.add(Integer.parseInt(item[2]));
		Wallet w = wallet(a);
		w.purchases.add(0, map("price", p.price(), "coin", Integer.parseInt(item[2]), "regdt", now, "description", item[1]));
		w.got.add(0, map("coin", Integer.parseInt(item[2]), "regdt", now, "description", item[1] + " 購入"));
		int bonus = Integer.parseInt(item[3]);
		if (bonus > 0) {
			give(a, "coin", bonus, item[1] + " 購入特典");
		}
		return AppApi.ok(map("coin", balance(a), "external", ""));
	}

	/** histType 1 coin purchases, 2 coins got, 3 coins used (start, count), 4 free coins by expiry. */
	private Reply history(Request r, Account a) {
		Wallet w = wallet(a);
		if (r.param("histType").equals("4")) {
			long now = System.currentTimeMillis();
			return AppApi.ok(map("list", w.free.stream().filter(l -> l.expire > now)
					.map(l -> map("balance", l.count, "expireTime", l.expire)).toList()));
		}
		List<Map<String, Object>> rows = switch (r.param("histType")) {
			case "1" -> w.purchases;
			case "3" -> w.used;
			default -> w.got;
		};
		int start = Math.min(parseInt(r.param("start")), rows.size());
		int count = parseInt(r.param("count"));
		int end = count > 0 ? Math.min(start + count, rows.size()) : rows.size();
		return AppApi.ok(map("list", rows.subList(start, end), "total", rows.size()));
	}

	/**
	 * The user's master keys (Account.masterKeys, which the reader spends) and when those given here
	 * expire; the keys spent are taken from the lots that expire first.
	 */
	private Reply masterKeys(Request r, Account a) {
		long now = System.currentTimeMillis();
		List<Lot> lots = wallet(a).keys;
		lots.removeIf(l -> l.expire <= now);
		for (int spent = count(lots) - a.masterKeys; spent > 0 && !lots.isEmpty(); ) {
			Lot first = lots.get(0);
			int take = Math.min(spent, first.count);
			first.count -= take;
			spent -= take;
			if (first.count == 0) lots.remove(0);
		}
		return AppApi.ok(map("mkey", a.masterKeys, "expirekey", lots.stream().map(l -> map("kcnt", l.count, "expire", l.expire)).toList()));
	}

	// ---- inbox ----

	private boolean receivable(Wallet w, Message m) {
		return m.amount() > 0 && !w.received.contains(m.id()) && m.expireDate() > System.currentTimeMillis();
	}

	/** The counts; gifts the user has not been told of yet come with one in-app notification ("notify", ApiBridge). */
	private Reply messageCount(Request r, Account a) {
		Wallet w = wallet(a);
		long open = w.inbox.stream().filter(m -> receivable(w, m)).count();
		Map<String, Object> reply = map("result", 200, "data", map("noReadCount", w.inbox.stream().filter(m -> !w.read.contains(m.id())).count(),
				"noReceiveCountWithEntry", open, "entryCount", open));
		List<Message> untold = w.inbox.stream().filter(m -> receivable(w, m) && w.notified.add(m.id())).toList();
		if (!untold.isEmpty()) {
			reply.put("notify", map("scheme", "comicoplus://postbox", "img", untold.get(0).thumbnail(), "type", "message",
					"sno", untold.get(0).id(), "message", get("giftNotify")));
		}
		return Reply.json(reply);
	}

	/** Page "1" starts the list over, "2" goes on where the last page ended. */
	private Reply messageList(Request r, Account a) {
		Wallet w = wallet(a);
		boolean first = !r.param("page").equals("2");
		if (first) {
			w.inboxNext = 0;
		}
		int size = Integer.parseInt(get("inboxPage"));
		List<Message> page = w.inbox.subList(Math.min(w.inboxNext, w.inbox.size()), Math.min(w.inboxNext + size, w.inbox.size()));
		w.inboxNext += page.size();
		Map<String, Object> data = map("lastAccessDate", w.lastAccess, "noReadCount", w.inbox.stream().filter(m -> !w.read.contains(m.id())).count(),
				"readCount", w.read.size(), "noReceiveCount", w.inbox.stream().filter(m -> receivable(w, m)).count(), "distCount", w.inbox.size(),
				"messages", page.stream().map(m -> map("distDate", m.distDate(), "expireDate", m.expireDate(),
						"hasIncentive", m.amount() > 0 ? 1 : 0, "id", m.id(), "incentiveStatus", w.received.contains(m.id()) ? "Y" : "N",
						"messageText", m.text(), "messageThumbnail", m.thumbnail(), "schema", m.schema())).toList());
		page.forEach(m -> w.read.add(m.id()));
		w.lastAccess = System.currentTimeMillis();
		if (first && !w.inboxBonusDay.equals(today())) {
			data.put("loginDayBonus", map("rewardKey", inboxBonusKey(a)));
			data.put("ad", map("thumbnail", get("inboxAdThumbnail"), "title", get("inboxAdTitle"), "buttontitle", get("inboxAdButton")));
		}
		return AppApi.ok(data);
	}

	/** When the user's newest message came, as the side menu compares it (yyyy-MM-dd HH:mm:ss), or "". */
	String lastMessageDate(Account a) {
		return wallet(a).inbox.stream().mapToLong(Message::distDate).max().stream()
				.mapToObj(t -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t))).findFirst().orElse("");
	}

	private Message message(Wallet w, String id) {
		return w.inbox.stream().filter(m -> String.valueOf(m.id()).equals(id)).findFirst().orElse(null);
	}

	private String receiveOne(Account a, Wallet w, Message m) {
		w.received.add(m.id());
		give(a, m.kind(), m.amount(), m.text());
		return m.kind().equals("key") ? "レンタルチケット" + m.amount() + "枚を受け取りました。" : "無料コイン" + m.amount() + "枚を受け取りました。";
	}

	private Reply receive(Request r, Account a) {
		Wallet w = wallet(a);
		Message m = message(w, r.param("messageId"));
		if (m == null || !receivable(w, m)) {
			return error(400, "受け取れるプレゼントがありません。");
		}
		return Reply.json(map("result", 200, "message", receiveOne(a, w, m), "data", map("coin", balance(a))));
	}

	/** Every open gift at once; the answer carries the login info as well (ApiBridge.LoginDataListener). */
	private Reply receiveAll(Request r, Account a) {
		Wallet w = wallet(a);
		List<Message> open = w.inbox.stream().filter(m -> receivable(w, m)).toList();
		open.forEach(m -> receiveOne(a, w, m));
		Map<String, Object> data = app.loginInfo(a);
		data.put("message", open.size() + "件のプレゼントを受け取りました。");
		return AppApi.ok(data);
	}

	private Reply deleteMessage(Request r, Account a) {
		Wallet w = wallet(a);
		Message m = message(w, r.param("messageId"));
		if (m == null) {
			return error(400, "メッセージがありません。");
		}
		w.inbox.remove(m);
		return AppApi.ok(map("messageId", m.id()));
	}

	private static String today() {
		return LocalDate.now().toString();
	}

	private static String inboxBonusKey(Account a) {
		return "inbox-" + a.userNo + "-" + today();
	}

	/** The reward of the inbox's reward video, once a day. */
	private Reply inboxBonus(Request r, Account a) {
		Wallet w = wallet(a);
		if (!r.param("rewardKey").equals(inboxBonusKey(a)) || w.inboxBonusDay.equals(today())) {
			return error(400, "本日の報酬は受け取り済みです。");
		}
		w.inboxBonusDay = today();
		give(a, "coin", Integer.parseInt(get("inboxBonusCoins")), get("inboxBonusMessage"));
		return AppApi.ok(map("prizeImageURL", get("inboxBonusImage"), "message", get("inboxBonusMessage")));
	}

	// ---- gacha ----

	private long gachaRemain(Wallet w) {
		return w.gachaAt == 0 ? 0 : Math.max(0, w.gachaAt + Long.parseLong(get("gachaInterval")) - System.currentTimeMillis());
	}

	/** The board; the app sends no access token here, so the wait comes with the login info and the draw. */
	private Reply gachaBoard(Request r) {
		return AppApi.ok(map("imageURL", get("gachaImage"), "pushTitle", get("gachaPushTitle"), "pushMessage", get("gachaPushMessage")));
	}

	/** A prize drawn from gacha.tsv by weight; the next draw waits gachaInterval. */
	private Reply drawGacha(Request r, Account a) {
		Wallet w = wallet(a);
		if (gachaRemain(w) > 0) {
			return error(400, "次のガチャまでお待ちください。");
		}
		int total = gacha.stream().mapToInt(g -> Integer.parseInt(g[0])).sum(), pick = random.nextInt(total);
		String[] prize = gacha.get(0);
		for (String[] g : gacha) {
			prize = g;
			if ((pick -= Integer.parseInt(g[0])) < 0) {
				break;
			}
		}
		give(a, prize[1], Integer.parseInt(prize[2]), prize[4]);
		w.gachaAt = System.currentTimeMillis();
		return AppApi.ok(map("prizeImageURL", prize[3], "message", prize[4], "plusGachaRemainTime", gachaRemain(w)));
	}

	// ---- login bonus ----

	private String[] openCampaign(Account a) {
		for (String[] c : campaigns) {
			if (c[0].equals(campaign) && !wallet(a).loginBonuses.contains(c[0])) {
				return c;
			}
		}
		return null;
	}

	/** What the login info adds: the open login bonus campaign and the gacha wait. */
	private Map<String, Object> loginExtra(Account a) {
		Map<String, Object> extra = map("plusGachaRemainTime", gachaRemain(wallet(a)));
		String[] c = openCampaign(a);
		if (c != null) {
			extra.put("plusLoginBonus", map("rewardKey", c[0], "infoImageURL", c[1], "iconImageURL", c[2], "iconBaseImageURL", c[3]));
		}
		return extra;
	}

	private Reply loginBonus(Request r, Account a) {
		String[] c = openCampaign(a);
		if (c == null || !c[0].equals(r.param("rewardKey"))) {
			return error(400, "ログインボーナスは受け取り済みです。");
		}
		wallet(a).loginBonuses.add(c[0]);
		give(a, c[4], Integer.parseInt(c[5]), c[7]);
		return AppApi.ok(map("prizeImageURL", c[6], "message", c[7]));
	}

	private Reply cancelLoginBonus(Request r, Account a) {
		wallet(a).loginBonuses.add(r.param("rewardKey"));
		return AppApi.ok(map("rewardKey", r.param("rewardKey")));
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
