/*
 * Loads the user's coupon list in the background and hands it to MyCouponActivity. doInBackground
 * posts the token with fee "0" and, on a Code 1 reply, fills lists from the Data array with one
 * CouponModel per item. onPostExecute passes lists to the activity whatever the result, then
 * toasts the message when the state is not 1. No progress dialog is shown.
 */
package com.dordavo.voice.asyn;

import android.content.Context;
import android.os.AsyncTask;

import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.MyCouponActivity;
import com.dordavo.voice.model.CouponModel;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.HttpUtils;
import com.dordavo.voice.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCouponListAsyn extends AsyncTask<String, Integer, ResultCode> {
	private Context mContext;
	private BaseApplication mApp;
	/**
	 * Created once in the constructor and filled in the background; after a failure it holds only
	 * what was added before the error, empty if nothing was.
	 */
	List<CouponModel> lists;

	public GetCouponListAsyn(Context context) {
		this.mContext = context;
		mApp = (BaseApplication) context.getApplicationContext();
		lists=new ArrayList<CouponModel>();
	}

	@Override
	protected ResultCode doInBackground(String... reqs) {
		ResultCode resultCode = new ResultCode();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Token", mApp.getUserToken());
			params.put("fee", "0");

			String strResult = HttpUtils.submitPostData(mContext,
					"Audio/CouponList", params, null);
			// A raw "2" reply sets state 2 with no message.
			if (strResult.equals("2")) {
				resultCode.setState(2);
			} else {
				JSONObject jo = new JSONObject(strResult);
				// optInt gives 0 when Code is missing or not numeric, so such a reply takes the
				// error branch, and optString makes an absent Msg an empty string.
				if (1 == jo.optInt("Code")) {
					// Only Code 1 is success; any other reply is an error with the server's Msg.
					resultCode.setState(1);
					// A null or missing Data still counts as success, leaving the list empty.
					if (!jo.isNull("Data")) {
						JSONArray array = jo.getJSONArray("Data");
						lists.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							CouponModel model=new CouponModel();
							// Each field uses an opt getter, so a missing key yields 0, false or
							// an empty string instead of failing the whole list.
							model.setUserCouponID(item.optInt("UserCouponID"));
							model.setCouponName(item.optString("CouponName"));
							model.setExpirationTime(item.optString("ExpirationTime"));
							model.setExpirationed(item.optBoolean("Expirationed"));
							model.setCouponType(item.optInt("CouponType"));
							model.setCouponValue(item.optString("CouponValue"));
							lists.add(model);
						}
					}
				} else {
					resultCode.setState(0);
					resultCode.setMsg(jo.optString("Msg"));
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
		// The activity gets the list before any error toast, so its screen updates even when the
		// request failed.
		if (mContext instanceof MyCouponActivity) {
			MyCouponActivity myCouponActivity = (MyCouponActivity) mContext;
			myCouponActivity.updateData(lists);
		}
		if (result.getState() != 1) {
			Utility.toastGolbalMsg(mContext, result.getMsg());
		}

	}

}
