/*
 * Sends POST requests through one OkHttp client and hands each answer to a RequestListener on the
 * main thread. The three public methods only choose a body and whether to unwrap the answer. post
 * builds the request against the possibly rewritten URL, enqueues it, and routes every outcome
 * through deliver, so listeners never run on the network thread.
 */
package com.fenledex.shdb.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenledex.shdb.util.JsonUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/**
 * 功能描述：网络请求（OkHttp, one shared client）
 * <p>
 * Every request is a POST to the caller's URL:
 * <ul>
 * <li>{@link #postString} and {@link #postStringResult}: body {@code application/json; charset=utf-8},
 * the JSON object of the map ({@link JsonUtils#parseMapToJson}); Integer values stay numbers, nested
 * maps become nested objects.</li>
 * <li>{@link #postStr}: body {@code text/plain; charset=utf-8}, the caller's string as it is (the
 * callers send Base64 of a JSON object, line breaks included).</li>
 * </ul>
 * When the JVM system property {@code shdb.server} is set (e.g. {@code http://127.0.0.1:8089}), it
 * takes the place of the URL's scheme and host (and port); the path and query stay.
 * <p>
 * Requests are sent one at a time, in the order they are made, so their answers come back in that
 * order (the callers take a request made earlier to be answered earlier). Answers reach the listener
 * on the main thread. A {@link RequestEnd} hears {@code onRequest(url)}, with the URL as the caller
 * wrote it, just before its onResponse or onError. A failed connection or an HTTP status other than
 * 2xx goes to onError.
 */
public class HttpHelper {
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
	private static final OkHttpClient client = new OkHttpClient();

	static {
		// With at most one call running, the dispatcher hands out queued requests in the order
		// they were enqueued, and that keeps answers in request order.
		client.getDispatcher().setMaxRequests(1);
	}

	/** Posts the map as JSON and hands on the whole answer. */
	public static void postString(String url, Map<?, ?> params, RequestListener l) {
		post(url, RequestBody.create(JSON, JsonUtils.parseMapToJson(params)), l, false);
	}

	/** Posts body as plain text and hands on the whole answer. */
	public static void postStr(String url, String body, RequestListener l) {
		post(url, RequestBody.create(TEXT, body == null ? "" : body), l, false);
	}

	/**
	 * Posts the map as JSON and hands on the value of the answer's {@code data} (JSON text, or the
	 * plain string). When {@code error_no} is not "0", onError gets an IOException with {@code error_info}.
	 */
	public static void postStringResult(String url, Map<?, ?> params, RequestListener l) {
		post(url, RequestBody.create(JSON, JsonUtils.parseMapToJson(params)), l, true);
	}

	private static void post(final String url, RequestBody body, final RequestListener l, final boolean dataOnly) {
		final Request request;
		try {
			// A malformed URL makes the builder throw. It is reported like a failed request, with
			// a null Request, and nothing is sent.
			request = new Request.Builder().url(target(url)).post(body).build();
		} catch (IllegalArgumentException e) {
			deliver(url, l, null, null, e);
			return;
		}
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request req, IOException e) {
				deliver(url, l, request, null, e);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// The body is read before the status is checked, so it is consumed on every
				// branch, the non-2xx one included.
				String answer = response.body().string();
				if (!response.isSuccessful()) {
					deliver(url, l, request, null, new IOException("HTTP " + response.code()));
				} else if (!dataOnly) {
					deliver(url, l, request, answer, null);
				} else if ("0".equals(JsonUtils.getFieldValue(answer, "error_no"))) {
					deliver(url, l, request, JsonUtils.getFieldValue(answer, "data"), null);
				} else {
					deliver(url, l, request, null, new IOException(JsonUtils.getFieldValue(answer, "error_info")));
				}
			}
		});
	}

	/** The URL with shdb.server in place of its scheme and host, when that property is set. */
	public static String target(String url) {
		String server = System.getProperty("shdb.server");
		if (TextUtils.isEmpty(server) || url == null || !url.contains("://"))
			return url;
		int pathStart = url.indexOf('/', url.indexOf("://") + 3);
		if (server.endsWith("/"))
			server = server.substring(0, server.length() - 1);
		return server + (pathStart < 0 ? "/" : url.substring(pathStart));
	}

	private static void deliver(final String url, final RequestListener l, final Request request,
			final String answer, final Exception e) {
		// A new Handler on the main looper posts the callback, so onRequest and then onResponse or
		// onError run together on the UI thread, in posting order.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l instanceof RequestEnd)
					((RequestEnd) l).onRequest(url);
				// Exactly one of onResponse and onError runs per request, chosen by whether an
				// exception was passed.
				if (e == null)
					l.onResponse(answer);
				else
					l.onError(request, e);
			}
		});
	}
}
