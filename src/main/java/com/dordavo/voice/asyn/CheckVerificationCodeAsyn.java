/*
 * Checks a user-entered verification code with the server and advances the registration screen
 * when it is accepted. execute needs two arguments: the code first, then the slogID.
 * doInBackground stores RegisterResult, ErrorDesc and Token from the reply's Data. onPostExecute
 * switches a RegisterActivity context to page type 2 when RegisterResult is 1, otherwise toasts
 * ErrorDesc or the request error, and finally dismisses the progress dialog.
 */
package com.dordavo.voice.asyn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.RegisterActivity;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.HttpUtils;
import com.dordavo.voice.util.OutLog;
import com.dordavo.voice.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckVerificationCodeAsyn extends AsyncTask<String, Integer, ResultCode> {
	private Context mContext;
	private String inputCode;
	private String slogID;
	private ProgressDialog progressDialog;
	private BaseApplication mApp;
	// return
	private int RegisterResult;
	private String ErrorDesc;
	private String Token;

	public CheckVerificationCodeAsyn(Context context) {
		this.mContext = context;
		mApp = (BaseApplication) context.getApplicationContext();
	}

	@Override
	protected ResultCode doInBackground(String... reqs) {
		ResultCode resultCode = new ResultCode();
		try {
			// Fewer than two arguments throws here, and the catch below reports it as the generic
			// error.
			inputCode = reqs[0];
			slogID=reqs[1];
			// Only the slogID is logged, not the entered code.
			OutLog.write("request=","CheckVerificationCodeAsyn-"+slogID);
			Map<String, String> params = new HashMap<String, String>();
			// The request carries just the code and the slogID, with no user token.
			params.put("code", inputCode);
			params.put("slogID", slogID);

			String strResult = HttpUtils.submitPostData(mContext, "Audio/CheckVerificationCode",
					params, null);
			if (strResult.equals("2")) {
				resultCode.setState(2);
				resultCode.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
			} else {
				JSONObject jo = new JSONObject(strResult);
				if (!jo.isNull("Code")) {
					// Code 1 means the check ran and Data holds its result; any other Code shows
					// the server's Msg, and a missing Code gives the generic error.
					if (1 == jo.getInt("Code")) {
						resultCode.setState(1);
						JSONObject jodata = jo.optJSONObject("Data");
						RegisterResult = jodata.optInt("RegisterResult", 0);
						ErrorDesc = jodata.optString("ErrorDesc", "");
						Token=jodata.optString("Token","");
					} else {
						resultCode.setState(0);
						resultCode.setMsg(jo.getString("Msg"));
					}
				} else {
					resultCode.setState(0);
					resultCode.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			resultCode.setState(0);
			resultCode.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
		}
		return resultCode;
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		super.onPostExecute(result);
		if (result.getState() == 1) {
			// RegisterResult 1 is the only accepted value; the page only changes when the context
			// really is a RegisterActivity.
			if(RegisterResult==1){
				if (mContext instanceof RegisterActivity) {
					RegisterActivity mRegisterActivity = (RegisterActivity) mContext;
					mRegisterActivity.setPageType(2);
				}
			}else{
				Utility.toastGolbalMsg(mContext,ErrorDesc);
			}
		} else {
			Utility.toastGolbalMsg(mContext, result.getMsg());
		}
		// Reached after every branch, so the dialog is always closed.
		Utility.dismissDialog(progressDialog);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setIndeterminate(true);
		// Back can close the dialog but an outside tap cannot; the custom view goes in after
		// show() because ProgressDialog sets its own layout on first show.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		progressDialog.setContentView(Utility.getView(mContext,
				"正在验证，请稍候..."));
	}
}
