/*
 * Requests an SMS verification code for a phone number, either for registration or for a password
 * reset. doInBackground reads the phone and a function number from its arguments, posts them, and
 * keeps isSuccess, ResultDesc and SMSID from a Code 1 reply. onPostExecute hands the SMS ID and
 * phone to RegisterActivity when isSuccess is true; otherwise it toasts the server's description
 * or the error. A progress dialog covers the call.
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

public class GetVerificationCodeAsyn extends
		AsyncTask<String, Integer, ResultCode> {

	private Context mContext;
	private BaseApplication mApp;
	private String SMSID;
	private boolean isSuccess;
	private String ResultDesc;
	private ProgressDialog progressDialog;
	private String phoneNumber;
	private int function;

	public GetVerificationCodeAsyn(Context context) {
		super();
		this.mContext = context;
		mApp = (BaseApplication) mContext.getApplicationContext();
	}

	@Override
	protected ResultCode doInBackground(String... params) {
		ResultCode result = new ResultCode();
		try {
			phoneNumber = params[0];
			// A missing or non-numeric params[1] falls back to 1. For example, execute(phone) has
			// no second argument, so the index error is caught here and function becomes 1.
			try{
				function = Integer.parseInt(params[1]);
			}catch (Exception e) {
				function = 1;
			}
			OutLog.write("request=", "GetVerificationCodeAsyn" + "-"
					+ phoneNumber);
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("phone", phoneNumber);
			// Only function 2 adds actionParam=resetPwd; any other value sends the phone alone.
			if(function == 2){
				reqParams.put("actionParam", "resetPwd");
			}
			String resultStr = HttpUtils.submitPostData(mContext,
					"Audio/GetVerificationCode", reqParams, null);
			if (resultStr.equals("2")) {
				result.setState(2);
			} else {
				JSONObject jsonObject = new JSONObject(resultStr);
				if (!jsonObject.isNull("Code")) {
					if (1 == jsonObject.getInt("Code")) {
						result.setState(1);
						JSONObject Data = jsonObject.optJSONObject("Data");
						// When the keys are missing, the defaults are isSuccess false, ResultDesc
						// empty and SMSID "0".
						isSuccess = Data.optBoolean("isSuccess", false);
						ResultDesc = Data.optString("ResultDesc", "");
						SMSID = Data.optString("SMSID","0");
					} else {
						result.setState(0);
						// getString throws when Msg is missing, and the outer catch turns that
						// into the generic request error.
						result.setMsg(jsonObject.getString("Msg"));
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
			// A Code 1 reply only means the call went through. isSuccess decides whether
			// RegisterActivity is notified; otherwise ResultDesc is shown.
			if (isSuccess) {
				if (mContext instanceof RegisterActivity) {
					((RegisterActivity) mContext).getCodeSuc(SMSID, phoneNumber);
				}
			} else {
				Utility.toastGolbalMsg(mContext, ResultDesc);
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
		progressDialog.setContentView(Utility.getView(mContext, "请稍候..."));
	}

}
