// Part of the backend stand-in (server.StubServer) for the app's own server: sign-in, points, treasure chests, promotion, commission and withdrawal.
package server;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static server.StubServer.FAIL;
import static server.StubServer.SEC;
import static server.StubServer.num;
import static server.StubServer.obj;
import static server.StubServer.page;
import static server.StubServer.str;

/**
 * 功能描述：后台替身 · sign-in, points, treasure chests, promotion, commission and withdrawal
 * <p>
 * Points are User.commissionPoints: a sign-in once a day adds that day's points (day 1..7 of the run of
 * days signed in a row), each share bought adds the seed's buyPoints, a chest draw costs the chest's
 * points. A purchase by an invited user pays the inviter commissionPercent of its money. An application
 * to be a promoter waits for the agent (userType 2) who owns the invitation code; approving it makes the
 * applicant a promoter (userType 3). A withdrawal or a move to the balance takes from the commission.
 */
public class Points {
	/** A treasure chest of the seed with its eight prizes. */
	static class Chest {
		int lotteryLevel, chestPoints;
		String chestName;
		List<String> prizes;
	}

	/** A promoter application. status 1 waiting, 2 approved, 3 rejected. */
	public static class Application {
		public int id, userId, agentId, status = 1;
		public String realName, phone, mail, applyDate, auditDate = "";
	}

	private final StubServer s;
	private final Map<Integer, LocalDate> lastSignIn = new HashMap<Integer, LocalDate>();
	private final Map<Integer, Integer> signTimes = new HashMap<Integer, Integer>();
	private final Map<Integer, List<JsonObject>> ledger = new HashMap<Integer, List<JsonObject>>();
	private final Map<Integer, List<JsonObject>> draws = new HashMap<Integer, List<JsonObject>>();
	private final Map<Integer, Double> commission = new HashMap<Integer, Double>();
	private final Map<Integer, Double> earned = new HashMap<Integer, Double>();
	private final Map<Integer, List<JsonObject>> commissionRecords = new HashMap<Integer, List<JsonObject>>();
	private final Map<Integer, List<JsonObject>> withdrawals = new HashMap<Integer, List<JsonObject>>();
	private final List<Application> applications = new ArrayList<Application>();
	private int nextId = 1;

	Points(StubServer s) {
		this.s = s;
		s.route("user/getSignIn", this::getSignIn);
		s.route("user/signIn", this::signIn);
		s.route("user/commissionPointsList", p -> page(list(ledger, s.user(p)), p));
		s.route("user/getTheChest", this::getTheChest);
		s.route("product/getAwardDetail", this::awardDetail);
		s.route("user/luckDraw", this::luckDraw);
		s.route("user/winnerRecord", p -> page(list(draws, s.user(p)), p));
		s.route("user/getGeneralizeHot", p -> {
			s.user(p);
			return obj("hotInfo", s.seed.hotline);
		});
		s.route("user/commissionDetailList", p -> page(list(commissionRecords, s.user(p)), p));
		s.route("user/applyGeneralize", this::applyGeneralize);
		s.route("user/generalizeManageList", this::manageList);
		s.route("user/auditOperation", this::audit);
		s.route("user/invitedManageList", p -> page(invited(s.user(p)), p));
		s.route("user/belowManageList", this::below);
		s.route("user/applyMentionAdd", this::withdraw);
		s.route("user/applyMentionAddToUser", this::toBalance);
		s.route("user/applyMentionDetailList", p -> page(list(withdrawals, s.user(p)), p));
		s.route("user/appInvite", this::appInvite);
	}

	/**
	 * Called by StubServer.buy for each purchase: purchase points and experience (10 a yuan, which the
	 * spending screens read back as experience/10) for the buyer, commission for the inviter.
	 */
	void bought(StubServer.Purchase b) {
		StubServer.User u = b.user;
		int money = b.count * s.products.get(b.productId).singlePrice;
		u.experience += money * 10;
		addPoints(u, b.count * s.seed.buyPoints, "参与夺宝" + b.count + "人次");
		StubServer.User inviter = s.userByCode(u.inviter);
		if (inviter == null || money == 0)
			return;
		double c = money * s.seed.commissionPercent / 100.0;
		commission.merge(inviter.userId, c, Double::sum);
		earned.merge(inviter.userId, c, Double::sum);
		add(commissionRecords, inviter, obj("id", nextId++, "date", now(), "description", "好友消费佣金", "userName", u.userName,
				"userId", String.valueOf(u.userId), "userType", String.valueOf(u.userType), "buyMoney", (double) money, "commission", c));
	}

