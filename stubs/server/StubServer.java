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
 * Routes on the path after {@code /v1/}, reads a JSON object body, a Base64 JSON body or form fields,
 * and answers {@code {"error_no","error_info","data"}}. Also serves {@code /img/NAME.png} (a plain
 * PNG) and {@code /static/NAME} (the seed's pages).
 */
public class StubServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final DateTimeFormatter MS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneId.systemDefault());
	private static final DateTimeFormatter SEC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
	/** error_no of an expired or unknown token */
	public static final String TOKEN_ERROR = "10017";
	private static final String FAIL = "10001";

	/** A registered user. */
	public static class User {
		public int userId, balance, commissionPoints, experience, userType;
		public String phone, password, userName, token = "", invitationCode, inviter = "";
		transient Map<Integer, Integer> cart = new LinkedHashMap<Integer, Integer>();
	}

	/** A product with its current round (spellbuyProductId = roundId, productPeriod = period). */
	static class Product {
		int id, typeId, price, singlePrice, sold, period;
		String name, title;
		boolean recommend, beginner;
		transient int roundId;
	}

	/** A finished round: announced, or counting down until endTime. */
	static class Round {
		int productId, period, buyCount;
		String winner;
		long endSec;
		transient int id;
		transient long endTime;
	}

	static class Buy {
		String buyer;
		int productId;
		long secAgo;
	}

	static class Category {
		int typeId;
		String typeName;
	}

	static class Seed {
		String android, androidUrl, indexImage, integralExplain;
		Map<String, String> news, pages;
		List<Category> categories;
		List<Product> products;
		List<Integer> ads;
		List<Round> announced;
		List<Buy> buys;
		List<User> users;
	}

	/** Failure answered as error_no/error_info. */
	private static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String info) {
			super(info);
			this.code = code;
		}
	}

	private final Seed seed;
	private final long started = System.currentTimeMillis();
	private final Map<String, Function<JsonObject, Object>> routes = new HashMap<String, Function<JsonObject, Object>>();
	private final Map<Integer, Product> products = new LinkedHashMap<Integer, Product>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();
	private String version;
	private HttpServer http;

	private StubServer(Seed seed) {
		this.seed = seed;
		version = seed.android;
		int roundId = 10001;
		for (Product p : seed.products) {
			p.roundId = roundId++;
			products.put(p.id, p);
		}
		for (Round r : seed.announced) {
			r.id = roundId++;
			r.endTime = started + r.endSec * 1000;
		}
		for (User u : seed.users)
			addUser(u);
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

	// ---------------------------------------------------------------- transport

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			int v1 = path.indexOf("/v1/");
			if (v1 >= 0) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Function<JsonObject, Object> route = routes.get(path.substring(v1 + 4));
				JsonObject answer;
				if (route == null)
					answer = envelope("10404", "接口不存在", "");
				else try {
					answer = envelope("0", "操作成功", route.apply(params(body, ex.getRequestURI().getRawQuery())));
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

	private static JsonObject object(String s) {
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
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], GSON.toJsonTree(kv[i + 1] == null ? "" : kv[i + 1]));
		return o;
	}

	private static String str(JsonObject p, String key) {
		JsonElement e = p.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
	}

	private static int num(JsonObject p, String key, int def) {
		try {
			return (int) Double.parseDouble(str(p, key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** One page of rows: {result, hasNext, pageNo}; pageNo below 1 counts as 1. */
	private static JsonObject page(List<JsonObject> rows, JsonObject p) {
		int pageNo = Math.max(1, num(p, "pageNo", 1)), size = Math.max(1, num(p, "pageSize", 10));
		int from = Math.min(rows.size(), (pageNo - 1) * size), to = Math.min(rows.size(), from + size);
		JsonArray result = new JsonArray();
		rows.subList(from, to).forEach(result::add);
		return obj("result", result, "hasNext", to < rows.size(), "pageNo", pageNo);
	}

	/** Refuses a signed request whose md5Str is not md5 of the given fields and timeStamp. */
	private static void checkSign(JsonObject p, String... keys) {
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

	private String abs(String path) {
		return path.startsWith("/") ? url() + path : path;
	}

	private String img(String name) {
		return url() + "/img/" + name;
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

	/** The user of the request's token, or a 10017 failure. */
	private User user(JsonObject p) {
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
		User inviter = users.values().stream().filter(u -> u.invitationCode.equals(inviteCode)).findFirst().orElse(null);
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
				"faceImg", img("face" + u.userId + ".png"), "commissionPoints", u.commissionPoints, "experience", u.experience);
	}

	private Object userData(User u) {
		return obj("userId", u.userId, "userType", u.userType, "balance", u.balance, "userName", u.userName, "phone", u.phone,
				"faceImg", img("face" + u.userId + ".png"), "invitationCode", u.invitationCode, "commissionBalance", 0,
				"commissionPoints", u.commissionPoints, "commissionCount", users.values().stream().filter(i -> i.inviter.equals(u.invitationCode)).count(),
				"commissionMention", 0, "experience", u.experience);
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
	private static Map<Integer, Integer> counts(JsonElement e) {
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

	private Object nowBuy(JsonObject p) {
		JsonArray a = new JsonArray();
		seed.buys.stream().sorted(Comparator.comparingLong(b -> b.secAgo)).forEach(b -> a.add(obj("buyer", b.buyer,
				"buyDate", MS.format(Instant.ofEpochMilli(started - b.secAgo * 1000)), "productName", products.get(b.productId).name)));
		return a;
	}

	/** Announced and counting-down rounds, latest end first; spStatus 1 once endTime has passed, else 2. */
	private Object luckList(JsonObject p) {
		long now = System.currentTimeMillis();
		List<JsonObject> rows = seed.announced.stream().sorted(Comparator.comparingLong((Round r) -> r.endTime).reversed()).map(r -> {
			Product pr = products.get(r.productId);
			boolean drawn = r.endTime <= now;
			return obj("spellbuyProductId", r.id, "productImg", img("p" + pr.id + ".png"), "productName", pr.name, "productPeriod", r.period,
					"productPrice", pr.price, "spStatus", drawn ? 1 : 2, "userName", drawn ? r.winner : "", "buyNumberCount", drawn ? r.buyCount : 0,
					"randomNumber", drawn ? String.valueOf(10000001 + (r.period * 7919 + pr.id * 104729) % pr.price) : "",
					"spellbuyEndDate", SEC.format(Instant.ofEpochMilli(r.endTime)), "spellbuyEndTime", String.valueOf(r.endTime));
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
}
