/*
 * Checks the server for a newer app version and shows an update dialog. The current version is
 * posted, and a reply that contains UpdateUrl fills the URL, version, forced flag and note fields.
 * onPostExecute then shows DialogUpdateApk with those values. When noDialog is set and the URL is
 * empty, it instead asks MainVoicesActivity to load an ad. The progress dialog is optional and
 * chosen per instance.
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
import com.dordavo.voice.util.DeviceUtils;
import com.dordavo.voice.util.HttpUtils;
import com.dordavo.voice.util.Utility;
import com.dordavo.voice.view.DialogUpdateApk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetUpdateInfoAsyn extends
		AsyncTask<String, Integer, ResultCode> {

	private Context mContext;
	private BaseApplication mApp;
	private String UpdateUrl;
	private String Version;
	private boolean UpdateForced;
	private String UpdateNote;
	private DialogUpdateApk mDialogUpdateApk;

	/**
	 * Set through setNoDialog. When true, an empty update URL means no update dialog is shown.
	 */
	private boolean noDialog = false;
	private ProgressDialog progressDialog;
	/**
	 * When false, no ProgressDialog is created and progressDialog stays null when it is passed to
	 * the dismiss call.
	 */
	private boolean showProgressDialog;

	public GetUpdateInfoAsyn(Context mContext, boolean showProgressDialog) {
		super();
		this.mContext = mContext;
		this.showProgressDialog = showProgressDialog;
		mApp = (BaseApplication) mContext.getApplicationContext();
	}
	
	/**
	 * Returns this so it can be chained before execute(). It must be set before onPostExecute runs
	 * to have any effect.
	 */
	public GetUpdateInfoAsyn setNoDialog(boolean noDialog) {
		this.noDialog = noDialog;
		return this;
	}

	@Override
	protected ResultCode doInBackground(String... params) {
		ResultCode result = new ResultCode();
		try {
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("nowVersion", DeviceUtils.getVersion(mContext));
			String resultStr = HttpUtils.submitPostData(mContext,
					"androidapp/AppUpdate", reqParams, null);
			if (resultStr.equals("2")) {
				result.setState(2);
			} else {
				JSONObject jsonObject = new JSONObject(resultStr);
				// Success here depends only on the UpdateUrl key being present and non-null, so an
				// empty string still counts as state 1.
				if (!jsonObject.isNull("UpdateUrl")) {
					result.setState(1);
					UpdateUrl = jsonObject.optString("UpdateUrl");
					Version = jsonObject.optString("Version");
					// optBoolean yields false when the key is missing.
					UpdateForced = jsonObject.optBoolean("UpdateForced");
					UpdateNote = jsonObject.optString("UpdateNote");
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
			// For example, noDialog true with UpdateUrl "" leads to getAd(0). With noDialog false,
			// the same reply shows the update dialog with an empty URL.
			if(noDialog && TextUtils.isEmpty(UpdateUrl)){
				if(mContext instanceof MainVoicesActivity){
					((MainVoicesActivity)mContext).getAd(0);
				}
			}else{
				// Created lazily; the null check keeps a single DialogUpdateApk per task instance.
				if (mDialogUpdateApk == null) {
					mDialogUpdateApk = new DialogUpdateApk(mContext);
				}
				mDialogUpdateApk.InitData(UpdateUrl, Version, UpdateForced,
						UpdateNote).show();
			}
		} else {
			Utility.toastGolbalMsg(mContext, result.getMsg());
		}
		Utility.dismissDialog(progressDialog);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showProgressDialog) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			progressDialog.setContentView(Utility.getView(mContext,
					"正在检查更新，请稍候..."));
		}
	}

}