	/** The commission balance of u in whole yuan, as user/getUser answers it. */
	public int commissionBalance(StubServer.User u) {
		synchronized (s) {
			return (int) Math.floor(commission.getOrDefault(u.userId, 0.0) + 1e-9);
		}
	}

	/** The commission u has earned in all, in whole yuan. */
	public int commissionEarned(StubServer.User u) {
		synchronized (s) {
			return (int) Math.floor(earned.getOrDefault(u.userId, 0.0) + 1e-9);
		}
	}

	/** The commission u has taken out (withdrawn or moved to the balance), in yuan. */
	public int commissionMention(StubServer.User u) {
		synchronized (s) {
			return withdrawals.getOrDefault(u.userId, new ArrayList<JsonObject>()).stream().mapToInt(w -> w.get("money").getAsInt()).sum();
		}
	}

	/** A copy of the rows u holds in one of the lists: "points", "draws", "commission" or "withdrawals", newest first. */
	public List<JsonObject> records(String kind, StubServer.User u) {
		synchronized (s) {
			Map<Integer, List<JsonObject>> m = "points".equals(kind) ? ledger : "draws".equals(kind) ? draws
					: "commission".equals(kind) ? commissionRecords : withdrawals;
			return new ArrayList<JsonObject>(list(m, u));
		}
	}

	/** A copy of the promoter applications, oldest first. */
	public List<Application> applications() {
		synchronized (s) {
			return new ArrayList<Application>(applications);
		}
	}

	// ---------------------------------------------------------------- sign-in and points

	private Object getSignIn(JsonObject p) {
		StubServer.User u = str(p, "token").isEmpty() ? null : s.user(p);
		return signData(u, u != null && LocalDate.now().equals(lastSignIn.get(u.userId)) ? 1 : 0);
	}

	/** Once a day: the run of days goes on from yesterday or starts again, and adds that day's points. */
	private Object signIn(JsonObject p) {
		StubServer.User u = s.user(p);
		LocalDate today = LocalDate.now(), last = lastSignIn.get(u.userId);
		if (today.equals(last))
			return signData(u, 1);
		int times = today.minusDays(1).equals(last) ? signTimes.get(u.userId) + 1 : 1;
		lastSignIn.put(u.userId, today);
		signTimes.put(u.userId, times);
		int day = (times - 1) % 7 + 1;
		addPoints(u, s.seed.signPoints.get(day - 1), "签到第" + times + "天");
		return signData(u, 0);
	}

	private JsonObject signData(StubServer.User u, int status) {
		JsonObject info = new JsonObject();
		for (int d = 1; d <= 7; d++)
			info.addProperty(String.valueOf(d), s.seed.signPoints.get(d - 1));
		LocalDate last = u == null ? null : lastSignIn.get(u.userId);
		boolean running = last != null && !last.isBefore(LocalDate.now().minusDays(1));
		return obj("contentInfo", obj("integralIamgeUrl", s.img("integral.png"), "buyProduct", s.seed.buyPoints, "userData", s.seed.namePoints),
				"signTimes", running ? signTimes.get(u.userId) : 0, "signStatus", status, "commissionPoints", u == null ? 0 : u.commissionPoints,
				"signInfo", info);
	}

	private void addPoints(StubServer.User u, int points, String what) {
		if (points == 0)
			return;
		u.commissionPoints += points;
		add(ledger, u, obj("id", nextId++, "date", now(), "pay", (points > 0 ? "+" : "") + points, "detailed", what, "toUserId", u.userId));
	}

	// ---------------------------------------------------------------- treasure chests

	private Object getTheChest(JsonObject p) {
		StubServer.User u = s.user(p);
		List<JsonObject> list = s.seed.chests.stream().map(c -> obj("frequency", 0, "chestName", c.chestName, "chestPoints", c.chestPoints,
				"chestImg", s.img("chest" + c.lotteryLevel + ".png"), "lotteryLevel", c.lotteryLevel, "userId", u.userId)).collect(Collectors.toList());
		return obj("chestJSONList", list, "userPoints", String.valueOf(u.commissionPoints), "ThatChestImg", s.img("chests.png"),
				"thatChestExplain", s.seed.chestExplain);
	}

