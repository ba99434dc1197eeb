/*
 * Requests payment for an order in the background and hands the server's payment data to
 * ToPayActivity. doInBackground posts the token, order id, pay type and coupon. When Code is 1, it
 * keeps Data as a raw string for pay type "1" or builds a PayReq from its JSON fields for pay type
 * "2". onPostExecute passes orderInfo and request to paySuccess, so either may be null for other
 * pay types. Pay type "0" also gets a toast, and the spinner from onPreExecute is dismissed on
 * every outcome.
 */
package com.dordavo.voice.asyn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.ToPayActivity;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.HttpUtils;
import com.dordavo.voice.util.OutLog;
import com.dordavo.voice.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ToPayAsyn extends AsyncTask<String, Integer, ResultCode> {
	private Context mContext;
	private BaseApplication mApp;
	private ProgressDialog progressDialog;
	/**
	 * Stays null unless pay type is "2" and the reply succeeds, yet paySuccess receives it in
	 * every successful case.
	 */
	private PayReq request = null;
	/**request Params*/
	private String orderId;
	private String paytype;
	private String couponId;
	private String orderInfo;
	public ToPayAsyn(Context mContext){
		this.mContext = mContext;
		this.mApp = (BaseApplication)mContext.getApplicationContext();
	}
	@Override
	protected ResultCode doInBackground(String... reqs) {
		ResultCode mResult = new ResultCode();
		try {
			// reqs needs at least three entries; fewer make the outer catch report the generic
			// error with state 0.
			orderId = reqs[0];
			paytype = reqs[1];
			couponId = reqs[2];
			OutLog.write("request=", "ToPayAsyn-"+orderId+","+paytype+","+couponId);
			Map<String, String> params = new HashMap<String, String>();
			params.put("Token", mApp.getUserToken());
			params.put("orderId", orderId);
			params.put("paytype",paytype);
			params.put("couponId",couponId);
			params.put("OrderWay", "android");
			
			String result = HttpUtils.submitPostData(mContext,"Audio/PayBilling", params, null);

			if (result.equals("2")) {
				mResult.setState(2);
				mResult.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
			}else{
				JSONObject jo = new JSONObject(result);
				if (!jo.isNull("Code")) {
					// optInt yields 0 for a non-numeric Code, so such a reply is treated as a
					// failure without throwing.
					if (1 == jo.optInt("Code")){ //OK
						mResult.setState(1);
						if("1".equals(paytype)){
							orderInfo = jo.optString("Data");
						}else if("2".equals(paytype)){
							// Data holds a JSON string that is parsed a second time; if it does
							// not parse, the JSONException reaches the outer catch and the state
							// becomes 0.
							JSONObject jo1 = new JSONObject(jo.optString("Data"));
							String appid = jo1.optString("appid");
							String noncestr = jo1.optString("noncestr");
							String packageValue = jo1.optString("package");
							String partnerid = jo1.optString("partnerid");
							String prepayid = jo1.optString("prepayid");
							String sign = jo1.optString("sign");
							String timestamp = jo1.optString("timestamp");
							request = new PayReq();
							request.appId = appid;
							request.nonceStr = noncestr;
							request.packageValue = packageValue;
							request.partnerId = partnerid;
							request.prepayId = prepayid;
							request.sign = sign;
							request.timeStamp = timestamp;
						}
						// Msg is kept even on success so onPostExecute can show it for pay type
						// "0". optString returns an empty string when Msg is missing, which
						// selects the fixed success text.
						mResult.setMsg(jo.optString("Msg"));
					}else{
						mResult.setState(0);
						mResult.setMsg(jo.optString("Msg"));
					}
				}else{
					mResult.setState(0);
					mResult.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mResult.setState(0);
			mResult.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
		}
		return mResult;
	}
	@Override
	protected void onPostExecute(ResultCode result) {
		super.onPostExecute(result);
		if(result.getState() == 1){
			// Only pay type "0" is toasted here; types "1" and "2" leave feedback to paySuccess.
			if("0".equals(paytype)){
				if(TextUtils.isEmpty(result.getMsg())){
					Utility.toastGolbalMsg(mContext, "支付成功");
				}
				else Utility.toastGolbalMsg(mContext, result.getMsg());
				
			}
			// Called for every successful pay type, including "0", where both orderInfo and
			// request are still null.
			if(mContext instanceof ToPayActivity){
				((ToPayActivity)mContext).paySuccess(orderInfo,request);
			}
		}else{
			Utility.toastGolbalMsg(mContext,result.getMsg());
		}
		Utility.dismissDialog(progressDialog);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog=new ProgressDialog(mContext);
	    progressDialog.setIndeterminate(true);
	    progressDialog.setCancelable(true);
	    progressDialog.setCanceledOnTouchOutside(false);
	    progressDialog.show();
	    progressDialog.setContentView(Utility.getView(mContext,"正在验证，请稍候..."));
	}

}
