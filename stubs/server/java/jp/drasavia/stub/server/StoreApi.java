package jp.drasavia.stub.server;

import static jp.drasavia.stub.server.Json.map;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.drasavia.stub.server.StubServer.Reply;
import jp.drasavia.stub.server.StubServer.Request;

/**
 * The store top, store ranking, store search and tags (MainStoreFragment, StoreRankingActivity,
 * StoreSearchActivity, TagActivity). The store cards are a list card (card type 6) of the newest store
 * books, whose header links to the store ranking on its first tab, and a tag card (type 15) of the store books' tags, each
 * opening the tag screen on its store tab. The store ranking lists the store books with their figures per
 * ranking key (SearchApi.ranking) and one genre group per genre that has books (OfficialRankingListVO); the store search keeps the books
 * whose name or author holds the keyword (not found when none does); a tag lists the official and challenge titles (TagTitleListVO)
 * or the store books (TagTitleStoreListVO) carrying it.
 */
final class StoreApi {
	private static final String API = "api.reader-service.example", STATIC = "static-api.reader-service.example";
	private static final int CARD_LIST = 6, CARD_TAG = 15;

	private final Catalog catalog;
	private final SearchApi titles;

	StoreApi(AppApi app, Catalog catalog) {
		this.catalog = catalog;
		this.titles = new SearchApi(app, catalog);
	}

	void routes(StubServer s) {
		s.on(STATIC, "/store/home/card/get.nhn", r -> AppApi.ok(map("cards", List.of(newBooks(), tags()))));
		s.on(STATIC, "/store/ranking/get.nhn", r -> AppApi.ok(map("td", "", "ttl", titles.ranking("store"), "ggroup", genreGroups())));
		s.on(API, "/store/titlesearch/get.nhn", this::search);
		s.on(API, "/plus/tag/get.nhn", this::tag);
		s.on(API, "/store/tag/get.nhn", this::storeTag);
	}

	private Map<String, Object> newBooks() {
		List<Object> contents = new ArrayList<>();
		List<Catalog.Title> books = catalog.of("store").stream().sorted(Comparator.comparing(Catalog.Title::updated).reversed()).toList();
		for (Catalog.Title t : books) {
			contents.add(map("order", contents.size() + 1, "sno", String.valueOf(t.no()), "title", t.name(), "subtitle", t.author(),
					"description", t.summary(), "thm", SearchApi.thumbnail(t),
					"contenturl", "comicoplus://storearticlelist?titleno=" + t.no()));
		}
		return map("cardtype", CARD_LIST, "cardorder", 1, "contentsaspect", 1.4,
				"header", List.of(map("title", "新刊", "contenturl", "", "sno", "storenew"),
						map("title", "ランキング", "contenturl", "comicoplus://storeranking?title=" + URLEncoder.encode("男性向け", StandardCharsets.UTF_8),
								"sno", "storeranking")),
				"option", map("column", 1, "row", contents.size()), "contents", contents);
	}

	private Map<String, Object> tags() {
		Set<String> tags = new LinkedHashSet<>();
		catalog.of("store").forEach(t -> tags.addAll(t.tags()));
		List<Object> contents = new ArrayList<>();
		for (String tag : tags) {
			contents.add(map("order", contents.size() + 1, "sno", "tag" + contents.size(), "title", tag,
					"contenturl", "comicoplus://tagsearch?tab=1&keyword=" + URLEncoder.encode(tag, StandardCharsets.UTF_8)));
		}
		return map("cardtype", CARD_TAG, "cardorder", 2, "header", List.of(map("title", "タグ", "contenturl", "", "sno", "storetag")),
				"contents", contents);
	}

	/** One group per genre that has store books, in genre order. */
	private List<Object> genreGroups() {
		List<Object> groups = new ArrayList<>();
		catalog.genres.forEach((no, name) -> {
			if (catalog.of("store").stream().anyMatch(t -> t.genreNo() == no)) {
				groups.add(map("groupNo", no, "groupName", name, "orderNo", groups.size() + 1, "genreNos", List.of(no)));
			}
		});
		return groups;
	}

	private Reply search(Request r) {
		Map<String, Object> books = titles.section(catalog.of("store"), SearchApi.matching(r.param("searchTxt")));
		return SearchApi.found(!((List<?>) books.get("its")).isEmpty(), map("official", books));
	}

	private Reply tag(Request r) {
		String tag = r.param("tagName");
		Map<String, Object> none = map("official", null, "bc", null);
		return AppApi.ok(map("plus", map("official", titles.section(catalog.of("official"), t -> t.tags().contains(tag)),
				"bc", titles.section(catalog.of("challenge"), t -> t.tags().contains(tag))), "drasavia", none, "web", none));
	}

	private Reply storeTag(Request r) {
		String tag = r.param("tagName");
		List<Object> books = catalog.of("store").stream().filter(t -> t.tags().contains(tag)).map(t -> (Object) titles.item(t)).toList();
		return AppApi.ok(map("its", books, "tot", books.size()));
	}
}
