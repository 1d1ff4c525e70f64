package jp.drasavia.stub.server;

import static jp.drasavia.stub.server.Json.map;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.drasavia.stub.server.AppApi.Account;
import jp.drasavia.stub.server.StubServer.Reply;
import jp.drasavia.stub.server.StubServer.Request;

/**
 * Comments on an episode and comment history (ApiUtil addComment, getCommentListNewGet,
 * getCommentGoodCntSortList, removeComment, goodComment, badComment, sendCommnetBlock,
 * getMyCommentHistory, getUserCommentHistory; read by CommentListVO, CommentVO,
 * CommentHistoryInfoListVO and ContentListFragment's listeners). Other users' comments come from
 * data/comments.tsv; posted ones are kept per article with the poster's nickname, likes and reports
 * once per user, blocks per user. Dates go out as "yyyy,MM,dd,HH,mm,ss" (string modify_date_befor),
 * in the service zone.
 *
 * Test control: POST /__stub/member (accessToken, nickname) makes that guest a member with the nickname.
 */
final class CommentApi {
	private static final String API = "api.reader-service.example";
	private static final int PAGE = 15, HISTORY_PAGE = 20;
	private static final DateTimeFormatter IN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
			OUT = DateTimeFormatter.ofPattern("yyyy,MM,dd,HH,mm,ss");

	private static final class Comment {
		final int no, articleNo;
		final long userNo;
		final String nickname, text;
		final LocalDateTime date;
		final Set<Long> likes = new HashSet<>(), reports = new HashSet<>();
		int goodCnt;
		boolean removed;

		Comment(int no, int articleNo, long userNo, String nickname, String text, LocalDateTime date, int goodCnt) {
			this.no = no;
			this.articleNo = articleNo;
			this.userNo = userNo;
			this.nickname = nickname;
			this.text = text;
			this.date = date;
			this.goodCnt = goodCnt;
		}
	}

	private final AppApi app;
	private final Catalog catalog;
	private final Map<Integer, Comment> comments = new LinkedHashMap<>();
	/** Per user: the users whose comments they blocked. */
	private final Map<Long, Set<Long>> blocks = new HashMap<>();

	CommentApi(AppApi app, Catalog catalog) throws IOException {
		this.app = app;
		this.catalog = catalog;
		for (String l : Files.readAllLines(Path.of("stubs/server/data/comments.tsv")).stream().skip(1).filter(l -> !l.isBlank()).toList()) {
			String[] c = l.split("\t", -1); // userNo nickname articleNo goodCnt date comment
			add(Integer.parseInt(c[2]), Long.parseLong(c[0]), c[1], c[5], LocalDateTime.parse(c[4], IN), Integer.parseInt(c[3]));
		}
	}

	void routes(StubServer s) {
		s.on(API, "/plus/comment/newget.nhn", r -> list(r, false));
		s.on(API, "/plus/comment/getbest.nhn", r -> list(r, true));
		s.on(API, "/plus/comment/write.nhn", this::write);
		s.on(API, "/plus/comment/delete.nhn", this::delete);
		s.on(API, "/plus/comment/good.nhn", this::good);
		s.on(API, "/plus/report/commentCheck.nhn", this::report);
		s.on(API, "/plus/comment/block.nhn", this::block);
		s.on(API, "/plus/common/comment/get.nhn", this::history);
		s.on(API, "/__stub/member", this::member);
	}

	private Comment add(int articleNo, long userNo, String nickname, String text, LocalDateTime date, int goodCnt) {
		Comment c = new Comment(comments.size() + 1, articleNo, userNo, nickname, text, date, goodCnt);
		comments.put(c.no, c);
		return c;
	}

	private static Reply error(int result, String message) {
		return Reply.json(map("result", result, "message", message));
	}

	private String now() {
		return LocalDateTime.now(ZoneId.of(app.get("serviceZone"))).format(OUT);
	}

