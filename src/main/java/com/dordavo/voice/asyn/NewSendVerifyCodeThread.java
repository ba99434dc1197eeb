/*
 * Requests a verification code with a GET to User/SendVerifyCode, putting each entry of the
 * request map into the query string, and reports the result on the thread that built the object.
 * run() posts a message that shows the progress dialog. It then sends the request with client and
 * token headers, and the HTTP callback fills the shared RegisterRes and a ResultCode before
 * posting the result message. On success, onPostExecute hands ExtAttr1 and the request's phone
 * number to RegisterActivity or LoginNewActivity; otherwise it toasts an error. InitData must be
 * called before start().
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
import com.dordavo.voice.activity.LoginNewActivity;
import com.dordavo.voice.activity.RegisterActivity;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.req.SendVerifyCodeReq;
import com.dordavo.voice.res.RegisterRes;
import com.dordavo.voice.util.DeviceUtils;
import com.dordavo.voice.util.Utility;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class NewSendVerifyCodeThread extends Thread {

    private Context mContext;
    private SendVerifyCodeReq req;
    private RegisterRes res;

    private BaseApplication mApp;
    private HttpUtils xHttpUtils;
    private final int SHOWPROGRESSDIALOG = 1000;
    private final int RESPONSECODE = 1001;
    private ProgressDialog progressDialog;
    /**
     * Bound at construction to the constructing thread's Looper, so the object must be created on
     * a thread that has one, such as the UI thread; dialog and result handling run there.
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

    public NewSendVerifyCodeThread(Context context) {
        this.mContext = context;
        this.mApp = (BaseApplication) context.getApplicationContext();
        this.res = new RegisterRes();
    }

    public void InitData(SendVerifyCodeReq req) {
        this.req = req;
    }

    @Override
    public void run() {
        // Sent first so that, with the handler's in-order queue, the dialog is created before the
        // result message dismisses it.
        mHandler.sendEmptyMessage(SHOWPROGRESSDIALOG);
        RequestParams params = new RequestParams();
        params.addHeader("ClientType", DeviceUtils.getClientType());
        params.addHeader("ClientVersion", DeviceUtils.getVersion(mContext));
        // The same client and token headers as the POST requests are sent with this GET.
        params.addHeader("Token", mApp.getUserToken());
        Map<String, String> requestMap = req.getRequestInfo();
        // The query is built by hand: each pair is appended as key=value followed by "&", in the
        // map's iteration order. With a map holding a=1 and b=2, the buffer becomes
        // ...SendVerifyCode?a=1&b=2& and the substring below drops the last character, giving
        // ...?a=1&b=2.
        StringBuffer urlPath = new StringBuffer("https://api.example/api/User/SendVerifyCode");
        urlPath.append("?");
        Iterator<String> iterator = requestMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            urlPath.append(key + "=" + requestMap.get(key));
            urlPath.append("&");
        }

        // 去掉末尾多余的 "&"（无参数时为 "?"）
        String url = urlPath.substring(0, urlPath.length() - 1);
        xHttpUtils = new HttpUtils();
        final ResultCode code = new ResultCode();
        xHttpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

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
                    // Only ResultDesc is read from ModelErrors; if ModelErrors is missing,
                    // optJSONObject returns null, the next call throws, and the catch reports
                    // state 0 with the generic error string.
                    JSONObject jo2 = jo.optJSONObject("ModelErrors");
                    RegisterRes.ModelErrors errors = res.new ModelErrors();
                    errors.setResultDesc(jo2.optString("ResultDesc"));
                    res.setErrors(errors);
                    // State 1 means the body parsed; the Success flag decides the outcome in
                    // onPostExecute.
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
            if (res.isSuccess()) {
                // ExtAttr1 and req's phone number go to whichever of the two activities is
                // mContext; any other context gets no callback, only the dialog dismissal.
                if (mContext instanceof RegisterActivity) {
                    ((RegisterActivity) mContext).getCodeSuc(res.getExtAttr1(), req.getPhoneNo());
                } else if (mContext instanceof LoginNewActivity) {
                    ((LoginNewActivity) mContext).getCodeSuc(res.getExtAttr1(), req.getPhoneNo());
                }
            } else {
                // The failure text is ModelErrors.ResultDesc, which optString makes empty when the
                // server omits it.
                Utility.toastGolbalMsg(mContext, res.getErrors().getResultDesc());
            }
        } else {
            // State 0 carries either the transport error message or the generic parse-error
            // string.
            Utility.toastGolbalMsg(mContext, result.getMsg());
        }
        Utility.dismissDialog(progressDialog);
    }

    private void onPreExecute() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setIndeterminate(true);
        // Cancelling only hides the dialog; the request and the later result handling still run.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        progressDialog.setContentView(Utility.getView(mContext, "正在请求..."));
    }

}
