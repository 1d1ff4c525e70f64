package jp.drasavia.stub.server;

import static jp.drasavia.stub.server.Json.map;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.drasavia.stub.server.AppApi.Account;
import jp.drasavia.stub.server.Catalog.Title;
import jp.drasavia.stub.server.StubServer.Reply;
import jp.drasavia.stub.server.StubServer.Request;

/**
 * The store e-book reader (DetailMainActivity with isstoredetail, StoreDetailMainFragment): a book's
 * detail (ContentListVO's store fields), its getAuth with "epubinfo" for a user who may read it (free or
 * bought), its activity status, the view count (velvaro), and the store favourite and bookmark; the
 * last page recommends the author's other store books (the next volume). The "cdn" and "decrypt"
 * values are "value#unixtime" encrypted as DrasaviaUtil.decrypt reads them (AES with the app's key,
 * appinfo.properties cheaderKey); the stamp is when they expire (an hour on). The EPUB on
 * static.reader-service.example is a ZIP of container.xml, content.opf and PAGES page images; each entry is
 * encrypted as DecryptingContentReader reads it (AES/CBC, no padding, the key's bit complement, its fixed
 * IV) and each image before that as StoreDetailFragment reads it (Aes128CryptUtil with the key's hex
 * text). A page image is the placeholder of images.reader-service.example/store/{articleNo}/{page}.png.
 *
 * Test control: POST http://api.reader-service.example/__stub/store/epub with valid=seconds (how long
 * the stamps are valid; negative: already expired) and skew=seconds (added to the decrypt stamp only);
 * reset=Y puts back an hour and 0. POST .../__stub/store/purchase?accessToken=..&articleNo=.. buys a book.
 */
final class StoreReaderApi {
	private static final String API = "api.reader-service.example", STATIC = "static-api.reader-service.example",
			CDN = "static.reader-service.example", IMAGES = "http://images.reader-service.example";
	static final int PAGES = 3;
	/** DecryptingContentReader's initialisation vector. */
	private static final byte[] IV = HexFormat.of().parseHex("069abaf7686550a1a78c9bde60b813e4");

	private final AppApi app;
	private final Catalog catalog;
	private final Map<Integer, Integer> views = new HashMap<>();
	private long valid = 3600, skew;

	StoreReaderApi(AppApi app, Catalog catalog) {
		this.app = app;
		this.catalog = catalog;
	}

	void routes(StubServer s) {
		s.on(STATIC, "/store/article/getDetail.nhn", r -> book(r, (a, t, i) -> AppApi.ok(detail(t, i))));
		// Without an articleNo, getAuth is the title page's permission list, answered by the route there before.
		StubServer.Route titlePermission = s.route(API, "/store/article/getAuth.nhn");
		s.on(API, "/store/article/getAuth.nhn", r -> r.param("articleNo").isEmpty() && titlePermission != null
				? titlePermission.answer(r) : book(r, this::auth));
		s.on(API, "/store/article/getActivityStatus.nhn", r -> user(r, (a, t, i) -> AppApi.ok(map("bookmark", flag(a.bookmarks.contains(t.articleNo(i))),
				"favorite", flag(a.favorites.contains(t.no())), "goodVote", 0, "goodVoteUuid", 0))));
		s.on(API, "/store/velvaro/count.nhn", r -> book(r, (a, t, i) -> AppApi.ok(map("vc", views.merge(t.articleNo(i), 1, Integer::sum)))));
		s.on(API, "/store/favorite/add.nhn", r -> account(r, a -> {
			Title t = catalog.titles.get(SearchApi.number(r.param("titleNo"), 0));
			if (t == null || !t.kind().equals("store")) return refuse(404, "作品が見つかりません。");
			a.favorites.add(t.no());
			return AppApi.ok(map());
		}));
		s.on(API, "/store/favorite/delete.nhn", r -> account(r, a -> {
			for (String no : r.param("titleNo").split(",")) {
				if (!no.isEmpty()) {
					a.favorites.remove(Integer.valueOf(no));
					a.bells.remove(Integer.valueOf(no));
				}
			}
			return AppApi.ok(map());
		}));
		s.on(API, "/store/bookmark/add.nhn", r -> user(r, (a, t, i) -> {
			a.bookmarks.add(t.articleNo(i));
			return AppApi.ok(map());
		}));
		s.on(API, "/store/bookmark/delete.nhn", r -> account(r, a -> {
			for (String pair : r.param("targetStr").split("#")) { // titleNo,articleNo#...
				if (pair.contains(",")) a.bookmarks.remove(Integer.valueOf(pair.split(",")[1]));
			}
			return AppApi.ok(map());
		}));
		for (Title t : catalog.of("store")) {
			for (int i = 1; i <= t.episodes(); i++) {
				int articleNo = t.articleNo(i);
				s.on(CDN, "/store/epub/" + articleNo + ".epub", r -> new Reply(200, "application/epub+zip", epub(articleNo)));
			}
		}
		s.on(API, "/__stub/store/epub", this::control);
		s.on(API, "/__stub/store/purchase", r -> user(r, (a, t, i) -> {
			a.purchased.add(t.articleNo(i));
			return AppApi.ok(map("purchased", a.purchased));
		}));
	}

