/*
 * Logs a user in off the main thread. It shows a progress dialog, then posts the user name, the
 * MD5-hashed password and the client type to the login endpoint. Back on the main thread it either
 * stores the returned token and tells a LoginActivity it succeeded, or toasts an error.
 * doInBackground fills the login fields that onPostExecute reads, so the ResultCode state tells
 * whether the request and its JSON were usable, and LoginResult tells whether the server accepted
 * the credentials.
 */
package com.dordavo.voice.asyn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.umeng.analytics.MobclickAgent;
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.LoginActivity;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.DeviceUtils;
import com.dordavo.voice.util.HttpUtils;
import com.dordavo.voice.util.MD5Utils;
import com.dordavo.voice.util.OutLog;
import com.dordavo.voice.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginAsyn extends AsyncTask<String, Integer, ResultCode>{
	

	
	private Context mContext;
	private BaseApplication mApp;
	private ProgressDialog progressDialog;
	

	
	private String UserName;    //用户名
	private String Password;	//密码
	private int LoginResult;   //登陆结果：1成功，否则弹出错误描述
	private String ErrorDesc;   //错误描述
	private String Token;	//登录返回的Token，校验其它接口使用
	
	
	
	public LoginAsyn(Context context) {
		mContext = context;
		mApp = (BaseApplication) mContext.getApplicationContext();
	}


	@Override
	protected ResultCode doInBackground(String... req) {
		
		ResultCode res = new ResultCode();
		
		try {
			// Expects at least two arguments, user name then password; fewer throws, and the catch
			// below turns that into state 0 with the generic error message.
			UserName = req[0];
			Password = req[1];
			
			OutLog.write("request=", "LoginAsyn-" + UserName);
			
			Map<String, String> data = new HashMap<String, String>();
			data.put("Username", UserName);
			data.put("Password", MD5Utils.string2MD5(Password));
			data.put("LoginWay", DeviceUtils.getClientType());
			
			
			String result = HttpUtils.submitPostData(mContext,"Audio/Login", data, null);
			
			// A raw "2" from the HTTP helper becomes state 2, which onPostExecute handles like any
			// state other than 1, by toasting the message.
			if(result.equals("2")){
				res.setState(2);
				
			}else{
			
				JSONObject jo = new JSONObject(result);
				if(!jo.isNull("Code")){
					if(1 == jo.getInt("Code")){
						res.setState(1);
						
						// If Data is absent, jo1 is null and the next line throws, which ends in
						// state 0 through the catch.
						JSONObject jo1 = jo.optJSONObject("Data");
						// A missing LoginResult defaults to 0, which onPostExecute treats as a
						// rejected login.
						LoginResult = jo1.optInt("LoginResult", 0);
						ErrorDesc = jo1.optString("ErrorDesc", "");
						Token = jo1.optString("Token", "");
						
					}else{
						res.setState(0);
						res.setMsg(jo.getString("Msg"));
					}
				}else{
					res.setState(0);
					res.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			res.setState(0);
			res.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
		}
		 
		
		return res;
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		super.onPostExecute(result);
		if (result.getState() == 1) {

			// State 1 only means the response was read; the login still needs LoginResult 1,
			// otherwise the server's ErrorDesc is shown.
			if(LoginResult == 1){
				mApp.setUserToken(Token);
				MobclickAgent.onProfileSignIn(UserName);	//统计当前用户登录
				if(mContext instanceof LoginActivity){
					((LoginActivity)mContext).Success();
				}

				
			}else{
				Utility.toastGolbalMsg(mContext, ErrorDesc);
			}
			
		} else {
			Utility.toastGolbalMsg(mContext, result.getMsg());
		}
		// Reached on every outcome, so the dialog from onPreExecute is always closed.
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
		progressDialog.setContentView(Utility.getView(mContext,"正在验证，请稍候..."));
		
	}


}
