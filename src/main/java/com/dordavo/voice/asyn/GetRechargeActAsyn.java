/*
 * Loads the current recharge promotion from "Audio/RechargeAct" and passes it to RechargeActivity
 * to build the recharge options. Only the token is sent; no execute arguments are read.
 * doInBackground fills the RechargeActModel made in the constructor with the activity id, name,
 * minimum amount, preset amounts with their tips, and the custom-amount settings. onPostExecute
 * passes the model to the activity when the state is 1, or shows the message as a toast otherwise.
 * A progress dialog is shown from onPreExecute until onPostExecute dismisses it.
 */
package com.dordavo.voice.asyn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.RechargeActivity;
import com.dordavo.voice.model.PaymentItemModel;
import com.dordavo.voice.model.RechargeActModel;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.HttpUtils;
import com.dordavo.voice.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRechargeActAsyn extends AsyncTask<String, Integer, ResultCode> {

	private Context mContext;
	private BaseApplication mApp;
	private ProgressDialog progressDialog;
	/**
	 * Created in the constructor and filled in place by doInBackground, so the activity gets a
	 * model object on success.
	 */
	private RechargeActModel mRechargeActModel;

	public GetRechargeActAsyn(Context context) {
		super();
		this.mContext = context;
		this.mApp = (BaseApplication) context.getApplicationContext();
		this.mRechargeActModel = new RechargeActModel();
	}

	@Override
	protected ResultCode doInBackground(String... params) {
		ResultCode result = new ResultCode();
		String returnString = null;
		try {

			Map<String, String> nameValuePairs = new HashMap<String, String>();
			nameValuePairs.put("Token", mApp.getUserToken());

			returnString = HttpUtils.submitPostData(mContext,
					"Audio/RechargeAct", nameValuePairs, null);
			// The "2" reply also gets the generic error message here, so the failure toast in
			// onPostExecute has text.
			if (returnString.equals("2")) {
				result.setState(2);
				result.setMsg(mContext.getResources().getString(
						R.string.req_msg_erro));
				return result;
			}

			JSONObject jo = new JSONObject(returnString);
			if (!jo.isNull("Code")) {
				if (1 == jo.optInt("Code")) {
					result.setState(1);
					JSONObject jo1 = jo.optJSONObject("Data");
					
					mRechargeActModel.setActivityID(jo1.optString("ActivityID", ""));
					mRechargeActModel.setActivityName(jo1.optString("ActivityName", ""));
					// The defaults given to the opt calls turn absent fields into empty strings, 0
					// or false instead of failing the request.
					mRechargeActModel.setMinAmount(jo1.optDouble("MinAmount", 0d));
					List<PaymentItemModel> amountItemSet = new ArrayList<PaymentItemModel>();
					PaymentItemModel model1;
					JSONArray array = jo1.optJSONArray("AmountItemSet");
					// AmountItemSet is required: if it is absent, array is null and length()
					// throws, which ends in state 0.
					for(int i = 0;i < array.length();i++) {
						JSONObject item = array.getJSONObject(i);
						model1 = new PaymentItemModel();
						// PayAmount is read as an int, so a reply of 50.8 is stored as 50.
						model1.setPayAmount(item.optInt("PayAmount"));
						model1.setPayTips(item.optString("PayTips", ""));
						model1.setActivityTips(item.optString("ActivityTips", ""));
						amountItemSet.add(model1);
					}
					mRechargeActModel.setAmountItemSet(amountItemSet);
					mRechargeActModel.setCustomAmountActivityTipsFromat(jo1.optString("CustomAmountActivityTipsFromat",""));
					mRechargeActModel.setSmallerThanMinAmountTips(jo1.optString("SmallerThanMinAmountTips", ""));
					mRechargeActModel.setShowCustomAmount(jo1.optBoolean("ShowCustomAmount", false));
					mRechargeActModel.setActivityType(jo1.optInt("ActivityType", 0));
				} else {
					result.setState(0);
					// getString throws if Msg is absent, which falls to the catch and its generic
					// message.
					result.setMsg(jo.getString("Msg"));
				}
			} else {
				result.setState(0);
				result.setMsg(mContext.getResources().getString(
						R.string.req_msg_erro));
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setState(0);
			result.setMsg(mContext.getResources().getString(
					R.string.req_msg_erro));
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		super.onPostExecute(result);
		int code = result.getState();
		if (code == 1) {
			// The model is delivered only when the constructor was given a RechargeActivity as its
			// context.
			if (mContext instanceof RechargeActivity) {
				((RechargeActivity) mContext).updateRechargeGroup(mRechargeActModel);
			}
		} else {
			Utility.toastGolbalMsg(mContext, result.getMsg());
		}
		// Runs after either branch, so the dialog closes on success and failure alike.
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
		progressDialog.setContentView(Utility.getView(mContext, "正在查询活动信息，请稍候..."));
	}
}
