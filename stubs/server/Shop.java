// Part of the backend stand-in (server.StubServer) for the app's own server: paying, topping up, the win's delivery and the shipping addresses.
package server;

import static server.StubServer.FAIL;
import static server.StubServer.GSON;
import static server.StubServer.obj;
import static server.StubServer.str;
import static server.StubServer.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import server.StubServer.Fail;
import server.StubServer.Product;
import server.StubServer.Purchase;
import server.StubServer.Round;
import server.StubServer.User;

/**
 * 功能描述：后台替身 · paying, topping up, the win's delivery and the shipping addresses
 * <p>
 * Pays the cart from the balance; a gateway payment (web, WeChat, Alipay, Heepay) stays unpaid until a
 * test calls {@link #setPaid}, and is then carried out on the next return-URL poll: a top-up adds to
 * the balance, an order buys the cart. Confirming the address of a win ships it at once.
 */
public class Shop {
	/** The pay methods (payType, name): web, WeChat, Alipay, Heepay. */
	private static final String[][] METHODS = { { "1", "网银支付" }, { "5", "微信支付" }, { "12", "支付宝" }, { "3", "汇付宝" } };

	/** A top-up of the balance; the seed's name the buyer and how long ago it was. */
	static class TopUp {
		String buyer, interfaceType;
		int money;
		long secAgo;
		transient User user;
		transient long time;
	}

	/** A shipping address, as user/userAddressList answers it (zipCode null when none). */
	static class Address {
		int id, status;
		Integer userId, zipCode;
		String consignee, province, city, district, address, phone;
	}

	/** A payment through a gateway: type 1 top-up, 2 the cart (its lines kept). */
	static class Payment {
		String outTradeNo;
		User user;
		int money, type, payType;
		Map<Integer, Integer> lines;
		boolean paid, done;
		JsonArray orderInfo = new JsonArray();
	}

	/** The delivery of a won round: the confirmed address, remarks and the express. */
	static class Delivery {
		Address address;
		String remarks = "", expressCompany = "", expressNo = "";
	}

	private final StubServer s;
	private final List<TopUp> topUps = new ArrayList<TopUp>();
	private final Map<String, Payment> payments = new LinkedHashMap<String, Payment>();
	private final Map<Integer, List<Address>> addresses = new HashMap<Integer, List<Address>>();
	private final Map<Integer, Delivery> deliveries = new HashMap<Integer, Delivery>();
	private int nextAddressId = 1, nextTrade = 1;

	Shop(StubServer s) {
		this.s = s;
		if (s.seed.topUps != null)
			for (TopUp t : s.seed.topUps) {
				t.user = s.userByName(t.buyer);
				t.time = s.started - t.secAgo * 1000;
				topUps.add(t);
			}
		s.route("user/payView", this::payView);
		s.route("pay/submit", this::submit);
		s.route("pay/query", this::query);
		s.route("user/myCartGoPay", this::myCartGoPay);
		s.route("user/accountDetailList", this::accountDetailList);
		s.route("user/getUserProductState", this::productState);
		s.route("user/affirmAddress", this::affirmAddress);
		s.route("user/confirmOrderDetail", this::confirmOrderDetail);
		s.route("user/userAddressList", p -> GSON.toJsonTree(addresses(s.user(p))));
		s.route("user/saveAddress", this::saveAddress);
		s.route("user/deleteAddress", this::deleteAddress);
	}

	/** Sets the gateway payment of outTradeNo paid (only a test calls this); false if there is none. */
	public boolean setPaid(String outTradeNo) {
		synchronized (s) {
			Payment pay = payments.get(outTradeNo);
			if (pay != null)
				pay.paid = true;
			return pay != null;
		}
	}

	/** Whether the gateway payment of outTradeNo has been carried out. */
	public boolean done(String outTradeNo) {
		synchronized (s) {
			Payment pay = payments.get(outTradeNo);
			return pay != null && pay.done;
		}
	}

	/** The addresses of the user with phone as "id consignee phone province city district address status". */
	public List<String> addresses(String phone) {
		synchronized (s) {
			return addresses(s.user(phone)).stream().map(a -> a.id + " " + a.consignee + " " + a.phone + " " + a.province + " " + a.city
					+ " " + a.district + " " + a.address + " " + a.status).collect(Collectors.toList());
		}
	}

