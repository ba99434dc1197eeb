/*
 * Loads the details of one order from the "Audio/OrderDetails" endpoint and shows them in
 * OrderDetailActivity. The order is identified by the uniqueID passed as the first execute
 * argument. onPreExecute opens a progress dialog on the UI thread, and doInBackground copies each
 * field of the response's Data object into the detailModel created in the constructor.
 * onPostExecute either passes that model to the activity or shows the error as a toast, then
 * dismisses the dialog. The ResultCode state is 1 on success, 2 when the HTTP helper answers "2",
 * and 0 for everything else.
 */
package com.dordavo.voice.asyn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.OrderDetailActivity;
import com.dordavo.voice.model.OrderDetailModel;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.HttpUtils;
import com.dordavo.voice.util.OutLog;
import com.dordavo.voice.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetOrderDetailAsyn extends
		AsyncTask<String, Integer, ResultCode> {

	private Context mContext;
	private BaseApplication mApp;
	private ProgressDialog progressDialog;
	private String uniqueID;
	/**
	 * Created once in the constructor and filled in place during doInBackground; it is handed to
	 * the activity only when the state is 1.
	 */
	private OrderDetailModel detailModel;
	
	public GetOrderDetailAsyn(Context context) {
		super();
		this.mContext = context;
		this.mApp = (BaseApplication) context.getApplicationContext();
		this.detailModel = new OrderDetailModel();
	}

	@Override
	protected ResultCode doInBackground(String... params) {
		ResultCode result = new ResultCode();
		String returnString = null;
		try {
			uniqueID = params[0];

			OutLog.write("request=", "GetOrderDetailAsyn-" + uniqueID);

			Map<String, String> nameValuePairs = new HashMap<String, String>();
			nameValuePairs.put("uniqueID", uniqueID);
			nameValuePairs.put("Token", mApp.getUserToken());

			returnString = HttpUtils.submitPostData(mContext,
					"Audio/OrderDetails", nameValuePairs, null);
			// The literal reply "2" is returned as state 2, with no message and no parsing.
			if (returnString.equals("2")) {
				result.setState(2);
				return result;
			}

			JSONObject jo = new JSONObject(returnString);
			// A missing or null Code falls back to the generic request-error string; a Code other
			// than 1 uses the server's Msg instead.
			if (!jo.isNull("Code")) {
				if (1 == jo.optInt("Code")) {
					JSONObject jo1 = jo.optJSONObject("Data");
					result.setState(1);

					detailModel.setOrderID(jo1.optInt("OrderID"));
					detailModel.setAudioName(jo1.optString("AudioName"));
					detailModel.setOrderNumber(jo1.optString("OrderNumber"));
					detailModel.setAudioSeconds(jo1.optInt("AudioSeconds"));
					detailModel.setDurationString(jo1
							.optString("DurationString"));
					detailModel.setAudioUrl(jo1.optString("AudioUrl"));
					detailModel.setUniqueID(jo1.optString("UniqueID"));
					// Amounts default to 0 when absent or not numeric. optInt fields such as
					// OrderID also default to 0, and optString fields become an empty string when
					// missing.
					detailModel.setOrderAmount(jo1.optDouble("OrderAmount", 0));
					detailModel.setCouponAmount(jo1.optDouble("CouponAmount", 0));
					detailModel.setPayAmount(jo1.optDouble("PayAmount", 0));
					detailModel.setLogState(jo1.optInt("LogState"));
					detailModel.setRemark(jo1.optString("Remark"));
					detailModel.setComplatedTime(jo1
							.optString("ComplatedTime"));
					detailModel.setAddDateTime(jo1.optString("AddDateTime"));
					detailModel.setCouponDesc(jo1.optString("CouponDesc"));
					detailModel.setOrderReviewTime(jo1
							.optString("OrderReviewTime"));
					detailModel.setPayTime(jo1.optString("PayTime"));
					detailModel.setEndTime(jo1.optString("EndTime"));
					detailModel.setPayWay(jo1.optInt("PayWay"));
				} else {
					result.setState(0);
					result.setMsg(jo.optString("Msg"));
				}
			} else {
				result.setState(0);
				result.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setState(0);
			result.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		super.onPostExecute(result);
		int code = result.getState();
		if (code == 1) {
			// The update runs only when the context given to the constructor is an
			// OrderDetailActivity; any other context gets no view update.
			if (mContext instanceof OrderDetailActivity) {
				((OrderDetailActivity) mContext).updateView(detailModel);
			}
		} else {
			Utility.toastGolbalMsg(mContext, result.getMsg());
		}
		// Reached after both branches, so the dialog closes whether or not the request succeeded.
		Utility.dismissDialog(progressDialog);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setIndeterminate(true);
		// The back button can cancel the dialog but an outside touch cannot; cancelling the dialog
		// does not stop the task itself.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		progressDialog.setContentView(Utility.getView(mContext, "正在获取，请稍候..."));
	}
}
