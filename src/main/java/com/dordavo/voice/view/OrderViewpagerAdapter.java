/*
 * Serves six tabs, each a page holding an OrderListView. A page's view is built on first request,
 * given a list type from its position, cached, and reused whenever the pager asks for that
 * position again.
 */
package com.dordavo.voice.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordavo.voice.R;

public class OrderViewpagerAdapter  extends PagerAdapter{

	SparseArray<View> lists;
	Context context;
	public OrderViewpagerAdapter(Context context){
		this.context=context;
		lists=new SparseArray<View>();
		// Null entries still count as keys, so getCount returns 6 before any page is built.
		int count=6;
		for(int i=0;i<count;i++){
			lists.put(i, null);
		}
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view==obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View rootView=null;
		if(lists.get(position)!=null){
			rootView=lists.get(position);
		}
		else{
			rootView=LayoutInflater.from(context).inflate(R.layout.item_order_viewpager, null);
			OrderListView mListView=(OrderListView)rootView.findViewById(R.id.order_list);
			// 按页签位置设置订单列表类型
			if(position==0){
				mListView.PageType=-100;
			}
			else if(position==1){
				mListView.PageType=-5;
			}
			else if(position==2){
				mListView.PageType=-1;
			}
			else if(position==3){
				mListView.PageType=0;
			}
			else if(position==4){
				mListView.PageType=5;
			}
			else if(position==5){
				mListView.PageType=9;
			}
			mListView.setTag(position);
			lists.put(position, rootView);
			// Only a newly built page starts a load; a cached page comes back with the rows it
			// already holds.
			mListView.UpdateView();
		}
		container.addView(rootView,0);
		return rootView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is removed from the pager but kept in the cache.
		if(lists.get(position)!=null)
			container.removeView(lists.get(position));
	}

}
