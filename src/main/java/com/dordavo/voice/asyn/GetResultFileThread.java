/*
 * Downloads an order's exported result file and passes it to the player screen for sharing. run()
 * first posts a message that shows a progress dialog, then starts an xUtils download into a cache
 * path, sending the credentials both as headers and as body fields. The download callbacks wrap
 * the outcome in a ResultCode and post it back through mHandler. handleMessage routes the two
 * message codes to onPreExecute and onResult, so all dialog work happens on the handler's thread
 * rather than inside run(). The downloaded File is kept in a field between onSuccess and onResult.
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
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.activity.PlayerActivity;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.DeviceUtils;
import com.dordavo.voice.util.SoundRecover;
import com.dordavo.voice.util.Utility;

import java.io.File;

public class GetResultFileThread extends Thread {

	private ProgressDialog progressDialog;
	private final int PROGRESS_SHOW_CODE = 1001;
	private final int GETRESULT_CODE = 1002;
	/**
	 * Created together with the object, so it is bound to the Looper of the thread that constructs
	 * this instance; both message codes are delivered there in the order they were sent.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PROGRESS_SHOW_CODE) {
				onPreExecute();
			} else if (msg.what == GETRESULT_CODE) {
				onResult((ResultCode) msg.obj);
			}
			super.handleMessage(msg);
		}
	};
	private String filetype;
	private String orderid;
	Context mContext;
	BaseApplication mApp;

	HttpUtils xHttpUtils;
	private File file;

	public GetResultFileThread(Context context, String orderid, String filetype) {
		this.mContext = context;
		this.orderid = orderid;
		this.filetype = filetype;
		mApp = (BaseApplication) mContext.getApplicationContext();
	}

	@Override
	public void run() {
		// Sent before the request is built, so the show-dialog message is queued ahead of any
		// result message.
		mHandler.sendEmptyMessage(PROGRESS_SHOW_CODE);
		RequestParams paramsSend = new RequestParams();
		paramsSend.addHeader("ClientType", DeviceUtils.getClientType());
		paramsSend.addHeader("ClientVersion", DeviceUtils.getVersion(mContext));
		paramsSend.addHeader("Token", mApp.getUserToken());
		paramsSend.addBodyParameter("Token",
				mApp.getUserToken());
		paramsSend.addBodyParameter("orderid", orderid);
		paramsSend.addBodyParameter("filetype", filetype);
		String urlPath = "https://api.example/Audio/exportorderresult";
		xHttpUtils = new HttpUtils();
		final ResultCode code = new ResultCode();
		// Target path inside the TTS cache folder; for example, order id 42 becomes
		// <cache>/KFJ42.txt.
		String localPath = SoundRecover.getTTSCacheFile(mContext)
				+ File.separator + "KFJ" + orderid + ".txt";
		xHttpUtils.download(urlPath, localPath, paramsSend,
				new RequestCallBack<File>() {

					@Override
					public void onFailure(HttpException error, String result) {
						code.setState(0);
						code.setMsg(result);
						Message msg = new Message();
						msg.what = GETRESULT_CODE;
						msg.obj = code;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// Stored on the outer instance because onResult reads it later, once the
						// handler delivers the message.
						GetResultFileThread.this.file = responseInfo.result;
						code.setState(1);
						Message msg = new Message();
						msg.what = GETRESULT_CODE;
						msg.obj = code;
						mHandler.sendMessage(msg);
					}
				});
		super.run();
	}

	/**
	 * Only state 1 with a PlayerActivity context shares the file. On failure, the message set in
	 * onFailure is shown instead. The dialog is dismissed in both cases.
	 */
	private void onResult(ResultCode result) {
		if (result.getState() == 1) {
			if (mContext instanceof PlayerActivity) {
				((PlayerActivity) mContext).shareResultFile(file);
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
		progressDialog.setContentView(Utility.getView(mContext, "正在获取转换结果，请稍候..."));
	}
}
