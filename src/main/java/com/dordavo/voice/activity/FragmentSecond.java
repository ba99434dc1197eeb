/*
 * Lists local recordings through a LocalFileAdapter and filters them by title. InitData and
 * RefreshData reload the full list through the adapter's updateList. A search starts from the
 * keyboard action or from the button. It passes mApplication.searchByTitle results to the adapter,
 * or reloads everything when the query is empty. uploadSuccess opens OrderDetailActivity with the
 * given id as the "uniqueID" extra, and onDestroy releases the adapter.
 */
package com.dordavo.voice.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dordavo.voice.R;
import com.dordavo.voice.view.LocalFileAdapter;

/**
 * 
 * 本地录音列表页面
 *
 */
public class FragmentSecond extends FragmentBase implements  TextView.OnEditorActionListener,View.OnClickListener {
	LocalFileAdapter adapter;
	ListView mList;
	private EditText input_search;
	private View 	button_search;
	/**
	 * Records whether the last search came from the keyboard action. While it is true, tapping the
	 * field does not bring the cursor back.
	 */
	private boolean isFromEditor;
	
	@Override
	int getRootViewID() {
		return R.layout.fragment_second;
	}
	
	@Override
	void InitView() {
		mList = (ListView) rootView.findViewById(R.id.second_list);
		adapter = new LocalFileAdapter(mainActivity, FragmentSecond.this);
		mList.setAdapter(adapter);
		// 搜索框初始化
		input_search = (EditText) rootView.findViewById(R.id.input_search);
		input_search.setOnClickListener(this);
		input_search.setOnEditorActionListener(this);
		button_search=rootView.findViewById(R.id.button_search);
		button_search.setOnClickListener(this);
		
	}

	@Override
	void InitData() {
		getListInformation();
	}
	
	@Override
	void RefreshData() {
		getListInformation();
	}
	
	public void getListInformation(){
		adapter.updateList();
	}
	
	public void uploadSuccess(String UniqueID){
		Intent in = new Intent(mainActivity, OrderDetailActivity.class);
		in.putExtra("uniqueID", UniqueID);
		mainActivity.startActivity(in);
	}
	
	private void search(boolean isFromEditor){
		this.isFromEditor=isFromEditor;
		// The cursor stays hidden after every search. A later tap on the field shows it again only
		// if the last search came from the button.
		input_search.setCursorVisible(false);
		String searchStr=input_search.getText().toString();
		if(!TextUtils.isEmpty(searchStr)){
			adapter.updateList(mApplication.searchByTitle(searchStr));
		}else{
			adapter.updateList();
		}
	}
	
	
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		search(true);
		// Returning false lets the framework still apply its default behaviour for the editor
		// action.
		return false;
	}

	@Override
	public void onClick(View view) {
		if(view.equals(button_search)){
			search(false);
		}else if(view.equals(input_search)){
			if(!isFromEditor)
			input_search.setCursorVisible(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FragmentSecond");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentSecond");
	}
	
	@Override
	public void onDestroy() {
		if(adapter!=null){
			adapter.onDestroy();
		}
		super.onDestroy();
	}
	
}
