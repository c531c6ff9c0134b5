// Part of the backend stand-in (server.StubServer) for the app's own server: show-orders, likes, comments and replies.
package server;

import static server.StubServer.FAIL;
import static server.StubServer.SEC;
import static server.StubServer.num;
import static server.StubServer.obj;
import static server.StubServer.page;
import static server.StubServer.str;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import server.StubServer.Fail;
import server.StubServer.Round;
import server.StubServer.User;

/**
 * 功能描述：后台替身 · show-orders, likes, comments and replies
 * <p>
 * A show-order (晒单) belongs to a won round and its winner; posting it marks the win as shown
 * (Round.shareStatus 1). Its photos are image names served by the stand-in.
 */
public class Shows {
	private final StubServer s;
	/** Every show-order, oldest first. */
	private final List<Share> shares = new ArrayList<Share>();
	private int nextId = 1;

	/** A show-order of a won round. */
	public static class Share {
		public int uid, roundId, productId;
		public String title, content;
		public User user;
		public long time;
		/** Image names: the thumbnail is 220_NAME. */
		public final List<String> images = new ArrayList<String>();
		/** userIds of those who liked it */
		public final Set<Integer> likes = new LinkedHashSet<Integer>();
		/** Comments, oldest first. */
		public final List<Comment> comments = new ArrayList<Comment>();
	}

	/** A comment of a show-order, or a reply to one (reCommentId = the comment's uid). */
	public static class Comment {
		public int uid, shareId, reCommentId;
		public User user;
		public String content;
		public long time;
		/** Replies, oldest first. */
		public final List<Comment> replies = new ArrayList<Comment>();
	}

	/** A show-order, comment or reply of seed.json's "shows" (user, seconds ago). */
	static class Seeded {
		String user, title, content;
		int productId, period;
		long secAgo;
		List<String> images, likes;
		List<Seeded> comments, replies;
	}

	Shows(StubServer s) {
		this.s = s;
		if (s.seed.shows != null)
			for (Seeded d : s.seed.shows)
				seed(d);
		s.route("product/productPostList", p -> list(sh -> sh.productId == num(p, "productId", 0), p));
		s.route("user/postSingleList", p -> {
			User u = s.user(p);
			return list(sh -> sh.user == u, p);
		});
		s.route("shareShow/userPostList", p -> {
			User u = s.userById(num(p, "userId", 0));
			return list(sh -> sh.user == u, p);
		});
		s.route("shareShow/userPostInfo", p -> counts(share(p)));
		s.route("shareShow/shareCommentList", this::commentList);
		s.route("user/upShareInfo", this::upShareInfo);
		s.route("user/postComment", this::postComment);
	}

	private void seed(Seeded d) {
		Round r = s.rounds.stream().filter(i -> i.productId == d.productId && i.period == d.period).findFirst().get();
		Share sh = add(r, s.userByName(d.user), d.title, d.content, s.started - d.secAgo * 1000);
		if (d.images != null)
			sh.images.addAll(d.images);
		if (d.likes != null)
			d.likes.forEach(n -> sh.likes.add(s.userByName(n).userId));
		for (Seeded c : d.comments != null ? d.comments : new ArrayList<Seeded>()) {
			Comment cm = comment(sh, null, s.userByName(c.user), c.content, s.started - c.secAgo * 1000);
			for (Seeded rp : c.replies != null ? c.replies : new ArrayList<Seeded>())
				comment(sh, cm, s.userByName(rp.user), rp.content, s.started - rp.secAgo * 1000);
		}
	}

	private Share add(Round r, User u, String title, String content, long time) {
		Share sh = new Share();
		sh.uid = nextId++;
		sh.roundId = r.id;
		sh.productId = r.productId;
		sh.user = u;
		sh.title = title;
		sh.content = content;
		sh.time = time;
		shares.add(sh);
		r.shareStatus = 1;
		return sh;
	}

	private Comment comment(Share sh, Comment to, User u, String content, long time) {
		Comment c = new Comment();
		c.uid = nextId++;
		c.shareId = sh.uid;
		c.reCommentId = to == null ? 0 : to.uid;
		c.user = u;
		c.content = content;
		c.time = time;
		(to == null ? sh.comments : to.replies).add(c);
		return c;
	}

