/*
 * Two-page order screen: local recordings on page 0 and cloud orders on page 1, with two tab
 * labels kept in step with the pager. Tab clicks move the pager, and onPageSelected moves the
 * highlight. A result with request code 1002 and RESULT_OK reloads the cloud list from the page
 * the adapter recorded.
 */
package com.dordavo.voice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;
import com.dordavo.voice.view.FViewPager;

/**
 * 我的订单：本地录音（FragmentSecond）和云端订单（FragmentThird）两页
 */
public class MyOrderActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/** 订单详情和登录都用这个请求码返回 **/
	private static final int REQUEST_CODE = 1002;

	/**
	 * Tab labels indexed the same way as the pager positions.
	 */
	private TextView[] pageTabView;
	private FViewPager my_order_viewpager;
	/**
	 * Set in instantiateItem, so it also points at a page restored by the FragmentManager; it
	 * stays null until page 1 is instantiated.
	 */
	private FragmentThird mFragmentThird;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		AddToApplication();
		InitView();
	}

	private void AddToApplication() {
		BaseApplication mApplication = (BaseApplication) getApplication();
		mApplication.addClearActivity(this);
	}

	private void InitView() {
		findViewById(R.id.include_head_back).setOnClickListener(this);
		((TextView) findViewById(R.id.include_head_title)).setText("我的订单");

		pageTabView = new TextView[2];
		pageTabView[0] = (TextView) findViewById(R.id.my_order_tab0);
		pageTabView[1] = (TextView) findViewById(R.id.my_order_tab1);
		pageTabView[0].setOnClickListener(this);
		pageTabView[1].setOnClickListener(this);

		my_order_viewpager = (FViewPager) findViewById(R.id.my_order_viewpager);
		my_order_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					// Called only when the FragmentManager has no page for that position yet.
					return new FragmentSecond();
				}
				return new FragmentThird();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// 重建界面时页面由 FragmentManager 恢复，不再经过 getItem，所以在这里记下云端订单页
				Object item = super.instantiateItem(container, position);
				if (position == 1) {
					mFragmentThird = (FragmentThird) item;
				}
				return item;
			}

			@Override
			public int getCount() {
				// Any position other than 0 falls through getItem to the cloud page.
				return 2;
			}
		});
		// Keeps the tab highlight in step with swipes.
		my_order_viewpager.setOnPageChangeListener(this);
		// onPageSelected is not called for the page shown first, so tab 0 is highlighted by hand.
		setItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_head_back:
			finish();
			break;
		case R.id.my_order_tab0:
			// The page change reaches onPageSelected, which updates the tabs.
			my_order_viewpager.setCurrentItem(0);
			break;
		case R.id.my_order_tab1:
			my_order_viewpager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	private void setItem(int index) {
		for (int i = 0; i < pageTabView.length; i++) {
			pageTabView[i].setSelected(i == index);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		setItem(position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super lets FragmentActivity hand fragment-started results to that fragment as well.
		super.onActivityResult(requestCode, resultCode, data);
		// 订单详情由 YunFileAdapter 经本界面启动，请求码原样返回；登录由 FragmentThird 启动，
		// support-v4 在请求码高 16 位放入页面序号，低 16 位才是 1002。两种都从第一页重新加载。
		if ((requestCode & 0xffff) == REQUEST_CODE && resultCode == RESULT_OK
				&& mFragmentThird != null) {
			// A login result arriving as 0x103EA masks to 0x3EA, which is 1002, so it matches just
			// like an unshifted code.
			mFragmentThird.getListInformation(true, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page and session tracking are paired here and in onPause, with the page named by the
		// local class name.
		MobclickAgent.onPageStart(getLocalClassName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getLocalClassName());
		MobclickAgent.onPause(this);
	}
}