	/** The article's comments the user sees (not removed, not by a user they blocked), newest first. */
	private List<Comment> visible(int articleNo, Account a) {
		Set<Long> blocked = a == null ? Set.of() : blocks.getOrDefault(a.userNo, Set.of());
		List<Comment> list = new ArrayList<>(comments.values().stream()
				.filter(c -> c.articleNo == articleNo && !c.removed && !blocked.contains(c.userNo)).toList());
		list.sort(Comparator.comparingInt((Comment c) -> c.no).reversed());
		return list;
	}

	/** A member may post once on an episode of an official title, any number of times on a challenge one. */
	private boolean canWrite(int articleNo, Account a) {
		Catalog.Title t = catalog.titleOfArticle(articleNo);
		return a != null && !a.guest && (t != null && !"official".equals(t.kind())
				|| comments.values().stream().noneMatch(c -> c.articleNo == articleNo && !c.removed && c.userNo == a.userNo));
	}

	/** New order pages by the last comment number seen (commentNo, 0 = newest); best order by page, most liked first. */
	private Reply list(Request r, boolean best) {
		Account a = app.user(r);
		int articleNo = Integer.parseInt(r.param("articleNo"));
		List<Comment> all = visible(articleNo, a);
		int cursor = best ? 0 : Integer.parseInt(r.param("commentNo").isEmpty() ? "0" : r.param("commentNo"));
		int pageNo = best ? Math.max(1, Integer.parseInt(r.param("page").isEmpty() ? "1" : r.param("page"))) : 1;
		List<Comment> rest;
		if (best) {
			all.sort(Comparator.comparingInt((Comment c) -> c.goodCnt).reversed().thenComparing(c -> -c.no));
			rest = all.subList(Math.min(all.size(), (pageNo - 1) * PAGE), all.size());
		} else {
			rest = all.stream().filter(c -> cursor == 0 || c.no < cursor).toList();
			pageNo = (all.size() - rest.size()) / PAGE + 1;
		}
		List<Comment> page = rest.subList(0, Math.min(PAGE, rest.size()));
		List<Object> items = new ArrayList<>();
		for (Comment c : page) {
			items.add(map("imgUrl", "", "date", c.date.format(OUT), "commentText", c.text, "nickname", c.nickname,
					"goodCnt", c.goodCnt, "commentNo", c.no, "userNo", c.userNo, "self", a != null && a.userNo == c.userNo));
		}
		return AppApi.ok(map("serverDate", now(), "totalPageCnt", (all.size() + PAGE - 1) / PAGE, "currentPageNo", pageNo,
				"authChk", "N", "totalCnt", all.size(), "moreData", rest.size() > PAGE ? "Y" : "N",
				"lastCommentNo", page.isEmpty() ? cursor : page.get(page.size() - 1).no, "reqCommentNo", cursor,
				"list", items, "cmtapprove", "Y", "cmtenable", canWrite(articleNo, a) ? "Y" : "N"));
	}

	/** The app sends the text URL-encoded once more (ContentListFragment.submitComment). */
	private Reply write(Request r) {
		Account a = app.user(r);
		int articleNo = Integer.parseInt(r.param("articleNo"));
		String text = URLDecoder.decode(r.param("comment"), StandardCharsets.UTF_8);
		if (a == null || a.guest) {
			return error(403, "コメントを書くには会員登録が必要です。");
		}
		if (text.isBlank()) {
			return error(400, "コメントを入力してください。");
		}
		if (!canWrite(articleNo, a)) {
			return error(403, "このエピソードにはもうコメントしています。");
		}
		Comment c = add(articleNo, a.userNo, a.nickname, text, LocalDateTime.now(ZoneId.of(app.get("serviceZone"))), 0);
		return AppApi.ok(map("commentNo", c.no));
	}

	private Comment comment(Request r) {
		Comment c = comments.get(Integer.parseInt(r.param("commentNo")));
		return c == null || c.removed ? null : c;
	}

