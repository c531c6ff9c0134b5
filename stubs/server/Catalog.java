// Part of the backend stand-in (server.StubServer) for the app's own server: a round's detail, past rounds, search, another user's page and the cart's lines.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import server.StubServer.Fail;
import server.StubServer.Product;
import server.StubServer.Purchase;
import server.StubServer.Round;
import server.StubServer.User;

/**
 * 功能描述：后台替身 · a round's detail, past rounds, search, another user's page and the cart's lines
 * <p>
 * A round is a product's current round (Product.roundId) or a sold-out Round; a sold-out round is
 * announced once its endTime has passed.
 */
public class Catalog {
	private final StubServer s;

	Catalog(StubServer s) {
		this.s = s;
		s.route("product/details", p -> details(num(p, "spellbuyProductId")));
		s.route("product/newestDetails", p -> details(product(num(p, "productId")).roundId));
		s.route("product/participateList", this::participateList);
		s.route("product/announceDetailsList", this::announceDetailsList);
		s.route("product/productDetailsList", this::productDetailsList);
		s.route("product/getHotKeyword", this::hotKeyword);
		s.route("product/searchList", this::searchList);
		s.route("u/getUser", p -> {
			User u = s.userById(num(p, "userId"));
			return StubServer.obj("userId", u.userId, "userName", u.userName, "faceImg", s.img("face" + u.userId + ".png"));
		});
		s.route("user/deleteProduct", this::deleteProduct);
	}

	private static int num(JsonObject p, String key) {
		return StubServer.num(p, key, 0);
	}

	private Product product(int id) {
		Product pr = s.products.get(id);
		if (pr == null)
			throw new Fail(StubServer.FAIL, "商品不存在");
		return pr;
	}

	/** The product whose current round is roundId, or null. */
	private Product current(int roundId) {
		return s.products.values().stream().filter(pr -> pr.roundId == roundId).findFirst().orElse(null);
	}

	/** The sold-out round of id, or a failure when it is no round at all. */
	private Round soldOut(int id) {
		Round r = s.round(id);
		if (r == null)
			throw new Fail(StubServer.FAIL, current(id) == null ? "商品不存在" : "本期尚未满员");
		return r;
	}

	private boolean announced(Round r) {
		return r.endTime <= System.currentTimeMillis();
	}

	/** {spellbuyProductJSON, timeStamp, latestLottery}: spStatus 0 in progress, 2 counting down, 1 announced. */
	private Object details(int roundId) {
		Product pr = current(roundId);
		Round r = pr == null ? soldOut(roundId) : null;
		if (pr == null)
			pr = s.products.get(r.productId);
		JsonObject round = StubServer.obj("spellbuyProductId", roundId, "fkProductId", pr.id,
				"spellbuyEndTime", r == null ? 0 : r.endTime, "productPeriod", r == null ? pr.period : r.period,
				"productName", pr.name, "productTitle", pr.title, "productDetail", pr.title,
				"spellbuyPrice", String.valueOf(r == null ? pr.price : r.price), "spellbuyCount", String.valueOf(r == null ? pr.sold : r.price),
				"spellbuyStartDate", StubServer.SEC.format(Instant.ofEpochMilli(r == null ? pr.startTime : r.startTime)),
				"headImage", s.img("p" + pr.id + ".png"), "imageList", List.of(s.img("p" + pr.id + ".png"), s.img("p" + pr.id + "b.png")),
				"productDetailUrl", List.of(s.img("p" + pr.id + "detail.png")),
				"spStatus", r == null ? "0" : announced(r) ? "1" : "2", "status", "1");
		JsonObject lottery = new JsonObject();
		if (r != null && announced(r)) {
			User w = r.winnerUser;
			lottery = StubServer.obj("randomNumber", r.lucky, "userName", r.winner, "userId", String.valueOf(w == null ? 0 : w.userId),
					"userFace", w == null ? "" : s.img("face" + w.userId + ".png"), "buyNumberCount", String.valueOf(r.buyCount),
					"announcedTime", StubServer.SEC.format(Instant.ofEpochMilli(r.endTime)), "dateSum", String.valueOf(r.dateSum),
					"sscNumber", r.sscNumber, "sscPeriod", r.sscPeriod);
		}
		return StubServer.obj("spellbuyProductJSON", round, "timeStamp", System.currentTimeMillis(), "latestLottery", lottery);
	}

