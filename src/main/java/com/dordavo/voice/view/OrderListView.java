/*
 * A pull-to-refresh order list that fetches pages through GetListAsyn, passing its PageType and
 * page number. Pulling down reloads page 1 and pulling up asks for the next page. onReceiveResult
 * merges each result into the adapter and turns pull-up off once a page comes back short.
 */
package com.dordavo.voice.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dordavo.voice.asyn.GetListAsyn;
import com.dordavo.voice.model.AudioModel;

import java.util.List;

public class OrderListView extends PullToRefreshListView implements PullToRefreshBase.OnRefreshListener2<ListView>{

	
	/**
	 * Set per tab by OrderViewpagerAdapter and sent as the first argument of each fetch.
	 */
	protected int PageType;
	private int Pageindex=1;
	
	YunFileAdapter mAdapter;
	
	Context context;
	public OrderListView(Context context) {
		super(context);
		this.context=context;
		InitAdapter();
	}

	public OrderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		InitAdapter();
	}
	
	private void InitAdapter(){
		mAdapter=new YunFileAdapter(context,null);
		setAdapter(mAdapter);
		this.setMode(Mode.BOTH);
		this.setOnRefreshListener(this);
		this.setPullToRefreshOverScrollEnabled(false);
		this.setShowIndicator(false);
	}
	
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		this.Pageindex=1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With no rows loaded there is no next page, so the fetch starts from page 1.
		if(mAdapter.lists.size()==0)
			this.Pageindex=1;
		else
			this.Pageindex++;
		getData();
	}

	private void getData(){
		new GetListAsyn(context,this,null).execute(PageType+"",Pageindex+"");
	}
	
	public void onReceiveResult(List<AudioModel> list,int state,int totalNum){
		/**将列表数据反馈给Adapter,并进行更新！**/
		this.onRefreshComplete();
		if(state==1){
			if(Pageindex==1)
				mAdapter.lists.clear();
			// Pages are taken to hold 20 rows. A full page keeps pull-up on, while e.g. 13 rows
			// marks the last page and leaves only pull-down.
			if(list.size()==0){
				// Page 0 with pull-up off; the next pull-down sets it back to 1.
				Pageindex=0;
				setEnd(true);
			}
			else if(list.size()<20){
				setEnd(true);
			}
			else{
				setEnd(false);
			}
			mAdapter.lists.addAll(list);
			mAdapter.notifyDataSetChanged();
		} else if (Pageindex > 1) {
			Pageindex--;
		}
	}
	

	
	private void setEnd(boolean isEnd){
		if(isEnd){
			this.setMode(Mode.PULL_FROM_START);
		}
		else{
			this.setMode(Mode.BOTH);
		}
	}
	
	public void UpdateView(){
		this.onRefreshComplete();
		this.updateUIForMode();
		Pageindex=1;
		// After 400 ms the list enters its refreshing state, which runs the pull-down refresh of
		// page 1.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setRefreshing();
			}
		}, 400);
		
	}
	
}
