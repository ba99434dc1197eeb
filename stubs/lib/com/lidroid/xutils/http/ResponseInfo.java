// Replacement of xUtils 2's ResponseInfo (not the library itself): carries the result of a
// request made by this project's HttpUtils (the body text, or the downloaded File).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only the result here; xUtils also carries status and headers.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
