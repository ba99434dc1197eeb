package com.dordavo.voice.util;

import android.content.Context;

import com.dordavo.voice.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The app's form POST to its service. Blocking: call it off the UI thread.
 */
public class HttpUtils {
	private static final String BASE_URL = "https://services.voiceapp.example/";

	/**
	 * POSTs params as a UTF-8 form to BASE_URL + action, with the ClientType, ClientVersion and
	 * Token headers. Returns the body, or "2" when there is no network, the request fails or the
	 * answer is not 200. extra is not used (every caller passes null).
	 */
	public static String submitPostData(Context context, String action,
			Map<String, String> params, String extra) {
		// "2" is the failure marker that maps to ResultCode state 2. A body that is exactly "2"
		// cannot be told apart from it.
		if (!Utility.isHasNetWork(context)) {
			return "2";
		}
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				// Pairs follow the map's order. A null value is sent as an empty value.
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (form.length() > 0) {
						form.append('&');
					}
					String value = entry.getValue() == null ? "" : entry.getValue();
					// URLEncoder turns a space into '+', as form encoding expects.
					form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(value, "UTF-8"));
				}
			}
			byte[] body = form.toString().getBytes("UTF-8");

			// The context must belong to this app, whose Application is a BaseApplication.
			BaseApplication app = (BaseApplication) context.getApplicationContext();
			conn = (HttpURLConnection) new URL(BASE_URL + action).openConnection();
			conn.setRequestMethod("POST");
			// Milliseconds: 15 s to connect and 30 s per read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setRequestProperty("ClientType", DeviceUtils.getClientType());
			conn.setRequestProperty("ClientVersion", DeviceUtils.getVersion(context));
			conn.setRequestProperty("Token", app.getUserToken());
			// Content-Length is fixed and the body is not buffered, so exactly body.length bytes
			// must be written.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			// Any other status, including other 2xx codes, counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				OutLog.e(action + " answered " + conn.getResponseCode());
				return "2";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// Always decoded as UTF-8, whatever charset the answer names.
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e) {
			OutLog.e(action + " failed: " + e);
			return "2";
		} finally {
			if (conn != null) {
				// Runs on every return path, including the early "2" returns.
				conn.disconnect();
			}
		}
	}
}