	interface BookRoute {
		Reply answer(Account a, Title t, int episode) throws Exception;
	}

	interface AccountRoute {
		Reply answer(Account a) throws Exception;
	}

	/** The request's store book (titleNo, articleNo); a is the request's user or null. */
	private Reply book(Request r, BookRoute route) throws Exception {
		Title t = catalog.titles.get(SearchApi.number(r.param("titleNo"), 0));
		int articleNo = SearchApi.number(r.param("articleNo"), 0);
		int episode = t == null ? 0 : articleNo - t.no() * 1000;
		if (t == null || !t.kind().equals("store") || episode < 1 || episode > t.episodes()) {
			return refuse(404, "作品が見つかりません。");
		}
		return route.answer(app.user(r), t, episode);
	}

	private Reply user(Request r, BookRoute route) throws Exception {
		return account(r, a -> book(r, route));
	}

	private Reply account(Request r, AccountRoute route) throws Exception {
		Account a = app.user(r);
		return a == null ? refuse(403, "ログインしてください。") : route.answer(a);
	}

	private static Reply refuse(int result, String message) {
		return Reply.json(map("result", result, "message", message));
	}

	private static int flag(boolean b) {
		return b ? 1 : 0;
	}

	/** ContentListVO's store fields (no neighbour is -1) and, for the last page, the author's other store books. */
	private Map<String, Object> detail(Title t, int i) {
		String thumbnail = SearchApi.thumbnail(t);
		List<Object> others = catalog.of("store").stream().filter(o -> o.author().equals(t.author()) && o.no() != t.no())
				.map(o -> (Object) map("itl", o.name(), "tid", o.no(), "thm", "/title/" + o.no() + "/thumbnail.png")).toList();
		Map<String, Object> data = map("vno", t.no(), "vthm", thumbnail, "no", t.articleNo(i), "itl", t.name(), "thm", thumbnail, "artid", 0,
				"pid", t.author(), "su", "http://www.reader-service.example/store/title?titleNo=" + t.no(), "sw", t.name(),
				"on", i, "mdt", 0, "tid", t.no(), "tit", t.name(), "tthm", thumbnail,
				"prevvno", i > 1 ? t.no() : -1, "prevNo", i > 1 ? t.articleNo(i - 1) : -1,
				"nextvno", i < t.episodes() ? t.no() : -1, "nextNo", i < t.episodes() ? t.articleNo(i + 1) : -1,
				"nextArticleThm", thumbnail, "nextArticleName", i < t.episodes() ? t.name() : "", "rentedPurchase", "N");
		if (!others.isEmpty()) data.put("titleRecommend", map("td", IMAGES, "label", t.author(), "its", others));
		return data;
	}

	/** ContentListVO.setDetailAuth: product, access (ainfo) and, for a reader who may read it, epubinfo. */
	private Reply auth(Account a, Title t, int i) throws Exception {
		int articleNo = t.articleNo(i);
		boolean bought = a != null && a.purchased.contains(articleNo);
		Map<String, Object> data = map("oneflg", "N", "sellflg", "Y", "adIgnoreFlg", "N",
				"pinfo", map("prior", "N", "pno", articleNo, "fflg", t.isFree(i) ? "Y" : "N", "pc", t.price(), "eflg", "N"),
				"ainfo", map("ano", articleNo, "pflg", bought ? "Y" : "N", "kflg", "N", "mkflg", "N", "aed", 0));
		if (t.isFree(i) || bought) {
			long stamp = System.currentTimeMillis() / 1000 + valid;
			data.put("epubinfo", map("ver", "3.0", "cdn", encrypt("http://" + CDN + "/store/epub/" + articleNo + ".epub#" + stamp),
					"imgEncrypted", 1, "decrypt", encrypt(key(articleNo) + "#" + (stamp + skew)), "fsize", String.valueOf(epub(articleNo).length)));
		}
		return AppApi.ok(data);
	}

	/** As Aes128CryptUtil.encryptAes with Constant.AES_KEY: AES/CBC/PKCS5, zero IV, Base64. */
	private String encrypt(String plain) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(app.get("cheaderKey").getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
		return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	/** A book's key: 16 bytes as hex text. */
	private static String key(int articleNo) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(("store-book-" + articleNo).getBytes(StandardCharsets.UTF_8));
		return HexFormat.of().formatHex(md5);
	}