	/** The round's purchases, newest first. */
	private Object participateList(JsonObject p) {
		int roundId = num(p, "spellbuyProductId");
		if (current(roundId) == null)
			soldOut(roundId);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (int i = s.purchases.size() - 1; i >= 0; i--) {
			Purchase b = s.purchases.get(i);
			if (b.roundId == roundId)
				rows.add(StubServer.obj("userId", b.user.userId, "userFace", s.img("face" + b.user.userId + ".png"), "userName", b.user.userName,
						"buyDate", StubServer.MS.format(Instant.ofEpochMilli(b.time)), "buyCount", b.count,
						"ip_location", "本机", "ip_address", "127.0.0.1"));
		}
		return StubServer.page(rows, p);
	}

	/** The product's announced rounds, latest period first. */
	private Object announceDetailsList(JsonObject p) {
		Product pr = product(num(p, "productId"));
		List<JsonObject> rows = s.rounds.stream().filter(r -> r.productId == pr.id && announced(r))
				.sorted(Comparator.comparingInt((Round r) -> -r.period)).map(r -> {
					User w = r.winnerUser;
					return StubServer.obj("spellbuyProductId", r.id, "productPeriod", r.period,
							"announcedTime", StubServer.SEC.format(Instant.ofEpochMilli(r.endTime)), "userName", r.winner,
							"userId", String.valueOf(w == null ? 0 : w.userId), "userFace", w == null ? "" : s.img("face" + w.userId + ".png"),
							"randomNumber", r.lucky, "buyNumberCount", r.buyCount, "sscNumber", r.sscNumber.isEmpty() ? 0 : Integer.parseInt(r.sscNumber));
				}).collect(Collectors.toList());
		return StubServer.page(rows, p);
	}

	/** The last 50 purchases of the site when the round sold out, whose buy times were summed into dateSum. */
	private Object productDetailsList(JsonObject p) {
		Round r = soldOut(num(p, "spellbuyProductId"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Purchase b : r.lastBuys)
			rows.add(StubServer.obj("buyDate", StubServer.MS.format(Instant.ofEpochMilli(b.time)), "buyTime", String.valueOf(StubServer.buyTime(b.time)),
					"userName", b.user.userName));
		return StubServer.obj("page", StubServer.page(rows, p),
				"latestLottery", StubServer.obj("randomNumber", announced(r) ? r.lucky : "", "sscPeriod", r.sscPeriod));
	}

	/** The names of the six most bought products, comma-separated. */
	private Object hotKeyword(JsonObject p) {
		Map<Integer, Integer> bought = new HashMap<Integer, Integer>();
		for (Purchase b : s.purchases)
			bought.merge(b.productId, b.count, Integer::sum);
		return s.products.values().stream().sorted(Comparator.comparingInt((Product pr) -> -bought.getOrDefault(pr.id, 0))).limit(6)
				.map(pr -> pr.name).collect(Collectors.joining(","));
	}

	/** The products whose name or title holds the keyword (ignoring case), most sold first. */
	private Object searchList(JsonObject p) {
		String keyword = StubServer.str(p, "keyword").toLowerCase();
		List<JsonObject> rows = s.products.values().stream()
				.filter(pr -> pr.name.toLowerCase().contains(keyword) || pr.title.toLowerCase().contains(keyword))
				.sorted(Comparator.comparingInt((Product pr) -> -pr.sold))
				.map(pr -> StubServer.obj("productId", String.valueOf(pr.id), "spellbuyProductId", pr.roundId, "headImage", s.img("p" + pr.id + ".png"),
						"productName", pr.name, "productPrice", String.valueOf(pr.price), "currentBuyCount", String.valueOf(pr.sold),
						"imageList", List.of(s.img("p" + pr.id + ".png")), "spStatus", "1"))
				.collect(Collectors.toList());
		return StubServer.page(rows, p);
	}

	/** Removes the cart line of products (a product id); data is the cart's new number of lines. */
	private Object deleteProduct(JsonObject p) {
		User u = s.user(p);
		if (u.cart.remove(num(p, "products")) == null)
			throw new Fail(StubServer.FAIL, "购物车中没有该商品");
		return u.cart.size();
	}
}
