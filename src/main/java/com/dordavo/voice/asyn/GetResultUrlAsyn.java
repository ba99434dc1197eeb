/*
 * Asks the server for the result of a conversion by its unique ID and shows that result as a web
 * page. doInBackground posts the token and the ID, parses the JSON reply into fields, and returns
 * a ResultCode. onPostExecute reads those fields on the UI thread and either opens the URL in the
 * player or a web activity, or toasts an error. A progress dialog covers the whole request.
 */
package com.dordavo.voice.asyn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.PlayerActivity;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.HttpUtils;
import com.dordavo.voice.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetResultUrlAsyn extends AsyncTask<String, Integer, ResultCode> {

	private Context mContext;
	private String UniqueID;
	private String FileUrl;
	private String ErrorDesc;
	private int UploadResult;
	private ProgressDialog progressDialog;
	private BaseApplication mApp;

	public GetResultUrlAsyn(Context context) {
		super();
		this.mContext = context;
		mApp = (BaseApplication) mContext.getApplicationContext();
	}

	@Override
	protected ResultCode doInBackground(String... params) {
		ResultCode result = new ResultCode();
		try {
			// params[0] is required. If execute() gets no arguments, the index error is caught
			// below and reported as a request error.
			UniqueID = params[0];
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("token", mApp.getUserToken());
			reqParams.put("uniqueID", UniqueID);
			String resultStr = HttpUtils.submitPostData(mContext,
					"Audio/Result", reqParams, null);
			// A body of exactly "2" skips JSON parsing and is returned as state 2, which
			// onPostExecute handles in its non-success branch.
			if (resultStr.equals("2")) {
				result.setState(2);
			} else {
				JSONObject jsonObject = new JSONObject(resultStr);
				if (!jsonObject.isNull("Code")) {
					if (1 == jsonObject.getInt("Code")) {
						result.setState(1);
						JSONObject Data = jsonObject.optJSONObject("Data");
						UploadResult = Data.optInt("UploadResult");
						ErrorDesc = Data.optString("ErrorDesc");
						// The token is appended as a query parameter; for example, a FileUrl of
						// "r?id=7" and a token "t" give "r?id=7&Token=t".
						FileUrl = Data.optString("FileUrl") + "&Token="
								+ mApp.getUserToken();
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
			// Code 1 only means the request itself worked. UploadResult must also be 1; otherwise
			// the server's ErrorDesc is shown.
			if (UploadResult == 1) {
				if(mContext instanceof PlayerActivity){
					((PlayerActivity)mContext).showResultWeb(FileUrl);
				}else{
					Utility.openWebActivity(mContext, FileUrl, "转化结果");
				}
			} else {
				Utility.toastGolbalMsg(mContext, ErrorDesc);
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
		progressDialog.setContentView(Utility.getView(mContext, "正在获取转换结果，请稍候..."));
	}

}
