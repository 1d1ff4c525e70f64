package jp.drasavia.stub.server;

import static jp.drasavia.stub.server.Json.map;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import jp.drasavia.stub.server.Catalog.Title;
import jp.drasavia.stub.server.StubServer.Reply;
import jp.drasavia.stub.server.StubServer.Request;

/**
 * The home page's endpoints: the card feed (ApiUtil.getHomeCardInfo, read by MainHomeFragment and the
 * card classes: {"data":{"cards":[{cardtype, cardorder, cardno, header[], contents[], footer[]}]}}),
 * and the movie file a movie card downloads (the message count of the mailbox and update cards is CoinApi's).
 * The cards are the rows of data/homecards.tsv in order, filled from the catalogue, data/banners.tsv
 * (place "home") and appinfo; a card type above the app's "cardcnt" is left out. The history card
 * carries no contents: the app fills it from what the user read on the device.
 */
final class HomeApi {
	private static final String IMAGES = "http://images.reader-service.example";

	private final AppApi app;
	private final Catalog catalog;
	private final List<String[]> cards, banners;

	HomeApi(AppApi app, Catalog catalog) throws IOException {
		this.app = app;
		this.catalog = catalog;
		Path dir = Path.of("stubs/server/data");
		cards = rows(dir.resolve("homecards.tsv"));
		banners = rows(dir.resolve("banners.tsv"));
	}

	static List<String[]> rows(Path file) throws IOException {
		return Files.readAllLines(file).stream().skip(1).filter(l -> !l.isBlank()).map(l -> l.split("\t", -1)).toList();
	}

	void routes(StubServer s) {
		s.on("static-api.reader-service.example", "/plus/home/card/get.nhn", this::home);
		for (String[] c : cards) {
			if (c[2].startsWith("movie:")) {
				s.on("images.reader-service.example", moviePath(c[2]), r -> movie());
			}
		}
	}

	private Reply home(Request r) {
		int cardcnt = r.param("cardcnt").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(r.param("cardcnt"));
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < cards.size(); i++) { // cardno cardtype source title more
			String[] c = cards.get(i);
			int type = Integer.parseInt(c[1]);
			if (type > cardcnt) {
				continue;
			}
			Map<String, Object> card = map("cardno", Integer.parseInt(c[0]), "cardtype", type, "cardorder", i + 1,
					"backgroundcolor", "FFFFFF", "fontcolor", "000000");
			List<Object> header = new ArrayList<>();
			if (!c[3].isEmpty() && type != 21 && type != 17) {
				header.add(map("title", c[3], "sno", c[0] + "_H0", "contenturl", ""));
			}
			List<Object> contents = contents(c[2], c[3], c[0]);
			if (!c[4].isEmpty()) {
				header.add(map("title", c[4], "sno", c[0] + "_H1", "contenturl", more(c[2])));
			}
			if (!header.isEmpty()) {
				card.put("header", header);
			}
			if (!contents.isEmpty()) {
				card.put("contents", contents);
			}
			list.add(card);
		}
		return AppApi.ok(map("cards", list));
	}

	/** The card's contents by its source: banners, titles from the catalogue, the update offer, a movie. */
	private List<Object> contents(String source, String title, String cardno) {
		List<Object> list = new ArrayList<>();
		switch (source.replaceFirst(":.*", "")) {
			case "banner" -> {
				for (String[] b : banners) { // sno place status titleNo articleNo url title
					if (b[1].equals("home")) {
						list.add(map("order", list.size(), "sno", b[0], "title", b[6], "thm", IMAGES + "/banner/" + b[0] + ".png",
								"thmw", 720, "thmh", 360, "hrate", 0.5, "contenturl", bannerLink(b)));
					}
				}
			}
			case "update" -> list.add(map("order", 0, "sno", cardno + "_0", "title", title,
					"subtitle", "ver " + app.get("versionText"), "thm", IMAGES + "/app/icon.png", "contenturl", ""));
			case "mailbox" -> list.add(map("order", 0, "sno", cardno + "_0", "title", title, "thm", IMAGES + "/app/mail.png", "contenturl", ""));
			case "today" -> titles(list, cardno, catalog.of("official").stream()
					.filter(t -> t.weekdays().contains(today())).sorted(byPopularity()).toList(), false);
			case "ranking" -> titles(list, cardno, catalog.of("official").stream().sorted(byPopularity()).limit(5).toList(), true);
			case "challenge" -> titles(list, cardno, catalog.of("challenge").stream()
					.sorted(Comparator.comparing(Title::updated).reversed()).toList(), false);
			case "movie" -> {
				Title t = catalog.titles.get(Integer.parseInt(source.substring(6)));
				Map<String, Object> item = item(t, cardno, 0, false);
				item.put("hrate", 0.5625);
				item.put("option", map("loop", 1, "thm2", IMAGES + moviePath(source), "thm3", IMAGES + "/title/" + t.no() + "/last.png"));
				list.add(item);
			}
			default -> { }
		}
		return list;
	}

	private static void titles(List<Object> list, String cardno, List<Title> titles, boolean rank) {
		for (Title t : titles) {
			list.add(item(t, cardno, list.size(), rank));
		}
	}

	private static Map<String, Object> item(Title t, String cardno, int order, boolean rank) {
		return map("order", order, "sno", cardno + "_" + order, "title", t.name(), "subtitle", t.author(),
				"description", rank ? String.valueOf(t.popularity()) : t.summary(), "thm", SearchApi.thumbnail(t),
				"thmw", 360, "thmh", 360, "hrate", 1, "contenturl", "comicoplus://articlelist?titleno=" + t.no()
						+ ("challenge".equals(t.kind()) ? "&cf=Y" : ""));
	}

	private static Comparator<Title> byPopularity() {
		return Comparator.comparingInt(Title::popularity).reversed();
	}

	/** The link of a banner by its status: 1 a title, 2 an episode, 3 a web page. */
	private static String bannerLink(String[] b) {
		return switch (b[2]) {
			case "1" -> "comicoplus://articlelist?titleno=" + b[3];
			case "2" -> "comicoplus://article?titleno=" + b[3] + "&articleno=" + b[4];
			default -> b[5];
		};
	}

	/** The header's "more" link: today's weekday list, or the challenge titles. */
	private String more(String source) {
		return source.equals("today") ? "comicoplus://titlelist?weekday=" + LocalDate.now(zone()).getDayOfWeek().ordinal()
				: "comicoplus://bestchallenge";
	}

	private ZoneId zone() {
		return ZoneId.of(app.get("serviceZone"));
	}

	/** Today in the service zone as the catalogue writes weekdays (mon ... sun). */
	private String today() {
		return LocalDate.now(zone()).getDayOfWeek().name().substring(0, 3).toLowerCase();
	}

	private static String moviePath(String source) {
		return "/card/movie/" + source.substring(6) + ".mp4";
	}

	/** A movie file of no frames: the MP4 file-type box alone. */
	private static Reply movie() {
		byte[] box = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
		return new Reply(200, "video/mp4", box);
	}
}
