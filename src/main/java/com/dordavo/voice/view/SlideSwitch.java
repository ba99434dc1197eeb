/*
 * Draws a pill-shaped on/off switch and toggles it on each click. The state lives only in
 * CheckState, and setCheck is the one path that changes it, redraws and notifies the listener.
 */
package com.dordavo.voice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件：打开时蓝色底、圆钮在右，关闭时灰色底、圆钮在左。点击切换状态并回调 OnChangedListener。
 * setCheck 改变状态时，若已设置监听也会回调。
 */
public class SlideSwitch extends View {

	private boolean CheckState = false;
	private OnChangedListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.mListener = listener;
	}

	public void setCheck(boolean check) {
		// Setting the current state again does nothing, so the listener never hears a repeat.
		if (CheckState == check) {
			return;
		}
		CheckState = check;
		invalidate();
		if (mListener != null) {
			mListener.OnChanged(CheckState);
		}
	}

	@Override
	public boolean performClick() {
		// Toggling before super.performClick means any OnClickListener already sees the new state.
		setCheck(!CheckState);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The switch is 50×28 dp unless the parent fixes or caps the size.
		setMeasuredDimension(
				resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		float radius = height / 2f;
		mPaint.setColor(CheckState ? Color.parseColor("#4687fe") : Color
				.parseColor("#cccccc"));
		mRect.set(0, 0, width, height);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob touches the right end when on and the left end when off. At 100×56 px the
		// radius is 28, so its centre is at x 72 or 28, drawn 2 px inside the track.
		float cx = CheckState ? width - radius : radius;
		canvas.drawCircle(cx, radius, radius - 2, mPaint);
	}
}
