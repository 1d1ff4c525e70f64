package jp.drasavia.stub.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's catalogue, read from data/titles.tsv and data/genres.tsv: official (weekday), challenge and
 * store titles with author, genre, weekdays, tags, a popularity count, last update, number of episodes, how
 * many of them are free, the coin price of a paid one, and its figures in the male, female and original rankings
 * (-1 where it has none). Episode i (1..episodes) of a title has
 * articleNo = titleNo * 1000 + i. Every endpoint that lists titles or episodes computes its answer from here.
 */
final class Catalog {
	record Title(int no, String kind, String name, String author, int genreNo, List<String> weekdays, List<String> tags,
			int popularity, String updated, int episodes, int freeEpisodes, int price, String summary, int male, int female, int original) {
		boolean isFree(int episode) {
			return episode <= freeEpisodes;
		}

		int articleNo(int episode) {
			return no * 1000 + episode;
		}

		/** "cf", the challenge flag of the app's lists. */
		String cf() {
			return kind.equals("challenge") ? "Y" : "N";
		}
	}

	final Map<Integer, Title> titles = new LinkedHashMap<>();
	final Map<Integer, String> genres = new LinkedHashMap<>();

	Catalog(Path dir) throws IOException {
		for (String[] t : rows(dir.resolve("titles.tsv"))) {
			titles.put(Integer.parseInt(t[0]), new Title(Integer.parseInt(t[0]), t[1], t[2], t[3], Integer.parseInt(t[4]),
					list(t[5]), list(t[6]), Integer.parseInt(t[7]), t[8], Integer.parseInt(t[9]), Integer.parseInt(t[10]),
					Integer.parseInt(t[11]), t[12], Integer.parseInt(t[13]), Integer.parseInt(t[14]), Integer.parseInt(t[15])));
		}
		for (String[] g : rows(dir.resolve("genres.tsv"))) {
			genres.put(Integer.parseInt(g[0]), g[1]);
		}
	}

	List<Title> of(String kind) {
		return titles.values().stream().filter(t -> t.kind().equals(kind)).toList();
	}

	/** The title an article number belongs to, or null. */
	Title titleOfArticle(int articleNo) {
		return titles.get(articleNo / 1000);
	}

	static List<String[]> rows(Path file) throws IOException {
		return Files.readAllLines(file).stream().skip(1).filter(l -> !l.isBlank()).map(l -> l.split("\t", -1)).toList();
	}

	private static List<String> list(String s) {
		return s.isEmpty() ? List.of() : Arrays.asList(s.split(","));
	}
}
