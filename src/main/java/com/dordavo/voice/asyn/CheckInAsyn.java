/*
 * Performs the user's check-in in the background and credits the awarded score to the locally
 * cached balance. doInBackground posts the user token and, on a Code 1 reply, reads CheckInCode,
 * CheckInMsg and TodayCheckInScore from Data. onPostExecute adds the score to the base config's
 * usable score and tells a MainVoicesActivity context, then toasts a message and closes the
 * progress dialog that onPreExecute opened.
 */
package com.dordavo.voice.asyn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.MainVoicesActivity;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.HttpUtils;
import com.dordavo.voice.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckInAsyn extends AsyncTask<String, Integer, ResultCode> {
	private Context mContext;
	/**
	 * These defaults hold until a Code 1 reply overwrites them; a Data object lacking the keys
	 * leaves CheckInCode 0, which counts as a failed check-in, and a score of 0.
	 */
	private int CheckInCode = 0;
	private String CheckInMsg = "";
	private int TodayCheckInScore = 0;
	private ProgressDialog progressDialog;
	private BaseApplication mApp;

	public CheckInAsyn(Context context) {
		this.mContext = context;
		mApp = (BaseApplication) context.getApplicationContext();
	}

	@Override
	protected ResultCode doInBackground(String... reqs) {
		ResultCode resultCode = new ResultCode();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", mApp.getUserToken());
			String strResult = HttpUtils.submitPostData(mContext, "Audio/checkin",
					params, null);
			// A raw reply of "2" sets state 2 without a message, unlike the other failure
			// branches.
			if (strResult.equals("2")) {
				resultCode.setState(2);
			} else {
				JSONObject jo = new JSONObject(strResult);
				if (!jo.isNull("Code")) {
					// getInt throws when Code is not a number, and the catch turns that into the
					// generic error.
					if (1 == jo.getInt("Code")) {
						resultCode.setState(1);
						JSONObject jodata = jo.optJSONObject("Data");
						CheckInCode = jodata.optInt("CheckInCode");
						CheckInMsg = jodata.optString("CheckInMsg");
						TodayCheckInScore = jodata.optInt("TodayCheckInScore");

					} else {
						resultCode.setState(0);
						resultCode.setMsg(jo.getString("Msg"));
					}
				} else {
					resultCode.setState(0);
					resultCode.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			resultCode.setState(0);
			resultCode.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
		}
		return resultCode;
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		super.onPostExecute(result);
		if (result.getState() == 1) {
			// CheckInCode 1 is the only success value; any other value toasts CheckInMsg as the
			// reason.
			if(CheckInCode==1){
				int userScore = mApp.getBaseConfig().getUseableScore();
				// set new userscode
				userScore+=TodayCheckInScore;
				mApp.getBaseConfig().setUseableScore(userScore);
				// Only a MainVoicesActivity context is notified; any other caller just sees the
				// toast.
				if (mContext instanceof MainVoicesActivity) {
					MainVoicesActivity mMainVoicesActivity = (MainVoicesActivity) mContext;
					mMainVoicesActivity.checkInSuccess();
				}
				// Falls back to a fixed success text when the server sends an empty CheckInMsg.
				if(!TextUtils.isEmpty(CheckInMsg)){
					Utility.toastGolbalMsg(mContext,CheckInMsg);
				}else{
					Utility.toastGolbalMsg(mContext,"签到成功");
				}
			}else{
				Utility.toastGolbalMsg(mContext,CheckInMsg);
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
		progressDialog.setContentView(Utility.getView(mContext,
				"正在验证，请稍候..."));
	}
}
