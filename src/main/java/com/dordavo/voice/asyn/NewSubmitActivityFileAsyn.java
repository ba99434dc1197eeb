/*
 * Uploads a file together with a plan ID and audio type to Activity/SubmitAppActivityInfo on a
 * worker thread, then reports the result state to WebViewtActivity on the thread that built the
 * object. run() posts a message that shows an upload dialog and sends a POST with client and token
 * headers. The HTTP callback turns the response's Success flag and Tips into a ResultCode and
 * posts it back through the handler. Every input arrives through the constructor, so no setup call
 * is needed before start().
 */
package com.dordavo.voice.asyn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.WebViewtActivity;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.DeviceUtils;
import com.dordavo.voice.util.Utility;

import java.io.File;

import org.json.JSONObject;

public class NewSubmitActivityFileAsyn extends Thread {

    private BaseApplication mApp;
    private Context mContext;
    private String PlanID;
    private String AudioType;
    private ProgressDialog progressDialog;
    private File activityFile;
    /**
     * Sent as the OrderWay body field; fixed at "2" for every upload from this class.
     */
    private String OrderWay = "2";

    private HttpUtils xHttpUtils;
    private final int SHOWPROGRESSDIALOG = 1000;
    private final int RESPONSECODE = 1001;
    private String ExtAttr1;
    /**
     * Bound at construction to the constructing thread's Looper, so this object must be created on
     * a thread with one; onPreExecute and onPostExecute run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOWPROGRESSDIALOG:
                    onPreExecute();
                    break;

                case RESPONSECODE:
                    onPostExecute((ResultCode) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    public NewSubmitActivityFileAsyn(Context context, File activityFile, String PlanID, String AudioType) {
        this.mContext = context;
        this.mApp = (BaseApplication) context.getApplicationContext();
        this.activityFile = activityFile;
        this.PlanID = PlanID;
        this.AudioType = AudioType;
    }

    @Override
    public void run() {
        // Queued before the upload starts; the handler handles messages in order, so the dialog
        // exists before onPostExecute dismisses it.
        mHandler.sendEmptyMessage(SHOWPROGRESSDIALOG);
        RequestParams params = new RequestParams();
        params.addHeader("ClientType", DeviceUtils.getClientType());
        params.addHeader("ClientVersion", DeviceUtils.getVersion(mContext));
        params.addHeader("Token", mApp.getUserToken());
        // The file goes into the body under the name File next to the text fields; UserID becomes
        // a string by concatenation with an empty string.
        params.addBodyParameter("File", activityFile);
        params.addBodyParameter("UserID", mApp.getBaseConfig().getUserID() + "");
        params.addBodyParameter("PlanID", PlanID);
        params.addBodyParameter("OrderWay", OrderWay);
        params.addBodyParameter("AudioType", AudioType);
        String urlPath = "https://api.example/api/Activity/SubmitAppActivityInfo";

        xHttpUtils = new HttpUtils();
        final ResultCode code = new ResultCode();
        xHttpUtils.send(HttpRequest.HttpMethod.POST, urlPath, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                code.setState(0);
                code.setMsg(msg);

                Message message = new Message();
                message.what = RESPONSECODE;
                message.obj = code;
                mHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject jo = new JSONObject(result);
                    boolean Success = jo.optBoolean("Success");
                    ExtAttr1 = jo.optString("ExtAttr1");
                    // The server's Success flag sets the state directly: true gives 1, false gives
                    // 0, and Tips becomes the message either way.
                    if (Success) {
                        code.setState(1);
                        code.setMsg(jo.optString("Tips"));
                    } else {
                        code.setState(0);
                        code.setMsg(jo.optString("Tips"));
                    }
                } catch (Exception e) {
                    // A body that is not valid JSON ends here as state 0 with the generic error
                    // string.
                    code.setState(0);
                    code.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
                }
                Message message = new Message();
                message.what = RESPONSECODE;
                message.obj = code;
                mHandler.sendMessage(message);
            }
        });
        super.run();
    }

    private void onPreExecute() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        progressDialog.setContentView(Utility.getView(mContext, "上传中，请稍候..."));
    }

    private void onPostExecute(ResultCode result) {
        // The dialog is dismissed before the activity callback, so WebViewtActivity receives 1 or
        // 0 with the dialog already gone.
        Utility.dismissDialog(progressDialog);
        if (mContext instanceof WebViewtActivity) {
            ((WebViewtActivity) mContext).SubmitFileResult(result.getState());
        }
        // The message is toasted on success and failure alike, but skipped when it is null or
        // empty, for example when Tips is missing from the body.
        if (!TextUtils.isEmpty(result.getMsg()))
            Utility.toastGolbalMsg(mContext, result.getMsg());
    }
}
