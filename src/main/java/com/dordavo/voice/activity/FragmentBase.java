/*
 * Base page that inflates its root view once, runs InitView and InitData, calls lazyLoad on
 * visible hints, and calls RefreshData on each resume after the first.
 */
package com.dordavo.voice.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordavo.voice.BaseApplication;

/**
 * 页面基类：根视图只加载一次，先 InitView 再置 isPrepared 再 InitData；
 * 页面变为可见时调用 lazyLoad；页面回到前台（第一次之后的 onResume）时调用 RefreshData。
 */
public abstract class FragmentBase extends Fragment {

	protected View rootView;
	protected Activity mainActivity;
	protected BaseApplication mApplication;
	/** 当前页是否对用户可见 **/
	protected boolean isVisible;
	/** 视图和数据是否已初始化 **/
	protected boolean isPrepared;
	private boolean hasResumed;

	abstract int getRootViewID();

	abstract void InitView();

	abstract void InitData();

	abstract void RefreshData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is kept across onCreateView calls, so the setup runs once per instance. A kept
		// view is first detached from its old parent, because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(getRootViewID(), container, false);
			mainActivity = getActivity();
			mApplication = (BaseApplication) mainActivity.getApplication();
			InitView();
			// Set between the two init steps, so InitData already sees isPrepared as true.
			isPrepared = true;
			InitData();
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		// Runs on every visible hint, including any that arrive before onCreateView, while
		// isPrepared is still false.
		if (isVisible) {
			lazyLoad();
		}
	}

	/**
	 * 页面可见时加载数据，子类覆盖
	 */
	protected void lazyLoad() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first onResume comes right after creation and InitData, so the refresh is skipped
		// that one time.
		if (hasResumed && isPrepared) {
			RefreshData();
		}
		hasResumed = true;
	}
}
