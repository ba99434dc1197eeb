/*
 * Logs a user in from auth-platform details held in a LoginWithAuthPlatformReq and reports the
 * outcome to LoginNewActivity. InitData stores the request, and start() runs run(), which queues a
 * show-progress message and POSTs every request field. The callback parses Success, Tips, ExtAttr1
 * and ModelErrors into the shared res object and posts a ResultCode. mHandler then shows the
 * dialog and, later, acts on res on the Looper of the thread that built this object.
 */
package com.dordavo.voice.asyn;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.LoginNewActivity;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.req.LoginWithAuthPlatformReq;
import com.dordavo.voice.res.RegisterRes;
import com.dordavo.voice.util.DeviceUtils;
import com.dordavo.voice.util.Utility;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class NewLoginWithAuthPlatformThread extends Thread{
	private final int SHOWPROGRESSDIALOG = 1000;
	private final int RESPONSECODE = 1001;
	
	private BaseApplication mApp;
	private Context mContext;
	private ProgressDialog progressDialog;
	private HttpUtils xHttpUtils;
	private LoginWithAuthPlatformReq req;
	private RegisterRes res;
	
	/**
	 * res is created once here and overwritten by each response callback.
	 */
	public NewLoginWithAuthPlatformThread(Context context){
		mContext = context;
		mApp = (BaseApplication)context.getApplicationContext();
		this.res = new RegisterRes();
	}
	
	/**
	 * Must be called before start(), because run() reads req at once and a null req throws
	 * NullPointerException.
	 */
	public void InitData(LoginWithAuthPlatformReq req){
		this.req = req;
	}
	
	@Override
	public void run(){
		// Queued ahead of the request, so the dialog exists before onPostExecute dismisses it.
		mHandler.sendEmptyMessage(SHOWPROGRESSDIALOG);
		RequestParams params = new RequestParams();
		params.addHeader("ClientType", DeviceUtils.getClientType());
		params.addHeader("ClientVersion", DeviceUtils.getVersion(this.mContext));
		params.addHeader("Token", mApp.getUserToken());
		// Each map entry becomes a form body field under its own key.
		Map<String, String> mapRequestInfo = req.getRequestInfo();
		Iterator<String> iterator = mapRequestInfo.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			params.addBodyParameter(key, mapRequestInfo.get(key));
		}
		xHttpUtils = new HttpUtils();
		String urlPath = "https://api.service-host.example/api/User/LoginWithAuthPlatform";
		final ResultCode code = new ResultCode();
		xHttpUtils.send(HttpRequest.HttpMethod.POST, urlPath, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				code.setState(0);
				code.setMsg(msg);
				Message message = new Message();
				message.what = RESPONSECODE;
				message.obj = code;
				mHandler.sendMessage(message);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jo = new JSONObject(result);
					// optBoolean yields false when Success is absent, which sends the reply down
					// the failure branch.
					res.setSuccess(jo.optBoolean("Success"));//bool
					res.setTips(jo.optString("Tips"));
					res.setExtAttr1(jo.optString("ExtAttr1"));
					
					// If ModelErrors is absent, jo2 is null and the next line throws. The catch
					// turns that into state 0 with the generic error message.
					JSONObject jo2 = jo.optJSONObject("ModelErrors");
					RegisterRes.ModelErrors errors = res.new ModelErrors();
					errors.setErrorDesc(jo2.optString("ErrorDesc"));
					// optInt yields 0 when ErrorCode is missing, so only an explicit 101 reaches
					// the binding branch.
					errors.setErrorCode(jo2.optInt("ErrorCode"));
					errors.setToken(jo2.optString("Token"));
					res.setErrors(errors);
					code.setState(1);
				} catch (Exception e) {
					code.setState(0);
					code.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
				}
				Message message = new Message();
				message.what = RESPONSECODE;
				message.obj = code;
				mHandler.sendMessage(message);
			}
		});
		super.run();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOWPROGRESSDIALOG:
				onPreExecute();
				break;
			case RESPONSECODE:
				onPostExecute((ResultCode)msg.obj);
				break;
			default:
				break;
			}
		}
	};

	private void onPostExecute(ResultCode result) {
		if (result.getState() == 1) {
			if(res.isSuccess()){//Success
				// On success the new token is taken from ModelErrors.Token, not ExtAttr1. It is
				// stored even when the context is not a LoginNewActivity.
				mApp.setUserToken(res.getErrors().getToken());
				if (mContext instanceof LoginNewActivity) {
					((LoginNewActivity)mContext).LoginSuccess();
				}
			}else{
				// For code 101, the platform id (converted to a string) and the auth message go to
				// the login screen for binding. Any other code toasts ErrorDesc.
				if(res.getErrors().getErrorCode() == 101){//未绑定
					if (mContext instanceof LoginNewActivity) {
						((LoginNewActivity)mContext).LoginBind(req.getAuthPlatform()+"", req.getAuthMsg());
					}
				}else{
					//弹窗出错信息
					Utility.toastGolbalMsg(mContext, res.getErrors().getErrorDesc());
				}
			}

		}else{
			Utility.toastGolbalMsg(mContext, result.getMsg());
		}
		// Runs on every path, closing the dialog opened by onPreExecute.
		Utility.dismissDialog(progressDialog);
	}
	private void onPreExecute() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setIndeterminate(true);
		// The back key cancels the dialog; a touch outside does not.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		progressDialog.setContentView(Utility.getView(mContext, "正在登录..."));
	}
	
	
}
