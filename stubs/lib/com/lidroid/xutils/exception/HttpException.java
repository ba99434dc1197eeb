// Replacement of xUtils 2's HttpException (not the library itself): the failure handed to
// RequestCallBack.onFailure by this project's HttpUtils.
package com.lidroid.xutils.exception;

/**
 * No exception code is kept, unlike xUtils' getExceptionCode.
 */
public class HttpException extends Exception {

	public HttpException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
