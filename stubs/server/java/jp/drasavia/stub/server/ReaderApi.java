package jp.drasavia.stub.server;

import static jp.drasavia.stub.server.ArticleListApi.API;
import static jp.drasavia.stub.server.ArticleListApi.IMAGES;
import static jp.drasavia.stub.server.ArticleListApi.refuse;
import static jp.drasavia.stub.server.Json.map;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.drasavia.stub.server.AppApi.Account;
import jp.drasavia.stub.server.Catalog.Title;
import jp.drasavia.stub.server.StubServer.Reply;
import jp.drasavia.stub.server.StubServer.Request;

/**
 * The reader in the stand-in: an episode's content (ContentListVO: getDetail, then getAuth with its page
 * images only when the user may read it, getActivityStatus), the animation list, view count and history,
 * adding a favourite and a bookmark (BookshelfApi removes them), the recommend vote, and the unlocks:
 * purchase with coins, the title's key, a master key, a reward video and buying a rented episode. getAuth
 * without an articleNo is the title page's permission list (ArticleListApi). Pages are placeholder images
 * on images.reader-service.example.
 */
final class ReaderApi {
	private static final String NO_KEY = "利用できるキーがありません。";
	private final ArticleListApi list;
	private final Catalog catalog;
	/** Recommend votes and views per article, of all users. */
	private final Map<Integer, Integer> goods = new HashMap<>(), views = new HashMap<>();

	ReaderApi(AppApi app, Catalog catalog) throws IOException {
		this.list = new ArticleListApi(app, catalog);
		this.catalog = catalog;
	}

	void routes(StubServer s) {
		s.on(API, "/plus/article/getDetail.nhn", this::detail);
		s.on(API, "/plus/article/getAuth.nhn", r -> r.param("articleNo").isEmpty() ? list.titlePermission(r) : auth(r));
		s.on(API, "/store/article/getAuth.nhn", r -> r.param("articleNo").isEmpty() ? list.titlePermission(r) : null);
		s.on(API, "/plus/article/getActivityStatus.nhn", r -> user(r, (a, t, i) -> AppApi.ok(map("bookmark", flag(a.bookmarks.contains(t.articleNo(i))),
				"favorite", flag(a.favorites.contains(t.no())), "goodVote", flag(a.votes.contains(t.articleNo(i))), "goodVoteUuid", 0))));
		s.on(API, "/plus/article/addViewCount.nhn", r -> episode(r, null, (a, t, i) -> {
			views.merge(t.articleNo(i), 1, Integer::sum);
			return AppApi.ok(map("vc", views.get(t.articleNo(i))));
		}));
		s.on(API, "/plus/history/update.nhn", r -> user(r, (a, t, i) -> {
			a.history.remove(Integer.valueOf(t.articleNo(i)));
			a.history.add(0, t.articleNo(i));
			return AppApi.ok(map());
		}));
		s.on(API, "/plus/favorite/add.nhn", r -> list.withUser(r, a -> {
			Title t = list.title(r);
			if (t == null) return refuse(404, "作品が見つかりません。");
			a.favorites.add(t.no());
			return AppApi.ok(map());
		}));
		s.on(API, "/plus/bookmark/add.nhn", r -> user(r, (a, t, i) -> {
			a.bookmarks.add(t.articleNo(i));
			return AppApi.ok(map());
		}));
		s.on(API, "/plus/article/good.nhn", r -> user(r, (a, t, i) -> {
			if (!a.votes.add(t.articleNo(i))) return refuse(403, "すでにおすすめしました。");
			goods.merge(t.articleNo(i), 1, Integer::sum);
			return AppApi.ok(map("goodCnt", goods.get(t.articleNo(i))));
		}));
		s.on(API, "/plus/purchase/article.nhn", r -> user(r, (a, t, i) -> list.buy(a, r, Map.of(t.articleNo(i), price(r)), false)));
		s.on(API, "/plus/purchase/rentedArticle.nhn", r -> user(r, (a, t, i) -> list.buy(a, r, Map.of(t.articleNo(i), price(r)), true)));
		s.on(API, "/plus/key/useKey.nhn", r -> user(r, (a, t, i) -> {
			if (!list.freeFlag(t, i).equals("W") || (int) list.keyInfo(a, t).get("kcnt") == 0) return refuse(400, NO_KEY);
			a.keyUsed.put(t.no(), System.currentTimeMillis());
			return rent(a, t, i, false);
		}));
		s.on(API, "/plus/key/useMasterKey.nhn", r -> user(r, (a, t, i) -> {
			if (!list.freeFlag(t, i).equals("W") || a.masterKeys == 0) return refuse(400, NO_KEY);
			a.masterKeys--;
			return rent(a, t, i, true);
		}));
		s.on(API, "/plus/key/useAdvertisement.nhn", r -> user(r, (a, t, i) -> {
			if (!list.freeFlag(t, i).equals("W") || !r.param("vodRewardToken").equals(rewardToken(a, t, i))) return refuse(400, NO_KEY);
			return rent(a, t, i, false);
		}));
		for (Title t : catalog.titles.values()) {
			if (list.rules(t).viewer().equals("effect")) {
				for (int i = 1; i <= t.episodes(); i++) {
					final int episode = i;
					s.on("images.reader-service.example", "/event/ugoku/plus_a/effect_" + t.no() + "_" + t.articleNo(i) + ".json",
							r -> AppApi.ok(map("info", map("backcolor", "#000000", "appcode", 0), "content", map("thm", IMAGES, "ims", pages(t, episode, true)))));
				}
			}
		}
	}

