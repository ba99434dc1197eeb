/*
 * Fetches two option lists for the additional-info dialog, item types and field types, from the
 * "Audio/orderparams" endpoint. No execute arguments are read; only the user token is sent.
 * doInBackground appends each entry of Data.ItemTypeSet and Data.FieldTypeSet to the two lists as
 * an OrderTypeModel. onPostExecute passes both lists to the dialog set through setmDialog, so that
 * setter must be called before the task finishes for anything to be shown. A progress dialog
 * covers the request from onPreExecute until onPostExecute.
 */
package com.dordavo.voice.asyn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.HttpUtils;
import com.dordavo.voice.util.Utility;
import com.dordavo.voice.view.AdditionalTypeView.OrderTypeModel;
import com.dordavo.voice.view.DialogAdditionalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOrderParamsAsyn extends
		AsyncTask<String, Integer, ResultCode> {

	private Context mContext;
	private BaseApplication mApp;
	private ProgressDialog progressDialog;
	private List<OrderTypeModel> ItemTypeLists;
	private List<OrderTypeModel> FieldTypeLists;
	private DialogAdditionalInfo mDialog;
	
	public GetOrderParamsAsyn(Context context) {
		super();
		this.mContext = context;
		this.mApp = (BaseApplication) context.getApplicationContext();
		this.ItemTypeLists = new ArrayList<OrderTypeModel>();
		this.FieldTypeLists = new ArrayList<OrderTypeModel>();
		
	}

	@Override
	protected ResultCode doInBackground(String... params) {
		ResultCode result = new ResultCode();
		String returnString = null;
		try {
			Map<String, String> nameValuePairs = new HashMap<String, String>();
			// The parameter key is spelled "token" in lower case for this endpoint.
			nameValuePairs.put("token", mApp.getUserToken());

			returnString = HttpUtils.submitPostData(mContext, "Audio/orderparams",
					nameValuePairs, null);
			if (returnString.equals("2")) {
				result.setState(2);
				return result;
			}

			JSONObject jo = new JSONObject(returnString);
			if (!jo.isNull("Code")) {
				// Uses getInt rather than optInt, so a non-numeric Code throws and ends in the
				// catch with state 0.
				if (1 == jo.getInt("Code")) {
					result.setState(1);

					JSONObject payItem = jo.optJSONObject("Data");

					JSONArray itemType = payItem.optJSONArray("ItemTypeSet");
					// If ItemTypeSet is missing, optJSONArray gives null and the length() call
					// throws. The result then becomes state 0, even though state 1 was already set
					// above.
					for (int i = 0; i < itemType.length(); i++) {
						JSONObject item = itemType.getJSONObject(i);
						OrderTypeModel typeModel = new OrderTypeModel();
						typeModel.setName(item.optString("Name"));
						typeModel.setValue(item.optInt("Value"));
						// Entries keep the server's order, and Value defaults to 0 when absent.
						ItemTypeLists.add(typeModel);
					}
					JSONArray fieldType = payItem.optJSONArray("FieldTypeSet");
					for (int i = 0; i < fieldType.length(); i++) {
						JSONObject item = fieldType.getJSONObject(i);
						OrderTypeModel typeModel = new OrderTypeModel();
						typeModel.setName(item.optString("Name"));
						typeModel.setValue(item.optInt("Value"));
						FieldTypeLists.add(typeModel);
					}
				} else {
					result.setState(0);
					// getString throws when Msg is missing, which also lands in the catch with the
					// generic message.
					result.setMsg(jo.getString("Msg"));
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
			// With no dialog set, a successful fetch is discarded without any visible effect.
			if(mDialog != null)
				mDialog.InitData(ItemTypeLists, FieldTypeLists);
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
		progressDialog.setContentView(Utility.getView(mContext, "请稍候..."));
	}

	/**
	 * Returns this so it can be chained between the constructor and execute, e.g. new
	 * GetOrderParamsAsyn(ctx).setmDialog(d).execute().
	 */
	public GetOrderParamsAsyn setmDialog(DialogAdditionalInfo dialogComment) {
		this.mDialog = dialogComment;
		return this;
	}
	
}
