/*
 * Loads the signed-in user's account data and pushes it to the main screen. doInBackground posts
 * the token and, on a Code 1 reply, copies the fields both into a UserBean and into the
 * application's base config. onPostExecute passes the bean to MainVoicesActivity.initUserInfo, or
 * toasts the error on failure. No progress dialog is shown, so the request runs without visible
 * feedback.
 */
package com.dordavo.voice.asyn;

import android.content.Context;
import android.os.AsyncTask;

import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.MainVoicesActivity;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.model.UserBean;
import com.dordavo.voice.util.HttpUtils;
import com.dordavo.voice.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetUserInfoAsyn extends AsyncTask<String, Integer, ResultCode> {

	private Context mContext;
	private BaseApplication mApp;
	/**
	 * Allocated in the constructor so that doInBackground can fill it and onPostExecute can read
	 * the same object.
	 */
	private UserBean userBean;

	public GetUserInfoAsyn(Context context) {
		super();
		this.mContext = context;
		mApp = (BaseApplication) mContext.getApplicationContext();
		userBean = new UserBean();
	}

	@Override
	protected ResultCode doInBackground(String... params) {
		ResultCode result = new ResultCode();
		try {
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("Token", mApp.getUserToken());
			String resultStr = HttpUtils.submitPostData(mContext,
					"Audio/userbase", reqParams, null);
			if (resultStr.equals("2")) {
				result.setState(2);
			} else {
				JSONObject jsonObject = new JSONObject(resultStr);
				if (!jsonObject.isNull("Code")) {
					if (1 == jsonObject.optInt("Code")) {
						result.setState(1);
						// optJSONObject returns null when Data is absent or not an object. The
						// next call then throws, and the catch reports it as a request error.
						JSONObject Data = jsonObject.optJSONObject("Data");
						userBean.setUserID(Data.optInt("UserID"));
						userBean.setUserName(Data.optString("UserName"));
						userBean.setPhoneNumber(Data.optString("PhoneNumber"));
						userBean.setUseableScore(Data.optInt("UseableScore"));
						userBean.setUseableAmount(Data
								.optDouble("UseableAmount"));
						userBean.setCouponsCount(Data.optInt("CouponsCount"));
						userBean.setInvitationCode(Data.optString("InvitationCode"));
						
						// The same values are also written to the shared base config, so other
						// code that reads it sees the balance, score, phone, ID and invitation
						// code. This happens on the background thread, before onPostExecute runs.
						mApp.getBaseConfig().setUseableAmount(Data.optDouble("UseableAmount"));
						mApp.getBaseConfig().setUseableScore(Data.optInt("UseableScore"));
						mApp.getBaseConfig().setUserPhone(Data.optString("PhoneNumber"));
						// UserID falls back to 0 when it is missing or not a number.
						mApp.getBaseConfig().setUserID(Data.optInt("UserID",0));
						mApp.getBaseConfig().setInvitationCode(Data.optString("InvitationCode"));
					} else {
						result.setState(0);
						result.setMsg(jsonObject.optString("Msg"));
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
			if (mContext instanceof MainVoicesActivity) {
				((MainVoicesActivity) mContext).initUserInfo(userBean);
			}
		} else {
			Utility.toastGolbalMsg(mContext, result.getMsg());
		}
	}

}
