/*
 * Callback contract for one HTTP call: the response body text on success, or the failed OkHttp
 * Request with its exception.
 */
package com.fenledex.shdb.http;

import com.squareup.okhttp.Request;

public interface RequestListener {

	/** Request成功结束，抛出response文本 */
	void onResponse(String response);

	/** Request失败 */
	void onError(Request request, Exception e);

}
