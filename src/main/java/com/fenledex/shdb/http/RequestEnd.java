package com.fenledex.shdb.http;

public interface  RequestEnd extends RequestListener{
	/** Request成功结束，抛出response文本 */
	void onRequest(String response);
}
