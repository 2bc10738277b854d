/*
 * Stand-in for the xUtils library (not served by any registry): the answer RequestCallBack.onSuccess
 * receives, holding the downloaded file as its result.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