	/** The express number the round of id was shipped with, or "" if not yet. */
	public String expressNo(int roundId) {
		synchronized (s) {
			Delivery d = deliveries.get(roundId);
			return d == null ? "" : d.expressNo;
		}
	}

	private static String base64(Object json) {
		return Base64.getEncoder().encodeToString(GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- paying

	/** The pay methods, as Base64 of {payExplain, payViewList}. */
	private Object payView(JsonObject p) {
		s.user(p);
		JsonArray list = new JsonArray();
		for (String[] m : METHODS)
			list.add(obj("payType", m[0], "payName", m[1], "payDescription", m[1] + "，安全快捷", "payImageUrl", s.img("pay" + m[0] + ".png"),
					"payUrl", s.url() + "/v1/pay/submit", "returnUrl", s.url() + "/v1/pay/query"));
		return base64(obj("payExplain", "1元可充值1夺宝币，夺宝币可用于参与夺宝", "payViewList", list));
	}

	/** The cart's lines, each capped at the shares left, and their sum. */
	private Map<Integer, Integer> lines(User u) {
		Map<Integer, Integer> lines = new LinkedHashMap<Integer, Integer>();
		for (Map.Entry<Integer, Integer> e : u.cart.entrySet()) {
			Product pr = s.products.get(e.getKey());
			int count = Math.min(e.getValue(), pr.price - pr.sold);
			if (count > 0)
				lines.put(pr.id, count);
		}
		return lines;
	}

	private int sum(Map<Integer, Integer> lines) {
		return lines.entrySet().stream().mapToInt(e -> s.products.get(e.getKey()).singlePrice * e.getValue()).sum();
	}

	/** Refuses an empty cart or a payMoney other than the cart's sum. */
	private Map<Integer, Integer> order(User u, JsonObject p) {
		Map<Integer, Integer> lines = lines(u);
		if (lines.isEmpty())
			throw new Fail(FAIL, "清单为空");
		if (num(p, "payMoney", -1) != sum(lines))
			throw new Fail(FAIL, "订单金额与清单不符");
		return lines;
	}

	/** Buys the lines for u and takes them out of the cart; the bought lines as (product, count). */
	private List<int[]> buyLines(User u, Map<Integer, Integer> lines) {
		List<int[]> bought = new ArrayList<int[]>();
		for (Map.Entry<Integer, Integer> e : lines.entrySet()) {
			Purchase b = s.buy(u, s.products.get(e.getKey()), e.getValue());
			bought.add(new int[] { b.productId, b.count });
			u.cart.remove(e.getKey());
		}
		return bought;
	}

	/** Pays the cart from the balance: the PayResult list of what was bought. */
	private Object myCartGoPay(JsonObject p) {
		User u = s.user(p);
		StubServer.checkSign(p, "token", "type", "payMoney");
		Map<Integer, Integer> lines = order(u, p);
		int money = sum(lines);
		if (u.balance < money)
			throw new Fail(FAIL, "余额不足");
		u.balance -= money;
		JsonArray result = new JsonArray();
		for (int[] b : buyLines(u, lines)) {
			Product pr = s.products.get(b[0]);
			result.add(obj("productName", pr.name, "buyCount", b[1], "headImage", s.img("p" + pr.id + ".png")));
		}
		return result;
	}

	/** Starts a gateway payment (type 1 top-up, 2 the cart); it stays unpaid. Base64 of {payInfoJSON}. */
	private Object submit(JsonObject p) {
		User u = s.user(p);
		StubServer.checkSign(p, "token", "clientType", "payMoney", "type", "payType");
		Payment pay = new Payment();
		pay.user = u;
		pay.type = num(p, "type", 0);
		pay.payType = num(p, "payType", 0);
		pay.money = num(p, "payMoney", 0);
		if (pay.type == 2)
			pay.lines = order(u, p);
		else if (pay.type != 1)
			throw new Fail(FAIL, "支付类型错误");
		if (pay.money <= 0 || pay.money > 100000)
			throw new Fail(FAIL, "支付金额须在1至100000之间");
		if (name(pay.payType) == null)
			throw new Fail(FAIL, "不支持该支付方式");
		pay.outTradeNo = StubServer.SEC.format(Instant.now()).replaceAll("\\D", "") + String.format("%04d", nextTrade++);
		payments.put(pay.outTradeNo, pay);
		JsonObject info = obj("outTradeNo", pay.outTradeNo, "type", pay.type, "grantType", 1, "submitReturn", "", "agentBillId", "",
				"agentId", "", "tokenId", "");
		if (pay.payType == 5) {
			info.addProperty("appId", "WECHAT_APP_ID");
			info.addProperty("partnerId", "1900000109");
			info.addProperty("prepayId", "wx" + pay.outTradeNo);
			info.addProperty("nonceStr", Long.toHexString(s.random.nextLong()));
			info.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
			info.addProperty("sign", Long.toHexString(s.random.nextLong()));
		} else if (pay.payType == 3 || pay.payType == 4) {
			info.addProperty("agentBillId", pay.outTradeNo);
			info.addProperty("agentId", "1664502");
			info.addProperty("tokenId", Long.toHexString(s.random.nextLong()));
		} else if (pay.payType == 12) {
			info.addProperty("info", Long.toHexString(s.random.nextLong()));
			info.addProperty("submitReturn", "out_trade_no=\"" + pay.outTradeNo + "\"&total_fee=\"" + pay.money + "\"");
		} else {
			info.addProperty("submitReturn", "<html><head><meta charset=\"utf-8\"></head><body><h3>" + name(pay.payType) + "</h3><p>订单号："
					+ pay.outTradeNo + "</p><p>金额：" + pay.money + "元</p></body></html>");
		}
		return base64(obj("payInfoJSON", info));
	}

	/** The name of a pay method, or null for an unknown payType. */
	private static String name(int payType) {
		switch (payType) {
		case 1: case 2: case 7: case 8: case 11:
			return METHODS[0][1];
		case 5:
			return METHODS[1][1];
		case 12:
			return METHODS[2][1];
		case 3: case 4:
			return METHODS[3][1];
		default:
			return null;
		}
	}

	/**
	 * The state of the payment of outTradeNo, as Base64 of {error_no "1" paid | "2" not yet, payExplain,
	 * orderInfoList}. A paid one is carried out on its first poll.
	 */
	private Object query(JsonObject p) {
		User u = s.user(p);
		Payment pay = payments.get(str(p, "outTradeNo"));
		if (pay == null || pay.user != u)
			throw new Fail(FAIL, "订单不存在");
		if (pay.paid && !pay.done) {
			pay.done = true;
			if (pay.type == 1) {
				u.balance += pay.money;
				TopUp t = new TopUp();
				t.user = u;
				t.money = pay.money;
				t.interfaceType = name(pay.payType);
				t.time = System.currentTimeMillis();
				topUps.add(t);
			} else {
				for (int[] b : buyLines(u, pay.lines)) {
					Product pr = s.products.get(b[0]);
					pay.orderInfo.add(obj("productName", pr.name, "productNum", b[1], "headImage", s.img("p" + pr.id + ".png")));
				}
			}
		}
		return base64(obj("error_no", pay.done ? "1" : "2", "payExplain", pay.done ? (pay.type == 1 ? "充值成功" : "支付成功，请等待揭晓") : "等待支付",
				"orderInfoList", pay.orderInfo));
	}

	/** accountType 3: the user's top-ups, latest first. */
	private Object accountDetailList(JsonObject p) {
		User u = s.user(p);
		List<JsonObject> rows = topUps.stream().filter(t -> t.user == u && num(p, "accountType", 3) == 3)
				.sorted((a, b) -> Long.compare(b.time, a.time)).map(t -> obj("interfaceType", t.interfaceType,
						"date", StubServer.SEC.format(Instant.ofEpochMilli(t.time)), "money", t.money)).collect(Collectors.toList());
		return StubServer.page(rows, p);
	}

	// ---------------------------------------------------------------- the win's delivery

	/** The announced round of spellbuyProductId that u won, or a failure. */
	private Round win(User u, JsonObject p) {
		Round r = s.round(num(p, "spellbuyProductId", 0));
		if (r == null || r.winnerUser != u || r.endTime > System.currentTimeMillis())
			throw new Fail(FAIL, "没有该中奖记录");
		return r;
	}

	/** The delivery state: the confirmed address (or the default one until then), status and express. */
	private Object productState(JsonObject p) {
		User u = s.user(p);
		Round r = win(u, p);
		Delivery d = deliveries.getOrDefault(r.id, new Delivery());
		Address a = d.address;
		if (a == null)
			a = addresses(u).stream().filter(x -> x.status == 1).findFirst().orElse(null);
		return obj("address", a == null ? "" : a.province + a.city + a.district + a.address, "addressId", a == null ? "" : String.valueOf(a.id),
				"consignee", a == null ? "" : a.consignee, "phone", a == null ? "" : a.phone, "status", r.status,
				"expressNo", d.expressNo, "expressCompany", d.expressCompany, "deliverRemarks", d.remarks);
	}

	/** Confirms the address of a win (status 2); the shop then ships it (status 3). */
	private Object affirmAddress(JsonObject p) {
		User u = s.user(p);
		Round r = win(u, p);
		if (r.status != 1)
			throw new Fail(FAIL, "已确认过收货地址");
		Address a = addresses(u).stream().filter(x -> x.id == num(p, "addressId", 0)).findFirst()
				.orElseThrow(() -> new Fail(FAIL, "请选择收货地址"));
		Delivery d = new Delivery();
		d.address = GSON.fromJson(GSON.toJson(a), Address.class);
		d.remarks = str(p, "orderRemarks");
		deliveries.put(r.id, d);
		r.status = 2;
		// the shop's own shipping is outside the app: it ships at once
		d.expressCompany = "顺丰速运";
		d.expressNo = "SF" + (1000000000L + r.id * 7919L);
		r.status = 3;
		return "";
	}

	/** Confirms receipt of a shipped win (status 4). */
	private Object confirmOrderDetail(JsonObject p) {
		Round r = win(s.user(p), p);
		if (r.status != 3)
			throw new Fail(FAIL, "商品尚未发货");
		r.status = 4;
		return "";
	}

	// ---------------------------------------------------------------- addresses

	private List<Address> addresses(User u) {
		return addresses.computeIfAbsent(u.userId, k -> new ArrayList<Address>());
	}

	/** Adds an address, or changes the one of id; status 1 makes it the only default. */
	private Object saveAddress(JsonObject p) {
		User u = s.user(p);
		String zip = str(p, "zipCode");
		if (str(p, "consignee").isEmpty())
			throw new Fail(FAIL, "收货人姓名不能为空");
		if (!str(p, "phone").matches("1\\d{10}"))
			throw new Fail(FAIL, "收货人电话输入有误");
		if (str(p, "province").isEmpty() || str(p, "city").isEmpty() || str(p, "district").isEmpty())
			throw new Fail(FAIL, "地区输入不能为空");
		if (str(p, "address").isEmpty())
			throw new Fail(FAIL, "详细地址输入不能为空");
		if (!zip.matches("\\d{0,6}"))
			throw new Fail(FAIL, "邮政编码输入有误");
		Address a;
		if (p.has("id")) {
			a = addresses(u).stream().filter(x -> x.id == num(p, "id", 0)).findFirst().orElseThrow(() -> new Fail(FAIL, "收货地址不存在"));
		} else {
			a = new Address();
			a.id = nextAddressId++;
			a.userId = u.userId;
			addresses(u).add(a);
		}
		a.consignee = str(p, "consignee");
		a.phone = str(p, "phone");
		a.province = str(p, "province");
		a.city = str(p, "city");
		a.district = str(p, "district");
		a.address = str(p, "address");
		a.zipCode = zip.isEmpty() ? null : Integer.valueOf(zip);
		a.status = num(p, "status", 0) == 1 ? 1 : 0;
		if (a.status == 1)
			addresses(u).forEach(x -> x.status = x == a ? 1 : 0);
		return "";
	}

	private Object deleteAddress(JsonObject p) {
		if (!addresses(s.user(p)).removeIf(x -> x.id == num(p, "userAddressId", 0)))
			throw new Fail(FAIL, "收货地址不存在");
		return "";
	}
}