	/** The show-orders that keep holds, newest first, as SunFormData. */
	private Object list(Predicate<Share> keep, JsonObject p) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (int i = shares.size() - 1; i >= 0; i--) {
			Share sh = shares.get(i);
			if (!keep.test(sh))
				continue;
			Round r = s.round(sh.roundId);
			rows.add(obj("uid", sh.uid, "userId", sh.user.userId, "userName", sh.user.userName, "userFace", s.img("face" + sh.user.userId + ".png"),
					"productId", sh.productId, "spellbuyProductId", sh.roundId, "shareTitle", sh.title, "shareContent", sh.content, "reward", 0,
					"upCount", sh.likes.size(), "replyCount", sh.comments.size(),
					"shareImages220", sh.images.stream().map(n -> s.img("220_" + n)).collect(Collectors.toList()),
					"shareImagesBig", sh.images.stream().map(s::img).collect(Collectors.toList()),
					"shareDate", SEC.format(Instant.ofEpochMilli(sh.time)), "announcedTime", SEC.format(Instant.ofEpochMilli(r.endTime))));
		}
		return page(rows, p);
	}

	private Share share(JsonObject p) {
		int id = num(p, "shareId", 0);
		return shares.stream().filter(sh -> sh.uid == id).findFirst().orElseThrow(() -> new Fail(FAIL, "晒单不存在"));
	}

	private static Object counts(Share sh) {
		return obj("replyCount", sh.comments.size(), "upCount", sh.likes.size());
	}

	/** The comments of shareId, or the replies to reCommentId when it is sent; newest first. */
	private Object commentList(JsonObject p) {
		Share sh = share(p);
		int to = num(p, "reCommentId", 0);
		List<Comment> list = to == 0 ? sh.comments : comment(sh, to).replies;
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (int i = list.size() - 1; i >= 0; i--) {
			Comment c = list.get(i);
			rows.add(obj("uid", c.uid, "shareInfoId", sh.uid, "reCommentId", c.reCommentId, "userId", c.user.userId, "userName", c.user.userName,
					"userFace", s.img("face" + c.user.userId + ".png"), "content", c.content, "reCount", c.replies.size(),
					"createDate", SEC.format(Instant.ofEpochMilli(c.time))));
		}
		return page(rows, p);
	}

	private static Comment comment(Share sh, int uid) {
		return sh.comments.stream().filter(c -> c.uid == uid).findFirst().orElseThrow(() -> new Fail(FAIL, "评论不存在"));
	}

	/**
	 * With shareId, a like (once per user) answering the counts; else a new show-order of the won round
	 * spellbuyProductId, once the prize is received and not yet shown.
	 */
	private Object upShareInfo(JsonObject p) {
		User u = s.user(p);
		if (p.has("shareId")) {
			Share sh = share(p);
			if (!sh.likes.add(u.userId))
				throw new Fail(FAIL, "您已经赞过了");
			return counts(sh);
		}
		Round r = s.round(num(p, "spellbuyProductId", 0));
		String title = str(p, "shareTitle"), content = str(p, "shareContent");
		if (r == null || r.winnerUser != u || r.endTime > System.currentTimeMillis())
			throw new Fail(FAIL, "没有可晒单的中奖记录");
		if (r.status != 4)
			throw new Fail(FAIL, "确认收货后才能晒单");
		if (r.shareStatus != -1)
			throw new Fail(FAIL, "该奖品已经晒过单了");
		if (title.isEmpty() || content.isEmpty())
			throw new Fail(FAIL, "晒单标题和内容不能为空");
		return obj("shareId", add(r, u, title, content, System.currentTimeMillis()).uid);
	}

	/** A comment of shareId, or a reply to reCommentId when it is sent. */
	private Object postComment(JsonObject p) {
		User u = s.user(p);
		Share sh = share(p);
		int to = num(p, "reCommentId", 0);
		String text = str(p, "commentText");
		if (text.isEmpty())
			throw new Fail(FAIL, "评论不能为空");
		comment(sh, to == 0 ? null : comment(sh, to), u, text, System.currentTimeMillis());
		return counts(sh);
	}

	/** A copy of the show-orders, oldest first. */
	public List<Share> shares() {
		synchronized (s) {
			return new ArrayList<Share>(shares);
		}
	}
}
