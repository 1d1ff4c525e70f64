package jp.drasavia.stub.server;

import static jp.drasavia.stub.server.Json.map;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import jp.drasavia.stub.server.StubServer.Reply;
import jp.drasavia.stub.server.StubServer.Request;

/**
 * Keyword search, genres and the official ranking (ToonSearchActivity, ToonGenreResultFragment,
 * RankingActivity): the title search matches the keyword against the catalogue's titles and authors
 * (SearchTitleListVO: official and bc sections), the category list holds the genres with their count
 * of official titles (CategoryListVO), a genre's titles come per tab, official, challenge or store, in the
 * order asked and a page at a time (GenreTitleListVO; the challenge page's lists too, BestChallengeNewListVO),
 * and the official ranking lists the official titles by popularity with their genre as the ranking genre
 * (OfficialRankingListVO). A search or a page that lists nothing answers result 404, which the app takes
 * for "not found".
 */
final class SearchApi {
	private static final String API = "api.reader-service.example", STATIC = "static-api.reader-service.example";
	/** Thumbnails are on the images host, which serves a placeholder for any path; so the lists' domain ("td") is empty. */
	private static final String IMAGES = "http://images.reader-service.example";

	private final Catalog catalog;

	SearchApi(AppApi app, Catalog catalog) {
		this.catalog = catalog;
	}

	void routes(StubServer s) {
		s.on(API, "/plus/titlesearch/get.nhn", this::search);
		s.on(API, "/plus/genre/get.nhn", r -> AppApi.ok(categories()));
		s.on(API, "/plus/titlegenre/get.nhn", r -> genre(r, "official"));
		s.on(API, "/plus/titlebestgenre/get.nhn", r -> genre(r, "challenge"));
		s.on(API, "/store/titlegenre/get.nhn", r -> genre(r, "store"));
		s.on(STATIC, "/plus/rankingofficial/get.nhn", r -> AppApi.ok(map("td", "", "ttl", ranking("official"))));
	}

	/** "official" and "bc": the official and challenge titles whose name or author holds the keyword. */
	private Reply search(Request r) {
		Predicate<Catalog.Title> match = matching(r.param("SearchTxt"));
		Map<String, Object> official = section(catalog.of("official"), match), bc = section(catalog.of("challenge"), match);
		return found(!((List<?>) official.get("its")).isEmpty() || !((List<?>) bc.get("its")).isEmpty(), map("official", official, "bc", bc));
	}

	/** The answer, or result 404 (which the app reads as "not found") when it lists nothing. */
	static Reply found(boolean any, Object data) {
		return any ? AppApi.ok(data) : Reply.json(map("result", 404, "message", "not found"));
	}

	/** Case-insensitive match of a keyword against a title's name and author. */
	static Predicate<Catalog.Title> matching(String keyword) {
		String k = keyword.toLowerCase(Locale.ROOT);
		return t -> t.name().toLowerCase(Locale.ROOT).contains(k) || t.author().toLowerCase(Locale.ROOT).contains(k);
	}

	/** A list section: its thumbnail domain and the titles that pass the filter. */
	Map<String, Object> section(List<Catalog.Title> titles, Predicate<Catalog.Title> filter) {
		return map("td", "", "its", titles.stream().filter(filter).map(this::item).toList());
	}

	private List<Object> categories() {
		List<Object> list = new ArrayList<>();
		catalog.genres.forEach((no, name) -> list.add(map("count", catalog.of("official").stream().filter(t -> t.genreNo() == no).count(),
				"genreNo", no, "genreName", name, "genreIcon", IMAGES + "/genreicon/" + no + ".png")));
		return list;
	}

	/**
	 * A page ("startedNo" from 1, "count") of a genre's titles of one kind in the "order" asked (codes of
	 * MainBestChallengePagerAdapter.Order: 1 last updated first, 5 and 6 newest title first, any other most
	 * popular first); "tot" counts them all; past the last one, not found.
	 */
	private Reply genre(Request r, String kind) {
		int genreNo = number(r.param("genreNo"), 0), from = number(r.param("startedNo"), 1), count = number(r.param("count"), Integer.MAX_VALUE);
		Comparator<Catalog.Title> order = switch (r.param("order")) {
			case "1" -> Comparator.comparing(Catalog.Title::updated).reversed();
			case "5", "6" -> Comparator.comparingInt(Catalog.Title::no).reversed();
			default -> Comparator.comparingInt(Catalog.Title::popularity).reversed();
		};
		List<Catalog.Title> titles = catalog.of(kind).stream().filter(t -> genreNo == 0 || t.genreNo() == genreNo)
				.sorted(order).toList();
		List<Object> page = titles.stream().skip(Math.max(from - 1, 0)).limit(count).map(t -> (Object) item(t)).toList();
		return found(!page.isEmpty(), map("tot", titles.size(), "td", "", "its", page));
	}

	/**
	 * Ranking entries of one kind, most popular first, with the figures of the ranking keys the app sorts by:
	 * rk1 popularity (overall, genres), rk3 male, rk7 female, rk8 original; -1 is no figure.
	 */
	List<Object> ranking(String kind) {
		List<Object> list = new ArrayList<>();
		catalog.of(kind).stream().sorted(Comparator.comparingInt(Catalog.Title::popularity).reversed()).forEach(t -> {
			Map<String, Object> e = map("tid", t.no(), "itl", t.name(), "pid", t.author(), "syp", t.summary(), "stit", t.summary(),
					"thm", thumbnail(t), "thm_m", thumbnail(t), "thm_vl", thumbnail(t), "thm_sq", thumbnail(t),
					"rg", List.of(t.genreNo()), "tg", genres(t), "ds", days(t), "pubid", 0, "fs", "N", "oc", "N", "ti", 0, "cf", t.cf());
			for (int k = 1; k <= 13; k++) {
				e.put("rk" + k, switch (k) {
					case 1 -> t.popularity();
					case 3 -> t.male();
					case 7 -> t.female();
					case 8 -> t.original();
					default -> -1;
				});
			}
			list.add(e);
		});
		return list;
	}

	/** A title as TitleVO reads it. */
	Map<String, Object> item(Catalog.Title t) {
		return map("tid", t.no(), "itl", t.name(), "pid", t.author(), "syp", t.summary(), "stit", t.summary(),
				"thm", thumbnail(t), "thm_m", thumbnail(t), "thm_sq", thumbnail(t), "lad", t.updated(), "ds", days(t),
				"tg", genres(t), "tag", t.tags().stream().map(tag -> map("tag", tag)).toList(),
				"kcnt", t.episodes(), "ekcnt", t.freeEpisodes(), "cf", t.cf());
	}

	static String thumbnail(Catalog.Title t) {
		return IMAGES + "/title/" + t.no() + "/thumbnail.png";
	}

	private List<Object> genres(Catalog.Title t) {
		return List.of(map("genreNo", t.genreNo(), "genreName", catalog.genres.getOrDefault(t.genreNo(), ""), "mainFlg", "Y"));
	}

	/** Weekdays as 1 (Monday) to 7 (Sunday). */
	private static List<Integer> days(Catalog.Title t) {
		List<String> week = List.of("mon", "tue", "wed", "thu", "fri", "sat", "sun");
		return t.weekdays().stream().map(d -> week.indexOf(d) + 1).toList();
	}

	static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
