/*
 * Shows the user's coupons in a pull-to-refresh list. Creation and every pull start a
 * GetCouponListAsyn, whose result returns through updateData, which swaps the backing list and
 * notifies the inner adapter. The adapter reads the activity's lists field on every call, so
 * whichever list that field holds is what the rows show.
 */
package com.dordavo.voice.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dordavo.anno.FCallback;
import com.dordavo.voice.R;
import com.dordavo.voice.asyn.GetCouponListAsyn;
import com.dordavo.voice.model.CouponModel;
import com.dordavo.voice.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class MyCouponActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>{
	
	PullToRefreshListView couponListView;
	private  List<CouponModel> lists;
	private CouponAdapter mAdapter;
	Context mContext ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_coupon);
		mContext = this;
		InitView();
		InitData();
	}

	private void InitView() {
		setBaseTitle("我的优惠券");
		setBaseCloseView();
		
		couponListView = (PullToRefreshListView) findViewById(R.id.coupon_list);
		couponListView.setOnRefreshListener(this);
		// With Mode BOTH, a pull from the top or the bottom triggers onRefresh, and each one
		// reloads the whole list rather than paging.
		couponListView.setMode(PullToRefreshBase.Mode.BOTH);
		couponListView.setPullToRefreshOverScrollEnabled(false);
		couponListView.setShowIndicator(false);
		
	}

	private void InitData() {
		lists = new ArrayList<CouponModel>();
		mAdapter = new CouponAdapter();
		couponListView.setAdapter(mAdapter);
		// The first load reuses the pull handler.
		onRefresh(couponListView);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		new GetCouponListAsyn(this).execute();
	}
	
	@FCallback(name=GetCouponListAsyn.class)
	public void updateData(List<CouponModel> lists){
		// Ends the spinner first whatever the result; a null or empty result leaves the cleared
		// list so no coupons show, while a non-empty one replaces the field with the passed list
		// rather than copying it.
		couponListView.onRefreshComplete();	
		this.lists.clear();
		if(lists != null && lists.size() > 0){
			this.lists= lists;
		}
		
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}

	}
	
	public class CouponAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			// A fresh row is inflated when there is nothing to recycle or the recycled view has no
			// tag; otherwise the old view is reused and each child is fetched through
			// Utility.getHolderView.
			if(view == null || view.getTag() == null){
				view = LayoutInflater.from(mContext).inflate(R.layout.item_coupon, null);
			}

			CouponModel model = lists.get(position);
	
			
			/*根布局*/
			View coupon_root = Utility.getHolderView(view, R.id.coupon_root);
			/*是否失效提示*/
			TextView coupon_tips = Utility.getHolderView(view, R.id.coupon_tips);
			// Expired coupons select the root for its selected-state styling and show an expiry
			// label; other rows clear both, which recycled rows need.
			if(model.isExpirationed()){
				coupon_root.setSelected(true);
				coupon_tips.setText("已过期");
			}else{
				coupon_root.setSelected(false);
				coupon_tips.setText("");
			}
			
			/*描述*/
			TextView coupon_desc = Utility.getHolderView(view, R.id.coupon_desc);
			coupon_desc.setText(model.getCouponName());
			
			/*有效期*/
			TextView coupon_expiration_time = Utility.getHolderView(view, R.id.coupon_expiration_time);
			coupon_expiration_time.setText("有效期至"+model.getExpirationTime());
			
			/*面值*/
			TextView coupon_money = Utility.getHolderView(view, R.id.coupon_money);
			coupon_money.setText(model.getCouponValue()+"");
			
			/*金额*/
			View coupon_type1 = Utility.getHolderView(view, R.id.coupon_type1);
			/*折扣*/
			View coupon_type2 = Utility.getHolderView(view, R.id.coupon_type2);
			// Type 1 shows the amount marker; any other type value shows the discount marker.
			if(model.getCouponType() == 1){	
				coupon_type1.setVisibility(View.VISIBLE);
				coupon_type2.setVisibility(View.GONE);
			}else{
				coupon_type1.setVisibility(View.GONE);
				coupon_type2.setVisibility(View.VISIBLE);
				
			}
			
			return view;
		}
		
	}

}
