/*
 * Shows one transcription order and lets the user pay for it, open its result or share it.
 * onCreate binds the views, reads the "uniqueID" and "orderID" extras and starts
 * GetOrderDetailAsyn. Its result arrives in updateView, which keeps the model and sets the text,
 * colours and visibility of each state-dependent area from the log state. The pay button starts
 * ToPayActivity for a result; a successful payment returns RESULT_OK to this screen's caller,
 * reloads the details and requests share info. The advertisement and auditing dialogs are created
 * on first need and dismissed in onDestroy.
 */
package com.dordavo.voice.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavo.anno.FCallback;
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.asyn.GetOrderDetailAsyn;
import com.dordavo.voice.asyn.GetSharePicAsyn;
import com.dordavo.voice.asyn.NewGetOrderShareInfoAsyn;
import com.dordavo.voice.model.AudioModel;
import com.dordavo.voice.model.LocalFileModel;
import com.dordavo.voice.model.OrderDetailModel;
import com.dordavo.voice.util.DeviceUtils;
import com.dordavo.voice.util.FormatUtile;
import com.dordavo.voice.util.OutLog;
import com.dordavo.voice.view.DetailPayingView;
import com.dordavo.voice.view.DialogAdvertisement;
import com.dordavo.voice.view.DialogAuditing;
import com.dordavo.voice.view.OrderDetailView;

/**
 * 订单详情
 */