	private Chest chest(JsonObject p) {
		int level = num(p, "lotteryLevel", 0);
		return s.seed.chests.stream().filter(c -> c.lotteryLevel == level).findFirst().orElseThrow(() -> new StubServer.Fail(FAIL, "宝箱不存在"));
	}

	/** The chest's eight prizes. */
	private Object awardDetail(JsonObject p) {
		Chest c = chest(p);
		List<JsonObject> prizes = new ArrayList<JsonObject>();
		for (int i = 0; i < c.prizes.size(); i++)
			prizes.add(prize(c, i));
		return prizes;
	}

	private JsonObject prize(Chest c, int i) {
		return obj("productId", c.lotteryLevel * 100 + i + 1, "awardId", c.lotteryLevel * 100 + i + 1, "points", c.chestPoints, "productLevel", c.lotteryLevel,
				"productName", c.prizes.get(i), "productType", 1, "lotteryLevel", c.lotteryLevel, "productDetail", c.chestName + "奖品",
				"productImg", s.img("prize" + c.lotteryLevel + "_" + (i + 1) + ".png"));
	}

	/** Takes the chest's points and picks one of its prizes; type 2 (a free draw) is refused, as no chest gives any. */
	private Object luckDraw(JsonObject p) {
		StubServer.User u = s.user(p);
		Chest c = chest(p);
		if (num(p, "type", 1) == 2)
			throw new StubServer.Fail(FAIL, "没有免费抽奖次数");
		if (u.commissionPoints < c.chestPoints)
			throw new StubServer.Fail(FAIL, "积分不足");
		addPoints(u, -c.chestPoints, "开启" + c.chestName);
		JsonObject prize = prize(c, s.random.nextInt(c.prizes.size()));
		String time = now();
		add(draws, u, obj("productId", prize.get("productId"), "productName", prize.get("productName"), "productImg", prize.get("productImg"),
				"detailed", prize.get("productDetail"), "drawTime", time, "lotteryDate", time, "lotteryStatus", 1, "productLevel", c.lotteryLevel,
				"userId", u.userId, "userName", u.userName, "userFace", s.account.face(u)));
		return obj("productImg", prize.get("productImg"), "productName", prize.get("productName"));
	}

	// ---------------------------------------------------------------- promotion

	/** An application to be a promoter, waiting for the agent of the invitation code (or of the user's inviter). */
	private Object applyGeneralize(JsonObject p) {
		StubServer.User u = s.user(p);
		String code = str(p, "inviteCode");
		if (str(p, "realName").isEmpty())
			throw new StubServer.Fail(FAIL, "请输入正确的姓名");
		if (!str(p, "phone").matches("1\\d{10}"))
			throw new StubServer.Fail(FAIL, "手机号格式不正确");
		StubServer.User agent = s.userByCode(code.isEmpty() ? u.inviter : code);
		if (agent == null || agent.userType != 2)
			throw new StubServer.Fail(FAIL, "邀请码不是代理的邀请码");
		if (u.userType != 0 || applications.stream().anyMatch(a -> a.userId == u.userId && a.status == 1))
			throw new StubServer.Fail(FAIL, "您已提交过申请");
		Application a = new Application();
		a.id = nextId++;
		a.userId = u.userId;
		a.agentId = agent.userId;
		a.realName = str(p, "realName");
		a.phone = str(p, "phone");
		a.mail = str(p, "mail");
		a.applyDate = now();
		applications.add(a);
		return "";
	}

	/** The applications waiting for or reviewed by the calling agent, newest first. */
	private Object manageList(JsonObject p) {
		StubServer.User u = s.user(p);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (int i = applications.size() - 1; i >= 0; i--) {
			Application a = applications.get(i);
			if (a.agentId == u.userId)
				rows.add(obj("id", a.id, "userId", a.userId, "applyDate", a.applyDate, "auditDate", a.auditDate, "status", a.status));
		}
		return page(rows, p);
	}

