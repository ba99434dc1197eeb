/*
 * Deletes an order on the server in the background and tells the user how it went. onPreExecute
 * puts up a progress dialog. doInBackground sends the user token and the order id, which must be
 * the first execute argument, and parses the reply into a ResultCode plus IsSuccess and Message.
 * onPostExecute toasts the result, reloads the adapter's list after a successful delete, and
 * closes the dialog.
 */
package com.dordavo.voice.asyn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.HttpUtils;
import com.dordavo.voice.util.OutLog;
import com.dordavo.voice.util.Utility;
import com.dordavo.voice.view.YunFileAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeleteOrderAsyn extends AsyncTask<String, Integer, ResultCode> {
	private Context mContext;
	private String orderId;
	private ProgressDialog progressDialog;
	private BaseApplication mApp;
	/**
	 * Set in doInBackground only for a Code 1 reply and read in onPostExecute afterwards; Message
	 * is the server's explanation toasted when IsSuccess is false.
	 */
	private boolean IsSuccess;
	private String Message;
	private YunFileAdapter mYunFileAdapter;

	public DeleteOrderAsyn(Context context,YunFileAdapter yunFileAdapter) {
		this.mContext = context;
		this.mYunFileAdapter = yunFileAdapter;
		mApp = (BaseApplication) context.getApplicationContext();
	}

	@Override
	protected ResultCode doInBackground(String... reqs) {
		ResultCode resultCode = new ResultCode();
		try {
			// With no argument this throws, and the catch makes it state 0 with the generic error
			// text.
			orderId = reqs[0];
			OutLog.write("request=", "DeleteOrderAsyn-" + orderId);
			Map<String, String> params = new HashMap<String, String>();
			params.put("Token", mApp.getUserToken());
			params.put("orderId", orderId);

			String strResult = HttpUtils.submitPostData(mContext,
					"Audio/DelOrder", params, null);
			// A raw "2" reply skips JSON parsing and yields state 2, treated as a failure in
			// onPostExecute.
			if (strResult.equals("2")) {
				resultCode.setState(2);
				resultCode.setMsg(mContext.getResources().getString(
						R.string.req_msg_erro));
			} else {
				JSONObject jo = new JSONObject(strResult);
				if (!jo.isNull("Code")) {
					// Code 1 only means the request was handled; whether the order was deleted
					// comes from Data's IsSuccess. Other codes show the server's Msg, and a
					// missing Code shows the generic error.
					if (1 == jo.optInt("Code")) {
						resultCode.setState(1);
						JSONObject jodata = jo.optJSONObject("Data");
						IsSuccess = jodata.optBoolean("IsSuccess");
						Message = jodata.optString("Message");
					} else {
						resultCode.setState(0);
						resultCode.setMsg(jo.getString("Msg"));
					}
				} else {
					resultCode.setState(0);
					resultCode.setMsg(mContext.getResources().getString(
							R.string.req_msg_erro));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultCode.setState(0);
			resultCode
					.setMsg(mContext.getResources().getString(
							R.string.req_msg_erro));
		}
		return resultCode;
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		super.onPostExecute(result);
		if (result.getState() == 1) {
			if (IsSuccess) {
				//加载列表
				if(mYunFileAdapter!=null){
					// Reloads the list so the deleted order disappears; a null adapter just skips
					// the reload.
					mYunFileAdapter.UpdateListData();
				}
				Utility.toastGolbalMsg(mContext,"删除成功");
			}else{
				Utility.toastGolbalMsg(mContext,Message);
			}
		} else {
			Utility
					.toastGolbalMsg(mContext, result.getMsg());
		}
		// All branches lead here, so the dialog is dismissed on success and failure alike.
		Utility.dismissDialog(progressDialog);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		// Back can cancel the dialog, a touch outside cannot; the custom view is set after show()
		// since ProgressDialog builds its own layout when first shown.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		progressDialog.setContentView(Utility.getView(mContext,
				"正在操作，请稍候..."));
	}
}
