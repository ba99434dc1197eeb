/*
 * Keeps a menu layer behind a content layer, both filling this FrameLayout, and reveals the menu
 * by sliding the content sideways with translationX. toggle flips isShowing first, cancels any
 * slide still running, then moves the content to getOpenOffset() or back to 0, either at once or
 * through a ValueAnimator. onSlideEnd then calls the opened listener or hides the menu again.
 * While the menu is open, touches on the content's on-screen span are intercepted, and ACTION_UP
 * closes the menu. attachToActivity moves the activity's own content view into the upper layer.
 */
package com.dordavo.slingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：菜单放在内容的后面，toggle 时把内容移开（宽度减去 behindOffset），露出菜单。
 * mode 0 为左侧菜单，1 为右侧菜单；touchModeAbove 2 表示只能通过 toggle 打开。
 * 菜单打开时，点击露出的内容部分会关闭菜单。
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	/**
	 * Slide duration in milliseconds, as ValueAnimator.setDuration takes it.
	 */
	private static final int DURATION = 250;

	public interface OnOpenedListener {
		void onOpened();
	}

	/**
	 * Starts INVISIBLE and is shown only while opening, so a closed menu is not drawn.
	 */
	private FrameLayout mBehind;
	/**
	 * Holds the content; its translationX is the current slide position.
	 */
	private FrameLayout mAbove;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_NONE;
	private float fadeDegree = 0;
	private boolean fadeEnabled = false;
	/**
	 * Pixels of content left on screen when the menu is open. The same value is the menu's margin
	 * on its far side, so the menu fills exactly the revealed area: with a width of 1080 and an
	 * offset of 180, the content moves 900 and the menu is 900 wide.
	 */
	private int behindOffset = 0;
	private boolean isShowing = false;
	private ValueAnimator mAnimator;
	private OnOpenedListener mOnOpenedListener;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		// The menu is added first, so it is drawn below the content.
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mAbove = new FrameLayout(context);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
		updateBehindLayout();
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
	}

	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		updateBehindLayout();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		this.mOnOpenedListener = listener;
	}

	/**
	 * @param layoutRes 菜单布局，放在内容后面
	 */
	public void setMenu(int layoutRes) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, true);
	}

	/**
	 * @param slideStyle 1：把 Activity 的内容视图移到菜单上面
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity
				.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		if (content != null) {
			// Content without a background would let the menu show through it, so it gets the
			// theme's windowBackground.
			if (content.getBackground() == null) {
				TypedArray a = activity.getTheme().obtainStyledAttributes(
						new int[] { android.R.attr.windowBackground });
				content.setBackgroundResource(a.getResourceId(0, 0));
				a.recycle();
			}
			mAbove.addView(content);
		}
		// This view takes the content's place in the activity's content container.
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return isShowing;
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		// The flag flips before the slide, so isMenuShowing reports the target state while the
		// content is still moving.
		isShowing = !isShowing;
		if (mAnimator != null) {
			// The cancelled animator's own canceled flag keeps its onSlideEnd for the old
			// direction from running.
			mAnimator.cancel();
			mAnimator = null;
		}
		if (isShowing) {
			// The menu must be visible before the content starts moving off it.
			mBehind.setVisibility(View.VISIBLE);
		}
		final boolean open = isShowing;
		float to = open ? getOpenOffset() : 0;
		if (!animate) {
			setAboveOffset(to);
			onSlideEnd(open);
			return;
		}
		// Starting from the current translation lets a reversed toggle continue smoothly from
		// mid-slide, for example from 450 back to 0.
		mAnimator = ValueAnimator.ofFloat(mAbove.getTranslationX(), to);
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setAboveOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// Animator calls onAnimationEnd after onAnimationCancel as well, so this flag stops a
			// cancelled slide from finishing.
			private boolean canceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!canceled) {
					// Cleared so that onSizeChanged can place the content again.
					mAnimator = null;
					onSlideEnd(open);
				}
			}
		});
		mAnimator.start();
	}

	private void onSlideEnd(boolean open) {
		if (open) {
			if (mOnOpenedListener != null) {
				mOnOpenedListener.onOpened();
			}
		} else {
			mBehind.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 内容移开的距离：宽度减去 behindOffset，右侧菜单时向左移
	 */
	private float getOpenOffset() {
		// Clamped at 0: a behindOffset wider than the view gives no slide instead of a reversed
		// one.
		int offset = Math.max(getWidth() - behindOffset, 0);
		return mode == RIGHT ? -offset : offset;
	}

	private void setAboveOffset(float offset) {
		mAbove.setTranslationX(offset);
		if (fadeEnabled) {
			// The fraction open runs from 0 when closed to 1 when fully open, and a zero open
			// offset counts as fully open to avoid dividing by zero. With fadeDegree 0.5, the menu
			// alpha is 0.5 when closed and 0.75 when halfway open.
			float open = getOpenOffset() == 0 ? 1 : offset / getOpenOffset();
			mBehind.setAlpha(1 - fadeDegree * (1 - open));
		}
	}

	private void updateBehindLayout() {
		LayoutParams params = (LayoutParams) mBehind.getLayoutParams();
		// The menu is pinned to its side of the view, and behindOffset is taken off the opposite
		// side.
		params.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		params.leftMargin = mode == RIGHT ? behindOffset : 0;
		params.rightMargin = mode == RIGHT ? 0 : behindOffset;
		mBehind.setLayoutParams(params);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// After a resize, an open menu's content is moved to the new open offset. A running slide
		// is left alone because it already has its own target.
		if (isShowing && mAnimator == null) {
			setAboveOffset(getOpenOffset());
		}
	}

	/**
	 * 菜单打开时，露出的内容部分不再把点击交给内容，抬起时关闭菜单
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only touches inside the content's current span are taken while open, so the content's
		// children never receive them; touches on the menu pass through as usual.
		return isShowing && isInAbove(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isShowing && isInAbove(ev)) {
			// The whole gesture is consumed, and only the final UP closes the menu.
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				toggle();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isInAbove(MotionEvent ev) {
		// Adding the on-screen shift to getLeft gives the visible left edge. With left 0 and a
		// shift of 900, the content covers x 900 to 1980, and the part inside the view is 900 to
		// 1080.
		float left = mAbove.getLeft() + mAbove.getTranslationX();
		return ev.getX() >= left && ev.getX() < left + mAbove.getWidth();
	}
}
