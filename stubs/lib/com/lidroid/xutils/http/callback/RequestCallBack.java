// Replacement of xUtils 2's RequestCallBack (not the library itself): this project's HttpUtils
// calls these on the main looper.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * No onStart or onCancelled, unlike xUtils.
 */
public abstract class RequestCallBack<T> {

	/** Bytes sent so far (isUploading) or received so far, of total (0 when unknown). */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** msg is the status line's reason phrase, or the message of the I/O error. */
	public abstract void onFailure(HttpException error, String msg);
}
