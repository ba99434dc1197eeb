// Replacement of xUtils 2's RequestParams (not the library itself): headers and body fields
// that this project's HttpUtils sends. Text fields only: a form-urlencoded UTF-8 body; with a
// File field: a multipart/form-data body. A null value is sent as an empty one.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> headers = new ArrayList<String[]>();
	/** {name, String or File} in the order added. */
	private final List<Object[]> bodyParams = new ArrayList<Object[]>();

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file == null ? "" : file });
	}

	public List<String[]> getHeaders() {
		return headers;
	}

	public List<Object[]> getBodyParams() {
		return bodyParams;
	}
}
