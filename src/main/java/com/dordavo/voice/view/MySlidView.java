/*
 * Builds and drives the left-side sliding menu of the main activity. InitSlidMenu attaches the
 * menu, then InitSlidView looks up its child views and routes their clicks to onClick. onResume or
 * opening the menu switches between the logged-in and logged-out parts and asks the activity to
 * refresh the user data, which comes back through initUserInfo and updateBeansNumber. Login state
 * is read on every check from the application's token, and an empty token means logged out. A
 * click starts an activity, opens a web page with the token appended, or starts a check-in task.
 */
package com.dordavo.voice.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dordavo.anno.FCallback;
import com.dordavo.slingmenu.lib.SlidingMenu;
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.InviteActivity;
import com.dordavo.voice.activity.LoginNewActivity;
import com.dordavo.voice.activity.MainVoicesActivity;
import com.dordavo.voice.activity.MyCouponActivity;
import com.dordavo.voice.activity.MyOrderActivity;
import com.dordavo.voice.activity.RechargeActivity;
import com.dordavo.voice.activity.SettingActivity;
import com.dordavo.voice.asyn.CheckInAsyn;
import com.dordavo.voice.model.UserBean;
import com.dordavo.voice.util.Utility;

public class MySlidView implements SlidingMenu.OnOpenedListener,View.OnClickListener{

	/**
	 * Null when the constructor gets an activity of another class; onOpened skips the refresh in
	 * that case.
	 */
	MainVoicesActivity mActivity;
	BaseApplication mApp;
	
	BitmapUtils mBitmapUtils;
	public MySlidView(Activity activity){
		if(activity instanceof MainVoicesActivity)
			this.mActivity=(MainVoicesActivity)activity;
		this.mApp=(BaseApplication)activity.getApplication();
		
		this.mBitmapUtils=new BitmapUtils(activity);
	}
	

	public void InitSlidMenu() {
		// Must run before InitSlidView, because every menu child is looked up through
		// mSlidingMenu.
		mSlidingMenu=new SlidingMenu(mActivity);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// TOUCHMODE_NONE: a swipe on the content does not open the menu, so it is opened from code
		// such as toggle.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		mSlidingMenu.setFadeDegree(0.25f);
		mSlidingMenu.setFadeEnabled(true);
		// The behind offset is the width of content left visible beside the open menu, read in
		// pixels from a dimension resource.
		mSlidingMenu.setBehindOffset((int)mActivity.getResources().getDimension(R.dimen.slid_menu_right));
		mSlidingMenu.setMenu(R.layout.view_sildingmenu);
		// SLIDING_CONTENT makes only the activity's content area slide when the menu opens.
		mSlidingMenu.attachToActivity(mActivity, SlidingMenu.SLIDING_CONTENT);
		
		// Every opening of the menu calls onOpened, which reloads user data when logged in.
		mSlidingMenu.setOnOpenedListener(this);
		
	}


	/**侧滑菜单中的视图**/
	private View myself_iv_bg;
	private View login_ll;
	
	private View un_login_ll;

	private TextView nick_name;
	private TextView beans_number;
	private View slid_sign_in;
	
	private View account_info;
	private TextView slid_coupon_num;
	private View slid_coupon;
	private TextView slid_account_num;
	private View slid_account;
	private View slid_recharge;
	private View slid_kouling;
	private View slid_invite;
	private View slid_shop;
	private View slid_activity;
	private View slid_comment;
	private View slid_setting;
	private View slid_my_order;
	
	SlidingMenu mSlidingMenu;
	
	public void InitSlidView(){
		// The header image has a listener but no case in onClick: logged out, a tap leads to the
		// login screen; logged in, it does nothing.
		myself_iv_bg=mSlidingMenu.findViewById(R.id.myself_iv_bg);
		myself_iv_bg.setOnClickListener(this);
		login_ll=mSlidingMenu.findViewById(R.id.login_ll);
		un_login_ll=mSlidingMenu.findViewById(R.id.un_login_ll);
		un_login_ll.setOnClickListener(this);
		nick_name=(TextView)mSlidingMenu.findViewById(R.id.nick_name);
		beans_number=(TextView)mSlidingMenu.findViewById(R.id.beans_number);
		beans_number.setOnClickListener(this);
		slid_sign_in=mSlidingMenu.findViewById(R.id.slid_sign_in);
		slid_sign_in.setOnClickListener(this);
		
		account_info=mSlidingMenu.findViewById(R.id.account_info);
		slid_coupon_num=(TextView)mSlidingMenu.findViewById(R.id.slid_coupon_num);
		slid_coupon=mSlidingMenu.findViewById(R.id.slid_coupon);
		slid_coupon.setOnClickListener(this);
		slid_account_num=(TextView)mSlidingMenu.findViewById(R.id.slid_account_num);
		slid_account=mSlidingMenu.findViewById(R.id.slid_account);
		slid_account.setOnClickListener(this);
		slid_recharge=mSlidingMenu.findViewById(R.id.slid_recharge);
		slid_recharge.setOnClickListener(this);
		
		slid_my_order=mSlidingMenu.findViewById(R.id.slid_my_order);
		slid_my_order.setOnClickListener(this);
		slid_kouling=mSlidingMenu.findViewById(R.id.slid_kouling);
		slid_kouling.setOnClickListener(this);
		slid_invite=mSlidingMenu.findViewById(R.id.slid_invite);
		slid_invite.setOnClickListener(this);
		slid_shop=mSlidingMenu.findViewById(R.id.slid_shop);
		slid_shop.setOnClickListener(this);
		slid_activity=mSlidingMenu.findViewById(R.id.slid_activity);
		slid_activity.setOnClickListener(this);
		slid_comment=mSlidingMenu.findViewById(R.id.slid_comment);
		slid_comment.setOnClickListener(this);
		slid_setting=mSlidingMenu.findViewById(R.id.slid_setting);
		slid_setting.setOnClickListener(this);
	}