	private Reply delete(Request r) {
		Account a = app.user(r);
		Comment c = comment(r);
		if (c == null || a == null || c.userNo != a.userNo) {
			return error(403, "このコメントは削除できません。");
		}
		c.removed = true;
		return AppApi.ok(map("commentNo", c.no));
	}

	/** One like per member and comment. */
	private Reply good(Request r) {
		Account a = app.user(r);
		Comment c = comment(r);
		if (c == null || a == null || a.guest) {
			return error(403, "いいねできません。");
		}
		if (!c.likes.add(a.userNo)) {
			return error(403, "このコメントにはもういいねしています。");
		}
		c.goodCnt++;
		return AppApi.ok(map("goodCnt", c.goodCnt));
	}

	/** The report check: result 0 takes the report (the app then opens the report page), 1 when this user already reported it. */
	private Reply report(Request r) {
		Account a = app.user(r);
		Comment c = comment(r);
		if (c == null || a == null) {
			return error(403, "報告できません。");
		}
		return AppApi.ok(map("result", c.reports.add(a.userNo) ? 0 : 1));
	}

	/** Hides every comment of the comment's author from this user. */
	private Reply block(Request r) {
		Account a = app.user(r);
		Comment c = comment(r);
		if (c == null || a == null || c.userNo == a.userNo
				|| !blocks.computeIfAbsent(a.userNo, k -> new HashSet<>()).add(c.userNo)) {
			return error(403, "このユーザーはもう非表示にしています。");
		}
		return AppApi.ok(map("userNo", c.userNo));
	}

	/**
	 * A user's comments, newest first, HISTORY_PAGE at a time after comicCNo: the user of "userNo", or
	 * without it the one whose neoId the cheader carries (the request has no access token).
	 */
	private Reply history(Request r) {
		long userNo;
		if (!r.param("userNo").isEmpty()) {
			userNo = Long.parseLong(r.param("userNo"));
		} else {
			Account a = app.userOfCheader(r);
			if (a == null) {
				return error(403, "ログインしてください。");
			}
			userNo = a.userNo;
		}
		int cursor = r.param("comicCNo").isEmpty() ? 0 : Integer.parseInt(r.param("comicCNo"));
		List<Comment> all = comments.values().stream().filter(c -> c.userNo == userNo && !c.removed)
				.sorted(Comparator.comparingInt((Comment c) -> c.no).reversed()).toList();
		List<Comment> rest = all.stream().filter(c -> cursor == 0 || c.no < cursor).toList();
		List<Comment> page = rest.subList(0, Math.min(HISTORY_PAGE, rest.size()));
		List<Object> items = new ArrayList<>();
		for (Comment c : page) {
			Catalog.Title t = catalog.titleOfArticle(c.articleNo);
			items.add(map("commentText", c.text, "titlename", t == null ? "" : t.name(), "date", c.date.format(OUT),
					"goodCnt", c.goodCnt, "articlename", "第" + c.articleNo % 1000 + "話", "imgUrl", "",
					"articleNo", c.articleNo, "titleNo", c.articleNo / 1000, "nickname", c.nickname,
					"level", t != null && "official".equals(t.kind()) ? "TLEV01" : "TLEV02", "ownerService", "C",
					"commentNo", c.no, "appignoreflg", "N", "valid", "Y"));
		}
		return AppApi.ok(map("list", items, "totalPageCnt", (all.size() + HISTORY_PAGE - 1) / HISTORY_PAGE,
				"currentPageNo", (all.size() - rest.size()) / HISTORY_PAGE + 1,
				"currentComicCommentNo", page.isEmpty() ? cursor : page.get(page.size() - 1).no, "currentNovelCommentNo", 0));
	}

	private Reply member(Request r) {
		Account a = app.user(r);
		if (a == null) {
			return error(400, "no account with this accessToken");
		}
		a.guest = false;
		a.nickname = r.param("nickname");
		return AppApi.ok(map("userNo", a.userNo, "nickname", a.nickname));
	}
}
