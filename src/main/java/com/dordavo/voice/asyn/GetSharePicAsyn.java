/*
 * Fetches a share image URL for an order and starts an image share from the order detail screen.
 * doInBackground posts the token and the order id, keeps ImgUrl from a Code 1 reply in a field,
 * and returns a ResultCode. onPostExecute shares the image only when the context is an
 * OrderDetailActivity; on failure it toasts the error. The progress dialog shown in onPreExecute
 * is dismissed at the end.
 */
package com.dordavo.voice.asyn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.OrderDetailActivity;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.HttpUtils;
import com.dordavo.voice.util.OutLog;
import com.dordavo.voice.util.ShareUtils;
import com.dordavo.voice.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetSharePicAsyn extends AsyncTask<String, Integer, ResultCode> {

	private Context mContext;
	private BaseApplication mApp;
	private ProgressDialog progressDialog;
	private String picUrl;
	private String orderId;

	public GetSharePicAsyn(Context context) {
		super();
		this.mContext = context;
		mApp = (BaseApplication) mContext.getApplicationContext();
	}

	@Override
	protected ResultCode doInBackground(String... params) {
		ResultCode result = new ResultCode();
		try {
			orderId = params[0];
			// Logs the order id before the request is sent.
			OutLog.write("request=", "GetSharePicAsyn" + "-" + orderId);
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("Token", mApp.getUserToken());
			reqParams.put("orderid", orderId);
			String resultStr = HttpUtils.submitPostData(mContext,
					"Audio/share", reqParams, null);
			if (resultStr.equals("2")) {
				result.setState(2);
			} else {
				JSONObject jsonObject = new JSONObject(resultStr);
				if (!jsonObject.isNull("Code")) {
					// optInt returns 0 for a missing or non-numeric Code, so such replies take the
					// error branch with the server's Msg, which is empty if absent.
					if (1 == jsonObject.optInt("Code")) {
						JSONObject Data = jsonObject.optJSONObject("Data");
						result.setState(1);
						// Defaults to an empty string when ImgUrl is missing, and that empty value
						// is still passed to shareImg.
						picUrl = Data.optString("ImgUrl", "");
					} else {
						result.setState(0);
						result.setMsg(jsonObject.optString("Msg"));
					}
				} else {
					result.setState(0);
					result.setMsg(mContext.getResources().getString(
							R.string.req_msg_erro));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setState(0);
			result.setMsg(mContext.getResources()
					.getString(R.string.req_msg_erro));
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		super.onPostExecute(result);
		if (result.getState() == 1) {
			// With any other context, a successful result does nothing except close the dialog.
			if (mContext instanceof OrderDetailActivity) {
				ShareUtils mShareUtils = new ShareUtils(
						(OrderDetailActivity) mContext);
				mShareUtils.shareImg(picUrl);
			}
		} else {
			Utility.toastGolbalMsg(mContext, result.getMsg());
		}
		Utility.dismissDialog(progressDialog);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		progressDialog.setContentView(Utility.getView(mContext, "正在获取，请稍候..."));
	}
}