	/**
	 * Call from the activity's onResume after InitSlidView. The visibility switch runs first, so a
	 * logout made on another screen hides the account rows before any refresh.
	 */
	public void onResume(){
		updateLoginView();
		onOpened();
	}
	
	
	@Override
	public void onOpened() {
		// Only a logged-in user gets a refresh; with an empty token the logged-out layout set by
		// updateLoginView stays.
		if(!TextUtils.isEmpty(mApp.getUserToken())){
			if(mActivity!=null)
				mActivity.RefreshSlidView();
		}
	}
	
	@FCallback(name=MainVoicesActivity.class)
	public void initUserInfo(UserBean uBean)
	{
		// A null user resets every label to empty or zero, so values from an earlier user do not
		// remain on screen.
		if(uBean==null){
			nick_name.setText("");
			beans_number.setText("金豆：0");
			
			slid_coupon_num.setText("0");
			slid_account_num.setText("0");
		}
		else{
			nick_name.setText(uBean.getPhoneNumber());
			beans_number.setText("金豆："+uBean.getUseableScore());
			
			slid_coupon_num.setText(uBean.getCouponsCount()+"");
			slid_account_num.setText(uBean.getUseableAmount()+"");
		}
	}
	
	@FCallback(name=MainVoicesActivity.class)
	public void updateBeansNumber(){
		// Reads the score from the application's base config, not from a UserBean, so the label is
		// only as current as that config.
		beans_number.setText("金豆："+mApp.getBaseConfig().getUseableScore());
	}
	
	private void updateLoginView(){
		// Logged in: name, check-in and account rows are shown and the login prompt is hidden.
		// Logged out: the reverse.
		if(!TextUtils.isEmpty(mApp.getUserToken())){
			login_ll.setVisibility(View.VISIBLE);
			slid_sign_in.setVisibility(View.VISIBLE);
			account_info.setVisibility(View.VISIBLE);
			un_login_ll.setVisibility(View.GONE);
		}
		else{
			login_ll.setVisibility(View.GONE);
			slid_sign_in.setVisibility(View.GONE);
			account_info.setVisibility(View.GONE);
			un_login_ll.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		if(v!=null){
			// The first three items work without login. Every other item goes to the login screen
			// when the token is empty, e.g. a tap on the coupon row while logged out opens
			// LoginNewActivity instead of MyCouponActivity.
			if(v.getId()==R.id.slid_comment){
				OrderDetailView.contactByQQ(mActivity);
			}
			else if(v.getId()==R.id.slid_setting){
				mActivity.startActivity(new Intent(mActivity,SettingActivity.class));
			}
			else if(v.getId()==R.id.slid_my_order){
				mActivity.startActivity(new Intent(mActivity,MyOrderActivity.class));
			}
			else if(TextUtils.isEmpty(mApp.getUserToken())){
				mActivity.startActivity(new Intent(mActivity,LoginNewActivity.class));
			}
			else{
				String url="";
				switch(v.getId()){
				case R.id.slid_kouling:
					// Each web page address ends with the token as read at click time.
					url="https://services.app.example/AndroidApp/PasswordRed?token="+mApp.getUserToken();
					Utility.openWebActivity(mActivity, url, "口令优惠券");
					break;
				// The shop item and the score label open the same page.
				case R.id.slid_shop:
				case R.id.beans_number:
					url="https://services.app.example/AndroidApp/ScoreExchangeCoupons?token="+mApp.getUserToken();
					Utility.openWebActivity(mActivity, url, "我的金豆");
					break;
				case R.id.slid_coupon:
					mActivity.startActivity(new Intent(mActivity,MyCouponActivity.class));
					break;
				case R.id.slid_sign_in:
					// Check-in runs as a background task on each tap, so a second tap starts
					// another task.
					new CheckInAsyn(mActivity).execute();
					break;
				case R.id.slid_account:
					url="https://services.app.example/AndroidApp/AmountChangeLog?token="+mApp.getUserToken();
					Utility.openWebActivity(mActivity, url, "我的余额");
					break;
				case R.id.slid_recharge:
					mActivity.startActivity(new Intent(mActivity,RechargeActivity.class));
					break;
				case R.id.slid_invite:
					mActivity.startActivity(new Intent(mActivity,InviteActivity.class));
					break;
				case R.id.slid_activity:
					mActivity.getAd(1);
					break;
				}
				
				
			}
			
		}
	}

	public void onDestroy() {
		// Cancels pending tasks of mBitmapUtils; call from the activity's onDestroy.
		this.mBitmapUtils.cancel();
	}


	public void measureView(View view) {// 测量子视图高度
		// Size 0 with mode UNSPECIFIED: the height is measured without any limit.
		int expandSpec=MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (view != null) {		 
			// A width spec of 0 is UNSPECIFIED with size 0, so both sides are measured without a
			// bound.
			view.measure(0, expandSpec); // 测量宽高
			// The cast requires the view's parent to be a LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();  
		    // A negative top margin of half the measured height pulls the view up over what lies
		    // above it. For example, a measured height of 120 gives a top margin of -60, with 40
		    // left and right and 10 below.
		    params.setMargins(40, -view.getMeasuredHeight()/2, 40,10);   
		    // The new margins take effect only after another layout pass.
		    view.requestLayout(); 
		}
	}

	/**
	 * These delegates need InitSlidMenu to have run; before that, mSlidingMenu is null.
	 */
	public boolean isMenuShowing() {
		return mSlidingMenu.isMenuShowing();
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}


	public void toggle(boolean anim) {
		mSlidingMenu.toggle(anim);
	}
	
}
