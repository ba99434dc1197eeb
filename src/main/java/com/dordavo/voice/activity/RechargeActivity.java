/*
 * Recharge screen: it shows the balance and loads a recharge campaign from the server. The user
 * picks a preset amount from the group view or types a custom one, then pays through Alipay or
 * WeChat. updateRechargeGroup stores the loaded model, which updateActivityTips reads and whose
 * actId is sent with every order. A pay click checks the amount, records paytype and starts
 * RechargeAsyn. Its callback paySuccess reads that paytype: it either runs the Alipay order on a
 * worker thread and gets the result back through mHandler, or sends the WeChat PayReq.
 */
package com.dordavo.voice.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dordavo.anno.FCallback;
import com.dordavo.voice.R;
import com.dordavo.voice.asyn.GetRechargeActAsyn;
import com.dordavo.voice.asyn.RechargeAsyn;
import com.dordavo.voice.model.PaymentItemModel;
import com.dordavo.voice.model.RechargeActModel;
import com.dordavo.voice.util.Utility;
import com.dordavo.voice.view.RechargeViewGroup;
import com.dordavo.voice.wxapi.WXPayEntryActivity;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class RechargeActivity extends BaseActivity implements View.OnClickListener,TextWatcher {
	Context mContext;
	
	private TextView account_amount;
	
	private RechargeViewGroup recharge_group;
	
	private View recharge_user_defined;
	private View recharge_user_defined_ll;
	private TextView recharge_activity;
	private EditText recharge_input;
	private TextView recharge_rules;
	
	private View payby_zhifubao;
	private View payby_weixin;
	
	private RechargeActModel  mRechargeActModel;
	
	/**
	 * Starts empty, so a payment made before the campaign has loaded sends "" as the activity id.
	 */
	private String actId = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		mContext=this;
		
		InitView();
		InitData();
	}
	
	
	private void InitView(){
		setBaseTitle("充值");
		setBaseCloseView();
		
		account_amount = (TextView)findViewById(R.id.account_amount);
		account_amount.setText("账户余额￥"+mApp.getBaseConfig().getUseableAmount());
		
		
		
		recharge_group= (RechargeViewGroup)findViewById(R.id.recharge_group);
		recharge_user_defined= findViewById(R.id.recharge_user_defined);
		// The custom amount starts out selected, so until a preset is tapped, pay clicks read the
		// text box rather than the group.
		recharge_user_defined.setSelected(true);
		recharge_user_defined.setOnClickListener(this);
		recharge_user_defined_ll= findViewById(R.id.recharge_user_defined_ll);

		recharge_activity= (TextView)findViewById(R.id.recharge_activity);
		
		recharge_input = (EditText)findViewById(R.id.recharge_input);
		recharge_input.addTextChangedListener(this);
		
		recharge_rules = (TextView)findViewById(R.id.recharge_rules);
		
		
		payby_zhifubao = findViewById(R.id.payby_zhifubao);
		payby_zhifubao.setOnClickListener(this);
		payby_weixin = findViewById(R.id.payby_weixin);
		payby_weixin.setOnClickListener(this);
		
		
		payby_weixin.setVisibility(View.VISIBLE);
		
	}
	
	private void InitData(){
		new GetRechargeActAsyn(mContext).execute();
	}
	
	@FCallback(name = GetRechargeActAsyn.class)
	public void updateRechargeGroup(RechargeActModel mRechargeActModel){
		
		this.mRechargeActModel=mRechargeActModel;
		// The stored model is what later lets updateActivityTips show campaign text; while it is
		// still null, the tip line stays blank.
		actId=mRechargeActModel.getActivityID();
		
		List<PaymentItemModel> paymentList=mRechargeActModel.getAmountItemSet();
		
		
		// A null or empty item list hides the preset group entirely; otherwise the group is filled
		// and also handed the activity tip TextView.
		if(paymentList!=null&&paymentList.size()!=0){
			recharge_group.setVisibility(View.VISIBLE);
			recharge_group.updateView(paymentList,recharge_activity);
		}else{
			recharge_group.setVisibility(View.GONE);
		}
		
		
		if(mRechargeActModel.isShowCustomAmount()){
			recharge_user_defined_ll.setVisibility(View.VISIBLE);
		}else{
			recharge_user_defined_ll.setVisibility(View.GONE);
		}
		
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Selecting the custom row clears any preset choice and refreshes both tip lines; empty or
		// non-numeric input is treated as 0.
		if(v.equals(recharge_user_defined)){
			recharge_user_defined.setSelected(true);
			recharge_group.cleanSelected();
			
			int input=0;
			try{
				input = Integer.parseInt(recharge_input.getText().toString());
			}
			catch(Exception e){
				
			}
			updateActivityTips(input);
			updateRechargeRules(input);
			
		}else{
			// Any other clicked view is treated as a pay button, and the amount comes from
			// whichever source is currently selected.
			int money=0;
			if(recharge_user_defined.isSelected()){
				String s = recharge_input.getText().toString();
				if(!TextUtils.isEmpty(s)){
					
					try {
						money = Integer.parseInt(s);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Empty text, letters such as "12a", zero, negatives or numbers too large for int
				// all leave money at 0 or below, so no request is sent.
				if(money<=0){
					Utility.toastGolbalMsg(this, "请输入正确金额");
					return;
				}
			}else{
				money = recharge_group.getMoney();
				if(money<=0){
					Utility.toastGolbalMsg(this, "金额不正确，请重新选择");
					return;
				}
			}
			
			
			if(v.equals(payby_zhifubao)){
				
				// paytype must be set before the request, because paySuccess reads it when
				// RechargeAsyn reports back; the three arguments are paytype, actId and the
				// amount, all as strings.
				paytype=1;
				
				new RechargeAsyn(this).execute(paytype+"",actId,money+"");
			}else if(v.equals(payby_weixin)){
				
				paytype=2;
				new RechargeAsyn(this).execute(paytype+"",actId,money+"");
			}
			
		}
	}
	/**
	 * 1 means Alipay and 2 means WeChat; it stays 0 until the first pay click, and paySuccess does
	 * nothing for 0.
	 */
	private int paytype;
	@FCallback(name = RechargeAsyn.class)
	public void paySuccess(String orderInfo,PayReq payreq){
		if(paytype==1){
			// An empty order string from the server starts no payment at all.
			if(!TextUtils.isEmpty(orderInfo)){
				final String orderInfos = orderInfo;
				Runnable payRunnable = new Runnable() {  
		
		            @Override  
		            public void run() {  
		                // 构造PayTask 对象  
		                PayTask alipay = new PayTask(RechargeActivity.this);  
		                // 调用支付接口，获取支付结果  
		                Map<String,String> result = alipay.payV2(orderInfos,true);  
		                  
		                Message msg = new Message();  
		                msg.what = 1101;  
		                msg.obj = result;  
		                mHandler.sendMessage(msg);  
		            }  
		        };  
		  
		        // 必须异步调用  
		        Thread payThread = new Thread(payRunnable);  
		        // The result map comes back as message 1101 to mHandler, because the handler
		        // touches views and may finish the activity.
		        payThread.start(); 
			}
		}else if(paytype==2){
			if(payreq!=null){
				// The WeChat path only runs when the server returned a PayReq, and it stores this
				// activity in the static WXPayEntryActivity.fromContext before sending.
				IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
		        api.registerApp("YOUR_WECHAT_APP_ID");
				WXPayEntryActivity.fromContext = RechargeActivity.this;
				api.sendReq(payreq);
			}
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		@Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {  
		    
            case 1101:{
                @SuppressWarnings("unchecked")
				Map<String,String> payResult = (Map<String,String>) msg.obj;  
                
                String resultInfo = payResult.get("memo");  
                
                String resultStatus = payResult.get("resultStatus");  
                // Only resultStatus "9000" counts as success and closes the screen; any other
                // status shows the "memo" text from the result map instead.
                if (TextUtils.equals(resultStatus, "9000")) { 
                	Utility.toastGolbalMsg(mContext, "充值成功");
                	finish();
                } else {   
                	Utility.toastGolbalMsg(mContext, resultInfo);
                }  
                break;
            }
            default:
            	break;
            }  
        }
	};
	/**
	 * Invoked through FCallback for RechargeViewGroup; clearing the custom selection makes onClick
	 * use the group's amount instead.
	 */
	@FCallback(name = RechargeViewGroup.class)
	public void cancelUserDefined(){
		recharge_user_defined.setSelected(false);
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		
		// Rules and tips are recomputed on every edit; empty or unparsable text uses 0, which
		// shows the placeholder hours text.
		if(!TextUtils.isEmpty(s.toString())){
			int money = 0;
			try{
				money = Integer.parseInt(s.toString());
				
			}
			catch(Exception e){
				
			}
			updateRechargeRules(money);
			updateActivityTips(money);
		}else{
			updateRechargeRules(0);
			updateActivityTips(0);
		}
		
	}
	
	@FCallback(name = RechargeViewGroup.class)
	public void updateRechargeRules(int money){
		
		if (money<=0) {
			this.recharge_rules.setText("约为标准录音时长：xx小时");
		}else{
			// Hours are money / 80, formatted to two decimals; for example, 200 gives 2.5, shown
			// as "2.50", and 1 gives 0.0125, shown as "0.01".
			float time=money/80.0F;
			if(time==0){
				this.recharge_rules.setText("约为标准录音时长：xx小时");
			}else{
				DecimalFormat df = new DecimalFormat("0.00");//格式化小数  
			    String hours = df.format(time);
			    this.recharge_rules.setText("约为标准录音时长："+hours+"小时");
			}
		}
	}
	
	private void updateActivityTips(int money){
		
		if(mRechargeActModel!=null){
			// Below the campaign minimum, the model's own too-small message is shown instead of a
			// computed tip.
			if(money>=mRechargeActModel.getMinAmount()){
				if(mRechargeActModel.getActivityType()==2){
					StringBuffer buffer = new StringBuffer();
					String ActivityTipsFromat = mRechargeActModel.getCustomAmountActivityTipsFromat();
					// For type 2 the format is split after its first "{$}": the head's placeholder
					// gets the amount, and each "{$}" in the rest gets money × ActivityDiscount.
					// For money 100, the first slot becomes 100 and the second becomes that
					// product.
					int start =ActivityTipsFromat.indexOf("{$}");
					String inputStr=ActivityTipsFromat.substring(0, start+3);
					buffer.append(inputStr.replace("{$}",money+""));
					String discountStr=ActivityTipsFromat.substring(start+3, ActivityTipsFromat.length());
					buffer.append(discountStr.replace("{$}",money*mRechargeActModel.ActivityDiscount+""));
					recharge_activity.setText(buffer.toString());
				}else{
					// Other campaign types replace every "{$}" with the plain amount.
					recharge_activity.setText(mRechargeActModel.getCustomAmountActivityTipsFromat().replace("{$}",money+""));
				}
			}else{
				recharge_activity.setText(mRechargeActModel.getSmallerThanMinAmountTips());
			}
		}else{
			recharge_activity.setText("");
		}
	}
}
