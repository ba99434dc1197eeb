/*
 * Lets the user choose how to pay an order and then runs that payment. The intent supplies order
 * and coupon ids, the amount and a display string, and a zero amount leaves only the first option
 * visible. A click records paytype and starts ToPayAsyn with the order id, paytype and coupon id;
 * paySuccess then branches on that stored paytype, closing at once, running Alipay's PayTask on a
 * worker thread whose result comes back through mHandler, or sending the WeChat PayReq. Success is
 * reported to the caller as RESULT_OK.
 */
package com.dordavo.voice.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dordavo.anno.FCallback;
import com.dordavo.voice.R;
import com.dordavo.voice.asyn.ToPayAsyn;
import com.dordavo.voice.util.Utility;
import com.dordavo.voice.wxapi.WXPayEntryActivity;

import java.util.Map;

public class ToPayActivity extends BaseActivity implements View.OnClickListener {

    private String orderId, couponId;
    private TextView pay_totalmoney;
    private View payby_yue, payby_zhifubao, payby_weixin;

    /**
     * 0, 1 or 2 for the three pay views; paySuccess reads it later, so it must stay set between
     * the click and the callback.
     */
    private int paytype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topay);
        InitView();
        InitData();
    }

    private void InitView() {
        setBaseTitle("支付中");
        setBaseCloseView();
        pay_totalmoney = (TextView) findViewById(R.id.pay_totalmoney);
        payby_yue = (View) findViewById(R.id.payby_yue);
        payby_yue.setOnClickListener(this);
        payby_zhifubao = (View) findViewById(R.id.payby_zhifubao);
        payby_zhifubao.setOnClickListener(this);
        payby_weixin = (View) findViewById(R.id.payby_weixin);
        payby_weixin.setOnClickListener(this);
        payby_weixin.setVisibility(View.VISIBLE);
    }

    private void InitData() {
        orderId = getIntent().getStringExtra("orderID");
        couponId = getIntent().getStringExtra("couponID");
        double payMoney = getIntent().getDoubleExtra("payMoney", 0.00);
        // A zero amount hides both third-party options, leaving only payby_yue.
        if (payMoney == 0.00) {
            payby_zhifubao.setVisibility(View.GONE);
            payby_weixin.setVisibility(View.GONE);
        }

        // Expects one {...} pair marking the text drawn in red. After both braces are removed,
        // start is the first marked character and end - 1 is just past the last, e.g. "Pay {12}
        // now" becomes "Pay 12 now" with start 4 and end - 1 = 6.
        String totalMoneyStr = getIntent().getStringExtra("totalMoneyStr");
        int color = Color.parseColor("#ff0000");
        int start = totalMoneyStr.indexOf("{");
        int end = totalMoneyStr.indexOf("}");
        Utility.setTextColor(pay_totalmoney, totalMoneyStr.replace("{", "").replace("}", ""), start, end - 1, color);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(payby_yue)) {
            paytype = 0;
            // paytype is sent as a string, e.g. "0".
            new ToPayAsyn(ToPayActivity.this).execute(orderId, paytype + "", couponId);
        } else if (v.equals(payby_zhifubao)) {
            paytype = 1;
            new ToPayAsyn(ToPayActivity.this).execute(orderId, paytype + "", couponId);
        } else if (v.equals(payby_weixin)) {
            paytype = 2;
            new ToPayAsyn(ToPayActivity.this).execute(orderId, paytype + "", couponId);
        }
    }

    @FCallback(name = ToPayAsyn.class)
    public void paySuccess(final String orderInfos, PayReq request) {
        if (paytype == 0) {
            setResult(RESULT_OK);
            finish();
        } else if (paytype == 1) {
            if (!TextUtils.isEmpty(orderInfos)) {
                // payV2 blocks until the user is done in Alipay, so it runs on its own thread and
                // hands the result map back to the main thread.
                Thread payThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(ToPayActivity.this);
                        // 调用支付接口
                        Map<String, String> result = alipay.payV2(orderInfos, true);

                        Message msg = new Message();
                        // 1101 is the only what value handleMessage acts on.
                        msg.what = 1101;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                });
                payThread.start();
            }
        } else if (paytype == 2) {
            if (request != null) {
                IWXAPI api = WXAPIFactory.createWXAPI(ToPayActivity.this, "YOUR_WECHAT_APP_ID", false);
                api.registerApp("YOUR_WECHAT_APP_ID");
                // Stores this activity in a static field of WXPayEntryActivity before the request
                // is sent.
                WXPayEntryActivity.fromContext = ToPayActivity.this;
                api.sendReq(request);
            }
        }
    }

    /**
     * Built during construction on the main thread, so handleMessage runs there and may show
     * toasts and call finish.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1101:
                    Map<String, String> payResult = ((Map<String, String>) msg.obj);
                    String memo = payResult.get("memo");
                    String resultStatus = payResult.get("resultStatus");
                    // Only status 9000 takes the success path and returns RESULT_OK; any other
                    // status shows the memo and keeps the screen open for another choice.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utility.toastGolbalMsg(ToPayActivity.this, "支付成功");
                        ToPayActivity.this.setResult(RESULT_OK);
                        finish();
                    } else {
                        Utility.toastGolbalMsg(ToPayActivity.this, memo);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops any Alipay result still queued when the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
