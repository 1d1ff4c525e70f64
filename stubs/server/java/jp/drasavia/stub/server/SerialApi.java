package jp.drasavia.stub.server;

import static jp.drasavia.stub.server.Json.map;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.drasavia.stub.server.Catalog.Title;
import jp.drasavia.stub.server.StubServer.Reply;
import jp.drasavia.stub.server.StubServer.Request;

/**
 * The serial pages' endpoints: the official title list that the weekday pages split by "ds"
 * (ApiUtil.getTitleList, TitleListVO) with the banners of each weekday page (data/banners.tsv, places
 * week1..week8), and the challenge features and contests (getChallengeFeature and getChallengeFeatureList:
 * BestChallengeFeatureListVO, BestChallengeFeatureDetailListVO) from data/features.tsv. A completed title
 * (data/serials.tsv) is listed on the weekday pages' last page too. The challenge page's lists and genres
 * are SearchApi's genre lists.
 */
final class SerialApi {
	private static final String API = "api.reader-service.example", IMAGES = "http://images.reader-service.example";
	private static final Map<String, String> FLAGS = Map.of("new", "ns", "up", "us", "complete", "fs", "pickup", "pu", "rest", "ss", "pr", "pr");

	private final Catalog catalog;
	private final SearchApi search;
	private final List<String[]> banners, features;
	/** The weekday list's marks of a title (data/serials.tsv): new, up, complete, pickup, rest, pr. */
	private final Map<Integer, List<String>> flags = new LinkedHashMap<>();

	SerialApi(AppApi app, Catalog catalog) throws IOException {
		this.catalog = catalog;
		search = new SearchApi(app, catalog);
		Path dir = Path.of("stubs/server/data");
		banners = HomeApi.rows(dir.resolve("banners.tsv"));
		features = HomeApi.rows(dir.resolve("features.tsv"));
		for (String[] f : HomeApi.rows(dir.resolve("serials.tsv"))) {
			flags.put(Integer.parseInt(f[0]), List.of(f[1].split(",")));
		}
	}

	void routes(StubServer s) {
		s.on("static-api.reader-service.example", "/plus/title/get.nhn", r -> titleList());
		s.on(API, "/plus/featurearea/get.nhn", r -> AppApi.ok(features.stream().map(this::feature).toList()));
		s.on(API, "/plus/featurelist/get.nhn", this::featureList);
	}

	/** The official titles, each with its weekdays (1 Monday ... 7 Sunday), and the banners of each weekday page. */
	private Reply titleList() {
		List<Title> titles = catalog.of("official");
		List<Title> popular = titles.stream().sorted(Comparator.comparingInt(Title::popularity).reversed()).toList();
		List<Object> items = new ArrayList<>();
		for (Title t : titles) {
			Map<String, Object> item = item(t);
			item.put("rk1", popular.indexOf(t) + 1);
			items.add(item);
		}
		Map<String, Object> pages = new LinkedHashMap<>();
		for (int page = 1; page <= 8; page++) {
			pages.put(String.valueOf(page), banners("week" + page));
		}
		return AppApi.ok(map("lbd", titles.stream().map(Title::updated).max(String::compareTo).orElse(""),
				"td", "", "wbtd", IMAGES, "its", items, "wb", pages));
	}

	/** A title as TitleVO reads it, with its popularity, last update and marks ("Y" flags). */
	private Map<String, Object> item(Title t) {
		Map<String, Object> item = search.item(t);
		item.put("vc", t.popularity());
		item.put("gc", t.popularity());
		item.put("mdt", LocalDate.parse(t.updated()).toEpochDay() * 86_400_000L);
		flags.getOrDefault(t.no(), List.of()).forEach(f -> item.put(FLAGS.get(f), "Y"));
		return item;
	}

	private List<Object> banners(String place) {
		List<Object> list = new ArrayList<>();
		for (String[] b : banners) { // sno place status titleNo articleNo url title
			if (b[1].equals(place)) {
				list.add(map("sno", b[0], "status", Integer.parseInt(b[2]), "title", b[6], "imgUrl", "/banner/" + b[0] + ".png",
						"w", 720, "h", 240, "detail", map("tid", Integer.parseInt(b[3]), "no", Integer.parseInt(b[4]), "url", b[5])));
			}
		}
		return list;
	}

	/** A feature (a contest when it has a tag): featureNo title desc term tag phase type titles. */
	private Map<String, Object> feature(String[] f) {
		return map("featureNo", Integer.parseInt(f[0]), "title", f[1], "desc", f[2], "term", f[3], "tag", f[4],
				"phase", Integer.parseInt(f[5]), "type", f[6], "sImgUrl", IMAGES + "/feature/" + f[0] + "/s.png",
				"lImgUrl", IMAGES + "/feature/" + f[0] + "/l.png",
				"thm", Arrays.stream(f[7].split(",")).limit(3).map(no -> SearchApi.thumbnail(catalog.titles.get(Integer.parseInt(no)))).toList());
	}

	/** A feature with its titles. */
	private Reply featureList(Request r) {
		for (String[] f : features) {
			if (f[0].equals(r.param("featureNo"))) {
				List<Object> items = Arrays.stream(f[7].split(",")).map(no -> (Object) item(catalog.titles.get(Integer.parseInt(no)))).toList();
				return AppApi.ok(map("title", f[1], "area", feature(f), "items", map("td", "", "its", items)));
			}
		}
		return Reply.json(map("result", 404, "message", "no such feature"));
	}
}
