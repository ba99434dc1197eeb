/*
 * Refreshes the stored splash-screen image. run() posts activity and display types with the token
 * to the current-activity endpoint. When the returned image URL is non-empty and differs from the
 * one in the base config, it downloads that image under an MD5-based file name. The download
 * callbacks post a RESPONSECODE message; on success onPostExecute saves the URL, link, title and
 * code into the base config and asks a SplashActivity that is not finishing to redraw its
 * background. A failed request, unparsable JSON or an unchanged URL leaves the config and the
 * screen as they were.
 */
package com.dordavo.voice.asyn;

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
import com.dordavo.voice.activity.SplashActivity;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.DeviceUtils;
import com.dordavo.voice.util.FileUtils;
import com.dordavo.voice.util.MD5Utils;
import com.dordavo.voice.util.OutLog;
import com.dordavo.voice.view.DialogAdvertisement;

import java.io.File;

import org.json.JSONObject;

/**
 * 启动app图片
 *
 */
public class NewGetAppActivityImg2Asyn extends Thread{
	
	private Context mContext;
	private BaseApplication mApp;
	/**
	 * The only message code mHandler handles; it is sent from the request failure path and from
	 * both download callbacks.
	 */
	private final int RESPONSECODE = 1001;
	private HttpUtils xHttpUtils;
	DialogAdvertisement mAdDialog;
	
	/**
	 * These four are written in the request callback and read later by downCatchPhoto and
	 * onPostExecute, so they hold the latest response's values.
	 */
	private String ActivityImgUrl; //图片地址
	private String ActivityUrl; //访问的地址
	private String Title;   //标题
	private String ActivityCode;   //活动编码
	
	
	public NewGetAppActivityImg2Asyn(Context context) {
		mContext = context;
		mApp = (BaseApplication) mContext.getApplicationContext();

	}

	@Override
	public void run() {
		RequestParams params = new RequestParams();  
 		params.addHeader("ClientType", DeviceUtils.getClientType());
		params.addHeader("ClientVersion", DeviceUtils.getVersion(mContext));
		params.addHeader("Token", mApp.getUserToken());
		params.addBodyParameter("ActivityType","1");
		params.addBodyParameter("DisplayType","1");

		// The token is sent twice, in the Token header and as a body parameter.
		params.addBodyParameter("token", mApp.getUserToken());
		
		String urlPath = "https://api.service-host.example/api/Activity/CurrentActivity2";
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
		                	 
		                	 ActivityCode = jo.optString("ActivityCode");
		                	 ActivityImgUrl = jo.optString("ActivityImgUrl");
		                	 ActivityUrl = jo.optString("ActivityUrl");
		                	 Title = jo.optString("Title");
		                	 
		                	 // An empty URL, or one equal to the URL already stored in the config,
		                	 // skips the download; no message then reaches the handler and nothing
		                	 // changes.
		                	 if(!TextUtils.isEmpty(ActivityImgUrl) && !ActivityImgUrl.equals(mApp.getBaseConfig().getSplashPhotoUrl())){
		                		 OutLog.e("图片开始下载");
		                		 downCatchPhoto();
		                	 }
		                	 
						} catch (Exception e) {
							// Parse errors are only printed; no message is sent, so the current
							// splash settings stay.
							e.printStackTrace();
						}
	                 }        
	                   
	     }); 
		
		// Thread.run() runs no Runnable here, since none was given to the constructor.
		super.run();
	}
	
	
    /**
     * Bound to the Looper of the constructing thread, so onPostExecute and the activity call run
     * there and not on this worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESPONSECODE:
                	onPostExecute((ResultCode)msg.obj);
                    break;
                default:
            }
        }
    };
	
	private void downCatchPhoto(){
		 // The file name is the MD5 of the image URL plus ".png", so one URL always maps to one
		 // path; a URL hashing to h is saved as h.png under the directory from
		 // FileUtils.getCacheFile.
		 String PicName = MD5Utils.string2MD5(ActivityImgUrl);
		 String target = FileUtils.getCacheFile(mContext) + File.separator + PicName  + ".png";

		 // Reuses the HttpUtils instance created in run().
		 xHttpUtils.download(ActivityImgUrl,  
				 target,  
				 new RequestCallBack<File>() {  
				       
				           @Override  
				           public void onSuccess(ResponseInfo<File> responseInfo) { 
				        	   OutLog.e("图片下载成功");
				        	   ResultCode code = new ResultCode();
				        	   code.setState(1);
				        	   // onPostExecute reads only the state, never this message.
				        	   code.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
		               	 	   Message message = new Message();
		               	 	   message.what = RESPONSECODE;
		               	 	   message.obj = code;
		               	 	   mHandler.sendMessage(message);
				           }  
				         
				           @Override  
				           public void onFailure(HttpException error, String msg) { 
				        	   
				        	   OutLog.e("图片下载失败");
				        	   ResultCode code = new ResultCode();
				        	   code.setState(0);
				        	   // State 0 makes onPostExecute do nothing, so a failed download
				        	   // keeps the previous splash settings.
				        	   code.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
		               	 	   Message message = new Message();
		               	 	   message.what = RESPONSECODE;
		               	 	   message.obj = code;
		               	 	   mHandler.sendMessage(message);
				           }  
				       
				       });  
		
	}
	

	
	private void onPostExecute(ResultCode result) {
		 if(result.getState() == 1){
			 	
			 	// The URL is stored only after a successful download, so if a download fails, the
			 	// comparison in run() still sees a new URL and tries again next time.
			 	mApp.getBaseConfig().setSplashPhotoUrl(ActivityImgUrl);
	    		mApp.getBaseConfig().setSplashActivityUrl(ActivityUrl);
	    		mApp.getBaseConfig().setSplashActivityTitle(Title);
	    		mApp.getBaseConfig().setSplashActivityCode(ActivityCode);
			 	if(mContext instanceof SplashActivity){
			 		SplashActivity mActivity = ((SplashActivity)mContext);
			 		// The isFinishing check skips redrawing a splash screen that is already
			 		// closing.
			 		if (mActivity != null && !mActivity.isFinishing()) {
			 			mActivity.ChangeBgPic();
			 		}
			 	}
		 	
		 }
	}
	
	
}
