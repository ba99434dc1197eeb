/*
 * LinearLayout that draws a bitmap tiled across its bottom edge and scrolls it left without end.
 * Two Scrollers drive a shared startOffset. An accelerating one moves 0.28 screen widths in 2 s; a
 * linear one then moves 7.4 widths in 28 s and restarts itself when done. computeScroll updates
 * the offset, and onDraw tiles the bitmap from it. An AnimationDrawable taken from a child
 * ImageView is started with each scroll step and stopped by CancelAnim.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class RecycleBackgroundVeiw extends LinearLayout{

	private final float mSlowStartRange = 0.28f;//初始化慢速启动的移动幅度
	private final float mFastMoveRange = 7.4f;//初始化的移动幅度,快速移动范围（未加速）
	AnimationDrawable mRunningAnim;
	ImageView mRunningImage;
	Bitmap mBitmap;
	Rect mRect;
	Scroller startScroller;
	Scroller linearScroller;
	int startOffset = 0;
	private int mScreenWidth;
	public RecycleBackgroundVeiw(Context context, AttributeSet attrs){
		super(context, attrs);
		InitData(context);
	}

	private void InitData(Context context){
		startScroller = new Scroller(context, new AccelerateInterpolator());
		linearScroller = new Scroller(context,  new LinearInterpolator());	
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.process_myscroll_bg);
		mRect = new Rect();
		// LinearLayout skips onDraw by default, so this is needed for the tiled background to
		// draw.
		setWillNotDraw(false);
		WindowManager winManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		mScreenWidth =winManager.getDefaultDisplay().getWidth();
		// Runs in the constructor, before onFinishInflate, so mRunningAnim is still null and the
		// child drawable is not started until the first step-1 call.
		StartAnim();

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		//绘制平铺背景
		if(mBitmap != null){
			// Aligns the bitmap's bottom with the view's bottom edge.
			int top = getHeight() - mBitmap.getHeight();
			// Java's remainder keeps the dividend's sign, so a negative offset gives a value in
			// (-w, 0]. For example, w=100 and startOffset=-250 give -50.
			int leftoffset = startOffset % mBitmap.getWidth();
			// Takes the ceiling of the span to cover. With width 720, leftoffset -50 and w 100,
			// 770/100=7 plus remainder 70>0 gives 8 tiles, spanning -50 to 750.
			int length = (getWidth() - leftoffset)/mBitmap.getWidth() 
					+ ((getWidth() -  leftoffset)%mBitmap.getWidth() > 0? 1 : 0);
			for(int i = 0; i < length ;i++){
				canvas.save();
				//绘制偏移位置
				int left = leftoffset +  mBitmap.getWidth()*i;
				int right = left + mBitmap.getWidth();
				if(right < 0){//如果移动超出左边界不绘制
					continue;
				}
				if(mRect != null){					
					// Clips each tile to the view bounds, so a partial first or last tile draws
					// only its visible part.
					mRect.left = left< 0? 0:left;
					mRect.top =  0;
					mRect.right = right>getWidth()? getWidth():right;
					mRect.bottom = getHeight();
					canvas.clipRect(mRect);
				} 
				//绘制底部
				canvas.drawBitmap(mBitmap, left, top, null);
				canvas.restore();
			}
		}
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		// startScroller is checked first; only once it stops reporting progress is the linear
		// scroller consulted.
		if(startScroller != null && startScroller.computeScrollOffset()){
			startOffset = startScroller.getCurrX();
			//如果动画执行完一次（快速移动范围）则进入循环动画
			if(startOffset == startScroller.getFinalX()){
				if(mBitmap != null){
					// Reduces the offset modulo the tile width. For example, -302 with w=100
					// becomes -2, which draws identically because the pattern repeats every w
					// pixels.
					startOffset = startOffset % mBitmap.getWidth();
				}
				StartMyAnim(1);
			}
		}else if(linearScroller != null && linearScroller.computeScrollOffset()){
			startOffset = linearScroller.getCurrX();
			//如果动画执行完一次（快速移动范围）则进入循环动画
			if(startOffset == linearScroller.getFinalX()){
				if(mBitmap != null){
					startOffset = startOffset % mBitmap.getWidth();
				}
				StartMyAnim(1);
			}
		}
		
		// Each redraw calls computeScroll again, so this keeps the loop running even after both
		// scrollers finish.
		postInvalidate();
	}
	
	
	public void StartAnim() {
		// Stops any running scroll first, so a restart never overlaps a previous run.
		CancelAnim();
		StartMyAnim(0);
		postInvalidate();
	}
	
	public void CancelAnim(){
		if(!startScroller.isFinished()){
			startScroller.forceFinished(true);
		}  
		if(!linearScroller.isFinished()){
			linearScroller.forceFinished(true);
		}
		if(mRunningAnim != null){
			mRunningAnim.stop();
		}
	}
	
	/**
	 * 动画效果
	 * @param step 执行步骤 0慢速启动，1快速持续启动
	 */
	private void StartMyAnim(int step){
		if(mRunningAnim != null){
			mRunningAnim.start();
		}
		switch (step) {
		case 0:
			if(startScroller != null){
				// On a 1080-pixel screen, dx is -(int)(1080*0.28) = -302 over 2000 ms. dy gets the
				// same value, but only getCurrX is read.
				startScroller.startScroll(startOffset, 0,
						-(int) (mScreenWidth *mSlowStartRange), 
						-(int) (mScreenWidth *mSlowStartRange), 2000);
			}
			break;
		default:
			if(linearScroller != null){
				// On a 1080-pixel screen, dx is -(int)(1080*7.4) = -7992 over 28000 ms, starting
				// from the already reduced offset.
				linearScroller.startScroll(startOffset, 0,
						-(int) (mScreenWidth *mFastMoveRange), 
						-(int) (mScreenWidth *mFastMoveRange), 28000);
			}
			break;
		}
	}



	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Requires a child with id pull_to_refresh_image whose drawable is an AnimationDrawable;
		// otherwise the cast or the lookup fails.
		mRunningImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mRunningAnim = (AnimationDrawable)  mRunningImage.getDrawable();
	}
	
	
	
}
