// Replacement of xUtils 2's HttpUtils (not the library itself): send and download really
// request over HttpURLConnection on a worker thread and call the RequestCallBack on the main
// looper. A status of 300 or more is a failure with the status line's reason phrase.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts a new thread for each request instead of using the library's shared executor, and send
 * and download return nothing where the library hands back an HttpHandler that can cancel the
 * request.
 */
public class HttpUtils {

	/** The body comes back as UTF-8 text; with a File field the upload reports its progress. */
	public <T> void send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		request(method, url, params, null, callBack);
	}

	public void download(String url, String target, RequestCallBack<File> callBack) {
		download(url, target, new RequestParams(), callBack);
	}

	/** POSTs the body fields when params carry any, else GETs; the body is written to target. */
	public void download(String url, String target, RequestParams params, RequestCallBack<File> callBack) {
		// The library downloads with GET even when params are given; here, body fields turn the
		// download into a POST.
		HttpMethod method = params.getBodyParams().isEmpty() ? HttpMethod.GET : HttpMethod.POST;
		request(method, url, params, new File(target), callBack);
	}

	private <T> void request(final HttpMethod method, final String url, final RequestParams params,
			final File target, final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setRequestMethod(method.name());
					// Null params throw here and reach onFailure, whereas the library accepts null
					// params.
					for (String[] header : params.getHeaders()) {
						conn.addRequestProperty(header[0], header[1]);
					}
					if (method == HttpMethod.POST) {
						writeBody(conn, params.getBodyParams(), main, callBack);
					}
					if (conn.getResponseCode() >= 300) {
						String reason = conn.getResponseMessage();
						fail(main, callBack, new HttpException(reason, null), reason);
						return;
					}
					InputStream in = conn.getInputStream();
					Object result;
					if (target != null) {
						OutputStream out = new FileOutputStream(target);
						copy(in, out, 0, conn.getContentLength(), false, main, callBack);
						out.close();
						result = target;
					} else {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// No progress is reported while a send response is read, unlike the
						// library, which also calls onLoading while reading a text body.
						copy(in, out, 0, 0, false, main, null);
						result = out.toString("UTF-8");
					}
					in.close();
					final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (Exception e) {
					if (target != null) {
						target.delete();
					}
					fail(main, callBack, new HttpException(e.getMessage(), e), e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	private static <T> void writeBody(HttpURLConnection conn, List<Object[]> fields, Handler main,
			RequestCallBack<T> callBack) throws IOException {
		conn.setDoOutput(true);
		boolean multipart = false;
		for (Object[] field : fields) {
			multipart |= field[1] instanceof File;
		}
		if (!multipart) {
			StringBuilder form = new StringBuilder();
			for (Object[] field : fields) {
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode((String) field[0], "UTF-8"))
						.append('=').append(URLEncoder.encode((String) field[1], "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return;
		}
		String boundary = "----xUtilsFormBoundary" + System.nanoTime();
		// Each part is its head, its content (text bytes or a file) and a line break.
		List<byte[]> heads = new ArrayList<byte[]>();
		byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
		long total = tail.length;
		for (Object[] field : fields) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"";
			if (field[1] instanceof File) {
				head += "; filename=\"" + ((File) field[1]).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
				total += ((File) field[1]).length();
			} else {
				head += "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n";
				total += ((String) field[1]).getBytes("UTF-8").length;
			}
			heads.add(head.getBytes("UTF-8"));
			total += heads.get(heads.size() - 1).length + 2;
		}
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(total);
		OutputStream out = conn.getOutputStream();
		long done = 0;
		for (int i = 0; i < fields.size(); i++) {
			out.write(heads.get(i));
			done += heads.get(i).length;
			Object value = fields.get(i)[1];
			if (value instanceof File) {
				InputStream in = new FileInputStream((File) value);
				done = copy(in, out, done, total, true, main, callBack);
				in.close();
			} else {
				byte[] text = ((String) value).getBytes("UTF-8");
				out.write(text);
				done += text.length;
			}
			out.write("\r\n".getBytes("UTF-8"));
			done += 2;
		}
		out.write(tail);
		out.close();
		progress(main, callBack, total, total, true);
	}

	/** Copies in to out; reports done of total to callBack (if any) as the percentage moves. */
	private static <T> long copy(InputStream in, OutputStream out, long done, long total, boolean isUploading,
			Handler main, RequestCallBack<T> callBack) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			long before = done;
			done += n;
			if (callBack != null && (total <= 0 || before * 100 / total != done * 100 / total)) {
				progress(main, callBack, Math.max(total, 0), done, isUploading);
			}
		}
		return done;
	}

	private static <T> void progress(Handler main, final RequestCallBack<T> callBack, final long total,
			final long current, final boolean isUploading) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, isUploading);
			}
		});
	}

	private static <T> void fail(Handler main, final RequestCallBack<T> callBack, final HttpException error,
			final String msg) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
