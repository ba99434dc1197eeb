/*
 * Fetches the current activity for the user and acts on it. run() shows a progress dialog through
 * the handler, posts the user ID, the activity type given to the constructor and the token, and
 * parses the returned code, image URL and link. On the handler's thread, type 1 opens the activity
 * link or toasts that none is available. Any other type shows an advertisement dialog when an
 * image URL is returned. Request or parse failures toast the error message, and the dialog is
 * dismissed after each response.
 */
package com.dordavo.voice.asyn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.DeviceUtils;
import com.dordavo.voice.util.Utility;
import com.dordavo.voice.view.DialogAdvertisement;

import org.json.JSONObject;

/**
 * 获取当前活动信息，跳转活动页或弹出广告
 *
 */
public class NewGetAppActivityImgAsyn extends Thread{
	
	private Context mContext;
	private BaseApplication mApp;
	private ProgressDialog progressDialog;
	private final int SHOWPROGRESSDIALOG  = 1000;	//开始数据
	private final int RESPONSECODE = 1001;		//返回数据
	private HttpUtils xHttpUtils;
	DialogAdvertisement mAdDialog;
	
	private String ActivityImgUrl; //图片地址
	private String ActivityUrl; //访问的地址
	/**
	 * Set by the caller; 1 selects the activity-page branch in onPostExecute, and any other value
	 * selects the advertisement branch.
	 */
	private int ActivityType = 0;   //给入的标志值
	private String ActivityCode;   //活动编码
	
	
	public NewGetAppActivityImgAsyn(Context context, int mActivityType) {
		mContext = context;
		mApp = (BaseApplication) mContext.getApplicationContext();
		ActivityType = mActivityType;
	}

	@Override
	public void run() {
		mHandler.sendEmptyMessage(SHOWPROGRESSDIALOG);
		RequestParams params = new RequestParams();  
 		params.addHeader("ClientType", DeviceUtils.getClientType());
		params.addHeader("ClientVersion", DeviceUtils.getVersion(mContext));
		params.addHeader("Token", mApp.getUserToken());
		// Appending "" turns the user ID into the string form the body parameter needs.
		params.addBodyParameter("UserID",mApp.getBaseConfig().getUserID()+"");
		params.addBodyParameter("ActivityType",ActivityType+"");
		params.addBodyParameter("token", mApp.getUserToken());
		
		String urlPath = "https://api.service-host.example/api/Activity/CurrentActivity";
		xHttpUtils = new HttpUtils();  
		final ResultCode code = new ResultCode();
	     xHttpUtils.send(HttpRequest.HttpMethod.POST,  
	    		 urlPath,  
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
		                	 
		                	 // optString returns "" for a missing key, so absent fields become
		                	 // empty strings, and the TextUtils.isEmpty checks below treat them as
		                	 // no activity or no image.
		                	 ActivityCode = jo.optString("ActivityCode");
		                	 ActivityImgUrl = jo.optString("ActivityImgUrl");
		                	 ActivityUrl = jo.optString("ActivityUrl");
		                	 code.setState(1);
						} catch (Exception e) {
							code.setState(0);
							code.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
						}
		             	 // Sent after both a successful and a failed parse, so onPostExecute
		             	 // always runs and closes the dialog.
		             	 Message message = new Message();
		             	 message.what = RESPONSECODE;
		             	 message.obj = code;
		             	 mHandler.sendMessage(message);
	                 }        
	                   
	     }); 
		
		super.run();
	}
	
	 /**
	  * The no-argument Handler binds to the constructing thread's Looper, so dialogs, toasts and
	  * navigation run there.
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
	    
	    private void onPreExecute() {
			
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.show();
			progressDialog.setContentView(Utility.getView(mContext, "正在获取活动信息..."));
		}
	
	private void onPostExecute(ResultCode result) {
		if (result.getState() == 1) {
			if(ActivityType == 1){	//活动
				//跳转
				if(!TextUtils.isEmpty(ActivityUrl)){
					Utility.MatchActivity(ActivityUrl, mContext, "活动", ActivityCode,"");
				}else{
					Utility.toastGolbalMsg(mContext, "暂无活动可以参加，敬请期待");
				}
				
				
			}else{	//广告
				if (!TextUtils.isEmpty(ActivityImgUrl)) {
					// The dialog is created and initialised only the first time; any later show
					// reuses that instance with its first image, link and plan ID.
					if (mAdDialog == null) {
						mAdDialog = new DialogAdvertisement(mContext);

						mAdDialog.InitData(1, 0,
								ActivityImgUrl, ActivityUrl);
						mAdDialog.setPlanID(ActivityCode);

					}

					mAdDialog.show();


				}
			}
		} else {
			Utility.toastGolbalMsg(mContext, result.getMsg());
		}
		// Runs after every branch, including the ones that show nothing, so the progress dialog
		// from onPreExecute is always closed.
		Utility.dismissDialog(progressDialog);
	}
	

	
}
