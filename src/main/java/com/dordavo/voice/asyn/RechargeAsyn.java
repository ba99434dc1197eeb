/*
 * Requests a recharge order from the Audio/PayRecharge endpoint as an AsyncTask and passes the
 * payment data to RechargeActivity. doInBackground takes the pay type, activity ID and amount and
 * posts them with the user's token, ID and IP address. It turns the reply into a ResultCode and
 * stores either a raw order string or a WeChat PayReq in fields. onPreExecute shows the dialog,
 * and onPostExecute runs after doInBackground, reads those fields, and either calls paySuccess or
 * toasts the message.
 */
package com.dordavo.voice.asyn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.RechargeActivity;
import com.dordavo.voice.model.ResultCode;
import com.dordavo.voice.util.HttpUtils;
import com.dordavo.voice.util.OutLog;
import com.dordavo.voice.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RechargeAsyn extends AsyncTask<String, Integer, ResultCode> {

    private Context mContext;
    private ProgressDialog progressDialog;
    /**
     * At most one of payreq and orderInfo is set per run, chosen by paytype; the other stays null
     * when both are passed to paySuccess.
     */
    private PayReq payreq = null;
    private String orderInfo;

    private BaseApplication mApp;
    // "1":返回订单信息字符串 "2":微信支付请求
    private String paytype;
    private String actId;
    private String payAmount;

    public RechargeAsyn(Context mContext) {
        this.mContext = mContext;
        this.mApp = (BaseApplication) mContext.getApplicationContext();
    }

    @Override
    protected ResultCode doInBackground(String... reqs) {
        ResultCode code = new ResultCode();
        try {
            // Expects at least three arguments in this order; fewer throws
            // ArrayIndexOutOfBoundsException, which the catch turns into state 0.
            paytype = reqs[0];
            actId = reqs[1];
            payAmount = reqs[2];
            OutLog.write("request=","RechargeAsyn-"+paytype+","+actId+","+payAmount);
            Map<String, String> params = new HashMap<String, String>();
            params.put("Token", mApp.getUserToken());
            params.put("userID", mApp.getBaseConfig().getUserID() + "");
            params.put("payType", paytype);
            params.put("actId", actId);
            params.put("payAmount", payAmount);
            params.put("ipAddress", Utility.getIPAddress(mContext));
            params.put("OrderWay", "android");
            String result = HttpUtils.submitPostData(mContext, "Audio/PayRecharge", params, null);
            // A raw reply of "2" is not parsed as JSON; it becomes state 2 with the generic error
            // string, and onPostExecute toasts it like any state other than 1.
            if(result.equals("2")){
                code.setState(2);
                code.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
            }else{
                JSONObject jo = new JSONObject(result);
                // A missing or null Code field counts as failure with the generic error text; a
                // Code other than 1 fails with the server's Msg.
                if (!jo.isNull("Code")) {
                    if (1 == jo.optInt("Code")) {
                        code.setState(1);
                        // For "1" the Data string is kept as-is; for "2" Data is itself a JSON
                        // string parsed into PayReq fields; any other pay type still gives state 1
                        // but leaves both orderInfo and payreq null.
                        if ("1".equals(paytype)) {
                            orderInfo = jo.optString("Data");
                        } else if ("2".equals(paytype)) {
                            JSONObject wxJson = new JSONObject(jo.optString("Data"));
                            payreq = new PayReq();
                            payreq.appId = wxJson.optString("appid");
                            payreq.nonceStr = wxJson.optString("noncestr");
                            payreq.packageValue = wxJson.optString("package");
                            payreq.partnerId = wxJson.optString("partnerid");
                            payreq.prepayId = wxJson.optString("prepayid");
                            payreq.sign = wxJson.optString("sign");
                            payreq.timeStamp = wxJson.optString("timestamp");
                        }
                        code.setMsg(jo.optString("Msg"));
                    } else {
                        code.setState(0);
                        code.setMsg(jo.optString("Msg"));
                    }
                } else {
                    code.setState(0);
                    code.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code.setState(0);
            code.setMsg(mContext.getResources().getString(R.string.req_msg_erro));
        }
        return code;
    }

    @Override
    protected void onPostExecute(ResultCode result) {
        super.onPostExecute(result);

        // orderInfo and payreq, set in doInBackground, are visible here because AsyncTask runs
        // onPostExecute after doInBackground returns.
        if (result.getState() == 1) {
            if (mContext instanceof RechargeActivity) {
                ((RechargeActivity) mContext).paySuccess(orderInfo, payreq);
            }
        } else {
            Utility.toastGolbalMsg(mContext, result.getMsg());
        }
        // Reached on both the success and failure paths.
        Utility.dismissDialog(progressDialog);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setIndeterminate(true);
        // Cancelling hides the dialog but does not cancel the task, so onPostExecute still runs.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        progressDialog.setContentView(Utility.getView(mContext, "正在验证，请稍候..."));
    }

}
