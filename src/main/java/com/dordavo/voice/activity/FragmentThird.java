/*
 * Shows cloud-stored recordings in a pull-to-refresh list with five tabs, loaded page by page
 * through GetListAsyn. Each tab sets a type value in pageType (-100, 0, 1, 6, 9) and a slot in
 * pageIndex through pageNumber. getListInformation either opens login, shows a list stored in
 * lists, reports no network, or starts a request. The result arrives in update, which clears or
 * appends rows, rolls back a failed page, and switches the list between pull-both and
 * pull-down-only modes.
 */
package com.dordavo.voice.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.dordavo.anno.FCallback;
import com.dordavo.voice.R;
import com.dordavo.voice.asyn.GetListAsyn;
import com.dordavo.voice.model.AudioModel;
import com.dordavo.voice.util.Utility;
import com.dordavo.voice.view.YunFileAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类功能简述： 文件存储页面
 *
 */
public class FragmentThird extends FragmentBase implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>  {
	YunFileAdapter adapter;
	PullToRefreshListView third_list;
	/**
	 * Built in InitView from the ids tab_item0 to tab_item4, looked up by name; each index matches
	 * pageIndex and pageNumber.
	 */
	View[] pageTabView;
	int pageType = -100;
	Map<String, List<AudioModel>> lists;
	/**
	 * One counter per tab holding the last page requested; 0 means nothing has been loaded, and
	 * paging starts at 1.
	 */
	private Integer[] pageIndex = { 0, 0,0,0,0 };
	private int pageNumber = 0;
	
	@Override
	int getRootViewID() {
		return R.layout.fragment_third;
	}
	
	@Override
	void InitView() {
		//列表初始化
		third_list = (PullToRefreshListView) rootView.findViewById(R.id.third_list);
		third_list.setOnRefreshListener(this);
		third_list.setMode(PullToRefreshBase.Mode.BOTH);
		third_list.setPullToRefreshOverScrollEnabled(false);
		third_list.setShowIndicator(false);
		
		pageTabView=new View[5];
		for(int i=0;i<pageTabView.length;i++){
			// Every tab_item0 to tab_item4 must exist in fragment_third, otherwise the id is 0,
			// findViewById returns null and the next lines fail.
			int id=getResources().getIdentifier("tab_item"+i, "id", mainActivity.getPackageName());
			pageTabView[i]=rootView.findViewById(id);
			pageTabView[i].setOnClickListener(this);
		}
		
		adapter = new YunFileAdapter(mainActivity, FragmentThird.this);
		third_list.setAdapter(adapter);
	}

	@Override
	void InitData() {
		setItem(0);
		lists = new HashMap<String, List<AudioModel>>();
		if(isVisible)
			lazyLoad();
	}
	
	@Override
	protected void lazyLoad() {
		// isPrepared and isVisible come from FragmentBase; the first request is made only once the
		// view is prepared.
		if(isPrepared)
			getListInformation(true, 0);
		super.lazyLoad();
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tab_item0:
			// Clicking the tab that is already selected does nothing. Otherwise the type changes,
			// the tab is highlighted, and page 1 is reloaded through onPullDownToRefresh.
			if (pageType != -100) {
				pageType = -100;
				setItem(0);
				onPullDownToRefresh(third_list);
			}
			break;
		case R.id.tab_item1:
			if (pageType != 0) {
				pageType = 0;
				setItem(1);
				onPullDownToRefresh(third_list);
			}
			break;
		case R.id.tab_item2:
			if (pageType != 1) {
				pageType = 1;
				setItem(2);
				onPullDownToRefresh(third_list);
			}
			break;
		case R.id.tab_item3:
			if (pageType != 6) {
				pageType = 6;
				setItem(3);
				onPullDownToRefresh(third_list);
			}
			break;
		case R.id.tab_item4:
			if (pageType != 9) {
				pageType = 9;
				setItem(4);
				onPullDownToRefresh(third_list);
			}
			break;
		default:
			break;
		}
	}
	
	private void setItem(int position){
		pageNumber=position;
		for(int i=0;i<pageTabView.length;i++){
			if(i==position){
				pageTabView[i].setSelected(true);
			}else{
				pageTabView[i].setSelected(false);
			}
		}
	}
	
	private void setItemEnabled(boolean enabled){
		for(int i=0;i<pageTabView.length;i++){
			pageTabView[i].setEnabled(enabled);
		}
	}
	
	@FCallback(name=YunFileAdapter.class)
	public void getListInformation(boolean isUpdate, int loadMode) {
		// Without a user token, the refresh spinner is stopped and login is opened for a result
		// with request code 1002.
		if (TextUtils.isEmpty(mApplication.getUserToken())) {
			overRefresh();
			Intent intent = new Intent(mainActivity, LoginNewActivity.class);
			startActivityForResult(intent, 1002);
		} else if (!isUpdate&&lists.containsKey(pageType+"")) {
			overRefresh();
			adapter.reloadData(lists.get(pageType+""));
		} else if (!Utility.isHasNetWork(mainActivity)) {
			Utility.toastGolbalMsg(mainActivity, mainActivity.getResources().getString(R.string.app_nonetwork));
			overRefresh();
		} else {
			// loadMode 0 restarts the current tab at page 1. Any other value (pull-up passes -1)
			// moves on by one page, for example from 1 to 2.
			if (loadMode == 0) {
				pageIndex[pageNumber] = 1;
			} else {
				pageIndex[pageNumber]++;
			}
			// Tabs stay disabled until update runs, so pageType and pageNumber cannot change while
			// a request is out, and the result lands in the tab that asked for it.
			setItemEnabled(false);
			new GetListAsyn(mainActivity, null, this).execute(pageType+"", pageIndex[pageNumber]+"");
		}
	}
	
	@FCallback(name=GetListAsyn.class)
	public void update(List<AudioModel> list, int state, int TotalItemCount) {
		overRefresh();
		setItemEnabled(true);
		// The result is dropped when the fragment is detached or state is not 1; refresh state and
		// tabs are still restored, and a later page that failed is asked for again on the next pull-up.
		if (isAdded() && state == 1) {
			// Page 1 means a fresh load, so old rows are cleared before the new ones are appended.
			if (pageIndex[pageNumber] == 1) {
				adapter.CleanList();
			}
			// A full page is 20 items. An empty page resets the counter to 0 and stops pull-up,
			// fewer than 20 items also stops it, and 20 or more keeps it on. For example, pages of
			// 20, 20 and 7 leave only pull-down after page 3.
			if (list.size() == 0) {
				pageIndex[pageNumber] = 0;
				setEnd(true);
			} else if(list.size()<20){
				setEnd(true);
			}else{
				setEnd(false);
			}
			adapter.addData(list);
			adapter.notifyDataSetChanged();
		} else if (pageIndex[pageNumber] > 1) {
			pageIndex[pageNumber]--;
		}

	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getListInformation(true, 0);
	}
	
	private void setEnd(boolean isEnd){
		if(isEnd){
			third_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}else{
			third_list.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getListInformation(true, -1);
	}
	
	private void overRefresh() {
		if (third_list != null) {
			third_list.onRefreshComplete();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FragmentThird");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentThird");
	}
	
	@Override
	void RefreshData() {
		
	}
	
}
