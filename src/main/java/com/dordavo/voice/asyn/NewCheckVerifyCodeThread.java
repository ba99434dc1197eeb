/*
 * Checks a registration verification code. run() asks the handler to show a progress dialog,
 * builds a GET URL from the request's parameter map, adds client headers and the token, and sends
 * it through xUtils. Both callbacks put one shared ResultCode into a RESPONSECODE message. The
 * handler then moves a RegisterActivity to page 2 when the server reports Success, or toasts the
 * server's Tips or the failure message. InitData must be called before start(), because run()
 * calls req.getRequestInfo().
 */
package com.dordavo.voice.asyn;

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
import com.dordavo.voice.activity.RegisterActivity;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.req.CheckVerifyCodeReq;
import com.dordavo.voice.res.RegisterRes;
import com.dordavo.voice.util.DeviceUtils;
import com.dordavo.voice.util.Utility;

import java.util.Map;

import org.json.JSONObject;

public class NewCheckVerifyCodeThread extends Thread {

	private Context mContext;
	private BaseApplication mApp;
	private ProgressDialog progressDialog;
	private final int SHOWPROGRESSDIALOG  = 1000;	//开始数据
	private final int RESPONSECODE = 1001;		//返回数据
	private CheckVerifyCodeReq req;
	/**
	 * Filled by onSuccess and read by onPostExecute; the handler message carries only the
	 * ResultCode, so the parsed fields travel through this field.
	 */
	private RegisterRes res;
	private HttpUtils xHttpUtils;
	
	public NewCheckVerifyCodeThread(Context context) {
		mContext = context;
		mApp = (BaseApplication) mContext.getApplicationContext();
		res = new RegisterRes();
	}
	
	public void InitData(CheckVerifyCodeReq req){
		this.req = req;
	}
	
	@Override
	public void run() {
		mHandler.sendEmptyMessage(SHOWPROGRESSDIALOG);
		RequestParams params = new RequestParams();  
 		params.addHeader("ClientType", DeviceUtils.getClientType());
		params.addHeader("ClientVersion", DeviceUtils.getVersion(mContext));
		params.addHeader("Token", mApp.getUserToken());
		//加上用户信息
		Map<String,String> requestMap = req.getRequestInfo();
		//创建URL
		StringBuffer urlPath = new StringBuffer("https://api.service-host.example/api/User/CheckVerifyCode");
		urlPath.append("?");
		
		//添加数据
		for(String key :requestMap.keySet()){
			// Each pair is appended as key=value followed by '&', in the map's key iteration
			// order.
			urlPath.append(key + "=" + requestMap.get(key));
			urlPath.append("&");
		}
		
		// Drops the final character: for a map {k=v} the buffer "...?k=v&" becomes "...?k=v"; with
		// an empty map it removes the '?' instead.
		String url = urlPath.substring(0, urlPath.length() - 1);
		xHttpUtils = new HttpUtils();  
		// Whichever callback fires fills this same instance and hands it to the handler.
		final ResultCode code = new ResultCode();
	     xHttpUtils.send(HttpRequest.HttpMethod.GET,  
	    		 url,  
	             params,  
	             new RequestCallBack<String>() {  
	  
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
	                		 res.setSuccess(jo.optBoolean("Success"));
	                		 res.setTips(jo.optString("Tips"));
	                		 res.setExtAttr1(jo.optString("ExtAttr1"));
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
		
		// Thread.run() only runs a Runnable given to the constructor; none is given, so this call
		// does nothing.
		super.run();
	}
	
	 /**
	  * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	  * dialog and toast work runs there and not on this worker thread.
	  */
	 private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case SHOWPROGRESSDIALOG:
	                	onPreExecute();
	                    break;
	                case RESPONSECODE:
	                	onPostExecute((ResultCode)msg.obj);
	                    break;
	                default:
	            }
	        }
	    };
	
	private void onPostExecute(ResultCode result) {
		// State 1 means the JSON parsed; res.isSuccess() then decides between switching the page
		// and showing the server's tips.
		if (result.getState() == 1) {
			
			if(res.isSuccess()){
				if(mContext instanceof RegisterActivity){
					((RegisterActivity)mContext).setPageType(2);
				}
			}else{
				Utility.toastGolbalMsg(mContext, res.getTips());
			}
		} else {
			Utility.toastGolbalMsg(mContext, result.getMsg());
		}
		Utility.dismissDialog(progressDialog);
	}
	
	private void onPreExecute() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.show();
		progressDialog.setContentView(Utility.getView(mContext, "正在验证..."));
	}
}
