/*
 * Fetches a promotion picture string from the server and shows it in a DialogAdvertisement.
 * doInBackground posts the user token and keeps Data from a Code 1 reply as picStr. onPostExecute
 * opens the ad dialog only when picStr is non-empty, toasts any failure, and closes the progress
 * dialog from onPreExecute.
 */
package com.dordavo.voice.asyn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.HttpUtils;
import com.dordavo.voice.util.Utility;
import com.dordavo.voice.view.DialogAdvertisement;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetAppActivityImgAsyn extends AsyncTask<String, Integer, ResultCode> {
	private Context mContext;
	private ProgressDialog progressDialog;
	private BaseApplication mApp;
	private String picStr;
	DialogAdvertisement mAdDialog;

	public GetAppActivityImgAsyn(Context context) {
		this.mContext = context;
		mApp = (BaseApplication) context.getApplicationContext();
	}

	@Override
	protected ResultCode doInBackground(String... reqs) {
		ResultCode resultCode = new ResultCode();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Token", mApp.getUserToken());

			String strResult = HttpUtils.submitPostData(mContext,
					"Audio/AppActivityImg", params, null);
			// A raw "2" reply gives state 2 with the generic error text, toasted in onPostExecute.
			if (strResult.equals("2")) {
				resultCode.setState(2);
				resultCode.setMsg(mContext.getResources().getString(
						R.string.req_msg_erro));
			} else {
				JSONObject jo = new JSONObject(strResult);
				if (!jo.isNull("Code")) {
					if (1 == jo.optInt("Code")) {
						resultCode.setState(1);
						// Data is read as a plain string, not an object; a missing Data gives an
						// empty string and so no dialog.
						picStr = jo.optString("Data","");
					} else {
						resultCode.setState(0);
						resultCode.setMsg(jo.getString("Msg"));
					}
				} else {
					resultCode.setState(0);
					resultCode.setMsg(mContext.getResources().getString(
							R.string.req_msg_erro));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultCode.setState(0);
			resultCode
					.setMsg(mContext.getResources().getString(
							R.string.req_msg_erro));
		}
		return resultCode;
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		super.onPostExecute(result);
		if (result.getState() == 1) {
			// A successful reply without a picture shows nothing, not even a toast.
			if(!TextUtils.isEmpty(picStr)){
				// A new dialog is built each time the task succeeds.
				mAdDialog=new DialogAdvertisement(mContext);
				mAdDialog.InitData(1, 0, picStr, "");
				mAdDialog.show();
			}
		} else {
			Utility.toastGolbalMsg(mContext, result.getMsg());
		}
		// The progress dialog is closed after the ad is shown, so the ad stays on screen.
		Utility.dismissDialog(progressDialog);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		// Back can close it, an outside tap cannot; the custom view follows show() because
		// ProgressDialog sets its own layout on first show.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		progressDialog.setContentView(Utility.getView(mContext,
				"正在操作，请稍候..."));
	}
}
