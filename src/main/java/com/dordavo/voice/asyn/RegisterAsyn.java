/*
 * Sends a registration or password-reset request on a background thread and reports the outcome on
 * the UI thread. onPreExecute shows a spinner dialog. doInBackground posts the form and parses the
 * JSON reply into a ResultCode plus the RegisterResult, ErrorDesc and Token fields. onPostExecute
 * reads all of these: on a registered result it stores the token in the application and notifies
 * RegisterActivity, otherwise it toasts a message. The reply fields are written in doInBackground
 * and read only in onPostExecute, which AsyncTask runs afterwards.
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

public class RegisterAsyn extends AsyncTask<String, Integer, ResultCode> {
	private Context mContext;
	private BaseApplication mApp;
	private ProgressDialog progressDialog;
	/**request Params*/
	private String Password;
	private String phoneNumber;
	private String inputCode;
	private String slogID;
	private int function;
	/**server return Params*/
	private int RegisterResult;
	private String ErrorDesc;
	private String Token;
	public RegisterAsyn(Context mContext){
		this.mContext = mContext;
		this.mApp = (BaseApplication)mContext.getApplicationContext();
	}
	/**
	 * reqs: 密码, 手机号码, 校验码, 口号ID, 操作类型（1注册/更换手机号，2重置密码；无法解析时为1）
	 */
	@Override
	protected ResultCode doInBackground(String... reqs) {
		ResultCode mResult = new ResultCode();
		try {
			Password = reqs[0];
			phoneNumber = reqs[1];
			inputCode = reqs[2];
			slogID = reqs[3];
			// Defaults to 1 when reqs[4] is absent, null or not a number. The inner catch swallows
			// both the parse error and the out-of-bounds index, while a missing reqs[0] to reqs[3]
			// reaches the outer catch.
			function = 1;
			try{
				function = Integer.parseInt(reqs[4]);
			}catch(Exception e){
			}
			OutLog.write("request=", "RegisterAsyn-"+phoneNumber+","+slogID+","+function);
			Map<String, String> params = new HashMap<String, String>();
			params.put("password", Password);
			params.put("phoneNumber",phoneNumber);
			params.put("code",inputCode);
			params.put("slogID", slogID);
			// Only function 2 adds actionParam, so any other value, e.g. 3, is sent as a plain
			// registration.
			if(function==2){
				params.put("actionParam", "resetPwd");
			}
			String result = HttpUtils.submitPostData(mContext,"Audio/Register", params, null);
			// The literal "2" from submitPostData is passed on as state 2 with the generic error text.
			if (result.equals("2")) {
				mResult.setState(2);
				mResult.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
			}else{
				JSONObject jo = new JSONObject(result);
				if (!jo.isNull("Code")) {
					// getInt throws on a non-numeric Code, and the outer catch maps that to state
					// 0 with the generic error text.
					if (1 == jo.getInt("Code")){	//oK
						mResult.setState(1);
						// If Data is absent, jo1 is null and the next line throws
						// NullPointerException, which the outer catch turns into state 0.
						JSONObject jo1 = jo.optJSONObject("Data");
						RegisterResult = jo1.optInt("RegisterResult",0);
						ErrorDesc = jo1.optString("ErrorDesc","");
						Token = jo1.optString("Token", "");
					}else{
						mResult.setState(0);
						mResult.setMsg(jo.getString("Msg"));
					}
				}else{
					mResult.setState(0);
					mResult.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mResult.setState(0);
			mResult.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
		}
		return mResult;
	}
	@Override
	protected void onPostExecute(ResultCode result) {
		super.onPostExecute(result);
		if(result.getState() == 1){
			// Code 1 only means the request was handled, and RegisterResult must also be 1. For
			// example, Code 1 with RegisterResult 0 shows ErrorDesc instead of logging in.
			if(RegisterResult==1){
				mApp.setUserToken(Token);
				if(mContext instanceof RegisterActivity){
					((RegisterActivity)mContext).Success();
				}
			}else{
				Utility.toastGolbalMsg(mContext,ErrorDesc);
			}
		}else{
			Utility.toastGolbalMsg(mContext,result.getMsg());
		}
		// Reached on every branch, so the dialog closes whether the request succeeded or not.
		Utility.dismissDialog(progressDialog);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog=new ProgressDialog(mContext);
	    progressDialog.setIndeterminate(true);
	    progressDialog.setCancelable(true);
	    progressDialog.setCanceledOnTouchOutside(false);
	    progressDialog.show();
	    progressDialog.setContentView(Utility.getView(mContext,"正在验证，请稍候..."));
	}

}
