// Replacement of xUtils 2's HttpRequest (not the library itself): only the request methods the
// app passes to HttpUtils.send.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * xUtils also has PUT, DELETE and others.
		 */
		GET, POST
	}
}
