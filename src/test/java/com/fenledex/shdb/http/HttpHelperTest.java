/*
 * Compares HttpHelper's two post styles against the test server. postStringResult hands the
 * listener only the result data of a successful envelope and turns an error envelope into onError,
 * while postString always hands over the raw envelope. Three requests go out at once, and the test
 * waits until every Answer has heard back before comparing them.
 */
package com.fenledex.shdb.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.util.JsonUtils;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * HttpHelper against the backend stand-in: what each call style hands its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest extends ServerTestBase {

	/** Keeps what reached the listener. */
	private static class Answer implements RequestListener {
		/**
		 * For each request, exactly one of response or error ends up set, and arrived reports when
		 * either one has been.
		 */
		String response;
		Exception error;

		@Override
		public void onResponse(String response) {
			this.response = response;
		}

		@Override
		public void onError(Request request, Exception e) {
			error = e;
		}

		boolean arrived() {
			return response != null || error != null;
		}
	}

	@Test
	public void resultHandsOnDataOrCallsOnErrorWhileStringHandsOnTheEnvelope() {
		Map<Object, Object> sort = new HashMap<Object, Object>();
		sort.put("type", 1);
		Map<Object, Object> stale = new HashMap<Object, Object>();
		stale.put("token", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
		// Both getUser calls use the same refused token so that the two styles can be compared on
		// one error envelope.
		Answer data = new Answer(), refused = new Answer(), envelope = new Answer();
		HttpHelper.postStringResult("http://api.snatch.example/snatch/v1/product/getSort", sort, data);
		HttpHelper.postStringResult("http://a.shop.example/fenledex_snatch/v1/user/getUser", stale, refused);
		HttpHelper.postString("http://a.shop.example/fenledex_snatch/v1/user/getUser", stale, envelope);
		waitFor(() -> data.arrived() && refused.arrived() && envelope.arrived());

		// data itself: its result, no envelope around it
		assertTrue(JsonUtils.getFieldValue(data.response, "result").contains("手机数码"));
		// An empty error_no shows that the envelope was stripped and only the data arrived.
		assertEquals("", JsonUtils.getFieldValue(data.response, "error_no"));
		// A refusal through postStringResult reaches only onError, and the envelope's error_info
		// becomes the exception message.
		assertEquals(null, refused.response);
		assertEquals("登录已失效，请重新登录", refused.error.getMessage());
		// postString passes the refusal on as a normal response and leaves the envelope intact.
		assertEquals("10017", JsonUtils.getFieldValue(envelope.response, "error_no"));
		assertEquals("登录已失效，请重新登录", JsonUtils.getFieldValue(envelope.response, "error_info"));
	}
}
