/*
 * Lays out one tappable amount tile per PaymentItemModel in left-to-right rows that wrap when the
 * next tile would pass the available width, and tracks which tile is selected. updateView rebuilds
 * the tiles and tags each one with its list index. onClick reads that index back to select one
 * tile, show the item's activity tips in an outside TextView and report the amount to a hosting
 * RechargeActivity. onMeasure and onLayout walk the children with the same wrapping rule.
 * updateView must run before cleanSelected or any click, because paymentViews is only created
 * there.
 */
package com.dordavo.voice.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavo.voice.R;
import com.dordavo.voice.activity.RechargeActivity;
import com.dordavo.voice.model.PaymentItemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeViewGroup extends ViewGroup implements View.OnClickListener {

	private static final int TEXT_MARGIN = 20; // 文本间隔
	private static final int SIDE_MARGIN = 20;
	private List<PaymentItemModel> paymentList;
	Context mContext;
	private View[] paymentViews;
	/**
	 * Index into paymentList of the selected tile, or -1 when none; getMoney treats any value
	 * outside the list as no selection.
	 */
	private int selectedNum = -1;
	private TextView tipsTextView;

	public RechargeViewGroup(Context context) {
		super(context);
		InitData(context);
	}

	public RechargeViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitData(context);
	}

	public RechargeViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		InitData(context);
	}

	/**
	 * Each child's right edge is the running total of widths plus margins, so every child gets
	 * TEXT_MARGIN on its left. Example with width 300 and tiles 80 wide and 40 high: lefts are 20,
	 * 120 and 220 on row one, since currentLeft reaches exactly 300 but not past it. The fourth
	 * tile wraps to 20..100 on row two, whose top is 2*60-40 = 80.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = this.getChildCount();
		int currentLeft = 0;
		int autualWidth = r - l;
		int rows = 1;
		for (int i = 0; i < childCount; i++) {
			View view = this.getChildAt(i);
			int childAutualWidth = view.getMeasuredWidth();
			int childAutualHeight = view.getMeasuredHeight();

			currentLeft += (childAutualWidth + TEXT_MARGIN);
			if (currentLeft > autualWidth) {
				currentLeft = TEXT_MARGIN + childAutualWidth;
				rows++;
			}
			// bottom edge of the current row
			int currentTop = rows * (childAutualHeight + TEXT_MARGIN);
			view.layout(currentLeft - childAutualWidth, currentTop
					- childAutualHeight, currentLeft, currentTop);
		}
	}

	/**
	 * Children are measured unspecified, at their own size. The group reports the spec width less
	 * two margins, and a height of rows times the last child's height plus margin, which assumes
	 * all tiles share one height; with no children the height is 0. The width spec mode and the
	 * whole height spec are ignored.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int childCount = this.getChildCount();
		int currentRowLength = 0;
		int currentTop = 0;
		int rows = 1;
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		int actualWidth = specWidth - TEXT_MARGIN * 2;
		for (int i = 0; i < childCount; i++) {
			View child = this.getChildAt(i);
			child.measure(0, 0);

			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			currentRowLength += (childWidth + TEXT_MARGIN);
			if (currentRowLength > actualWidth) {
				// A wrapped row restarts at the child width plus its margin, as in onLayout, so both
				// passes wrap at the same points.
				currentRowLength = childWidth + TEXT_MARGIN;
				rows++;
			}
			currentTop = rows * (childHeight + TEXT_MARGIN);
		}
		setMeasuredDimension(actualWidth, currentTop);
	}

	private void InitData(Context context) {
		mContext = context;
		paymentList = new ArrayList<>();

	}

	/**
	 * Replaces all tiles with one per item, labelled with the amount followed by 元, and keeps
	 * tipsTextView for later clicks; items must not be null.
	 */
	public void updateView(List<PaymentItemModel> items, TextView tipsTextView) {
		this.tipsTextView = tipsTextView;
		// 1. clean all views
		removeAllViews();

		// 2. set data
		paymentList.clear();
		paymentList.addAll(items);
		paymentViews = new View[items.size()];
		View view;
		PaymentItemModel model;
		for (int i = 0; i < items.size(); i++) {
			model = paymentList.get(i);
			view = getItemView(model.getPayAmount() + "元");
			setViewTag(view, i);
			view.setOnClickListener(this);
			paymentViews[i] = view;
			this.addView(paymentViews[i]);

		}
	}

	/**
	 * Stores the index under the key position, the only key onClick reads.
	 */
	private void setViewTag(View view, int position) {
		Map<String, Integer> tag = new HashMap<>();
		tag.put("position", position);
		view.setTag(tag);
	}

	private View getItemView(String txt) {
		View item = LayoutInflater.from(mContext).inflate(
				R.layout.view_recharge_item, null);
		TextView item_notes_txt = (TextView) item
				.findViewById(R.id.item_notes_txt);
		item_notes_txt.setText(txt);
		return item;
	}

	@Override
	public void onClick(View view) {
		// A view with no tag skips selection and only reaches the cancelUserDefined call at the
		// end.
		Map<String, Integer> tag = (Map<String, Integer>) view.getTag();
		if (tag != null && tag.containsKey("position")) {
			int position = tag.get("position");
			selectedNum = position;
			for (int i = 0; i < paymentViews.length; i++) {
				if (i == position) {
					paymentViews[i].setSelected(true);
				} else {
					paymentViews[i].setSelected(false);
				}
			}

			String tips = paymentList.get(position).getActivityTips();
			// Null or empty tips clear the text rather than leaving the previous item's tips on
			// screen.
			if (tipsTextView != null && !TextUtils.isEmpty(tips)) {
				tipsTextView.setText(paymentList.get(position)
						.getActivityTips());
			} else if (tipsTextView != null) {
				tipsTextView.setText("");
			}

			int money = paymentList.get(position).getPayAmount();

			if (mContext instanceof RechargeActivity) {
				((RechargeActivity) mContext).updateRechargeRules(money);
			}

		}
		// Reached on every click, tagged or not, so the hosting activity's cancelUserDefined runs
		// after each tap on a tile.
		if (mContext instanceof RechargeActivity) {
			((RechargeActivity) mContext).cancelUserDefined();
		}

	}

	/**
	 * Deselects every tile and resets the selection, so getMoney returns 0 until the next click.
	 */
	public void cleanSelected() {
		selectedNum = -1;
		for (int i = 0; i < paymentViews.length; i++) {
			paymentViews[i].setSelected(false);
		}
	}

	public int getMoney() {
		if (selectedNum >= 0 && selectedNum < paymentList.size()) {
			return paymentList.get(selectedNum).getPayAmount();
		}
		return 0;
	}
}
