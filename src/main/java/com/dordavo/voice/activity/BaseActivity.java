/*
 * Base class for the app's activities. In onCreate it registers itself with BaseApplication
 * through addClearActivity, and it reports page start, page end, resume and pause to Umeng
 * analytics under the activity's local class name. Its helpers fill a shared header layout's
 * title, subtitle and back button. The helpers look views up by id and do nothing when the current
 * layout lacks them, so subclasses must call them after setContentView.
 */
package com.dordavo.voice.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dordavo.voice.BaseApplication;
import com.dordavo.voice.R;

public class BaseActivity extends Activity  {
		/**
		 * Assigned in onCreate, so subclasses can use it only after calling super.onCreate.
		 */
		BaseApplication mApp;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mApp = (BaseApplication) getApplication();
			AddToApplication();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onPageStart(getLocalClassName());
			 MobclickAgent.onResume(this);
		}
		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd(getLocalClassName());
			MobclickAgent.onPause(this);
		}
		private void AddToApplication() {
			BaseApplication mApplication = (BaseApplication) getApplication();
			mApplication.addClearActivity(this);
		}
		
		/*
		 * 基础标题栏设置
		 */
		protected void setBaseTitle(String titleString) {
			TextView titleTextView = (TextView) findViewById(R.id.include_head_title);
			if(titleTextView != null) {
				titleTextView.setText(titleString);
			}
		}
		
		/*
		 * 基础标题，返回栏 设置
		 */
		protected void setBaseCloseView() {
			View BackView = (View) findViewById(R.id.include_head_back);
			if(BackView != null) {
				// The back view only finishes the activity and sets no result.
				BackView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
			}
		}
		
		/*
		 * 副标题设置
		 */
		protected void setBaseSecondTitle(String titleString,View.OnClickListener onClickListener) {
			TextView titleTextView = (TextView) findViewById(R.id.include_head_title_small);
			if(titleTextView != null) {
				titleTextView.setText(titleString);
				titleTextView.setOnClickListener(onClickListener);
				
			}
		}
		
		@Override
		public void finish() {
			super.finish();
		}
}
