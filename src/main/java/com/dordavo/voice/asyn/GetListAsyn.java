/*
 * Fetches one page of audio orders from the "Audio/List" endpoint on a background thread and
 * passes the parsed items to whichever view was supplied. doInBackground fills the shared lists
 * and TotalItemCount fields and returns a ResultCode. Its state is 1 on success, 2 when the HTTP
 * helper returns "2", and 0 otherwise. onPostExecute then reads those same fields on the UI
 * thread. Callers pass the audio state and the page index as the two execute arguments, in that
 * order.
 */
package com.dordavo.voice.asyn;

import android.content.Context;
import android.os.AsyncTask;

import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.FragmentThird;
import com.dordavo.voice.model.AudioModel;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.HttpUtils;
import com.dordavo.voice.util.OutLog;
import com.dordavo.voice.util.Utility;
import com.dordavo.voice.view.OrderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetListAsyn extends
		AsyncTask<String, Integer, ResultCode> {
	private Context mContext;
	private BaseApplication mApp;
	private String Pageindex;
	private String AudioState;
	private OrderListView mListView;
	private FragmentThird mFragmentThird;
	private int PageIndex;
	private int PageSize;
	/**
	 * Filled in doInBackground and read in onPostExecute; it stays empty unless the server answers
	 * Code 1 with a non-null LogSet.
	 */
	List<AudioModel> lists;
	private int TotalItemCount = 0;

	public GetListAsyn(Context context, OrderListView orderListView,
			FragmentThird fragmentThird) {
		super();
		this.mContext = context;
		this.mListView = orderListView;
		this.mFragmentThird = fragmentThird;
		this.mApp = (BaseApplication) context.getApplicationContext();
		this.lists = new ArrayList<AudioModel>();
		TotalItemCount = 0;
	}

	@Override
	protected ResultCode doInBackground(String... params) {
		ResultCode result = new ResultCode();
		String returnString = null;
		try {
			AudioState = params[0];
			Pageindex = params[1];

			OutLog.write("request=", "GetListAsyn-" + AudioState + ","
					+ Pageindex);

			Map<String, String> nameValuePairs = new HashMap<String, String>();
			nameValuePairs.put("Token", mApp.getUserToken());
			nameValuePairs.put("AudioState", AudioState);
			nameValuePairs.put("Pageindex", Pageindex);
			// The page size sent is fixed at 20, whatever the caller wants.
			nameValuePairs.put("Pagesize", "20");

			returnString = HttpUtils.submitPostData(mContext, "Audio/List",
					nameValuePairs, null);
			// A raw reply of "2" returns before any JSON parsing, so the views get an empty list
			// with state 2.
			if (returnString.equals("2")) {
				result.setState(2);
				return result;
			}
			JSONObject jo1;
			JSONObject jo = new JSONObject(returnString);
			if (!jo.isNull("Code")) {
				if (1 == jo.optInt("Code")) {
					result.setState(1);

					jo1 = jo.optJSONObject("Data");
					
					TotalItemCount = jo1.optInt("TotalItemCount");
					PageIndex = jo1.optInt("PageIndex");
					PageSize = jo1.optInt("PageSize");
					
					if(!jo1.isNull("LogSet")){
						JSONArray ja2 = jo1.getJSONArray("LogSet");
						// Cleared just before parsing, so the list holds only the items of this
						// response.
						lists.clear();
						AudioModel model;
						for (int i = 0; i < ja2.length(); i++) {
							JSONObject jo2 = ja2.getJSONObject(i);
							model = AudioModel.parseAudioModel(jo2);
							lists.add(model);
						}
					}
				} else {
					result.setState(0);
					result.setMsg(jo.optString("Msg"));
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
		// Only one receiver is notified, and the list view takes priority over the fragment. The
		// views get the list and state even on failure, so with states 0 and 2 the list is empty.
		if(mListView != null)
			mListView.onReceiveResult(lists,result.getState(),TotalItemCount);
		else if(mFragmentThird != null)
			mFragmentThird.update(lists,result.getState(),TotalItemCount);
		
		// Any state other than 1, including 2, shows the result's message as a toast.
		if (result.getState() == 1) {
		} else {
			Utility.toastGolbalMsg(mContext, result.getMsg());
		}
	}
}