public class OrderDetailActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Request code for ToPayActivity; onActivityResult reacts only to results carrying this code.
	 */
	public static final int TOPAYACTIVITY_CODE = 5505;

	private View BackView;
	private TextView TitleTextView, detail_state, totalMoneyTextView, nameTextView, durationTextView, payMoneyTextView;
	private View detail_look, topayView, f_advertisement, item_root, detail_share;
	private DetailPayingView detail_paying;
	private OrderDetailView order_detail;
	private TextView item_note;
	/**
	 * Stays null until updateView receives a non-null model, so the view-result click and
	 * getShareInfo both check it before use.
	 */
	private OrderDetailModel model;
	private String uniqueID;
	Context mContext;

	DialogAdvertisement mDialogShare;
	/**
	 * Comes from the "orderID" extra, or from the model's order ID when that extra is empty. It is
	 * passed to payment, to the player and to the share-picture request.
	 */
	private String OrderLogID;
	DialogAuditing mDialogAuditing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		mContext = this;
		InitView();
		InitData();
		// Hands this activity to BaseApplication.addClearActivity after the views and the first
		// request are set up.
		AddToApplication();
	}

	private void AddToApplication() {
		BaseApplication mApplication = (BaseApplication) this.getApplication();
		mApplication.addClearActivity(this);
	}

	private void InitView() {
		BackView = findViewById(R.id.include_head_back);
		BackView.setOnClickListener(this);
		TitleTextView = (TextView) findViewById(R.id.include_head_title);
		TitleTextView.setText("订单详情");
		f_advertisement = findViewById(R.id.f_advertisement);
		int width = DeviceUtils.getScreenSize(this)[0];
		// The banner height is 11% of the screen width, truncated: a 1080 px wide screen gives
		// (int) 118.8 = 118.
		int height = (int) (width * 0.11);
		ViewGroup.LayoutParams params = f_advertisement.getLayoutParams();// 取广告位当前的布局参数
		// The existing LayoutParams object is changed in place rather than replaced.
		params.height = height;// 高度按屏幕宽度比例设置

		detail_state = (TextView) findViewById(R.id.detail_state);
		totalMoneyTextView = (TextView) findViewById(R.id.detail_totalmoney);
		nameTextView = (TextView) findViewById(R.id.detail_name);
		durationTextView = (TextView) findViewById(R.id.detail_duration);
		payMoneyTextView = (TextView) findViewById(R.id.detail_paymoney);
		topayView = findViewById(R.id.detail_topay);
		topayView.setOnClickListener(this);
		detail_look = findViewById(R.id.detail_look);
		detail_look.setOnClickListener(this);

		detail_paying = (DetailPayingView) findViewById(R.id.detail_paying);

		order_detail = (OrderDetailView) findViewById(R.id.order_detail);

		item_root = findViewById(R.id.item_root);
		// The coupon row starts hidden; initViewData shows it only for a finished order that has a
		// coupon.
		item_root.setVisibility(View.GONE);

		item_note = (TextView) findViewById(R.id.item_note);

		detail_share = findViewById(R.id.detail_share);
		detail_share.setOnClickListener(this);
	}

	private void InitData() {
		uniqueID = getIntent().getStringExtra("uniqueID");
		// Without a uniqueID no request is made, and the views keep their layout defaults.
		if (!TextUtils.isEmpty(uniqueID)) {
			getDetail(uniqueID);
		}
		// updateView uses the model's order ID only when this extra is empty.
		OrderLogID = getIntent().getStringExtra("orderID");
	}

	private void getDetail(String uniqueID) {
		new GetOrderDetailAsyn(this).execute(uniqueID);
	}

	/**
	 * Receives the GetOrderDetailAsyn result, as the FCallback annotation declares. A null model
	 * leaves the screen unchanged.
	 */
	@FCallback(GetOrderDetailAsyn.class)
	public void updateView(OrderDetailModel model) {
		if (model != null) {
			this.model = model;
			if (TextUtils.isEmpty(OrderLogID)) {
				OrderLogID = String.valueOf(model.getOrderID());
			}
			if (AudioModel.FINISH==model.getLogState()) {
				if (mDialogShare == null) {
					mDialogShare = new DialogAdvertisement(mContext);
				}
				// InitData is called on every load, including the reload after payment. The
				// isShowing check keeps a reused dialog from being shown twice.
				mDialogShare.InitData(0, R.drawable.vc_advertisement_order,"","");
				if (!mDialogShare.isShowing()) {
					mDialogShare.show();
				}
				detail_share.setVisibility(View.VISIBLE);
			}else{
				detail_share.setVisibility(View.GONE);
			}

			// initViewData writes payMoneyTextView first; detail_paying.InitData then receives
			// that same TextView together with the order amount.
			initViewData(model);

			if (model.getLogState()==AudioModel.PAYING) {
				detail_paying.setVisibility(View.VISIBLE);
				detail_paying.InitData(OrderLogID, payMoneyTextView, model.getOrderAmount());
			}else {
				detail_paying.setVisibility(View.GONE);
			}

			order_detail.InitData(model);
			
			// An order under review also pops up the auditing dialog, created once and reused on
			// later loads.
			if (AudioModel.AUDITING==model.getLogState()) {
				if (mDialogAuditing == null) {
					mDialogAuditing = new DialogAuditing(this);
				}
				if (!mDialogAuditing.isShowing()) {
					mDialogAuditing.show();
				}
			}
			
			// The banner is shown for the auditing state and the four in-progress states. It is
			// hidden for paying, finished, rejected, cancelled and any other state.
			if (AudioModel.AUDITING==model.getLogState()||AudioModel.DOING_4==model.getLogState()||AudioModel.DOING_5==model.getLogState()||AudioModel.DOING_6==model.getLogState()||AudioModel.DOING_8==model.getLogState()) {
				f_advertisement.setVisibility(View.VISIBLE);
			}else {
				f_advertisement.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Fills the summary fields from the log state. The total appears for paying, finished and
	 * in-progress orders. The paid line uses getPayAmount once the order is past paying, but
	 * getOrderAmount while it is paying; an order of 30 awaiting payment shows "实际支付：￥30".
	 */
	private void initViewData(OrderDetailModel model) {
		int state = model.getLogState();
		setOrderState(state);
		if (state== AudioModel.PAYING||state== AudioModel.FINISH||state== AudioModel.DOING_4||state==AudioModel.DOING_5||state== AudioModel.DOING_6||state== AudioModel.DOING_8) {
			totalMoneyTextView.setText("￥" + model.getOrderAmount() + "元");
		}else {
			totalMoneyTextView.setText("");
		}
		nameTextView.setText(model.getAudioName());
		durationTextView.setText(model.getDurationString());
		if (state== AudioModel.FINISH||state== AudioModel.DOING_4||state==AudioModel.DOING_5||state== AudioModel.DOING_6||state== AudioModel.DOING_8) {
			payMoneyTextView.setText("实际支付：￥" + model.getPayAmount());
		}else if (state== AudioModel.PAYING) {
			payMoneyTextView.setText("实际支付：￥" + model.getOrderAmount());
		}else {
			payMoneyTextView.setText("");
		}
		if (state== AudioModel.PAYING) {
			topayView.setVisibility(View.VISIBLE);
		}else {
			topayView.setVisibility(View.GONE);
		}
		if (state == AudioModel.FINISH) {
			detail_look.setVisibility(View.VISIBLE);
		} else {
			detail_look.setVisibility(View.GONE);
		}
		// The coupon row needs both a positive coupon amount and a non-empty description; a
		// missing description hides it even when an amount exists.
		if (model.getLogState() == AudioModel.FINISH) {// 如果订单已完成
			if (model.getCouponAmount() > 0 && !TextUtils.isEmpty(model.getCouponDesc())) {
				item_root.setVisibility(View.VISIBLE);
				item_root.setSelected(true);
				item_note.setText(model.getCouponDesc());
			} else {
				item_root.setVisibility(View.GONE);
			}
		} else {// 不显示优惠券
			item_root.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps the log state to a label and colour. An unlisted state leaves detail_state as it
	 * already was.
	 */
	private void setOrderState(int state) {
		switch (state) {
		case AudioModel.AUDITING:
			detail_state.setTextColor(Color.parseColor("#000000"));
			detail_state.setText("审核中");
			break;
		case AudioModel.PAYING:
			detail_state.setTextColor(Color.parseColor("#fdb426"));
			detail_state.setText("待支付");
			break;
		case AudioModel.MISSING:
			detail_state.setTextColor(Color.parseColor("#999999"));
			detail_state.setText("审核未通过");
			break;
		case AudioModel.CANCEL:
			detail_state.setTextColor(Color.parseColor("#999999"));
			detail_state.setText("已取消");
			break;
		case AudioModel.DOING_4:
		case AudioModel.DOING_5:
		case AudioModel.DOING_6:
		case AudioModel.DOING_8:
			detail_state.setTextColor(Color.parseColor("#4687fe"));
			detail_state.setText("转写中");
			break;
		case AudioModel.FINISH:
			detail_state.setTextColor(Color.parseColor("#4687fe"));
			detail_state.setText("已完成");
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			if (v.equals(BackView)) {
				finish();
			} else if (v.equals(topayView)) {
				// The payment screen gets the coupon choice and the amounts as DetailPayingView
				// currently holds them.
				String couponID = detail_paying.getCouponID();
				Intent intent = new Intent(this, ToPayActivity.class);
				intent.putExtra("orderID", OrderLogID);
				intent.putExtra("couponID", couponID);
				intent.putExtra("payMoney", detail_paying.getNeedPay());
				intent.putExtra("totalMoneyStr", detail_paying.getTotalMoneyStr());
				startActivityForResult(intent, TOPAYACTIVITY_CODE);
			} else if (v.equals(detail_look)) {// 查看转写结果
				if (model != null) {
					Intent intent = new Intent(this, PlayerActivity.class);
					// PlayerActivity treats pageType 3 as a server-side result: it hides playback,
					// shows the web view and fetches the result URL using the model's unique ID.
					intent.putExtra("pageType", 3);
					intent.putExtra("orderid", OrderLogID);
					// Built from the order so that PlayerActivity can read a title and a unique ID
					// for the result.
					LocalFileModel mLocalFileModel = new LocalFileModel(FormatUtile
							.formatFileTitle(model.getAudioName()), "",
							model.getAudioSeconds(), "", model.getAudioName(),
							model.getUniqueID(), null);
					intent.putExtra("LocalFileModel", mLocalFileModel);
					startActivity(intent);
				}
			} else if (v.equals(detail_share)) {
				toShareOrder();
			}
		}
	}

	/**
	 * Also named as a callback for DialogAdvertisement, so the advertisement dialog can start the
	 * same share-picture request as the share button.
	 */
	@FCallback(name = DialogAdvertisement.class)
	public void toShareOrder() {
		new GetSharePicAsyn(mContext).execute(OrderLogID);
	}

	private void showShareView() {
		detail_share.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed and released before super.onDestroy runs.
		if (mDialogAuditing!=null) {
			mDialogAuditing.dismiss();
			mDialogAuditing=null;
		}
		if (mDialogShare!=null) {
			mDialogShare.dismiss();
			mDialogShare=null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the payment screen counts. It is forwarded to this
		// activity's caller, the details are reloaded to pick up the new state, and share info is
		// requested.
		if (resultCode == RESULT_OK && requestCode == TOPAYACTIVITY_CODE) {
			setResult(RESULT_OK);
			getDetail(uniqueID);
			getShareInfo();
		}
	}
	
	private void getShareInfo() {
		// Share info needs the model's order number; without a model nothing is requested, and
		// only an error is logged.
		if (model!=null) {
			new NewGetOrderShareInfoAsyn(mContext,model.getOrderNumber()).start();
		}else {
			OutLog.e("model为空！");
		}
	}
}