	interface EpisodeRoute {
		Reply answer(Account a, Title t, int episode) throws Exception;
	}

	/** The request's titleNo and articleNo as a title and its episode; a is the user, or null. */
	private Reply episode(Request r, Account a, EpisodeRoute route) throws Exception {
		Title t = list.title(r);
		int episode = t == null ? 0 : ArticleListApi.episode(t, parse(r.param("articleNo")));
		return episode == 0 ? refuse(404, "話が見つかりません。") : route.answer(a, t, episode);
	}

	private Reply user(Request r, EpisodeRoute route) throws Exception {
		return list.withUser(r, a -> episode(r, a, route));
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static int price(Request r) {
		return parse(r.param("price"));
	}

	private static int flag(boolean b) {
		return b ? 1 : 0;
	}

	private Reply rent(Account a, Title t, int episode, boolean master) {
		a.rentals.put(t.articleNo(episode), System.currentTimeMillis() + list.rules(t).rentalHours() * 3600_000L);
		if (master) {
			a.masterRentals.add(t.articleNo(episode));
		} else {
			a.masterRentals.remove(t.articleNo(episode));
		}
		return AppApi.ok(map());
	}

	private static String rewardToken(Account a, Title t, int episode) {
		return "vod-" + a.refreshToken.hashCode() + "-" + t.articleNo(episode);
	}

	/** The pages: {url, w, h} for a scroll comic, {type, contents, w, h, transition} for touch and effect ones. */
	private List<Object> pages(Title t, int episode, boolean typed) {
		List<Object> pages = new ArrayList<>();
		for (int p = 1; p <= list.rules(t).pages(); p++) {
			String path = "/content/" + t.no() + "/" + t.articleNo(episode) + "/" + p + ".png";
			pages.add(typed ? map("type", 0, "enable", "Y", "contents", path, "url", path, "w", 160, "h", 160,
					"transition", map("type", 0, "duration", 0)) : map("url", path, "w", 160, "h", 160, "fs", 1));
		}
		return pages;
	}

	/** getDetail (no user): the episode, its neighbours and how it is read. */
	private Reply detail(Request r) throws Exception {
		return episode(r, null, (a, t, i) -> {
			String viewer = list.rules(t).viewer();
			return AppApi.ok(map("thm", IMAGES, "pno", t.articleNo(i), "fflg", list.freeFlag(t, i), "pc", t.price(),
					"bookmark", 0, "favorite", 0, "articleNo", t.articleNo(i), "titleNo", t.no(),
					"nextNo", i < t.episodes() ? t.articleNo(i + 1) : -1, "prevNo", i > 1 ? t.articleNo(i - 1) : -1,
					"commentCount", 0, "authorName", t.author(), "authorUserNo", 0, "titleName", t.name(),
					"titleThm", "/thumb/" + t.no() + ".png", "stl", t.name(), "articleName", ArticleListApi.articleTitle(t, i),
					"shareUrl", "http://www.reader-service.example/detail?titleNo=" + t.no() + "&articleNo=" + t.articleNo(i),
					"shareWord", t.name(), "articleThm", IMAGES + "/thumb/" + t.articleNo(i) + ".png",
					"nextArticleName", i < t.episodes() ? ArticleListApi.articleTitle(t, i + 1) : "",
					"nextArticleThm", i < t.episodes() ? IMAGES + "/thumb/" + t.articleNo(i + 1) + ".png" : "",
					"goodVote", 0, "goodVoteUuid", 0, "goodCnt", goods.getOrDefault(t.articleNo(i), 0), "goodCntUser", 0,
					"goodPointPerCoin", 1, "cf", t.cf(),
					"effectcheck", viewer.equals("effect") ? "Y" : "N", "smartToon", viewer.equals("touch") ? "Y" : "N",
					"cmtapprove", "Y"));
		});
	}

	/** getAuth of one episode: price and state, the user's keys and access, and the pages only when the user may read it. */
	private Reply auth(Request r) throws Exception {
		return user(r, (a, t, i) -> {
			Map<String, Object> data = map("oneflg", "N", "sellflg", "Y", "pinfo", list.product(t, i), "kinfo", list.keyInfo(a, t),
					"khist", map("kused", a.rentals.containsKey(t.articleNo(i)) ? "Y" : "N",
							"kuseddt", a.rentals.getOrDefault(t.articleNo(i), 0L)));
			Map<String, Object> access = list.access(a, t.articleNo(i));
			if (access != null) data.put("ainfo", access);
			if (list.canRead(a, t, i)) {
				if (list.rules(t).viewer().equals("touch")) {
					data.put("smartToonText", map("pageDirection", "RTL", "pages", pages(t, i, true)));
				} else {
					data.put("imgs", pages(t, i, false));
				}
			} else if (list.freeFlag(t, i).equals("W") && r.param("dispReward").equals("Y")) {
				data.put("rewardBannerInfo", map("vodRewardToken", rewardToken(a, t, i),
						"vodRewardImgUrl", IMAGES + "/banner/reward.png", "vodRewardImgColor", "ffffff"));
			}
			return AppApi.ok(data);
		});
	}
}
