/*
 * Registers a user by POSTing every entry of the request's key/value map to the User/Register
 * endpoint on a worker thread, then reports the outcome on the thread that built the object. run()
 * first posts a message that shows the progress dialog. It then sends the request with client and
 * token headers, and the HTTP callback fills the shared res object and a ResultCode before posting
 * a second message. onPostExecute reads res according to function, stores the returned token in
 * the application and notifies RegisterActivity, or shows an error toast. InitData must be called
 * before start().
 */
package com.dordavo.voice.asyn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.RegisterActivity;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.req.RegisterReq;
import com.dordavo.voice.res.RegisterRes;
import com.dordavo.voice.util.DeviceUtils;
import com.dordavo.voice.util.Utility;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class NewRegisterThread extends Thread {

    private Context mContext;
    private RegisterReq req;
    /**
     * Written by the HTTP success callback before the result message is posted, then read only in
     * onPostExecute; after a transport failure it keeps its default field values.
     */
    private RegisterRes res;

    private BaseApplication mApp;
    private HttpUtils xHttpUtils;
    private final int SHOWPROGRESSDIALOG = 1000;
    private final int RESPONSECODE = 1001;
    private ProgressDialog progressDialog;
    private int function;// 1: 按 Success/ExtAttr1 处理返回数据, 2: 按 ModelErrors.RegisterResult 处理返回数据
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the object must be built on a thread with a Looper, such as the UI thread; dialog creation
     * and result handling run there, not on this worker thread.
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

    public NewRegisterThread(Context context) {
        this.mContext = context;
        this.mApp = (BaseApplication) context.getApplicationContext();
        this.res = new RegisterRes();
    }

    public void InitData(int function, RegisterReq req) {
        this.function = function;
        this.req = req;
    }

    @Override
    public void run() {
        // Queued before the request is sent; the handler processes its messages in order, so the
        // dialog exists before onPostExecute tries to dismiss it.
        mHandler.sendEmptyMessage(SHOWPROGRESSDIALOG);
        RequestParams params = new RequestParams();
        params.addHeader("ClientType", DeviceUtils.getClientType());
        params.addHeader("ClientVersion", DeviceUtils.getVersion(mContext));
        params.addHeader("Token", mApp.getUserToken());
        // req comes from InitData; if InitData was never called it is null and this line throws on
        // the worker thread before any request is sent.
        Map<String, String> requestMap = req.getRequestInfo();
        Iterator<String> iterator = requestMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            params.addBodyParameter(key, requestMap.get(key));
        }
        xHttpUtils = new HttpUtils();
        String urlPath = "https://api.example/api/User/Register";
        // Final so the anonymous callback can write to it; it ends as state 1 (body parsed) or
        // state 0 (transport or parse failure) plus a message.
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
                    res.setSuccess(jo.optBoolean("Success"));
                    res.setTips(jo.optString("Tips"));
                    res.setExtAttr1(jo.optString("ExtAttr1"));
                    // If the body has no ModelErrors object, optJSONObject returns null and the
                    // next call throws; the catch then reports state 0 with the generic error
                    // string, so onPostExecute toasts that instead of reading res.
                    JSONObject jo2 = jo.optJSONObject("ModelErrors");
                    RegisterRes.ModelErrors errors = res.new ModelErrors();
                    errors.setRegisterResult(jo2.optInt("RegisterResult"));
                    errors.setErrorDesc(jo2.optString("ErrorDesc"));
                    errors.setToken(jo2.optString("Token"));
                    res.setErrors(errors);
                    // State 1 only means the JSON was read; whether registration worked is decided
                    // later from Success or RegisterResult.
                    code.setState(1);
                } catch (Exception e) {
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

    private void onPostExecute(ResultCode result) {
        if (result.getState() == 1) {
            // A function value other than 1 or 2 matches neither branch, so the only effect is
            // dismissing the dialog.
            if (function == 1) {
                if (res.isSuccess()) {
                    mApp.setUserToken(res.getExtAttr1());
                    if (mContext instanceof RegisterActivity) {
                        ((RegisterActivity) mContext).Success();
                    }
                } else {
                    // In both branches the failure text is ModelErrors.ErrorDesc, not Tips.
                    Utility.toastGolbalMsg(mContext, res.getErrors().getErrorDesc());
                }
            }

            if (function == 2) {
                if (res.getErrors().getRegisterResult() == 1) {
                    mApp.setUserToken(res.getErrors().getToken());
                    if (mContext instanceof RegisterActivity) {
                        ((RegisterActivity) mContext).Success();
                    }
                } else {
                    Utility.toastGolbalMsg(mContext, res.getErrors().getErrorDesc());
                }
            }
        } else {
            Utility.toastGolbalMsg(mContext, result.getMsg());
        }
        // Reached on every path, including transport failure.
        Utility.dismissDialog(progressDialog);
    }

    private void onPreExecute() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setIndeterminate(true);
        // Cancelling only hides the dialog; the request keeps running and onPostExecute still runs
        // when it ends.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        progressDialog.setContentView(Utility.getView(mContext, "正在请求..."));
    }

}