	/** auditType 2 approves (the applicant becomes a promoter), 3 rejects. */
	private Object audit(JsonObject p) {
		StubServer.User u = s.user(p);
		int id = num(p, "auditId", 0), type = num(p, "auditType", 0);
		Application a = applications.stream().filter(x -> x.id == id && x.agentId == u.userId).findFirst()
				.orElseThrow(() -> new StubServer.Fail(FAIL, "申请不存在"));
		if (a.status != 1 || type != 2 && type != 3)
			throw new StubServer.Fail(FAIL, "该申请已处理");
		a.status = type;
		a.auditDate = now();
		if (type == 2)
			s.userById(a.userId).userType = 3;
		return "";
	}

	private List<JsonObject> invited(StubServer.User u) {
		return s.users.values().stream().filter(i -> i.inviter.equals(u.invitationCode)).map(i -> obj("userId", i.userId,
				"userType", String.valueOf(i.userType), "userName", i.userName, "faceImg", s.account.face(i), "experience", i.experience))
				.collect(Collectors.toList());
	}

	/** The users invited by one of the caller's own invitees. */
	private Object below(JsonObject p) {
		StubServer.User u = s.user(p), friend = s.userById(num(p, "userId", 0));
		if (!friend.inviter.equals(u.invitationCode))
			throw new StubServer.Fail(FAIL, "不是您邀请的用户");
		return page(invited(friend), p);
	}

	private Object appInvite(JsonObject p) {
		StubServer.User u = s.user(p);
		String link = s.url() + "/static/invite.html?invitationCode=" + u.invitationCode;
		return obj("inviteUrl", link, "shareUrl", link, "title", "邀请好友一起夺宝", "content", u.userName + "邀请您一起夺宝，注册时填写邀请码" + u.invitationCode,
				"iconImageUrl", s.img("icon.png"));
	}

	// ---------------------------------------------------------------- commission

	/** Takes money (whole yuan, at least 1) from the commission of u, or refuses. */
	private int take(StubServer.User u, JsonObject p, int least) {
		int money = num(p, "money", 0);
		if (money < least)
			throw new StubServer.Fail(FAIL, "金额最低" + least + "元起");
		if (money > commissionBalance(u))
			throw new StubServer.Fail(FAIL, "提现金额不能大于佣金");
		commission.merge(u.userId, (double) -money, Double::sum);
		return money;
	}

	/** A withdrawal to a bank card, at least 10 yuan. */
	private Object withdraw(JsonObject p) {
		StubServer.User u = s.user(p);
		for (String k : new String[] { "bankName", "bankNo", "bankSubbranch", "bankUser" })
			if (str(p, k).isEmpty())
				throw new StubServer.Fail(FAIL, "银行信息不完整");
		if (!str(p, "phone").matches("1\\d{10}"))
			throw new StubServer.Fail(FAIL, "手机号格式不正确");
		int money = take(u, p, 10);
		add(withdrawals, u, obj("id", nextId++, "date", now(), "money", (double) money, "fee", 0.0, "status", "审核中", "bankUser", str(p, "bankUser"),
				"bankNo", str(p, "bankNo"), "bankName", str(p, "bankName"), "bankSubbranch", str(p, "bankSubbranch"), "phone", str(p, "phone")));
		return "";
	}

	/** Moves commission into the account balance. */
	private Object toBalance(JsonObject p) {
		StubServer.User u = s.user(p);
		int money = take(u, p, 1);
		u.balance += money;
		add(withdrawals, u, obj("id", nextId++, "date", now(), "money", (double) money, "fee", 0.0, "status", "已转入余额", "bankUser", u.userName,
				"bankNo", "", "bankName", "夺宝币账户", "bankSubbranch", "", "phone", u.phone));
		return "";
	}

	// ---------------------------------------------------------------- helpers

	private static void add(Map<Integer, List<JsonObject>> m, StubServer.User u, JsonObject row) {
		m.computeIfAbsent(u.userId, k -> new ArrayList<JsonObject>()).add(0, row);
	}

	private static List<JsonObject> list(Map<Integer, List<JsonObject>> m, StubServer.User u) {
		return m.getOrDefault(u.userId, new ArrayList<JsonObject>());
	}

	private static String now() {
		return SEC.format(Instant.now());
	}
}
