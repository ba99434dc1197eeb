/*
 * Adapts a list of AudioModel orders to list rows. Each row shows the order number, audio name,
 * length and a coloured state label, plus buttons that depend on that state. Every clickable view
 * carries a map tag holding an action code under Function and the row position under Value. The
 * single onClick reads that tag back to open the order, cancel it, confirm and delete it, or open
 * a finished result in PlayerActivity. Cancel and delete run as CancelOrderAsyn and
 * DeleteOrderAsyn. UpdateListData, marked as their FCallback, asks FragmentThird to reload the
 * list.
 */
package com.dordavo.voice.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordavo.anno.FCallback;
import com.dordavo.voice.R;
import com.dordavo.voice.activity.FragmentThird;
import com.dordavo.voice.activity.OrderDetailActivity;
import com.dordavo.voice.activity.PlayerActivity;
import com.dordavo.voice.asyn.CancelOrderAsyn;
import com.dordavo.voice.asyn.DeleteOrderAsyn;
import com.dordavo.voice.model.AudioModel;
import com.dordavo.voice.model.LocalFileModel;
import com.dordavo.voice.util.FormatUtile;
import com.dordavo.voice.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YunFileAdapter extends BaseAdapter implements View.OnClickListener {
	List<AudioModel> lists;
	Context mContext;
	private FragmentThird mFragmentThird;
	/**
	 * Action codes stored under Function in view tags; onClick switches on them.
	 */
	private final int OPENORDER = 1;
	private final int CANCELORDER = 2;
	private final int DELETEORDER = 4;
	private final int OPENDETAIL = 5;
	private DialogCommenTip tipsDialog;

	public YunFileAdapter(Context context, FragmentThird yun) {
		mContext = context;
		mFragmentThird = yun;
		lists = new ArrayList<AudioModel>();
	}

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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it carries a tag; otherwise a fresh row is inflated.
		// Every field is rebound below, because a reused row still shows its previous order.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_yun_file, null);
		}
		InitSingleView(convertView, position);
		return convertView;
	}

	private void InitSingleView(View view, int position) {
		AudioModel model = lists.get(position);

		// Tapping anywhere on the row opens the order, with the same action code as the pay
		// button.
		View item_root = Utility.getHolderView(view, R.id.item_root);
		setViewTag(item_root, OPENORDER, position);
		item_root.setOnClickListener(this);

		TextView order_type = Utility.getHolderView(view,
				R.id.order_type);
		InitOrderState(order_type, model.getLogState());

		TextView item_orderid = Utility.getHolderView(view,
				R.id.item_orderid);
		item_orderid.setText("订单号码：" + model.getOrderNumber());

		TextView item_title = Utility.getHolderView(view,
				R.id.item_title);
		item_title.setText(model.getAudioName());

		TextView item_length = Utility.getHolderView(view,
				R.id.item_length);
		item_length.setText(Utility.FormatTimeLength(model.getAudioSeconds()));

		// The total fee is turned into text for the fee label.
		InitOrderButton(view, model.getLogState(), position, model
				.getTotalFee() + "");
	}

	/**
	 * Sets the label text and colour for each known state, with the four DOING states sharing one
	 * green label; an unknown state shows --, and the same text is returned.
	 */
	private String InitOrderState(TextView order_type, int state) {
		String stateStr;
		switch (state) {
		case AudioModel.AUDITING:
			order_type.setTextColor(Color.parseColor("#0f0f0f"));
			stateStr = "审核中";
			break;
		case AudioModel.PAYING:
			order_type.setTextColor(Color.parseColor("#fdb426"));
			stateStr = "待支付";
			break;
		case AudioModel.MISSING:
			order_type.setTextColor(Color.parseColor("#4a8afe"));
			stateStr = "未通过";
			break;
		case AudioModel.CANCEL:
			order_type.setTextColor(Color.parseColor("#999999"));
			stateStr = "已取消";
			break;
		case AudioModel.DOING_4:
		case AudioModel.DOING_5:
		case AudioModel.DOING_6:
		case AudioModel.DOING_8:
			order_type.setTextColor(Color.parseColor("#0eb02c"));
			stateStr = "转写中";
			break;
		case AudioModel.FINISH:
			order_type.setTextColor(Color.parseColor("#4a8afe"));
			stateStr = "已完成";
			break;
		default:
			stateStr = "--";
			break;
		}
		order_type.setText(stateStr);
		return stateStr;
	}

	private void InitOrderButton(View view, int state, int position,
			String money) {
		TextView button1 = Utility
				.getHolderView(view, R.id.item_button_01);
		TextView button2 = Utility
				.getHolderView(view, R.id.item_button_02);
		TextView item_money = Utility.getHolderView(view,
				R.id.item_money);
		// All three are hidden first so a recycled row never keeps buttons from another state;
		// each case then shows only what it needs, and states not listed show none.
		item_money.setVisibility(View.GONE);
		button1.setVisibility(View.GONE);
		button2.setVisibility(View.GONE);
		// For example, a PAYING order shows 去支付 to open it, 取消订单 to cancel it and the fee, while a
		// FINISH order shows 查看结果, 删除订单 and the fee.
		switch (state) {
		case AudioModel.AUDITING:// 审核中
			button2.setVisibility(View.VISIBLE);
			button2.setText("取消订单");
			setViewTag(button2, CANCELORDER, position);
			button2.setOnClickListener(this);
			break;
		case AudioModel.PAYING:// 待支付
			button1.setVisibility(View.VISIBLE);
			button1.setText("去支付");
			setViewTag(button1, OPENORDER, position);
			button1.setOnClickListener(this);
			button2.setVisibility(View.VISIBLE);
			button2.setText("取消订单");
			setViewTag(button2, CANCELORDER, position);
			button2.setOnClickListener(this);
			item_money.setVisibility(View.VISIBLE);
			item_money.setText("转写费用" + money);
			break;
		case AudioModel.MISSING:// 未通过
		case AudioModel.CANCEL:// 已取消
			button2.setVisibility(View.VISIBLE);
			button2.setText("删除订单");
			setViewTag(button2, DELETEORDER, position);
			button2.setOnClickListener(this);
			break;
		case AudioModel.DOING_4:
		case AudioModel.DOING_5:
		case AudioModel.DOING_6:
		case AudioModel.DOING_8:// 转写中
			item_money.setVisibility(View.VISIBLE);
			item_money.setText("转写费用" + money);
			break;
		case AudioModel.FINISH:
			button1.setVisibility(View.VISIBLE);
			button1.setText("查看结果");
			setViewTag(button1, OPENDETAIL, position);
			button1.setOnClickListener(this);
			button2.setVisibility(View.VISIBLE);
			button2.setText("删除订单");
			setViewTag(button2, DELETEORDER, position);
			button2.setOnClickListener(this);
			item_money.setVisibility(View.VISIBLE);
			item_money.setText("转写费用" + money);
			break;
		}
	}

	/**
	 * value is the row position, which onClick uses to index lists.
	 */
	private void setViewTag(View view, int function, int value) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("Function", function);
		map.put("Value", value);
		view.setTag(map);
	}

	@Override
	public void onClick(View view) {
		Map<String, Integer> map = (Map<String, Integer>) view.getTag();
		// Views without a tag are ignored; every tag built by setViewTag holds both keys, so the
		// unboxing below always finds values.
		if (map != null) {
			int Function = map.get("Function");
			int value = map.get("Value");
			final AudioModel model = lists.get(value);
			switch (Function) {
			case OPENORDER:
				Intent intent = new Intent(mContext, OrderDetailActivity.class);
				intent.putExtra("uniqueID", model.getUniqueID());
				intent.putExtra("orderID", model.getOrderLogID() + "");
				// The detail page starts for result with request code 1002, and only from an
				// Activity context; otherwise nothing opens.
				if (mContext instanceof Activity) {
					((Activity) mContext).startActivityForResult(intent, 1002);
				}
				break;
			case CANCELORDER:
				// Cancels at once with the order log ID as a string, with no confirmation step,
				// unlike delete.
				CancelOrderAsyn cancelOrderAsyn = new CancelOrderAsyn(mContext,
						this);
				cancelOrderAsyn.execute(model.getOrderLogID() + "");
				break;
			case DELETEORDER:
				if (tipsDialog == null) {
					tipsDialog = new DialogCommenTip(mContext);
				}
				// Deletion waits for confirmation in the shared tipsDialog; model is captured as
				// final so the listener deletes the order that was tapped.
				tipsDialog.setTipTitle("确定要删除订单吗？").setButton("",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DeleteOrderAsyn deleteOrderAsyn = new DeleteOrderAsyn(
										mContext, YunFileAdapter.this);
								deleteOrderAsyn.execute(model.getOrderLogID()
										+ "");
								tipsDialog.dismiss();

							}
						}, "", null).show();

				break;
			case OPENDETAIL:
				Intent intentPlay = new Intent(mContext, PlayerActivity.class);
				intentPlay.putExtra("pageType", 3);
				intentPlay.putExtra("orderid", model.getOrderLogID() + "");
				// Builds a LocalFileModel from the order's formatted title, audio seconds, audio
				// name and unique ID, leaving the other arguments empty or null, and passes it to
				// PlayerActivity with pageType 3.
				LocalFileModel mLocalFileModel = new LocalFileModel(
						FormatUtile.formatFileTitle(model.getAudioName()), "",
						model.getAudioSeconds(), "", model.getAudioName(),
						model.getUniqueID(), null);
				intentPlay.putExtra("LocalFileModel", mLocalFileModel);
				mContext.startActivity(intentPlay);
				break;
			}
		}
	}

	/**
	 * Replaces the whole list; addData then notifies once.
	 */
	public void reloadData(List<AudioModel> list) {
		lists.clear();
		addData(list);
	}

	/**
	 * Appends without removing duplicates and refreshes the list.
	 */
	public void addData(List<AudioModel> list) {
		lists.addAll(list);
		this.notifyDataSetChanged();
	}

	public void CleanList() {
		lists.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Reloads through FragmentThird with arguments true and 0 after a cancel or delete; nothing
	 * happens when no fragment was given.
	 */
	@FCallback({ CancelOrderAsyn.class, DeleteOrderAsyn.class })
	public void UpdateListData() {
		if (mFragmentThird != null) {
			mFragmentThird.getListInformation(true, 0);
		}
	}

}