	static String pagePath(int articleNo, int page) {
		return "/store/" + articleNo + "/" + page + ".png";
	}

	/** The book's EPUB: mimetype, container.xml, content.opf (spine of the pages, each falling back to its image) and the page images. */
	private static byte[] epub(int articleNo) throws Exception {
		String key = key(articleNo);
		StringBuilder manifest = new StringBuilder(), spine = new StringBuilder();
		Map<String, byte[]> entries = new LinkedHashMap<>();
		for (int p = 1; p <= PAGES; p++) {
			manifest.append("<item id=\"p").append(p).append("\" href=\"p").append(p).append(".xhtml\" media-type=\"application/xhtml+xml\" fallback=\"i")
					.append(p).append("\"/><item id=\"i").append(p).append("\" href=\"images/").append(p).append(".png\" media-type=\"image/png\"/>");
			spine.append("<itemref idref=\"p").append(p).append("\"/>");
			Cipher image = Cipher.getInstance("AES/CBC/PKCS5Padding");
			image.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"), new IvParameterSpec(new byte[16]));
			entries.put("OEBPS/images/" + p + ".png", image.doFinal(StubServer.placeholder(pagePath(articleNo, p))));
		}
		Map<String, byte[]> all = new LinkedHashMap<>();
		all.put("META-INF/container.xml", xml("<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
				+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"));
		all.put("OEBPS/content.opf", xml("<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\"><manifest>" + manifest
				+ "</manifest><spine>" + spine + "</spine></package>"));
		all.putAll(entries);
		return zip(all, HexFormat.of().parseHex(key));
	}

	/** XML text padded with spaces to whole AES blocks. */
	private static byte[] xml(String text) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(text);
		while (b.length() % 16 != 0) b.append(' ');
		return b.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A stored ZIP: "mimetype" plain first, every other entry encrypted (flag bit 0) for DecryptingContentReader. */
	private static byte[] zip(Map<String, byte[]> entries, byte[] key) throws Exception {
		byte[] inverted = new byte[key.length];
		for (int i = 0; i < key.length; i++) inverted[i] = (byte) ~key[i];
		Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
		ByteArrayOutputStream out = new ByteArrayOutputStream(), central = new ByteArrayOutputStream();
		Map<String, byte[]> stored = new LinkedHashMap<>();
		stored.put("mimetype", "application/epub+zip".getBytes(StandardCharsets.US_ASCII));
		for (Map.Entry<String, byte[]> e : entries.entrySet()) {
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(inverted, "AES"), new IvParameterSpec(IV));
			stored.put(e.getKey(), c.doFinal(e.getValue()));
		}
		int count = 0;
		for (Map.Entry<String, byte[]> e : stored.entrySet()) {
			byte[] name = e.getKey().getBytes(StandardCharsets.UTF_8), data = e.getValue();
			int flags = e.getKey().equals("mimetype") ? 0 : 1, offset = out.size();
			CRC32 crc = new CRC32();
			crc.update(data);
			out.write(header(0x04034b50, 30, flags, crc.getValue(), data.length, name.length, -1));
			out.write(name);
			out.write(data);
			central.write(header(0x02014b50, 46, flags, crc.getValue(), data.length, name.length, offset));
			central.write(name);
			count++;
		}
		int directory = out.size();
		out.write(central.toByteArray());
		out.write(ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN).putInt(0x06054b50).putShort((short) 0).putShort((short) 0)
				.putShort((short) count).putShort((short) count).putInt(central.size()).putInt(directory).putShort((short) 0).array());
		return out.toByteArray();
	}

	/** A local (offset -1) or central header of a stored entry, up to its name. */
	private static byte[] header(int signature, int size, int flags, long crc, int length, int nameLength, int offset) {
		ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).putInt(signature);
		if (offset >= 0) b.putShort((short) 20);
		b.putShort((short) 20).putShort((short) flags).putShort((short) 0).putShort((short) 0).putShort((short) 0x21)
				.putInt((int) crc).putInt(length).putInt(length).putShort((short) nameLength).putShort((short) 0);
		if (offset >= 0) b.putShort((short) 0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(offset);
		return b.array();
	}

	private Reply control(Request r) {
		if (r.params.containsKey("reset")) {
			valid = 3600;
			skew = 0;
		}
		valid = SearchApi.number(r.param("valid"), (int) valid);
		skew = SearchApi.number(r.param("skew"), (int) skew);
		return AppApi.ok(map("valid", valid, "skew", skew));
	}
}
