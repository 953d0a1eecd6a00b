/*
 * Each call ends in exactly one of onSuccess or onError, both given the request URL.
 */
package com.jalmenia.appid8083.utils;

/**
 * Result callback of the asynchronous CloudClient calls, run on the main thread. The payment
 * screens also use it to hand their result back.
 */
public interface Delegate {
	void onSuccess(String url, Object result);

	void onError(String url, Exception e);
}
