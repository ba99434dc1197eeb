/*
 * Order list screen with six tabs over a ViewPager fed by OrderViewpagerAdapter. Tab views are
 * found by the resource names tab_item0 to tab_item5. A tab click selects that tab and moves the
 * pager, and a swipe reaches setItem through onPageSelected, so the highlighted tab and the
 * visible page stay in step.
 */
package com.dordavo.voice.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dordavo.voice.R;
import com.dordavo.voice.view.OrderViewpagerAdapter;

/**
 * 订单列表界面
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private View[] pageTabView;
	private ViewPager f_viewpager;

	OrderViewpagerAdapter mOrderViewpagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		InitView();
		InitData();
	}

	private void InitView() {
		setBaseCloseView();
		setBaseTitle("我的订单");
		f_viewpager = (ViewPager) findViewById(R.id.f_viewpager);
		mOrderViewpagerAdapter = new OrderViewpagerAdapter(this);
		f_viewpager.setAdapter(mOrderViewpagerAdapter);
		f_viewpager.setOnPageChangeListener(this);
		// The layout must contain all six tab_item ids; a missing one makes findViewById return
		// null and the setOnClickListener call throw.
		pageTabView = new View[6];
		int id;
		for (int i = 0; i < pageTabView.length; i++) {
			id = getResources().getIdentifier("tab_item" + i, "id", getPackageName());
			pageTabView[i] = findViewById(id);
			pageTabView[i].setOnClickListener(this);
		}
		// Tab 0 is highlighted at start, matching the pager's initial page.
		setItem(0);
	}

	private void InitData() {

	}

	@Override
	public void onClick(View v) {
		// Each case highlights the tab and moves the pager. When the page actually changes,
		// onPageSelected repeats setItem with the same index.
		switch (v.getId()) {
		case R.id.tab_item0:
			setItem(0);
			f_viewpager.setCurrentItem(0);
			break;
		case R.id.tab_item1:
			setItem(1);
			f_viewpager.setCurrentItem(1);
			break;
		case R.id.tab_item2:
			setItem(2);
			f_viewpager.setCurrentItem(2);
			break;
		case R.id.tab_item3:
			setItem(3);
			f_viewpager.setCurrentItem(3);
			break;
		case R.id.tab_item4:
			setItem(4);
			f_viewpager.setCurrentItem(4);
			break;
		case R.id.tab_item5:
			setItem(5);
			f_viewpager.setCurrentItem(5);
			break;

		default:
			break;
		}
	}

	/**
	 * Marks the tab at index as selected and every other tab as unselected. An index outside 0 to
	 * 5 deselects them all.
	 */
	private void setItem(int index) {
		for (int i = 0; i < pageTabView.length; i++) {
			if (i == index) {
				pageTabView[i].setSelected(true);
			} else {
				pageTabView[i].setSelected(false);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Keeps the highlighted tab in step with swipes.
	 */
	@Override
	public void onPageSelected(int index) {
		setItem(index);
	}
}
