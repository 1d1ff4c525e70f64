package jp.drasavia.stub.server;

import static jp.drasavia.stub.server.Json.map;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.drasavia.stub.server.AppApi.Account;
import jp.drasavia.stub.server.StubServer.Reply;
import jp.drasavia.stub.server.StubServer.Request;

/**
 * What the app shows about itself: notices by category (DashboardActivity, NoticeListVO), help topics
 * (HelpActivity, HelpListVO), the sister apps (AppListActivity, AppItemListVO), the side menu's app
 * banners and "new" dates (DrawerView, SettingItemListVO), shares and tweets of a title
 * (ShareDialogFragment), and the web pages the app opens: notice and help pages, legal and licence
 * pages (pages.tsv), all as plain HTML, and the relay that logs the app's user into the web
 * (GlobalInfoPath.getURLtoRelayAppToWeb), which goes on to its nxtUrl. Data: noticecategories.tsv,
 * notices.tsv, helps.tsv, apps.tsv, pages.tsv, info.properties.
 */
final class InfoApi {
	private static final String API = "api.reader-service.example", PLUS = "plus.reader-service.example";
	private static final DateTimeFormatter NOTICE_DATE = DateTimeFormatter.ofPattern("yyyy,MM,dd,HH,mm,ss"),
			MENU_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final AppApi app;
	private final CoinApi coins;
	private final Properties conf = new Properties();
	private final List<String[]> categories, notices, helps, apps, pages;
	/** Shares (event/snsShare) and tweets (report/snsShare) per user and title. */
	private final Map<String, Integer> shares = new HashMap<>();

