/*
 * Drives the show-order screens under Robolectric against the server from ServerTestBase, and
 * after each action checks both the views and the server's own records in server.shows and in the
 * rounds. Each test logs in, or deliberately does not, and seeds server state through win or raw
 * API posts. It then builds each next activity from the intent the previous screen recorded,
 * because Robolectric records starts instead of launching them. Replies arrive off the main
 * thread, so every check waits with waitFor and calls layOut before reading rows. Tests that use
 * server.shows.shares().get(0) expect that share to be the first row of product 3's list.
 */
package com.fenledex.shdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.bean.MySingle;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import server.Shows;
import server.StubServer.Round;
import server.StubServer.User;

/**
 * Show-orders (issue 9): post one for a won prize, my show-orders, a product's, another user's, read one
 * (like, comment, photos) and reply to a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowOrdersTest extends ServerTestBase {
	@Test
	public void postsAShowOrderFromMyWinsAndTheWinIsShown() throws IOException {
		logIn("13900139003", "123456");
		User u = server.user("13900139003");
		// A fresh received win on product 2 becomes the newest entry on my wins, which is why row
		// 0 is expected to be this round.
		Round r = win(u, 2);
		ActivityController<SingleActivity> wins = Robolectric.buildActivity(SingleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SingleActivity.class)).setup();
		ListView list = wins.get().findViewById(R.id.lv_single);
		// Rows come in asynchronously, so the wait also requires row 0 to be this round id and not
		// just any earlier win.
		waitFor(() -> list.getCount() > 0 && ((MySingle) list.getItemAtPosition(0)).spellbuyProductId == r.id);
		// A ListView has no child views until it is laid out, and getChildAt would return null
		// without this step.
		layOut();
		TextView share = list.getChildAt(0).findViewById(R.id.tv_single_mine);
		assertEquals("立即晒单", share.getText().toString());
		share.performClick();
		// The share button starts IssueSingleActivity carrying the round id, and the test builds
		// that activity itself from the recorded intent.
		Intent intent = shadowOf(wins.get()).getNextStartedActivity();
		assertEquals(r.id, intent.getIntExtra("spellbuyProductId", 0));
		IssueSingleActivity issue = Robolectric.buildActivity(IssueSingleActivity.class, intent).setup().get();

		// The share count is taken before the attempt so the test can prove the empty title never
		// reached the server.
		int before = server.shows.shares().size();
		issue.findViewById(R.id.bt_issue_send).performClick();
		idleAwhile();
		assertTrue(dialogShows("晒单标题不能为空！"));
		assertEquals(before, server.shows.shares().size());

		((EditText) issue.findViewById(R.id.et_issue_title)).setText("耳机到了");
		((EditText) issue.findViewById(R.id.et_issue_content)).setText("音质很好");
		issue.findViewById(R.id.bt_issue_send).performClick();
		// The screen finishes itself only after the post succeeds, so finishing marks the point
		// where the server holds the new share.
		waitFor(issue::isFinishing);
		Shows.Share posted = last(server.shows.shares());
		assertEquals("耳机到了", posted.title);
		assertEquals("音质很好", posted.content);
		assertEquals(u, posted.user);
		assertEquals(r.id, posted.roundId);
		// Round fields are always read and written inside synchronized (server) throughout this
		// file.
		synchronized (server) {
			assertEquals(1, r.shareStatus);
		}

		// back on my wins, the prize no longer offers a show-order
		wins.pause().stop().restart().start().resume();
		// Cycling the activity through restart and resume makes the list load again, and the wait
		// lasts until row 0 carries the updated shareStatus.
		waitFor(() -> ((MySingle) list.getItemAtPosition(0)).shareStatus == 1);
		layOut();
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_single_mine).getVisibility());
	}

	@Test
	public void myShowOrdersListTenAndTheRestWhenPulledUp() throws IOException {
		String token = logIn("13900139002", "123456");
		User u = server.user("13900139002");
		// This loop posts eleven shares straight through the API, each on a new win of product 6,
		// which is one more than the first page holds.
		for (int i = 1; i <= 11; i++)
			post("user/upShareInfo", "{\"token\":\"" + token + "\",\"spellbuyProductId\":" + win(u, 6).id
					+ ",\"shareTitle\":\"晒单" + i + "\",\"shareContent\":\"不错\"}");
		assertEquals(11, server.shows.shares().stream().filter(s -> s.user == u).count());

		UIUtils.startActivity(MySunFormActivity.class);
		CommonActivity host = host();
		ListView list = host.findViewById(R.id.lv_sunform);
		// The first page stops at ten rows, leaving the oldest share for the next page.
		waitFor(() -> list.getCount() == 10);
		layOut();
		// The list is newest first, so the eleventh share posted sits in row 0.
		assertEquals("晒单11", text(list.getChildAt(0), R.id.tv_commodity_name));
		assertEquals("小米粥", text(list.getChildAt(0), R.id.id_name));

		// The scroll view is scrolled down by the list's height before pullUp so that the pull-up
		// gesture starts from the bottom.
		CommonActivity.pull_refresh_scrollview.getRefreshableView().scrollTo(0, list.getHeight());
		layOut();
		pullUp(CommonActivity.pull_refresh_scrollview);
		waitFor(() -> list.getCount() == 11);
		layOut();
		// The remaining share, the first one posted, is appended at position 10.
		assertEquals("晒单1", text(list.getChildAt(10), R.id.tv_commodity_name));
	}

	@Test
	public void aProductsShowOrdersListFromItsDetail() {
		ListView list = productShows(3);
		Shows.Share seeded = server.shows.shares().get(0);
		View row = list.getChildAt(0);
		assertEquals(seeded.title, text(row, R.id.tv_commodity_name));
		assertEquals(seeded.user.userName, text(row, R.id.id_name));
		assertEquals(String.valueOf(seeded.comments.size()), text(row, R.id.tv_commentno));
		assertEquals(View.VISIBLE, row.findViewById(R.id.lt_try).getVisibility());
		// The photo grid has one cell per image, and the seeded share has two images, as the pager
		// count in the next test also shows.
		assertEquals(2, ((GridView) row.findViewById(R.id.id_gridview)).getCount());
	}

	@Test
	public void readsAShowOrderLikesOnceCommentsAndOpensItsPhotos() throws IOException {
		logIn("13800138000", "123456");
		User me = server.user("13800138000");
		Shows.Share share = server.shows.shares().get(0);
		MySunDetailsActivity details = details(productShows(3));
		ListView list = details.findViewById(R.id.lv_single);
		int comments = share.comments.size();
		// The details list puts the share body in row 0 and the like-and-comment count line in row
		// 1, then one row per comment, which gives comments + 2 rows.
		waitFor(() -> list.getCount() == comments + 2);
		layOut();
		View line = list.getChildAt(1);
		// The like count is filled in after the rows appear, so each poll lays the list out again
		// before reading it.
		waitFor(() -> {
			layOut();
			return String.valueOf(share.likes.size()).equals(text(line, R.id.tv_details_number));
		});
		assertEquals("评论：" + comments, text(line, R.id.tv_comment_number));

		// a photo arriving in the first row lays the list out again
		list.getChildAt(0).requestLayout();
		layOut();
		// The like button is clicked on the view captured before the relayout, while the wait
		// below reads row 1 afresh on every poll.
		line.findViewById(R.id.iv_details).performClick();
		int likes = share.likes.size();
		waitFor(() -> {
			layOut();
			return String.valueOf(likes + 1).equals(text(list.getChildAt(1), R.id.tv_details_number));
		});
		assertTrue(share.likes.contains(me.userId));
		// A second like is refused with a dialog, and the server count stays at likes + 1.
		line.findViewById(R.id.iv_details).performClick();
		waitFor(() -> dialogShows("您已经赞过了"));
		assertEquals(likes + 1, share.likes.size());

		// An empty comment is rejected locally, and the server's comment count is left unchanged.
		details.findViewById(R.id.btn_send).performClick();
		idleAwhile();
		assertTrue(dialogShows("评论不能为空！"));
		assertEquals(comments, share.comments.size());
		((EditText) details.findViewById(R.id.et_suggest_content)).setText("看起来不错");
		details.findViewById(R.id.btn_send).performClick();
		// The new comment adds one row and shows at index 2, directly under the count line, so the
		// newest comment comes first.
		waitFor(() -> list.getCount() == comments + 3);
		layOut();
		assertEquals("看起来不错", text(list.getChildAt(2), R.id.tv_details_content));
		assertEquals("评论：" + (comments + 1), text(list.getChildAt(1), R.id.tv_comment_number));
		assertEquals(String.valueOf(likes + 1), text(list.getChildAt(1), R.id.tv_details_number));
		assertEquals(me, last(share.comments).user);

		GridView photos = list.getChildAt(0).findViewById(R.id.id_gridview);
		// Tapping the second photo passes the full-size URL of every image, built as server.url()
		// + "/img/" + name, and not just the one tapped.
		photos.getChildAt(1).performClick();
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(share.images.stream().map(n -> server.url() + "/img/" + n).collect(Collectors.toList()),
				intent.getStringArrayListExtra("shareImagesBig"));
		ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
		ViewPager pager = pagerOf(viewer);
		assertEquals(2, pager.getAdapter().getCount());
		layOut();
		// Tapping a page closes the viewer.
		pager.getChildAt(0).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void repliesToACommentAndItsReplyCountGrows() throws IOException {
		logIn("13900139001", "123456");
		Shows.Comment comment = server.shows.shares().get(0).comments.get(0);
		MySunDetailsActivity details = details(productShows(3));
		ListView comments = details.findViewById(R.id.lv_single);
		// More than two rows means at least one comment row has loaded.
		waitFor(() -> comments.getCount() > 2);
		layOut();
		// The comment is found by its text instead of its position, and its reply control is a
		// sibling inside the same parent view.
		TextView text = find(comments, comment.content);
		((View) text.getParent()).findViewById(R.id.rl_next).performClick();
		ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
		ListView list = reply.findViewById(R.id.lv_single);
		int replies = comment.replies.size();
		// The reply screen shows the comment as row 0 plus one row per reply.
		waitFor(() -> list.getCount() == replies + 1);
		layOut();
		// Replies are listed newest first, so row 1 holds the last entry of comment.replies.
		assertEquals(comment.replies.get(replies - 1).content, text(list.getChildAt(1), R.id.tv_reply_content));

		((EditText) reply.findViewById(R.id.et_suggest_content)).setText("同喜同喜");
		reply.findViewById(R.id.btn_send).performClick();
		waitFor(() -> list.getCount() == replies + 2);
		layOut();
		// The new reply appears in row 1 under the logged-in user's name, and the header row's
		// count goes up by one.
		assertEquals("青青 回复:", text(list.getChildAt(1), R.id.tv_reply_name));
		assertEquals("同喜同喜", text(list.getChildAt(1), R.id.tv_reply_content));
		assertEquals("回复：" + (replies + 1), text(list.getChildAt(0), R.id.tv_details_number));
		assertEquals("同喜同喜", last(comment.replies).content);
	}

	@Test
	public void anotherUsersThirdTabListsTheirShowOrders() {
		Shows.Share share = server.shows.shares().get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElseUserActivity.class);
		intent.putExtra("userId", String.valueOf(share.user.userId));
		ElseUserActivity user = Robolectric.buildActivity(ElseUserActivity.class, intent).setup().get();
		user.findViewById(R.id.tv_eu_single).performClick();
		View root = user.getWindow().getDecorView();
		// The third tab loads asynchronously, so each poll lays the window out again and searches
		// the whole decor view for the share's title.
		waitFor(() -> {
			layOut();
			return find(root, share.title) != null;
		});
		assertEquals(share.content, text((View) find(root, share.title).getParent(), R.id.tv_commodity_content));
	}

	@Test
	public void postingRefusesAnEmptyTextAWinNotYetReceivedAndNoLogin() throws IOException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueSingleActivity.class);
		IssueSingleActivity issue = Robolectric.buildActivity(IssueSingleActivity.class, intent).setup().get();
		((EditText) issue.findViewById(R.id.et_issue_title)).setText("标题");
		// With no login and no round id, the content check still runs first, and the login check
		// is only reached once both fields are filled.
		issue.findViewById(R.id.bt_issue_send).performClick();
		assertTrue(dialogShows("晒单内容不能为空！"));
		((EditText) issue.findViewById(R.id.et_issue_content)).setText("内容");
		issue.findViewById(R.id.bt_issue_send).performClick();
		assertTrue(dialogShows("请登录后再试"));

		logIn("13900139003", "123456");
		Round r = win(server.user("13900139003"), 2);
		synchronized (server) {
			// Setting the status back to 1 makes the win one that has not been received, while
			// everything else matches a postable win.
			r.status = 1;
		}
		intent.putExtra("spellbuyProductId", r.id);
		issue = Robolectric.buildActivity(IssueSingleActivity.class, intent).setup().get();
		((EditText) issue.findViewById(R.id.et_issue_title)).setText("标题");
		((EditText) issue.findViewById(R.id.et_issue_content)).setText("内容");
		issue.findViewById(R.id.bt_issue_send).performClick();
		// The server refuses the post, so no share references the round and shareStatus stays -1.
		waitFor(() -> dialogShows("确认收货后才能晒单"));
		assertEquals(-1, r.shareStatus);
		assertTrue(server.shows.shares().stream().noneMatch(s -> s.roundId == r.id));
	}

	@Test
	public void likingOrCommentingNeedsALiveLogin() {
		Shows.Share share = server.shows.shares().get(0);
		int likes = share.likes.size(), comments = share.comments.size();
		MySunDetailsActivity details = details(productShows(3));
		ListView list = details.findViewById(R.id.lv_single);
		waitFor(() -> list.getCount() == comments + 2);
		layOut();
		// Nobody is logged in here, so both the like and the comment are stopped by the login
		// dialog before any request is sent.
		list.getChildAt(1).findViewById(R.id.iv_details).performClick();
		assertTrue(dialogShows("请登录后再试"));
		((EditText) details.findViewById(R.id.et_suggest_content)).setText("沙发");
		details.findViewById(R.id.btn_send).performClick();
		assertTrue(dialogShows("请登录后再试"));

		// The saved token is one the server does not accept, so the send goes out and comes back
		// refused.
		ConfigUtils.put("token", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
		details.findViewById(R.id.btn_send).performClick();
		// On that refusal the app clears the saved token and opens LoginActivity, and component
		// returns null until a start is recorded.
		waitFor(() -> LoginActivity.class.getName().equals(component(shadowOf(details).getNextStartedActivity())));
		assertEquals("", ConfigUtils.get("token"));
		assertEquals(likes, share.likes.size());
		assertEquals(comments, share.comments.size());
	}

	@Test
	public void leavingBeforeTheCommentsArriveDoesNotCrash() {
		productShows(3).getChildAt(0).findViewById(R.id.container).performClick();
		Intent intent = started();
		// Setup through destroy runs while holding the server's lock, so any server work that
		// takes the same lock waits until the activity is gone; settle then drains whatever comes
		// afterwards, and the test passes as long as nothing throws.
		synchronized (server) {
			Robolectric.buildActivity(MySunDetailsActivity.class, intent).setup().pause().stop().destroy();
		}
		settle();
	}

	/** A win of u on the product's next round, announced at once and received (delivery is the shop's part). */
	private static Round win(User u, int productId) {
		// The product is sold out once for another user first, so u's win is on the following
		// round.
		sellOut(server.user("13900139001"), productId, 180000);
		Round r = sellOut(u, productId, 0);
		synchronized (server) {
			r.status = 4;
		}
		return r;
	}

	/** SunFormActivity as a round's detail opens it, once its rows are laid out. */
	private static ListView productShows(int productId) {
		Intent intent = new Intent();
		intent.putExtra("productId", productId);
		// SunFormActivity is opened through UIUtils, which hosts it inside CommonActivity, so
		// host() builds that activity from the recorded start.
		UIUtils.startActivity(SunFormActivity.class, intent);
		ListView list = host().findViewById(R.id.lv_sunform);
		waitFor(() -> list.getCount() > 0);
		layOut();
		return list;
	}

	/** MySunDetailsActivity as the first row of list opens it. */
	private static MySunDetailsActivity details(ListView list) {
		list.getChildAt(0).findViewById(R.id.container).performClick();
		// The intent is read from the application's shadow, where this start is recorded.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(MySunDetailsActivity.class, intent).setup().get();
	}

	private static CommonActivity host() {
		return Robolectric.buildActivity(CommonActivity.class, started()).setup().get();
	}

	private static ViewPager pagerOf(ViewPagerActivity viewer) {
		// The pager is the first child of the activity's content frame.
		return (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String component(Intent intent) {
		// This returns null when nothing has started yet, so it is safe to call inside a waitFor
		// poll.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static <T> T last(List<T> list) {
		// It throws on an empty list, and callers use it only after adding an element.
		return list.get(list.size() - 1);
	}

	/** The TextView under view that shows text, or null. */
	private static TextView find(View view, String text) {
		// The search is depth-first in child order and returns the first TextView whose text
		// matches exactly.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
