package jp.drasavia.stub.server;

import static jp.drasavia.stub.server.Json.map;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import jp.drasavia.stub.server.AppApi.Account;
import jp.drasavia.stub.server.StubServer.Reply;
import jp.drasavia.stub.server.StubServer.Request;

/**
 * The bookshelf's endpoints, on the library of the user whose access token comes along (AppApi.Account):
 * the bookshelf (favourites "flitp"/"flitc" and bookmarks "blitp"/"blitc" of official and challenge titles,
 * each an answer of its own as BookShelfListVO reads them), the store's favourite and bookmark lists, the
 * purchase lists (titles with the number of bought episodes, PurchaseHistVO), the favourites' update bell,
 * and removing favourites ("titleNo" = "1,2") and bookmarks ("targetStr" = "title,article#title,article").
 *
 * A test puts a library on a user: POST http://api.reader-service.example/__stub/library with accessToken
 * and any of favorites, bells, bookmarks, purchased (comma lists of title or article numbers, each replacing
 * the set); the answer lists the user's library (also for accessToken alone).
 */
final class BookshelfApi {
	private static final String API = "api.reader-service.example", TD = "http://images.reader-service.example";

	private final AppApi app;
	private final Catalog catalog;

	BookshelfApi(AppApi app, Catalog catalog) {
		this.app = app;
		this.catalog = catalog;
	}

	void routes(StubServer s) {
		s.on(API, "/plus/bookshelf/get.nhn", r -> user(r, a -> AppApi.ok(map(
				"flitp", answer(favorites(a, "official")), "flitc", answer(favorites(a, "challenge")),
				"blitp", answer(bookmarks(a, "official")), "blitc", answer(bookmarks(a, "challenge")), "hislit", answer(map())))));
		s.on(API, "/store/favorite/get.nhn", r -> user(r, a -> AppApi.ok(favorites(a, "store"))));
		s.on(API, "/store/bookmark/get.nhn", r -> user(r, a -> AppApi.ok(bookmarks(a, "store"))));
		s.on(API, "/plus/history/purchase.nhn", r -> user(r, a -> AppApi.ok(map("td", TD, "titleList", purchases(a, false)))));
		s.on(API, "/store/history/purchase.nhn", r -> user(r, a -> AppApi.ok(map("titleList", purchases(a, true)))));
		for (String shop : List.of("/plus", "/store")) {
			s.on(API, shop + "/favorite/push.nhn", r -> user(r, a -> bell(a, r)));
			s.on(API, shop + "/favorite/delete.nhn", r -> user(r, a -> {
				a.favorites.removeAll(numbers(r.param("titleNo")));
				a.bells.retainAll(a.favorites);
				return AppApi.ok(map());
			}));
			s.on(API, shop + "/bookmark/delete.nhn", r -> user(r, a -> {
				for (String pair : r.param("targetStr").split("#")) {
					List<Integer> ta = numbers(pair);
					if (ta.size() == 2 && catalog.titleOfArticle(ta.get(1)) != null && catalog.titleOfArticle(ta.get(1)).no() == ta.get(0)) {
						a.bookmarks.remove(ta.get(1));
					}
				}
				return AppApi.ok(map());
			}));
		}
		s.on(API, "/__stub/library", r -> user(r, a -> {
			put(a.favorites, r, "favorites");
			put(a.bells, r, "bells");
			put(a.bookmarks, r, "bookmarks");
			put(a.purchased, r, "purchased");
			return AppApi.ok(map("favorites", a.favorites, "bells", a.bells, "bookmarks", a.bookmarks, "purchased", a.purchased));
		}));
	}

	private Reply user(Request r, Function<Account, Reply> answer) {
		Account a = app.user(r);
		return a == null ? Reply.json(map("result", 403, "message", "no such access token")) : answer.apply(a);
	}

	/** "notice" Y turns the bell of a favourite on, N off. */
	private Reply bell(Account a, Request r) {
		int titleNo = Integer.parseInt(r.param("titleNo"));
		if (!a.favorites.contains(titleNo)) {
			return Reply.json(map("result", 404, "message", "not a favourite: " + titleNo));
		}
		if (r.param("notice").equals("Y")) {
			a.bells.add(titleNo);
		} else {
			a.bells.remove(titleNo);
		}
		return AppApi.ok(map("titleNo", titleNo, "push", a.bells.contains(titleNo) ? "Y" : "N"));
	}

	private static Map<String, Object> answer(Object data) {
		return map("result", 200, "data", data);
	}

	/** FavoriteListVO: the favourite titles of one kind (TitleVO keys), in the order they were added. */
	private Map<String, Object> favorites(Account a, String kind) {
		List<Object> its = new ArrayList<>();
		for (int no : a.favorites) {
			Catalog.Title t = catalog.titles.get(no);
			if (t != null && t.kind().equals(kind)) {
				its.add(map("tid", t.no(), "itl", t.name(), "pid", t.author(), "thm_sq", "/title/" + t.no() + "/sq.png",
						"thm", "/title/" + t.no() + "/thumb.png", "mdt", updated(t), "push", a.bells.contains(no) ? "Y" : "N",
						"cf", t.cf()));
			}
		}
		return map("td", TD, "its", its);
	}

	/** BookmarkListVO: the bookmarked episodes of one kind's titles (ArticleVO keys). */
	private Map<String, Object> bookmarks(Account a, String kind) {
		List<Object> its = new ArrayList<>();
		for (int articleNo : a.bookmarks) {
			Catalog.Title t = catalog.titleOfArticle(articleNo);
			if (t != null && t.kind().equals(kind)) {
				int episode = articleNo - t.articleNo(0);
				its.add(map("tid", t.no(), "tit", t.name(), "no", articleNo, "itl", "第" + episode + "話",
						"thm", "/article/" + articleNo + "/thumb.png", "vthm", TD + "/article/" + articleNo + "/cover.png",
						"cf", t.cf(), "pid", t.author()));
			}
		}
		return map("tot", its.size(), "td", TD, "its", its);
	}

	/** PurchaseHistVO: per title with bought episodes, how many; the store's list carries whole thumbnail URLs. */
	private Collection<Object> purchases(Account a, boolean store) {
		Map<Integer, Map<String, Object>> titles = new LinkedHashMap<>();
		for (int articleNo : a.purchased) {
			Catalog.Title t = catalog.titleOfArticle(articleNo);
			if (t != null && t.kind().equals("store") == store) {
				titles.computeIfAbsent(t.no(), no -> map("tid", no, "itl", t.name(), "pid", t.author(), "pcnt", 0,
						"thm_sq", "/title/" + no + "/sq.png", "thm", TD + "/title/" + no + "/thumb.png", "regdt", updated(t)))
						.merge("pcnt", 1, (n, one) -> (Integer) n + 1);
			}
		}
		return new ArrayList<>(titles.values());
	}

	/** A title's last update: noon of its day in the service's zone, so the day shows the same in other zones. */
	private long updated(Catalog.Title t) {
		return LocalDate.parse(t.updated()).atTime(12, 0).atZone(ZoneId.of(app.get("serviceZone"))).toInstant().toEpochMilli();
	}

	private static void put(Set<Integer> set, Request r, String key) {
		if (r.params.containsKey(key)) {
			set.clear();
			set.addAll(numbers(r.param(key)));
		}
	}

	private static List<Integer> numbers(String list) {
		return Arrays.stream(list.split(",")).filter(s -> !s.isBlank()).map(s -> Integer.valueOf(s.trim())).toList();
	}
}