	InfoApi(AppApi app, Catalog catalog, CoinApi coins) throws IOException {
		this.app = app;
		this.coins = coins;
		Path dir = app.dir;
		try (Reader in = Files.newBufferedReader(dir.resolve("info.properties"))) {
			conf.load(in);
		}
		categories = Catalog.rows(dir.resolve("noticecategories.tsv")); // cateno catekey cate
		// docno catekey title dispStartDt body, newest first
		notices = Catalog.rows(dir.resolve("notices.tsv")).stream()
				.sorted((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0])).toList();
		helps = Catalog.rows(dir.resolve("helps.tsv")); // cate docno title body
		// place sno bannerNo bannerLink1 bannerLink2 bannerFileName memo target memo2 memo3 bannerShow typeApp bannerImgUrl
		apps = Catalog.rows(dir.resolve("apps.tsv"));
		pages = Catalog.rows(dir.resolve("pages.tsv")); // host path title body
	}

	void routes(StubServer s) {
		app.api(s, API, "/plus/notice/get.nhn", this::noticeList);
		app.api(s, API, "/plus/help/get.nhn", r -> AppApi.ok(helpList()));
		app.api(s, API, "/plus/setting/app.nhn", r -> AppApi.ok(map("td", conf.getProperty("appImageDir"), "items", banners("app"))));
		app.api(s, API, "/plus/setting/get.nhn", this::settingList);
		app.api(s, API, "/plus/event/snsShare.nhn", r -> share("event", r));
		app.api(s, API, "/plus/report/snsShare.nhn", r -> share("tweet", r));
		s.on(PLUS, "/notice/detail.nhn", r -> page(notices, 0, 2, 4, r.param("no")));
		s.on(PLUS, "/help/detail.nhn", r -> page(helps, 1, 2, 3, r.param("no")));
		for (String[] p : pages) {
			s.on(p[0], p[1], r -> html("<h1>" + p[2] + "</h1><p>" + p[3] + "</p>", p[2]));
		}
		s.on("id.reader-service.example", "/oauth/relayAppToWeb.nhn", r -> {
			r.exchange.getResponseHeaders().set("Location", r.param("nxtUrl"));
			return new Reply(302, "text/html; charset=UTF-8", new byte[0]);
		});
	}

	static Reply html(String body) {
		return html(body, "");
	}

	private static Reply html(String body, String title) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
		return new Reply(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** The page of the row whose key column holds no, or 404. */
	private static Reply page(List<String[]> rows, int key, int title, int body, String no) {
		for (String[] row : rows) {
			if (row[key].equals(no)) {
				return html("<h1>" + row[title] + "</h1><p>" + row[body] + "</p>", row[title]);
			}
		}
		return new Reply(404, "text/html; charset=UTF-8", new byte[0]);
	}

	private String categoryName(String key) {
		return categories.stream().filter(c -> c[1].equals(key)).map(c -> c[2]).findFirst().orElse("");
	}

	/** Newest first; "cate" (a catekey, "" for all) filters, "docno" continues below the last one shown. */
	private Reply noticeList(Request r) {
		String cate = r.param("cate");
		int below = r.param("docno").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(r.param("docno"));
		List<Object> list = new ArrayList<>();
		int last = 0;
		for (String[] n : notices) {
			if ((cate.isEmpty() || n[1].equals(cate)) && Integer.parseInt(n[0]) < below && list.size() < Integer.parseInt(conf.getProperty("noticePage"))) {
				list.add(map("cate", categoryName(n[1]), "docno", Integer.parseInt(n[0]), "title", n[2], "dispStartDt", n[3]));
				last = Integer.parseInt(n[0]);
			}
		}
		return AppApi.ok(map("list", list, "lastDocno", last, "catelist",
				categories.stream().map(c -> map("catekey", c[1], "cate", c[2], "cateno", Integer.parseInt(c[0]))).toList()));
	}

	/** Topics grouped under their category, in the order of the data. */
	private List<Object> helpList() {
		Map<String, List<Object>> byCategory = new LinkedHashMap<>();
		for (String[] h : helps) {
			byCategory.computeIfAbsent(h[0], k -> new ArrayList<>()).add(map("title", h[2], "docno", Integer.parseInt(h[1])));
		}
		List<Object> data = new ArrayList<>();
		byCategory.forEach((cate, list) -> data.add(map("cate", cate, "list", list)));
		return data;
	}

	private List<Object> banners(String place) {
		String[] keys = {"sno", "bannerNo", "bannerLink1", "bannerLink2", "bannerFileName", "memo", "target", "memo2", "memo3",
				"bannerShow", "typeApp", "bannerImgUrl"};
		List<Object> list = new ArrayList<>();
		for (String[] a : apps) {
			if (a[0].equals(place)) {
				Map<String, Object> banner = new LinkedHashMap<>();
				for (int i = 0; i < keys.length; i++) {
					banner.put(keys[i], i < 2 ? (Object) Integer.parseInt(a[i + 1]) : a[i + 1]);
				}
				list.add(banner);
			}
		}
		return list;
	}

	/** The side menu: app banners, and the dates that put a "new" mark on the notice, inbox and shop rows. */
	private Reply settingList(Request r) {
		Account a = app.user(r);
		String lastNotice = notices.stream().map(n -> LocalDateTime.parse(n[3], NOTICE_DATE)).max(LocalDateTime::compareTo)
				.map(MENU_DATE::format).orElse("");
		return AppApi.ok(map("td", conf.getProperty("appImageDir"), "appBanner", banners("app"), "squareMenu", List.of(),
				"noticeMaxDispStartDt", lastNotice, "eventMaxDispStartDt", "", "shopNewiconRefreshDt", conf.getProperty("shopNewiconRefreshDt"),
				"messageLastDistDt", a == null ? "" : coins.lastMessageDate(a)));
	}

	private Reply share(String kind, Request r) {
		Account a = app.user(r);
		if (a == null) {
			return CoinApi.error(403, "ログイン情報が確認できません。");
		}
		String key = kind + ":" + a.userNo + ":" + r.param("titleNo");
		shares.merge(key, 1, Integer::sum);
		return AppApi.ok(map("titleNo", r.param("titleNo"), "count", shares.get(key)));
	}
}
