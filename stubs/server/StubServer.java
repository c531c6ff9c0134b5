// Stands in for the app's own server: a small in-memory backend (com.sun.net.httpserver) seeded from stubs/server/seed.json.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * 功能描述：后台替身（the backend stand-in）
 * <p>
 * Routes on the path after {@code /v1/}, reads a JSON object body, a Base64 JSON body, form fields or multipart form data,
 * and answers {@code {"error_no","error_info","data"}}. Also serves {@code /img/NAME.png} (a plain
 * PNG) and {@code /static/NAME} (the seed's pages).
 */
public class StubServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final DateTimeFormatter MS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneId.systemDefault());
	static final DateTimeFormatter SEC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneId.systemDefault());
	private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HHmmssSSS").withZone(ZoneId.systemDefault());
	/** error_no of an expired or unknown token */
	public static final String TOKEN_ERROR = "10017";
	static final String FAIL = "10001";

	/** A registered user. */
	public static class User {
		public int userId, balance, commissionPoints, experience, userType;
		public String phone, password, userName, token = "", invitationCode, inviter = "";
		transient Map<Integer, Integer> cart = new LinkedHashMap<Integer, Integer>();
	}

	/** A product with its current round (spellbuyProductId = roundId, productPeriod = period, sold shares). */
	public static class Product {
		public int id, typeId, price, singlePrice, sold, period;
		public String name, title;
		boolean recommend, beginner;
		public transient int roundId;
		public transient long startTime;
	}

	/**
	 * A sold-out round: counting down until endTime, then announced. Its lucky number is
	 * (dateSum + sscNumber) % price + 10000001; the win's order has status 1 won, 2 address confirmed,
	 * 3 shipped, 4 received, and shareStatus -1 until it is shown.
	 */
	public static class Round {
		public int productId, period, buyCount, price, singlePrice, status = 1, shareStatus = -1;
		public String winner, lucky = "", sscNumber = "", sscPeriod = "";
		public long endSec, dateSum, startTime, soldOut;
		public transient User winnerUser;
		public transient int id;
		public transient long endTime;
		/** The purchases whose buy times were summed into dateSum, newest first. */
		public transient List<Purchase> lastBuys = new ArrayList<Purchase>();
	}

	/** A purchase of count shares of a round, numbered firstCode, firstCode + 1, ... */
	public static class Purchase {
		public User user;
		public int productId, roundId, count, firstCode;
		public long time;
	}

	static class Buy {
		String buyer;
		int productId, count;
		long secAgo;
	}

	static class Category {
		int typeId;
		String typeName;
	}

	static class Seed {
		String android, androidUrl, indexImage, integralExplain, hotline, chestExplain;
		List<Integer> signPoints;
		int buyPoints, namePoints, commissionPercent;
		List<Points.Chest> chests;
		Map<String, String> news, pages;
		List<Category> categories;
		List<Product> products;
		List<Integer> ads;
		List<Round> announced;
		List<Buy> buys;
		List<User> users;
		List<Shop.TopUp> topUps;
		List<Shows.Seeded> shows;
		List<Groups.Offer> groups;
	}

	/** Failure answered as error_no/error_info. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String info) {
			super(info);
			this.code = code;
		}
	}

	final Seed seed;
	final long started = System.currentTimeMillis();
	private final Map<String, Function<JsonObject, Object>> routes = new HashMap<String, Function<JsonObject, Object>>();
	final Map<Integer, Product> products = new LinkedHashMap<Integer, Product>();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	final SecureRandom random = new SecureRandom();
	/** Sold-out rounds, in the order they sold out. */
	final List<Round> rounds = new ArrayList<Round>();
	/** Every purchase, oldest first. */
	final List<Purchase> purchases = new ArrayList<Purchase>();
	private long drawDelay = 180000;
	private int nextRoundId = 10001;
	private String version;
	private HttpServer http;
	/** The parts of the stand-in beside the shop's core. */
	public final Account account;
	public final Catalog catalog;
	public final Shop shop;
	public final Shows shows;
	public final Points points;
	public final Groups groups;

	private StubServer(Seed seed) {
		this.seed = seed;
		version = seed.android;
		for (Product p : seed.products) {
			p.roundId = nextRoundId++;
			p.startTime = started;
			products.put(p.id, p);
		}
		for (Round r : seed.announced) {
			Product pr = products.get(r.productId);
			r.id = nextRoundId++;
			r.endTime = started + r.endSec * 1000;
			r.price = pr.price;
			r.singlePrice = pr.singlePrice;
			r.lucky = String.valueOf(10000001 + (r.period * 7919 + pr.id * 104729) % pr.price);
			rounds.add(r);
		}
		for (User u : seed.users)
			addUser(u);
		for (Round r : rounds)
			r.winnerUser = users.values().stream().filter(u -> u.userName.equals(r.winner)).findFirst().orElse(null);
		seedPurchases();
		routes.put("help/getSystemConstant", p -> obj("indexImageUrl", img(seed.indexImage), "integralExplain", seed.integralExplain));
		routes.put("help/getVersion", p -> obj("android", version, "androidUrl", abs(seed.androidUrl)));
		routes.put("help/getTest", p -> "");
		routes.put("help/getNews", this::news);
		routes.put("register/getSn", this::getSn);
		routes.put("register/register", this::register);
		routes.put("login/login", this::login);
		routes.put("user/getUser", p -> userData(user(p)));
		routes.put("user/getMycart", this::getMycart);
		routes.put("user/updateProduct", this::updateProduct);
		routes.put("product/getAd", this::getAd);
		routes.put("product/getNowBuyProduct", this::nowBuy);
		routes.put("product/luckList", this::luckList);
		routes.put("product/productList", this::productList);
		routes.put("product/getSort", p -> obj("result", GSON.toJsonTree(seed.categories)));
		routes.put("product/list", this::list);
		routes.put("product/participatePerson", this::participatePerson);
		routes.put("user/userBuyList", p -> buyList(user(p), p, num(p, "status", 0)));
		routes.put("u/userBuyList", p -> buyList(userById(num(p, "userId", 0)), p, 0));
		routes.put("user/getBuyList", p -> wins(user(p), p));
		routes.put("u/getBuyList", p -> wins(userById(num(p, "userId", 0)), p));
		account = new Account(this);
		catalog = new Catalog(this);
		shop = new Shop(this);
		shows = new Shows(this);
		points = new Points(this);
		groups = new Groups(this);
	}

	/** Adds the route of path (the part after /v1/). */
	void route(String path, Function<JsonObject, Object> answer) {
		routes.put(path, answer);
	}

	/** Starts the stand-in on port (0 = any free port) with the seed of shdb.seed or stubs/server/seed.json. */
	public static StubServer start(int port) {
		try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("shdb.seed", "stubs/server/seed.json")), StandardCharsets.UTF_8)) {
			StubServer s = new StubServer(GSON.fromJson(in, Seed.class));
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.http.createContext("/", s::handle);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Runs the stand-in alone on the port of args[0] (default 8089). */
	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("StubServer at " + s.url());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** http://127.0.0.1:PORT */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	/** The user registered with phone, or null. */
	public synchronized User user(String phone) {
		return users.get(phone);
	}

	/** A copy of the cart of the user with phone (productId -> count); empty for an unknown phone. */
	public synchronized Map<Integer, Integer> cart(String phone) {
		User u = users.get(phone);
		return u == null ? new LinkedHashMap<Integer, Integer>() : new LinkedHashMap<Integer, Integer>(u.cart);
	}

	/** The last code register/getSn sent to phone, or null. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** Sets the app version that help/getVersion answers. */
	public synchronized void setVersion(String android) {
		version = android;
	}

	/** The product of id, or null. */
	public synchronized Product product(int id) {
		return products.get(id);
	}

	/** A copy of the sold-out rounds, in the order they sold out. */
	public synchronized List<Round> rounds() {
		return new ArrayList<Round>(rounds);
	}

	/** How long a sold-out round counts down before it is announced. */
	public synchronized void setDrawDelay(long ms) {
		drawDelay = ms;
	}

	/**
	 * Buys count shares (capped at those left) of the product's current round for u. The buy that sells
	 * the last share draws the round and opens the product's next one.
	 */
	public synchronized Purchase buy(User u, Product p, int count) {
		Purchase b = new Purchase();
		b.user = u;
		b.productId = p.id;
		b.roundId = p.roundId;
		b.count = Math.min(count, p.price - p.sold);
		b.firstCode = 10000001 + p.sold;
		b.time = System.currentTimeMillis();
		purchases.add(b);
		p.sold += b.count;
		points.bought(b);
		if (p.sold >= p.price)
			draw(p, b.time);
		return b;
	}

	/**
	 * Draws p's sold-out round: dateSum is the sum of the buy times (HHmmssSSS) of the last 50 purchases
	 * of the site, sscNumber the lottery figure (here the stand-in's own random five digits); the owner of
	 * the lucky number wins once the countdown ends.
	 */
	private void draw(Product p, long now) {
		Round r = new Round();
		r.id = p.roundId;
		r.productId = p.id;
		r.period = p.period;
		r.price = p.price;
		r.singlePrice = p.singlePrice;
		r.startTime = p.startTime;
		r.soldOut = now;
		r.endTime = now + drawDelay;
		r.lastBuys = lastBuys(now);
		for (Purchase b : r.lastBuys)
			r.dateSum += buyTime(b.time);
		int ssc = random.nextInt(100000);
		r.sscNumber = String.format("%05d", ssc);
		r.sscPeriod = DAY.format(Instant.ofEpochMilli(now))
				+ String.format("%03d", Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()).toLocalTime().toSecondOfDay() / 600 + 1);
		int lucky = (int) ((r.dateSum + ssc) % p.price) + 10000001;
		r.lucky = String.valueOf(lucky);
		for (Purchase b : purchases)
			if (b.roundId == r.id && lucky >= b.firstCode && lucky < b.firstCode + b.count)
				r.winnerUser = b.user;
		r.winner = r.winnerUser == null ? "" : r.winnerUser.userName;
		r.buyCount = purchases.stream().filter(b -> b.roundId == r.id && b.user == r.winnerUser).mapToInt(b -> b.count).sum();
		rounds.add(r);
		p.roundId = nextRoundId++;
		p.period++;
		p.sold = 0;
		p.startTime = now;
	}

	/** The last 50 purchases of the site up to time, newest first. */
	List<Purchase> lastBuys(long time) {
		List<Purchase> last = new ArrayList<Purchase>();
		for (int i = purchases.size() - 1; i >= 0 && last.size() < 50; i--)
			if (purchases.get(i).time <= time)
				last.add(purchases.get(i));
		return last;
	}

	/** A purchase time as the number HHmmssSSS. */
	static long buyTime(long time) {
		return Long.parseLong(CLOCK.format(Instant.ofEpochMilli(time)));
	}

	/**
	 * The seed's buys as purchases (their buyers are seed users): the shares a product had sold before the
	 * stand-in started belong to its oldest seed buy, or to the first seed user if it has none.
	 */
	private void seedPurchases() {
		List<Purchase> seeded = new ArrayList<Purchase>();
		for (Product p : products.values()) {
			List<Buy> buys = seed.buys.stream().filter(b -> b.productId == p.id).sorted(Comparator.comparingLong((Buy b) -> -b.secAgo))
					.collect(Collectors.toList());
			int left = p.sold - buys.stream().skip(1).mapToInt(b -> Math.max(1, b.count)).sum(), code = 10000001;
			if (buys.isEmpty() && p.sold > 0 && !users.isEmpty()) {
				Buy b = new Buy();
				b.buyer = users.values().iterator().next().userName;
				b.productId = p.id;
				b.secAgo = 3600;
				buys.add(b);
			}
			for (Buy b : buys) {
				Purchase pu = new Purchase();
				pu.user = userByName(b.buyer);
				pu.productId = p.id;
				pu.roundId = p.roundId;
				pu.count = b == buys.get(0) ? left : Math.max(1, b.count);
				pu.firstCode = code;
				pu.time = started - b.secAgo * 1000;
				code += pu.count;
				seeded.add(pu);
			}
		}
		seeded.sort(Comparator.comparingLong(b -> b.time));
		purchases.addAll(seeded);
	}

	// ---------------------------------------------------------------- transport

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			int v1 = path.indexOf("/v1/");
			if (v1 >= 0) {
				byte[] raw = ex.getRequestBody().readAllBytes();
				String body = new String(raw, StandardCharsets.UTF_8), type = ex.getRequestHeaders().getFirst("Content-Type");
				Function<JsonObject, Object> route = routes.get(path.substring(v1 + 4));
				JsonObject answer;
				if (route == null)
					answer = envelope("10404", "接口不存在", "");
				else try {
					String query = ex.getRequestURI().getRawQuery();
					answer = envelope("0", "操作成功", route.apply(type != null && type.startsWith("multipart/form-data") ? multipart(raw, type, query) : params(body, query)));
				} catch (Fail f) {
					answer = envelope(f.code, f.getMessage(), "");
				} catch (RuntimeException e) {
					answer = envelope(FAIL, "请求参数错误", "");
				}
				send(ex, route == null ? 404 : 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path.substring(5)));
			} else if (path.startsWith("/static/") && seed.pages.containsKey(path.substring(8))) {
				String html = "<html><head><meta charset=\"utf-8\"></head><body>" + seed.pages.get(path.substring(8)) + "</body></html>";
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	/** The request's fields: query string, then a JSON object body, a Base64 JSON body or form fields. */
	private static JsonObject params(String body, String query) {
		JsonObject p = new JsonObject();
		form(query, p);
		String b = body.trim();
		JsonObject json = object(b);
		if (json == null && !b.isEmpty()) {
			try {
				json = object(new String(Base64.getMimeDecoder().decode(b), StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				json = null;
			}
		}
		if (json == null)
			form(b, p);
		else
			for (Map.Entry<String, JsonElement> e : json.entrySet())
				p.add(e.getKey(), e.getValue());
		return p;
	}

	/** The fields of a multipart/form-data body (after the query string's); a file part's value is the Base64 of its bytes. */
	private static JsonObject multipart(byte[] raw, String type, String query) {
		JsonObject p = new JsonObject();
		form(query, p);
		String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
			if (!name.find() || !part.endsWith("\r\n"))
				continue;
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			p.addProperty(name.group(1), part.substring(0, head).contains("filename=") ? Base64.getEncoder().encodeToString(value)
					: new String(value, StandardCharsets.UTF_8));
		}
		return p;
	}

	private static void form(String s, JsonObject p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	static JsonObject object(String s) {
		try {
			JsonElement e = JsonParser.parseString(s);
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static JsonObject envelope(String code, String info, Object data) {
		return obj("error_no", code, "error_info", info, "data", data);
	}

	/** A JSON object of key, value pairs. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], GSON.toJsonTree(kv[i + 1] == null ? "" : kv[i + 1]));
		return o;
	}

	static String str(JsonObject p, String key) {
		JsonElement e = p.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
	}

	static int num(JsonObject p, String key, int def) {
		try {
			return (int) Double.parseDouble(str(p, key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** One page of rows: {result, hasNext, pageNo}; pageNo below 1 counts as 1. */
	static JsonObject page(List<JsonObject> rows, JsonObject p) {
		int pageNo = Math.max(1, num(p, "pageNo", 1)), size = Math.max(1, num(p, "pageSize", 10));
		int from = Math.min(rows.size(), (pageNo - 1) * size), to = Math.min(rows.size(), from + size);
		JsonArray result = new JsonArray();
		rows.subList(from, to).forEach(result::add);
		return obj("result", result, "hasNext", to < rows.size(), "pageNo", pageNo);
	}

	/** Refuses a signed request whose md5Str is not md5 of the given fields and timeStamp. */
	static void checkSign(JsonObject p, String... keys) {
		String md5Str = str(p, "md5Str");
		if (md5Str.isEmpty())
			return;
		StringBuilder s = new StringBuilder();
		for (String k : keys)
			s.append(str(p, k));
		if (!md5Str.equalsIgnoreCase(md5(s.append(str(p, "timeStamp")).toString())))
			throw new Fail(FAIL, "签名校验失败");
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	String abs(String path) {
		return path.startsWith("/") ? url() + path : path;
	}

	String img(String name) {
		return url() + "/img/" + name;
	}

	/** Serves png at /img/name from now on. */
	void putImage(String name, byte[] png) {
		images.put(name, png);
	}

	/** A solid PNG whose colour comes from the name's hash; banners (ad*) are wide. */
	private byte[] png(String name) throws IOException {
		byte[] cached = images.get(name);
		if (cached != null)
			return cached;
		int w = name.startsWith("ad") ? 360 : 160, h = 160;
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		images.put(name, out.toByteArray());
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- users

	private void addUser(User u) {
		u.userId = 100 + users.size();
		u.invitationCode = String.valueOf(800000 + u.userId);
		users.put(u.phone, u);
	}

	/** The user of userId, or a failure. */
	User userById(int userId) {
		return users.values().stream().filter(u -> u.userId == userId).findFirst().orElseThrow(() -> new Fail(FAIL, "用户不存在"));
	}

	User userByName(String name) {
		return users.values().stream().filter(u -> u.userName.equals(name)).findFirst().orElse(null);
	}

	/** The user whose invitation code is code, or null. */
	User userByCode(String code) {
		return users.values().stream().filter(u -> u.invitationCode.equals(code)).findFirst().orElse(null);
	}

	/** The user of the request's token, or a 10017 failure. */
	User user(JsonObject p) {
		User u = tokens.get(str(p, "token"));
		if (u == null)
			throw new Fail(TOKEN_ERROR, "登录已失效，请重新登录");
		return u;
	}

	private Object getSn(JsonObject p) {
		String phone = str(p, "phone");
		if (!phone.matches("1\\d{10}"))
			throw new Fail(FAIL, "手机号格式不正确");
		if (users.containsKey(phone))
			throw new Fail(FAIL, "该手机号已注册");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		return obj("code", code);
	}

	private Object register(JsonObject p) {
		String phone = str(p, "phone"), password = str(p, "password"), inviteCode = str(p, "invitationCode");
		checkSign(p, "phone", "password", "sn");
		if (users.containsKey(phone))
			throw new Fail(FAIL, "该手机号已注册");
		if (smsCodes.get(phone) == null || !smsCodes.get(phone).equals(str(p, "sn")))
			throw new Fail(FAIL, "验证码错误");
		if (password.isEmpty())
			throw new Fail(FAIL, "密码不能为空");
		User inviter = userByCode(inviteCode);
		if (!inviteCode.isEmpty() && inviter == null)
			throw new Fail(FAIL, "邀请码不存在");
		User u = new User();
		u.phone = phone;
		u.password = password;
		u.userName = phone.substring(0, 3) + "****" + phone.substring(7);
		u.inviter = inviteCode;
		addUser(u);
		smsCodes.remove(phone);
		return "";
	}

	private Object login(JsonObject p) {
		checkSign(p, "userName", "password");
		User u = users.get(str(p, "userName"));
		if (u == null || !u.password.equals(str(p, "password")))
			throw new Fail(FAIL, "用户名或密码错误");
		tokens.remove(u.token);
		byte[] bytes = new byte[32];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes)
			token.append(String.format("%02x", b & 0xff));
		u.token = token.toString();
		tokens.put(u.token, u);
		return obj("userType", u.userType, "balance", u.balance, "userName", u.userName, "token", u.token, "phone", u.phone,
				"faceImg", account.face(u), "commissionPoints", u.commissionPoints, "experience", u.experience);
	}

	Object userData(User u) {
		return obj("userId", u.userId, "userType", u.userType, "balance", u.balance, "userName", u.userName, "phone", u.phone,
				"faceImg", account.face(u), "invitationCode", u.invitationCode, "commissionBalance", points.commissionBalance(u),
				"commissionPoints", u.commissionPoints, "commissionCount", points.commissionEarned(u),
				"commissionMention", points.commissionMention(u), "experience", u.experience);
	}

	// ---------------------------------------------------------------- cart

	/** The cart; a blank token gets an empty cart, an unknown one 10017. */
	private Object getMycart(JsonObject p) {
		JsonArray result = new JsonArray();
		if (str(p, "token").isEmpty())
			return obj("result", result, "totalCount", 0, "hasNext", false);
		User u = user(p);
		for (Map.Entry<Integer, Integer> line : u.cart.entrySet()) {
			Product pr = products.get(line.getKey());
			result.add(obj("productId", pr.id, "headImage", img("p" + pr.id + ".png"), "productName", pr.name, "productPrice", pr.price,
					"currentBuyCount", pr.sold, "count", line.getValue(), "singlePrice", pr.singlePrice));
		}
		return obj("result", result, "totalCount", u.cart.size(), "hasNext", false);
	}

	/** type "1" adds the counts of products (productId -> count), type "2" sets them; each line is capped at the seats left. */
	private Object updateProduct(JsonObject p) {
		User u = user(p);
		boolean add = !"2".equals(str(p, "type"));
		Map<Integer, Integer> counts = counts(p.get("products"));
		if (add && !products.keySet().containsAll(counts.keySet()))
			throw new Fail(FAIL, "商品不存在");
		for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
			Product pr = products.get(e.getKey());
			if (pr == null)
				continue;
			int count = Math.min(pr.price - pr.sold, e.getValue() + (add ? u.cart.getOrDefault(pr.id, 0) : 0));
			if (count > 0)
				u.cart.put(pr.id, count);
			else
				u.cart.remove(pr.id);
		}
		return obj("totalCount", u.cart.size());
	}

	/** productId -> count from a JSON object, a JSON string of one, or Map.toString text. */
	static Map<Integer, Integer> counts(JsonElement e) {
		Map<Integer, Integer> m = new LinkedHashMap<Integer, Integer>();
		if (e != null && e.isJsonPrimitive()) {
			JsonObject o = object(e.getAsString());
			if (o == null) {
				Matcher mt = Pattern.compile("(\\d+)\\s*[=:]\\s*(\\d+)").matcher(e.getAsString());
				while (mt.find())
					m.put(Integer.parseInt(mt.group(1)), Integer.parseInt(mt.group(2)));
				return m;
			}
			e = o;
		}
		if (e != null && e.isJsonObject())
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
				m.put(Integer.parseInt(en.getKey().trim()), (int) en.getValue().getAsDouble());
		return m;
	}

	// ---------------------------------------------------------------- products

	private Object news(JsonObject p) {
		JsonObject o = new JsonObject();
		seed.news.forEach((k, v) -> o.addProperty(k, url() + "/static/" + v));
		return o;
	}

	private Object getAd(JsonObject p) {
		JsonArray a = new JsonArray();
		for (int id : seed.ads)
			a.add(obj("proImg", img("ad" + id + ".png"), "productId", id));
		return a;
	}

	/** The ten latest purchases, newest first. */
	private Object nowBuy(JsonObject p) {
		JsonArray a = new JsonArray();
		for (int i = purchases.size() - 1; i >= 0 && a.size() < 10; i--) {
			Purchase b = purchases.get(i);
			a.add(obj("buyer", b.user.userName, "buyDate", MS.format(Instant.ofEpochMilli(b.time)), "productName", products.get(b.productId).name));
		}
		return a;
	}

	/** Sold-out rounds, latest end first; spStatus 1 once endTime has passed, else 2. */
	private Object luckList(JsonObject p) {
		long now = System.currentTimeMillis();
		List<JsonObject> rows = rounds.stream().sorted(Comparator.comparingLong((Round r) -> r.endTime).reversed()).map(r -> {
			Product pr = products.get(r.productId);
			boolean drawn = r.endTime <= now;
			return obj("spellbuyProductId", r.id, "productImg", img("p" + pr.id + ".png"), "productName", pr.name, "productPeriod", r.period,
					"productPrice", r.price, "spStatus", drawn ? 1 : 2, "userName", drawn ? r.winner : "", "buyNumberCount", drawn ? r.buyCount : 0,
					"randomNumber", drawn ? r.lucky : "", "spellbuyEndDate", SEC.format(Instant.ofEpochMilli(r.endTime)), "spellbuyEndTime", String.valueOf(r.endTime));
		}).collect(Collectors.toList());
		return obj("timeStamp", now, "page", page(rows, p));
	}

	/** type 1 most sold, 2 recommended, 3 newest, 4 for beginners. */
	private Object productList(JsonObject p) {
		String type = str(p, "type");
		Predicate<Product> keep = pr -> "2".equals(type) ? pr.recommend : "4".equals(type) ? pr.beginner : true;
		Comparator<Product> order = "3".equals(type) ? Comparator.comparingInt((Product pr) -> -pr.id) : Comparator.comparingInt((Product pr) -> -pr.sold);
		return page(rows(keep, order), p);
	}

	/** The products of category sort, most sold first for orderBy "hot". */
	private Object list(JsonObject p) {
		int sort = num(p, "sort", 0);
		Comparator<Product> order = "hot".equals(str(p, "orderBy")) ? Comparator.comparingInt((Product pr) -> -pr.sold) : Comparator.comparingInt((Product pr) -> pr.id);
		return page(rows(pr -> pr.typeId == sort, order), p);
	}

	private List<JsonObject> rows(Predicate<Product> keep, Comparator<Product> order) {
		return products.values().stream().filter(keep).sorted(order).map(pr -> obj("productId", pr.id, "spellbuyProductId", pr.roundId,
				"headImage", img("p" + pr.id + ".png"), "productName", pr.name, "productTitle", pr.title, "productPrice", pr.price,
				"currentBuyCount", pr.sold, "singlePrice", pr.singlePrice)).collect(Collectors.toList());
	}

	// ---------------------------------------------------------------- records and wins

	/** The sold-out round of id, or null while it is a product's current round. */
	Round round(int id) {
		return rounds.stream().filter(r -> r.id == id).findFirst().orElse(null);
	}

	/** The codes of userId in the round, comma-separated. */
	private Object participatePerson(JsonObject p) {
		int roundId = num(p, "spellbuyProductId", 0), userId = num(p, "userId", 0);
		StringBuilder codes = new StringBuilder();
		for (Purchase b : purchases)
			if (b.roundId == roundId && b.user.userId == userId)
				for (int c = b.firstCode; c < b.firstCode + b.count; c++)
					codes.append(codes.length() == 0 ? "" : ",").append(c);
		if (codes.length() == 0)
			throw new Fail(FAIL, "没有参与记录");
		return codes.toString();
	}

	/**
	 * The rounds u bought in, latest buy first: status 1 those announced, 2 those not yet, 0 both (buyStatus
	 * 1 announced, 2 not yet).
	 */
	private Object buyList(User u, JsonObject p, int status) {
		long now = System.currentTimeMillis();
		Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
		Map<Integer, Purchase> latest = new HashMap<Integer, Purchase>();
		for (int i = purchases.size() - 1; i >= 0; i--) {
			Purchase b = purchases.get(i);
			if (b.user == u) {
				counts.merge(b.roundId, b.count, Integer::sum);
				latest.putIfAbsent(b.roundId, b);
			}
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
			Round r = round(e.getKey());
			boolean drawn = r != null && r.endTime <= now;
			if (status == 1 && !drawn || status == 2 && drawn)
				continue;
			Product pr = products.get(latest.get(e.getKey()).productId);
			JsonObject row = obj("spellbuyProductId", e.getKey(), "historyId", e.getKey(), "productId", pr.id, "userId", u.userId,
					"productName", pr.name, "productTitle", pr.title, "productImg", img("p" + pr.id + ".png"), "buyCount", e.getValue(),
					"productPeriod", r != null ? r.period : pr.period, "productPrice", r != null ? r.price : pr.price,
					"spellbuyCount", r != null ? r.price : pr.sold, "buyStatus", drawn ? 1 : 2);
			if (drawn) {
				row.addProperty("winUser", r.winner);
				row.addProperty("winUserId", r.winnerUser == null ? 0 : r.winnerUser.userId);
				row.addProperty("winId", Integer.parseInt(r.lucky));
				row.addProperty("buyNumberCount", r.buyCount);
				row.addProperty("buyTime", SEC.format(Instant.ofEpochMilli(r.endTime)));
				row.addProperty("winDate", SEC.format(Instant.ofEpochMilli(r.endTime)));
			} else {
				row.addProperty("buyTime", SEC.format(Instant.ofEpochMilli(latest.get(e.getKey()).time)));
			}
			rows.add(row);
		}
		return page(rows, p);
	}

	/** The announced rounds that u won, latest first, with the win's order state. */
	private Object wins(User u, JsonObject p) {
		long now = System.currentTimeMillis();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (int i = rounds.size() - 1; i >= 0; i--) {
			Round r = rounds.get(i);
			if (r.winnerUser != u || r.endTime > now)
				continue;
			Product pr = products.get(r.productId);
			rows.add(obj("id", r.id, "spellbuyProductId", r.id, "spellbuyRecordId", r.id, "userId", u.userId, "userName", u.userName,
					"userFace", img("face" + u.userId + ".png"), "productId", pr.id, "productName", pr.name, "productTitle", pr.title,
					"productImg", img("p" + pr.id + ".png"), "productPeriod", r.period, "productPrice", r.price, "randomNumber", Integer.parseInt(r.lucky),
					"buyNumberCount", r.buyCount, "announcedTime", SEC.format(Instant.ofEpochMilli(r.endTime)), "buyTime", SEC.format(Instant.ofEpochMilli(r.soldOut)),
					"dateSum", r.dateSum, "sscNumber", r.sscNumber.isEmpty() ? 0 : Integer.parseInt(r.sscNumber),
					"sscPeriod", r.sscPeriod.isEmpty() ? 0 : Long.parseLong(r.sscPeriod), "status", r.status, "shareStatus", r.shareStatus));
		}
		return page(rows, p);
	}
}
