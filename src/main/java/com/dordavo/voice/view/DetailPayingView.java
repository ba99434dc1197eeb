/*
 * Coupon picker on a payment screen that recalculates the amount to pay. InitData resets the
 * coupon list and adapter, stores the target TextView and the undiscounted amount, and starts
 * GetPaymentAsyn, which calls back updateView with the available coupons. Each coupon tap changes
 * selectedNumber and rewrites the payable text. InitData must run before updateView or the
 * getters, because it creates CouponList and sets payMoneyTextView.
 */
package com.dordavo.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavo.anno.FCallback;
import com.dordavo.voice.R;
import com.dordavo.voice.asyn.GetPaymentAsyn;
import com.dordavo.voice.model.CouponListModel;
import com.dordavo.voice.model.PaymentModel;
import com.dordavo.voice.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailPayingView extends LinearLayout{
	Context      context;
	private ListView  priceoff_list;
	private MyAdapter    mAdapter;
	List<CouponListModel>  CouponList;
	/**
	 * Index of the chosen coupon in CouponList, where -1 means no coupon. It starts at 0, so the
	 * first loaded coupon applies by default, and InitData does not reset it.
	 */
	private int    selectedNumber = 0;
	/**
	 * Amount before any coupon is applied.
	 */
	private double PayAmount;
	private TextView payMoneyTextView;
	private TextView tipsTextView;
	public DetailPayingView(Context context,AttributeSet attrs) {
		super(context,attrs);
		InitView(context);
	}

	private void InitView(Context context){
		this.context = context;
		View rootView=LayoutInflater.from(context).inflate(R.layout.fragment_paying, null);
		tipsTextView = (TextView)rootView.findViewById(R.id.detail_tips);
		priceoff_list =(ListView)rootView.findViewById(R.id.priceoff_list);
		addView(rootView,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
	}
	/**
	 * 
	 * @param orderid
	 * @param payMoneyTextView        需要更新的实际支付总金额（总金额减去优惠劵之后）
	 * @param PayAmount               未优惠之前的需要支付的金额(服务价格)
	 */
	public void InitData(String orderid,TextView payMoneyTextView,double PayAmount){
		CouponList = new ArrayList<CouponListModel>();
		mAdapter    = new MyAdapter();
		priceoff_list.setAdapter(mAdapter);
		this.payMoneyTextView = payMoneyTextView;
		this.PayAmount = PayAmount;
		// GetPaymentAsyn receives this view so that it can deliver its result to updateView.
		new GetPaymentAsyn(context).setFragmentPaying(this).execute(orderid);
	}
	
	@FCallback(GetPaymentAsyn.class)
	public void updateView(PaymentModel paymentModel){
		// With no available coupons, the list and tips are hidden and CouponList keeps its
		// previous contents, which are empty after InitData. Otherwise the list is replaced. In
		// both cases the payable text is refreshed.
		if(paymentModel.getAvailableCoupon()<=0 ){ 
			priceoff_list.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.GONE);
		}else{
			priceoff_list.setVisibility(View.VISIBLE);
			tipsTextView.setVisibility(View.VISIBLE);
			CouponList.clear();
			CouponList.addAll(paymentModel.getCouponList());
			mAdapter.notifyDataSetChanged();
		}
		updateNeedPay();
	}
	
	private void updateNeedPay(){
		double needPayFee = getNeedPay();
		if(needPayFee<0){
			payMoneyTextView.setText("实际支付：￥0.0");
		}else{
			// The text is built straight from the double, so 12.5 shows as 12.5, not 12.50.
			payMoneyTextView.setText("实际支付：￥"+needPayFee);
		}
	}	
	
	public double getNeedPay(){
		double cutFee = getCutFee();
		// Works in cents and rounds to the nearest cent before scaling back; for example, 30.00 -
		// 12.35 gives 1765 and then 17.65, not a value like 17.649999. The result is clamped at 0
		// when the coupon exceeds the amount.
		double needPayFee = Math.round(PayAmount*100-cutFee*100)/100.0;
		if(needPayFee<0){
			needPayFee = 0;
		}
		return needPayFee;
	}
	
	private double getCutFee(){
		double cutFee = 0 ;
		// Any index outside the list, including -1 for no coupon, gives a zero discount.
		if(CouponList.size()>selectedNumber && selectedNumber>=0)
			cutFee = CouponList.get(selectedNumber).getCouponAmount();
		return cutFee;
	}
	
	public String getCouponID(){
		// Returns "0" when no coupon is selected or the list is empty.
		String couponID = "0";
		if(selectedNumber>=0 && selectedNumber<CouponList.size())
			couponID = CouponList.get(selectedNumber).getCouponID()+"";
		return couponID;
	}
	
	public String getTotalMoneyStr(){
		StringBuffer totalMoneyStr = new StringBuffer();
		totalMoneyStr.append("订单金额：{"+getNeedPay()+"}元");
		// The discount part is added whenever the index is 0 or more, even if it lies past the
		// list, in which case getCutFee reports 0.
		if(selectedNumber >= 0)
			totalMoneyStr.append(" 已优惠"+getCutFee()+"元");
		return totalMoneyStr.toString();
	}
	
	/**
	 * Coupon list adapter. Each row's root view carries its position in a tag map and uses this
	 * adapter as its click listener.
	 */
	public class MyAdapter extends  BaseAdapter implements View.OnClickListener{

		private final int CHOOSECODE=1011;
		@Override
		public int getCount() {
			return CouponList.size();
		}

		@Override
		public Object getItem(int position) {
			return CouponList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated when there is nothing to recycle or the recycled view has no
			// tag; otherwise the recycled view is reused.
			convertView = (convertView == null || convertView.getTag() == null) 
		            ? LayoutInflater.from(context).inflate(R.layout.item_priceoff, null) : convertView;
			View    itemView =Utility.getHolderView(convertView, R.id.item_root);
			// The position is stored under CHOOSECODE so that onClick can recover which coupon was
			// tapped. A new map is set on every bind, so a recycled row always reports its current
			// position.
			Map<Integer,Integer> tagMap = new HashMap<Integer, Integer>();
			tagMap.put(CHOOSECODE, position);
			itemView.setTag(tagMap);
			itemView.setOnClickListener(this);
			// The row highlight follows selectedNumber.
			if(selectedNumber==position)
				itemView.setSelected(true);
			else
				itemView.setSelected(false);
			CouponListModel model = CouponList.get(position);
			TextView   item_note = Utility.getHolderView(convertView, R.id.item_note);
			item_note.setText(model.getCouponDesc());
			return convertView;
		}
		
		@Override
		public void onClick(View view) {
			@SuppressWarnings("unchecked")
			Map<Integer, Integer> tagMap =(Map<Integer, Integer>) view.getTag();
			if(tagMap!=null&&tagMap.containsKey(CHOOSECODE)){
				// Tapping the selected coupon again deselects it (-1, no coupon); tapping a
				// different coupon selects that one instead.
				if(selectedNumber==tagMap.get(CHOOSECODE)){
					selectedNumber = -1;//选择不使用优惠券
				}else{
					selectedNumber = tagMap.get(CHOOSECODE);
				}
				// The payable text is updated first, then the rows are redrawn to move the
				// highlight.
				updateNeedPay();
				notifyDataSetChanged();
			}
		}
		
	}
}
