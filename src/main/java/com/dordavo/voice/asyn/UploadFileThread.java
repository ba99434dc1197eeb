/*
 * Uploads an audio file and its descriptive fields as a multipart POST and reports progress and
 * the result to an optional upload dialog. run builds the headers and body, then starts an
 * asynchronous xUtils request whose callbacks turn progress and the final outcome into Messages
 * for mHandler. handleMessage forwards percentages to the dialog and passes the ResultCode to
 * onResult, which calls uploadSuccess with the UniqueID, or uploadFail plus a toast. mHandler is
 * bound when the object is constructed, so these messages are handled on the constructing thread's
 * Looper rather than on this thread.
 */
package com.dordavo.voice.asyn;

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
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.model.UploadAudioModel;
import com.dordavo.voice.util.DeviceUtils;
import com.dordavo.voice.util.Utility;
import com.dordavo.voice.view.DialogUpload;

import java.io.File;

import org.json.JSONObject;

public class UploadFileThread extends Thread {

	HttpUtils xHttpUtils;

	/**
	 * The what values that tell mHandler a final result from a progress update.
	 */
	private final int RESULT_CODE = 1005;
	private final int PROGRESS_CODE = 1006;

	Context mContext;
	BaseApplication mApp;

	private File audioFile;
	private UploadAudioModel mUploadAudioModel;
	DialogUpload mDialogUpload;
	private int UploadResult;
	private String ErrorDesc;
	private String UniqueID;

	public UploadFileThread(Context mContext, File audioFile, UploadAudioModel mUploadAudioModel) {

		this.mContext = mContext;
		mApp = (BaseApplication) mContext.getApplicationContext();
		this.audioFile = audioFile;
		this.mUploadAudioModel = mUploadAudioModel;
	}

	@Override
	public void run() {

		// The token is sent both as a header and as a body field.
		RequestParams params = new RequestParams();

		params.addHeader("ClientType", DeviceUtils.getClientType());
		params.addHeader("ClientVersion", DeviceUtils.getVersion(mContext));
		params.addHeader("Token", mApp.getUserToken());

		params.addBodyParameter("Token", mApp.getUserToken());
		params.addBodyParameter("AudioName", mUploadAudioModel.getAudioName());
		// The numeric item and field types become strings by concatenation with an empty string.
		params.addBodyParameter("ItemType", mUploadAudioModel.getItemType() + "");
		params.addBodyParameter("ItemRematk", mUploadAudioModel.getItemRemark());
		params.addBodyParameter("FieldType", mUploadAudioModel.getFieldType() + "");
		params.addBodyParameter("FieldRematk", mUploadAudioModel.getFeildRemark());
		params.addBodyParameter("File", audioFile);

		String urlPath = "https://services.voiceapp.example/Audio/Upload";
		// send returns without waiting, so run ends right away while the callbacks fire later.
		xHttpUtils = new HttpUtils();
		// onFailure and onSuccess both fill and send this same ResultCode instance.
		final ResultCode code = new ResultCode();
		xHttpUtils.send(HttpRequest.HttpMethod.POST, urlPath, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				code.setState(0);
				code.setMsg(msg);

				Message message = new Message();
				message.what = RESULT_CODE;
				message.obj = code;

				mHandler.sendMessage(message);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jo = new JSONObject(result);
					if (!jo.isNull("Code")) {
						if (1 == jo.getInt("Code")) {
							code.setState(1);
							JSONObject jo1 = jo.optJSONObject("Data");
							// optInt gives 0 when UploadResult is missing, which onResult treats
							// as a failure. A missing Data makes jo1 null, and the catch turns
							// that into state 0.
							UploadResult = jo1.optInt("UploadResult");
							ErrorDesc = jo1.optString("ErrorDesc");
							UniqueID = jo1.optString("UniqueID", "");

						} else {
							code.setState(0);
							code.setMsg(jo.getString("Msg"));
						}
					} else {
						code.setState(0);
						code.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
					}

				} catch (Exception e) {
					code.setState(0);
					code.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
				}

				Message message = new Message();
				message.what = RESULT_CODE;
				message.obj = code;

				mHandler.sendMessage(message);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);

				Message message = new Message();
				message.what = PROGRESS_CODE;
				// A total of 0 reports 100 instead of dividing by zero. For example, current 512
				// of total 2048 gives (512 / 2048) * 100 = 25.
				if (total == 0) {
					message.arg1 = 100;
				} else {
					message.arg1 = (int) (((double) current / total) * 100);
				}

				mHandler.sendMessage(message);
			}

		});
		// Thread's own run does nothing here because the constructor passes no Runnable.
		super.run();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, and
	 * construction throws if that thread has no Looper.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == RESULT_CODE) {

				UploadFileThread.this.onResult((ResultCode) msg.obj);
			}else if(msg.what == PROGRESS_CODE){
				// Progress updates are dropped while no dialog is attached.
				if(mDialogUpload != null){
					mDialogUpload.setProgress(msg.arg1);
				}
			}
			super.handleMessage(msg);
		}
	};

	private void onResult(ResultCode result) {
		if (result.getState() == 1) {
			// State 1 only means the server handled the request, and UploadResult must also be 1.
			// Otherwise ErrorDesc is toasted.
			if (UploadResult == 1) {
				if (mDialogUpload != null) {
					mDialogUpload.uploadSuccess(UniqueID);
				}

			} else {
				if (mDialogUpload != null) {
					mDialogUpload.uploadFail();
				}
				Utility.toastGolbalMsg(mContext, ErrorDesc);

			}
		} else {

			if (mDialogUpload != null) {
				mDialogUpload.uploadFail();
			}

			Utility.toastGolbalMsg(mContext, result.getMsg());
		}
	}

	/**
	 * Returns this for chaining, e.g. new UploadFileThread(ctx, file,
	 * model).setmDialogUpload(dialog).start().
	 */
	public UploadFileThread setmDialogUpload(DialogUpload mDialogUpload) {
		this.mDialogUpload = mDialogUpload;
		return this;
	}

}
