// Part of the backend stand-in (server.StubServer) for the app's own server: group buying and chirps.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * 功能描述：后台替身 · group buying and chirps
 * <p>
 * The group offers come from the seed's {@code groups}. An offer of price yuan is split into shares of
 * singlePrice; its members (the first is the leader, 团长) hold shares. spStatus is 0 while shares are
 * left, 1 once all are taken, 2 once it is drawn. A list's {@code status} 0, 1 or 2 keeps the offers in
 * that state; any other value (the callers send 3) keeps them all.
 */
public class Groups {
	private final StubServer s;
	private final List<Offer> offers = new ArrayList<Offer>();

	/** A group offer and its members. */
	public static class Offer {
		public int productId, price, singlePrice, period, images = 1;
		public String name, title, winner = "";
		public boolean drawn;
		/** The offer has no detail picture. */
		public boolean noDetail;
		public List<Member> members = new ArrayList<Member>();

		/** Shares taken. */
		public int sold() {
			return members.stream().mapToInt(m -> m.count).sum();
		}

		/** 0 open, 1 full, 2 drawn. */
		public int spStatus() {
			return drawn ? 2 : sold() * singlePrice >= price ? 1 : 0;
		}

		/** The shares the user of userName holds, 0 if none. */
		public int countOf(String userName) {
			return members.stream().filter(m -> m.user.equals(userName)).mapToInt(m -> m.count).sum();
		}
	}

	/** A member of an offer: the user's name, the shares held, and how many seconds before the start they joined. */
	public static class Member {
		public String user;
		public int count;
		public long secAgo;
	}

	Groups(StubServer s) {
		this.s = s;
		if (s.seed.groups != null)
			offers.addAll(s.seed.groups);
		s.route("product/inGroupProductList", p -> StubServer.page(rows(o -> true, p, this::hallRow), p));
		s.route("product/groupDetails", this::groupDetails);
		s.route("user/groupProductList", this::myGroups);
		s.route("product/groupProductList", this::ledGroups);
	}

	/** A copy of the offers, in the hall's order. */
	public List<Offer> offers() {
		synchronized (s) {
			return new ArrayList<Offer>(offers);
		}
	}

	/** The offer of productId, or null. */
	public Offer offer(int productId) {
		synchronized (s) {
			return offers.stream().filter(o -> o.productId == productId).findFirst().orElse(null);
		}
	}

	/** The offers in which the user of phone holds shares, in the hall's order. */
	public List<Offer> joinedBy(String phone) {
		synchronized (s) {
			StubServer.User u = s.user(phone);
			return offers.stream().filter(o -> u != null && o.countOf(u.userName) > 0).collect(Collectors.toList());
		}
	}

	/** The offers the user of phone leads (is the first member of), in the hall's order. */
	public List<Offer> ledBy(String phone) {
		synchronized (s) {
			StubServer.User u = s.user(phone);
			return offers.stream().filter(o -> u != null && leads(o, u)).collect(Collectors.toList());
		}
	}

	private static boolean leads(Offer o, StubServer.User u) {
		return !o.members.isEmpty() && o.members.get(0).user.equals(u.userName);
	}

	/** The rows of the offers that keep holds and pass the request's status filter. */
	private List<JsonObject> rows(Predicate<Offer> keep, JsonObject p, Function<Offer, JsonObject> row) {
		int status = StubServer.num(p, "status", -1);
		return offers.stream().filter(keep).filter(o -> status < 0 || status > 2 || o.spStatus() == status).map(row).collect(Collectors.toList());
	}

	/** A hall row (InGroupProducts): the offer with its members' heads, leader first. */
	private JsonObject hallRow(Offer o) {
		JsonArray members = new JsonArray();
		for (int i = 0; i < o.members.size(); i++) {
			Member m = o.members.get(i);
			StubServer.User u = s.userByName(m.user);
			int userId = u == null ? 0 : u.userId;
			members.add(StubServer.obj("buyId", o.productId * 100 + i + 1, "buyCount", m.count, "userId", userId, "userName", m.user,
					"userFace", s.img("face" + userId + ".png"), "buyDate", StubServer.MS.format(Instant.ofEpochMilli(s.started - m.secAgo * 1000)),
					"spWinningStatus", o.drawn && m.user.equals(o.winner) ? 2 : 1, "ip_address", "127.0.0.1", "ip_location", ""));
		}
		return StubServer.obj("spellbuyProductId", o.productId, "productId", o.productId, "productPrice", o.price, "singlePrice", o.singlePrice,
				"productPeriod", o.period, "spStatus", o.spStatus(), "productName", o.name, "headImage", s.img("g" + o.productId + ".png"),
				"productTitle", o.title, "currentBuyCount", o.sold(), "mode", 0, "haiCommand", "", "participateJSONList", members);
	}

	/** The offer of productId as spellbuyProductJSON (GroupProductsDetail). */
	private Object groupDetails(JsonObject p) {
		Offer o = offer(StubServer.num(p, "productId", 0));
		if (o == null)
			throw new StubServer.Fail(StubServer.FAIL, "组团商品不存在");
		List<String> images = new ArrayList<String>();
		for (int i = 1; i <= o.images; i++)
			images.add(s.img("g" + o.productId + "_" + i + ".png"));
		List<String> detail = new ArrayList<String>();
		if (!o.noDetail)
			detail.add(s.img("gd" + o.productId + ".png"));
		return StubServer.obj("spellbuyProductJSON", StubServer.obj("fkProductId", o.productId, "productName", o.name, "headImage",
				s.img("g" + o.productId + ".png"), "productTitle", o.title, "spellbuyPrice", String.valueOf(o.price), "spSinglePrice",
				o.singlePrice, "imageList", images, "productDetailUrl", detail));
	}

	/** The token's user's groups (MyGroupProductData, all strings), with the shares the user holds. */
	private Object myGroups(JsonObject p) {
		StubServer.User u = s.user(p);
		return StubServer.page(rows(o -> o.countOf(u.userName) > 0, p, o -> StubServer.obj("spellbuyProductId", str(o.productId),
				"productId", str(o.productId), "productName", o.name, "productTitle", o.title, "productImg", s.img("g" + o.productId + ".png"),
				"productPrice", str(o.price), "productPeriod", str(o.period), "buyCount", str(o.countOf(u.userName)),
				"buyNumberCount", str(o.sold()), "spellbuyCount", str(o.sold()), "buyStatus", str(o.spStatus()), "userId", str(u.userId),
				"userFace", s.img("face" + u.userId + ".png"), "shareStatus", "-1")), p);
	}

	/** The groups the token's user leads (GroupProductData). */
	private Object ledGroups(JsonObject p) {
		StubServer.User u = s.user(p);
		return StubServer.page(rows(o -> leads(o, u), p, o -> StubServer.obj("productId", o.productId, "productName", o.name,
				"productPrice", o.price, "headImage", s.img("g" + o.productId + ".png"), "spStatus", o.spStatus())), p);
	}

	private static String str(int i) {
		return String.valueOf(i);
	}
}
