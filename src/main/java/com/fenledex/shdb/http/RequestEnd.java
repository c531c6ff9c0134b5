/*
 * Request listener that also receives the requested URL through onRequest.
 */
package com.fenledex.shdb.http;

public interface  RequestEnd extends RequestListener{
	/** Request结束，在onResponse或onError之前，抛出请求的url */
	void onRequest(String url);
}
