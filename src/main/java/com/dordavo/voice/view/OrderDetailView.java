/*
 * Shows the times and payment details of one order in a vertical layout inflated from XML. Two
 * rows respond to taps: one opens a chat with customer service and the other opens a service
 * explanation web page. InitData picks which lines to show from the order's state. The static
 * contactByQQ is also used by the side menu.
 */
package com.dordavo.voice.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.model.AudioModel;
import com.dordavo.voice.model.OrderDetailModel;
import com.dordavo.voice.util.Utility;

public class OrderDetailView extends LinearLayout implements View.OnClickListener{

	
	private TextView orderIdTextView;
	private TextView createTimeTextView;
	private TextView checkTimeTextView;
	private TextView chat_qq;
	private View detail_webtip;
	BaseApplication mApp;
	Context context;
	public OrderDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor the children are not inflated, so the text view fields stay null
		// there.
		if(!isInEditMode())
			InitView(context);
		mApp=(BaseApplication)context.getApplicationContext();
		this.context=context;
	}
	
	private void InitView(Context context){
		// Inflated without a parent, so the XML root's layout params are dropped and replaced by
		// the full-width, wrap-height params passed to addView.
		View root=LayoutInflater.from(context).inflate(R.layout.view_order_detail, null);
		
		orderIdTextView=(TextView)root.findViewById(R.id.detail_orderid);
		createTimeTextView=(TextView)root.findViewById(R.id.detail_createtime);
		checkTimeTextView=(TextView)root.findViewById(R.id.detail_checktime);
		
		detail_webtip=(TextView)root.findViewById(R.id.detail_webtip);
		detail_webtip.setOnClickListener(this);
		
		chat_qq=(TextView)root.findViewById(R.id.detail_chat_qq);
		chat_qq.setOnClickListener(this);
		
		addView(root,new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	public void InitData(OrderDetailModel model){
		if(model!=null){
			orderIdTextView.setText("订单号码："+model.getOrderNumber());
			createTimeTextView.setText("创建时间："+model.getAddDateTime());
			StringBuffer buffer;
			// Each state writes its own text into checkTimeTextView. States without a case,
			// AUDITING among them, keep whatever text the view held before.
			switch (model.getLogState()) {
			case AudioModel.PAYING:
				checkTimeTextView.setText("审核时间："+model.getOrderReviewTime());
				break;
			case AudioModel.CANCEL:
				checkTimeTextView.setText("取消时间："+model.getEndTime());
				break;
			case AudioModel.FINISH:
				buffer=new StringBuffer();
				buffer.append("审核时间："+model.getOrderReviewTime());
				buffer.append("\n支付时间："+model.getPayTime());
				buffer.append("\n完成时间："+model.getEndTime());
				// Only pay ways 0, 1 and 2 add a payment line; any other value adds none.
				if(model.getPayWay()==0){
					buffer.append("\n支付方式：余额支付");
				}
				else if(model.getPayWay()==1){
					buffer.append("\n支付方式：支付宝支付");
				}
				else if(model.getPayWay()==2){
					buffer.append("\n支付方式：微信支付");
				}
				checkTimeTextView.setText(buffer.toString());
				break;
			// These states get the same lines as FINISH, minus the completion time.
			case AudioModel.DOING_4:
			case AudioModel.DOING_5:
			case AudioModel.DOING_6:
			case AudioModel.DOING_8:
				buffer=new StringBuffer();
				buffer.append("审核时间："+model.getOrderReviewTime());
				buffer.append("\n支付时间："+model.getPayTime());
				if(model.getPayWay()==0){
					buffer.append("\n支付方式：余额支付");
				}
				else if(model.getPayWay()==1){
					buffer.append("\n支付方式：支付宝支付");
				}
				else if(model.getPayWay()==2){
					buffer.append("\n支付方式：微信支付");
				}
				checkTimeTextView.setText(buffer.toString());
				break;
			case AudioModel.MISSING:
				//订单失败时间：完成时间
				buffer=new StringBuffer();
				buffer.append("审核时间："+model.getOrderReviewTime());
				buffer.append("\n未通过原因："+model.getRemark());
				buffer.append("\n取消时间："+model.getEndTime());
				checkTimeTextView.setText(buffer.toString());
				break;
			default:
				break;
			}
			// The service explanation row shows only while the order is in AUDITING.
			if(model.getLogState()==AudioModel.AUDITING)
				detail_webtip.setVisibility(View.VISIBLE);
			else
				detail_webtip.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(chat_qq)){
			contactByQQ(context);
		}
		else if(v.equals(detail_webtip)){
			// The page address carries the user's current token.
			String url="https://services.app.example/AndroidApp/Price?token="+mApp.getUserToken();
			Utility.openWebActivity(context, url, "服务说明");
		}
	}
	
	public static void contactByQQ(Context mContext){
		// Without the chat client installed, a toast is shown instead. With it, the customer
		// service number is read from a string resource.
		if(Utility.isQQClientAvailable(mContext)){
			String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin="+mContext.getString(R.string.custom_service_qq)+"&version=1";
			try {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			Utility.toastGolbalMsg(mContext, "请先安装QQ");
		}
	}
	
}
