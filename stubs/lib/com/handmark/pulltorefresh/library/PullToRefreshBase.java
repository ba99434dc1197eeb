// Replacement of the pull-to-refresh library's PullToRefreshBase (not the library itself): a
// vertical layout of a header, the refreshable view and a footer. Pulling down while the view
// shows its start (or up while it shows its end, in Mode.BOTH) further than the header is high
// calls the listener, and the header (or footer) stays shown until onRefreshComplete. Header and
// footer are the app's RecycleBackgroundVeiw, from layout/pull_to_refresh_header.xml.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only two modes here; the library also has DISABLED, PULL_FROM_END and MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		/** Pull down only. */
		PULL_FROM_START,
		/** Pull down and pull up. */
		BOTH
	}

	public interface OnRefreshListener<V extends View> {
		/** Called for a pull in either direction. */
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T mRefreshableView;
	private final RecycleBackgroundVeiw mHeader, mFooter;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	/** The header or footer being pulled; null while no pull runs. */
	private RecycleBackgroundVeiw mPulled;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = (RecycleBackgroundVeiw) inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		mFooter = (RecycleBackgroundVeiw) inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderHeight = mHeader.getLayoutParams().height;
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter);
		updateUIForMode();
	}

	/** Called from the constructor: the view is made from the layout's attributes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public void setMode(Mode mode) {
		mMode = mode;
		updateUIForMode();
	}

	/** No indicator is drawn here. */
	public void setShowIndicator(boolean showIndicator) {
	}

	/** The refreshable view's own overscroll never refreshes here. */
	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
	}

	/** Shows the header refreshing and calls the listener, as a pull down would. */
	public void setRefreshing() {
		if (!mRefreshing) {
			refresh(mHeader);
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		updateUIForMode();
	}

	/** Puts header and footer at rest: hidden unless refreshing, the footer hidden unless BOTH. */
	protected void updateUIForMode() {
		if (!mRefreshing) {
			setPullSize(mHeader, 0);
		}
		if (!mRefreshing || mMode != Mode.BOTH) {
			setPullSize(mFooter, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return findPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!findPull(ev)) {
			// Keeps the gesture when no child took its down.
			return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
		}
		float dy = ev.getY() - mDownY;
		int size = (int) Math.max(0, (mPulled == mHeader ? dy : -dy) / 2);
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			setPullSize(mPulled, size);
			label(mPulled, size >= mHeaderHeight ? "松开刷新" : mPulled == mHeader ? "下拉刷新" : "上拉加载更多");
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && size >= mHeaderHeight) {
			refresh(mPulled);
			mPulled = null;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			setPullSize(mPulled, 0);
			mPulled = null;
		}
		return true;
	}

	/** Notes where a gesture starts and begins a pull once it moves past the slop at an end the mode allows. */
	private boolean findPull(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPulled == null && !mRefreshing) {
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && isReadyForPullStart()) {
				mPulled = mHeader;
			} else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
				mPulled = mFooter;
			}
		}
		return mPulled != null;
	}

	private void refresh(RecycleBackgroundVeiw view) {
		mRefreshing = true;
		setPullSize(view, mHeaderHeight);
		label(view, "正在加载...");
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null && view == mHeader) {
			mOnRefreshListener2.onPullDownToRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}

	private void setPullSize(RecycleBackgroundVeiw view, int height) {
		if (height > 0 && view.getVisibility() != VISIBLE) {
			view.StartAnim();
		} else if (height == 0) {
			view.CancelAnim();
		}
		view.getLayoutParams().height = height;
		view.setVisibility(height > 0 ? VISIBLE : GONE);
		view.requestLayout();
	}

	private static void label(View view, String text) {
		((TextView) view.findViewById(R.id.pull_to_refresh_text)).setText(text);
	}
}
