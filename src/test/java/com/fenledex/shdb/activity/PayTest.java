/*
 * Runs the payment screens against the test server: a cart paid from the balance, a payment that
 * sells a round's last share and triggers the draw, a balance too small followed by a web gateway
 * payment, a cart changed after settling, top-up limits, a gateway top-up and the paged top-up
 * records. Each test seeds through addToCart or logIn, drives OrderDetailsActivity or
 * TopUpActivity, then checks balance, sold count and cart on the server directly. Gateway payments
 * are completed by calling server.shop.setPaid with the trade number ConfigUtils holds under
 * outTradeNo, then bringing the screen back through its ActivityController.
 */
package com.fenledex.shdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshScrollView;
import com.fenledex.shdb.util.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Paying for the cart (job 1), the draw (job 2), topping up (job 3) and the top-up records (job 4) against a stand-in of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends ServerTestBase {
	/**
	 * addToCart and startOrder always use this account.
	 */
	private static final String PHONE = "13800138000";

	@Test
	public void cartPaidFromTheBalanceBuysItsSharesAndEmptiesTheCart() throws Exception {
		addToCart(3, 10);
		// Balance and sold count are read before paying so the later checks are relative to them.
		int balance = server.user(PHONE).balance, sold = server.product(3).sold;
		MainActivity main = MainActivityTest.start();
		main.findViewById(R.id.rb_main_wallet).performClick();
		// tv_all is the cart total; waiting for "10" means the cart has loaded the 10 shares added
		// above.
		TextView all = main.findViewById(R.id.tv_all);
		waitFor(() -> "10".equals(all.getText().toString()));
		main.findViewById(R.id.bt_settle).performClick();

		OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class, started()).setup().get();
		ListView methods = order.findViewById(R.id.paylistview);
		// Both the four pay methods and the shown balance must be loaded before paying; the last
		// test shows that an unloaded order treats the balance as too small.
		waitFor(() -> methods.getCount() == 4 && text(order, R.id.tv_havemoney).equals(balance + ""));
		assertEquals("网银支付", text(row(methods, 0), R.id.tv_payname));
		assertEquals("10", text(order, R.id.tv_all));
		// No method row is picked, so this pays from the balance with no gateway.
		order.findViewById(R.id.bt_pay).performClick();
		waitFor(order::isFinishing);

		Intent paid = started();
		// The result intent carries TYPE 1 for this balance payment, against 2 for the gateway
		// payment below.
		assertEquals(1, paid.getIntExtra("TYPE", 0));
		PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, paid).setup().get();
		ListView bought = result.findViewById(R.id.customlistview);
		assertEquals("智能手表", text(row(bought, 0), R.id.tv_name));
		assertEquals("参与人次:10", text(row(bought, 0), R.id.tv_number));
		// addToCart seeds a balance of 100, so this expects 90.
		assertEquals(balance - 10, server.user(PHONE).balance);
		assertTrue(server.cart(PHONE).isEmpty());
		assertEquals(sold + 10, server.product(3).sold);
	}

	@Test
	public void paymentSellingTheLastShareDrawsTheRoundAndOpensTheNext() throws Exception {
		StubServer.Product product = server.product(2);
		server.buy(server.user("13900139001"), product, product.price - product.sold);
		// period is read after server.buy, so the assertions below are relative to the round
		// current at that point.
		int period = product.period;
		addToCart(2, product.price);
		// The balance is set to exactly the cart's price, so paying leaves zero, as asserted
		// below.
		server.user(PHONE).balance = product.price;
		// A draw delay of 0 lets the draw happen during the payment; the finally block sets it to
		// 180000 even when paying throws.
		server.setDrawDelay(0);
		try {
			OrderDetailsActivity order = startOrder(product.price);
			order.findViewById(R.id.bt_pay).performClick();
			waitFor(order::isFinishing);
		} finally {
			server.setDrawDelay(180000);
		}
		// The latest round is the one just drawn: its period is the one read before paying and its
		// winner the paying user.
		StubServer.Round round = server.rounds().get(server.rounds().size() - 1);
		assertEquals(period, round.period);
		assertEquals("阿飞", round.winner);
		assertEquals(0, server.user(PHONE).balance);
		// Drawing opens the next period with nothing sold.
		assertEquals(period + 1, server.product(2).period);
		assertEquals(0, server.product(2).sold);

		// the winner's records show the round drawn, and the calculation its figures
		RecordActivity records = Robolectric.buildActivity(RecordActivity.class).setup().get();
		records.findViewById(R.id.tv_record_publish).performClick();
		ListView drawn = records.findViewById(R.id.lv_record_publish);
		waitFor(() -> drawn.getCount() == 1);
		assertEquals("中奖人：阿飞", text(row(drawn, 0), R.id.tv_publish_name));
		assertEquals("幸运号码：" + round.lucky, text(row(drawn, 0), R.id.tv_publish_number));
		// Subtracting 10000001 gives the zero-based code, which must equal (dateSum + sscNumber)
		// mod price; for example a dateSum of 1000, sscNumber 23 and price 10 give 3, so a lucky
		// number of 10000004.
		long codes = Long.parseLong(round.lucky) - 10000001;
		assertEquals((round.dateSum + Long.parseLong(round.sscNumber)) % round.price, codes);

		// The calculation screen gets the round's sscNumber and its dateSum as a string.
		Intent calc = new Intent(RuntimeEnvironment.getApplication(), CalculationDetailsActivity.class)
				.putExtra("spellbuyProductId", 0).putExtra("sscNumber", round.sscNumber).putExtra("datasum", round.dateSum + "");
		CalculationDetailsActivity details = Robolectric.buildActivity(CalculationDetailsActivity.class, calc).setup().get();
		assertEquals(round.dateSum + "", text(details, R.id.tv_sum));
	}

	@Test
	public void tooSmallABalanceIsRefusedAndAGatewayPaymentStaysUnpaidUntilPaid() throws Exception {
		// 200 shares against the seeded balance of 100 makes the balance too small.
		addToCart(1, 200);
		int balance = server.user(PHONE).balance, sold = server.product(1).sold;
		// The controller is kept so the order screen can be sent to the background and brought
		// back later.
		ActivityController<OrderDetailsActivity> controller = Robolectric.buildActivity(OrderDetailsActivity.class,
				orderIntent(200)).setup();
		OrderDetailsActivity order = controller.get();
		ListView methods = order.findViewById(R.id.paylistview);
		waitFor(() -> methods.getCount() == 4 && text(order, R.id.tv_havemoney).equals(balance + ""));
		order.findViewById(R.id.bt_pay).performClick();
		assertTrue(dialogShows("余额不足"));

		// Row 0 is the online-bank method; with it the payment goes to the gateway instead of the
		// balance.
		methods.performItemClick(row(methods, 0), 0, 0);
		order.findViewById(R.id.bt_pay).performClick();
		Intent web = waitForStart(WebViewPay.class);
		// The trade number stored when the gateway started; the gateway page must embed it.
		String trade = ConfigUtils.get("outTradeNo");
		WebViewPay gateway = Robolectric.buildActivity(WebViewPay.class, web).setup().get();
		WebView page = gateway.findViewById(R.id.webView);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(trade));

		// Coming back before the trade is paid must show the cancel dialog and leave the trade,
		// balance and sold count unchanged on the server.
		controller.pause().stop().restart().resume();
		waitFor(() -> dialogShows("取消支付"));
		assertFalse(server.shop.done(trade));
		assertEquals(balance, server.user(PHONE).balance);
		assertEquals(sold, server.product(1).sold);

		// setPaid returns true for a known trade; after it the next resume finishes the order.
		assertTrue(server.shop.setPaid(trade));
		controller.pause().stop().restart().resume();
		waitFor(order::isFinishing);
		Intent paid = started();
		assertEquals(2, paid.getIntExtra("TYPE", 0));
		PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, paid).setup().get();
		assertEquals("参与人次:200", text(row(result.findViewById(R.id.customlistview), 0), R.id.tv_number));
		assertEquals(sold + 200, server.product(1).sold);
		assertTrue(server.cart(PHONE).isEmpty());
	}

	@Test
	public void cartChangedSinceSettlingIsRefusedAndNothingIsTaken() throws Exception {
		addToCart(6, 5);
		int balance = server.user(PHONE).balance, sold = server.product(6).sold;
		// The order claims 3 while the cart holds 5, so the payment is refused with a toast,
		// nothing is taken and the cart line of 5 stays.
		OrderDetailsActivity order = startOrder(3);
		order.findViewById(R.id.bt_pay).performClick();
		waitFor(() -> "订单金额与清单不符".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(balance, server.user(PHONE).balance);
		assertEquals(sold, server.product(6).sold);
		assertEquals(5, (int) server.cart(PHONE).get(6));
	}

	@Test
	public void topUpOfNothingOrOverTheLimitIsRefusedBeforeAnyRequest() throws Exception {
		logIn(PHONE, "123456");
		TopUpActivity topUp = Robolectric.buildActivity(TopUpActivity.class).setup().get();
		waitFor(() -> ((ListView) topUp.findViewById(R.id.customlistview)).getCount() == 4);
		// Clicking et_other selects the custom amount, which is still empty.
		topUp.findViewById(R.id.et_other).performClick();
		topUp.findViewById(R.id.bt_pay).performClick();
		assertTrue(dialogShows("充值金额不能为空"));
		((EditText) topUp.findViewById(R.id.et_other)).setText("100001");
		// 100001 is one over the 100000 limit the dialog states.
		topUp.findViewById(R.id.bt_pay).performClick();
		assertTrue(dialogShows("充值金额不能超过10万"));
		idleAwhile();
		// outTradeNo still empty shows no top-up order was started for either refusal.
		assertEquals("", ConfigUtils.get("outTradeNo"));
	}

	@Test
	public void topUpThroughTheWebGatewayAddsToTheBalanceOnceSetPaid() throws Exception {
		logIn(PHONE, "123456");
		int balance = server.user(PHONE).balance;
		MainActivity main = MainActivityTest.start();
		main.findViewById(R.id.rb_main_mine).performClick();
		main.findViewById(R.id.mine_bt_mine_price).performClick();
		// Kept as a controller so pause and resume can mimic returning from the gateway.
		ActivityController<TopUpActivity> controller = Robolectric.buildActivity(TopUpActivity.class, started()).setup();
		TopUpActivity topUp = controller.get();
		ListView methods = topUp.findViewById(R.id.customlistview);
		waitFor(() -> methods.getCount() == 4);
		assertEquals("1元可充值1夺宝币，夺宝币可用于参与夺宝", text(topUp, R.id.tv_instruction));

		// The first attempt uses the default amount and is left unpaid, so resuming shows the
		// cancel dialog and the balance is unchanged.
		topUp.findViewById(R.id.bt_pay).performClick();
		waitForStart(WebViewPay.class);
		controller.pause().resume();
		waitFor(() -> dialogShows("取消充值"));
		assertEquals(balance, server.user(PHONE).balance);

		// rb_50 picks 50; once that trade is marked paid, resuming credits exactly 50.
		topUp.findViewById(R.id.rb_50).performClick();
		topUp.findViewById(R.id.bt_pay).performClick();
		waitForStart(WebViewPay.class);
		assertTrue(server.shop.setPaid(ConfigUtils.get("outTradeNo")));
		controller.pause().resume();
		waitFor(() -> dialogShows("支付成功"));
		assertEquals(balance + 50, server.user(PHONE).balance);
	}

	@Test
	public void topUpRecordsListLatestFirstAndPageWhenPulledUp() throws Exception {
		logIn("13900139001", "123456");
		TopUpActivity topUp = Robolectric.buildActivity(TopUpActivity.class).setup().get();
		topUp.findViewById(R.id.title_right).performClick();
		ActivityController<TopUpLogActivity> controller = Robolectric.buildActivity(TopUpLogActivity.class, started()).setup();
		TopUpLogActivity log = controller.get();
		ListView list = log.findViewById(R.id.customlistview);
		// The first page holds 12 records, newest first.
		waitFor(() -> list.getCount() == 12);
		assertEquals("网银支付", text(row(list, 0), R.id.tv_method));
		assertEquals("¥10", text(row(list, 0), R.id.tv_topmoney));
		assertEquals("支付宝", text(row(list, 1), R.id.tv_method));

		View pull = log.findViewById(R.id.pull_refresh_scrollview);
		// A layout pass gives the list a height before scrolling, and another after scrolling
		// places it, so the pull happens at the bottom.
		layOut();
		((PullToRefreshScrollView) pull).getRefreshableView().scrollTo(0, list.getHeight());
		layOut();
		pullUp(pull);
		// The second page adds the last 2 records, the final one of ¥100.
		waitFor(() -> list.getCount() == 14);
		assertEquals("¥100", text(row(list, 13), R.id.tv_topmoney));

		// coming back to the screen lists the records afresh from the first page
		controller.pause().stop().restart().resume();
		// Restarting lists again from page one, so the count drops back to 12.
		waitFor(() -> list.getCount() == 12);
	}

	@Test
	public void payingWithoutTheNetworkSaysSoAndKeepsThePayButton() throws Exception {
		logIn(PHONE, "123456");
		OrderDetailsActivity order = startOrder(10);
		// Going offline after the balance has loaded makes the pay request itself fail with the
		// busy dialog.
		goOffline();
		order.findViewById(R.id.bt_pay).performClick();
		waitFor(() -> dialogShows("网络忙,请稍后重试"));

		// neither the balance nor the pay methods came
		OrderDetailsActivity unloaded = Robolectric.buildActivity(OrderDetailsActivity.class, orderIntent(10)).setup().get();
		// idleAwhile lets the offline loads fail before the button is tried.
		idleAwhile();
		unloaded.findViewById(R.id.bt_pay).performClick();
		// With no balance loaded the balance check refuses, and the button stays clickable.
		assertTrue(dialogShows("余额不足"));
		assertTrue(unloaded.findViewById(R.id.bt_pay).isClickable());
		((CheckBox) unloaded.findViewById(R.id.cb_pay)).setChecked(false);
		// With cb_pay unchecked the balance refusal no longer appears; the request fails on the
		// network instead.
		unloaded.findViewById(R.id.bt_pay).performClick();
		assertTrue(dialogShows("网络忙,请稍后重试"));
	}

	/**
	 * Logs in as 阿飞 with his seed balance of 100 and puts count shares of the product in the cart, as
	 * its detail screen does.
	 */
	private static void addToCart(int productId, int count) throws Exception {
		// The balance is reset to 100 on every call so each test starts from a known amount; logIn
		// returns the token the cart post must carry.
		server.user(PHONE).balance = 100;
		String token = logIn(PHONE, "123456");
		post("user/updateProduct", "{\"token\":\"" + token + "\",\"type\":\"1\",\"products\":{\"" + productId + "\":" + count + "}}");
	}

	/** The intent the cart's settle button sends for a cart of one line. */
	private static Intent orderIntent(int money) {
		// Both extras are strings, and totalCount is always "1".
		return new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("money", money + "")
				.putExtra("totalCount", "1");
	}

	private static OrderDetailsActivity startOrder(int money) {
		OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class, orderIntent(money)).setup().get();
		// Waits until the shown balance matches the server's, so a pay click afterwards sees the
		// loaded balance.
		waitFor(() -> text(order, R.id.tv_havemoney).equals(server.user(PHONE).balance + ""));
		return order;
	}

	/** Waits until the app starts an activity of cls and returns its intent. */
	private static Intent waitForStart(Class<?> cls) {
		// A one-element array lets the lambda record the intent, since captured locals must be
		// effectively final.
		Intent[] intent = new Intent[1];
		waitFor(() -> {
			Intent next = started();
			if (next != null && next.getComponent().getClassName().equals(cls.getName()))
				intent[0] = next;
			return intent[0] != null;
		});
		return intent[0];
	}
}
