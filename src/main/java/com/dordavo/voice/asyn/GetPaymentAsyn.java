/*
 * Requests the payment information for one order from "Audio/Payment" and shows it in a
 * DetailPayingView. The order id comes from the first execute argument. doInBackground builds a
 * PaymentModel from Data: the coupon count, the usable amount, the order itself parsed by
 * AudioModel.parseAudioModel, and a list of coupons. onPostExecute passes the model to the view
 * registered with setFragmentPaying. State 1 means success, 2 echoes a "2" reply from the HTTP
 * helper, and 0 covers failures, which are shown as a toast.
 */
package com.dordavo.voice.asyn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.model.AudioModel;
import com.dordavo.voice.model.CouponListModel;
import com.dordavo.voice.model.PaymentModel;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.HttpUtils;
import com.dordavo.voice.util.OutLog;
import com.dordavo.voice.util.Utility;
import com.dordavo.voice.view.DetailPayingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPaymentAsyn extends AsyncTask<String, Integer, ResultCode> {

	private Context mContext;
	private BaseApplication mApp;
	private ProgressDialog progressDialog;
	/**
	 * Stays null until a Code 1 response is parsed; it is read only when the state is 1.
	 */
	PaymentModel paymentModel;
	private DetailPayingView fPaying;
	private String orderId;

	public GetPaymentAsyn(Context context) {
		super();
		this.mContext = context;
		this.mApp = (BaseApplication) context.getApplicationContext();
	}

	@Override
	protected ResultCode doInBackground(String... params) {
		ResultCode result = new ResultCode();
		String returnString = null;
		try {
			orderId = params[0];

			OutLog.write("request=", "GetPaymentAsyn-" + orderId);

			Map<String, String> nameValuePairs = new HashMap<String, String>();
			nameValuePairs.put("Token", mApp.getUserToken());
			nameValuePairs.put("orderId", orderId);

			returnString = HttpUtils.submitPostData(mContext,
					"Audio/Payment", nameValuePairs, null);
			if (returnString.equals("2")) {
				result.setState(2);
				return result;
			}

			JSONObject jo = new JSONObject(returnString);
			if (!jo.isNull("Code")) {
				if (1 == jo.optInt("Code")) {
					result.setState(1);
					JSONObject data = jo.optJSONObject("Data");
					
					paymentModel = new PaymentModel();
					paymentModel.setAvailableCoupon(data.optInt("AvailableCoupon"));
					// UseableAmount is read with optInt, so a fractional amount in the reply is
					// truncated, e.g. 12.5 becomes 12.
					paymentModel.setUseableAmount(data.optInt("UseableAmount"));
					
					JSONObject jo1 = data.optJSONObject("OrderLog");
					paymentModel.setOrderLog(AudioModel.parseAudioModel(jo1));
					
					List<CouponListModel> lists = new ArrayList<CouponListModel>();
					CouponListModel model1;
					// A missing CouponList yields null and the length() call throws. That turns
					// the whole result into state 0, even though state 1 was already set.
					JSONArray array = data.optJSONArray("CouponList");
					for(int i = 0;i < array.length();i++) {
						jo1 = array.getJSONObject(i);
						model1 = CouponListModel.parseCouponListModel(jo1);
						lists.add(model1);
					}
					paymentModel.setCouponList(lists);
				} else {
					result.setState(0);
					result.setMsg(jo.optString("Msg"));
				}
			} else {
				result.setState(0);
				result.setMsg(jo.optString("Msg"));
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
		if (result.getState() == 1) {
			// Nothing is shown on success unless setFragmentPaying was called before the task
			// finished.
			if (fPaying != null)
				fPaying.updateView(paymentModel);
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
		progressDialog.setContentView(Utility.getView(mContext, "正在获取，请稍候..."));
	}

	/**
	 * Chainable setter; call it before execute so the view is in place when onPostExecute runs.
	 */
	public GetPaymentAsyn setFragmentPaying(DetailPayingView detailPayingView) {
		this.fPaying = detailPayingView;
		return this;
	}
}
